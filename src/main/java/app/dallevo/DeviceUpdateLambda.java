/*
 * Writes one string value into a DataStore preferences edit, in the form of a Kotlin suspend
 * lambda. invoke makes a fresh copy through create, which keeps the editor in result, then runs
 * invokeSuspend at once. The preference key is the field named device, and the stored value is the
 * field named key.
 */
package app.dallevo;

import app.util.CommonUtils;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class DeviceUpdateLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String key;
    public final Preferences.Key device;
    public Object result;

    public DeviceUpdateLambda(Preferences.Key device, String key, Continuation completion) {
        super(2, completion);
        this.device = device;
        this.key = key;
    }

    @Override
    public final Object invoke(Object editor, Object completion) {
        DeviceUpdateLambda lambda = (DeviceUpdateLambda) create(editor, (Continuation) completion);
        kotlin.Unit result = kotlin.Unit.INSTANCE;
        // invokeSuspend's own return is dropped; Unit is returned either way.
        lambda.invokeSuspend(result);
        return result;
    }

    @Override
    public final Continuation create(Object editor, Continuation completion) {
        DeviceUpdateLambda lambda = new DeviceUpdateLambda(device, key, completion);
        lambda.result = editor;
        return lambda;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        MutablePreferences editor = (MutablePreferences) this.result;
        CommonUtils.throwIfFailure(result);
        editor.set(device, key);
        return kotlin.Unit.INSTANCE;
    }
}
