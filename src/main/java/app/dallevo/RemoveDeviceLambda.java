/*
 * Removes one preference key from a DataStore preferences edit, as a Kotlin suspend lambda. invoke
 * builds a copy with create, which stores the editor in result; invokeSuspend casts it back,
 * checks that the preferences are not frozen and removes the key held in the field named device.
 */
package app.dallevo;

import app.util.CommonUtils;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class RemoveDeviceLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Preferences.Key device;
    public Object result;

    public RemoveDeviceLambda(Preferences.Key device, Continuation completion) {
        super(2, completion);
        this.device = device;
    }

    /**
     * Runs a fresh copy bound to the given editor immediately. The copy's invokeSuspend does the edit.
     */
    @Override
    public final Object invoke(Object editor, Object completion) {
        RemoveDeviceLambda lambda = (RemoveDeviceLambda) create(editor, (Continuation) completion);
        kotlin.Unit result = kotlin.Unit.INSTANCE;
        // The copy's own return value is ignored; Unit is always returned.
        lambda.invokeSuspend(result);
        return result;
    }

    @Override
    public final Continuation create(Object editor, Continuation completion) {
        RemoveDeviceLambda lambda = new RemoveDeviceLambda(device, completion);
        // invokeSuspend reads the editor back from this field, so create must run before it.
        lambda.result = editor;
        return lambda;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        MutablePreferences editor = (MutablePreferences) this.result;
        // Checked first, so a failure stops both the frozen check and the removal.
        CommonUtils.throwIfFailure(result);
        editor.checkNotFrozen$datastore_preferences_core();
        editor.remove(device);
        return kotlin.Unit.INSTANCE;
    }
}
