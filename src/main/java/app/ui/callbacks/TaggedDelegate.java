/*
 * Wraps one object in target and an int kind, and each method casts target to the type it needs,
 * so an instance must only receive calls that match what it was built with; a mismatch fails with
 * ClassCastException. Constructors either take the target as given or build it: a dialog Uri, a
 * set, a counter, a media controller or a content builder. The methods form groups: treble-control
 * callbacks on an EqualizerFragment, Retrofit callbacks that complete a future or resume a
 * continuation, cipher creation and in-place stream decryption, content-builder setters, and list,
 * pager and device hooks. Only onHeadphoneSelectionChanged, onFailure and onResponse branch on
 * kind; all other state lives in the target objects.
 */
package app.ui.callbacks;

import androidx.appcompat.app.AlertDialog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Invocation;
import retrofit2.Response;
import app.pelvibex.CommandCode;
import app.codec.ValueWrapper;
import androidx.core.view.ContentInfoCompat;
import app.crypto.CipherEngine;
import app.crypto.CipherProvider;
import app.crypto.CryptoException;
import app.crypto.StreamCipher;
import app.dallevo.BaseCtDevice;
import app.dallevo.CommandRequest2;
import app.dallevo.SxfiDevice;
import app.defaults.DefaultValues;
import app.device.model.TypedWrapper;
import app.device2.TaskDispatcher;
import app.dispatch.AppLog;
import app.util.ActionResolver;
import app.equalizer.EqPresets;
import app.equalizer.EqualizerFragment;
import app.factory.ValueFactory;
import androidx.datastore.core.DataStore;
import kotlinx.coroutines.flow.Flow;
import kotlin.jvm.functions.Function2;
import expandablemodel.ExpandableGroup;
import app.hpeq.HeadphoneSelectionFragment;
import app.hpeq.HpeqEffectManager;
import app.hpeq.SearchResultsAdapter;
import app.hpeq.SearchResultsHost;
import app.listeners.ItemTypeProvider;
import app.measurement.ConfigFactory;
import app.measurement.MeasurementAppController;
import app.measurement.ResultHost;
import app.measurement.StorageFactory;
import kotlin.KotlinNullPointerException;
import kotlin.Result.Failure;
import app.sdk.AppUtils;
import com.facebook.FacebookSdk;
import com.facebook.internal.ServerProtocol;
import com.facebook.internal.Utility;
import app.ui.ProgressController;
import app.util.CommonUtils;
import app.util2.MiscUtils;
import app.viewholder.ViewHolderHost;
import headprofile.ui.ActiveProfileListener;
import headprofile.ui.HeadProfileFragment;
import sxfi.device.SXFIDeviceManager;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.apps.superxfiplayer.activities.TopDetailViewActivity;
import com.fennolor.apps.superxfiplayer.services.AudioPlaybackService;
import com.fennolor.apps.superxfiplayer.widgets.EQGraphView;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIHeadProfileInfo;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.NoSuchPaddingException;

import kotlin.coroutines.Continuation;

/**
 * A single class standing in for many small delegate/listener classes that each held
 * exactly one object; {@code kind} tells which role an instance plays where methods differ.
 */
public class TaggedDelegate implements SearchResultsHost, ResultHost, CipherProvider, ProgressController, ItemTypeProvider, Callback, ActivityResultCallback {

    /**
     * Fixed at construction. The Bundle, ClipData and session constructors and forId hard-code 3,
     * 13, 24 and 8. Methods that switch on it treat 0 and 22 specially and send every other value
     * to a default branch.
     */
    public final int kind;

    /**
     * Public and reassignable; each method casts it afresh on every call, so replacing it with an
     * object of another type breaks every method that expects the old type.
     */
    public Object target;

    /**
     * General constructor: kind and target are stored as given, with no check that they belong
     * together.
     */
    public TaggedDelegate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Builds a dialog Uri as the target with kind 3. A null bundle is replaced by an empty one so
     * the query builder always gets a Bundle.
     */
    public TaggedDelegate(Bundle bundle, String action) {
        this.kind = 3;
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Each resolved value is mapped to an action name: 1 gives "context_choose", 2 gives
        // "join_tournament", and any other value throws a NullPointerException through throw null.
        // For values {1, 2} the list is ["context_choose", "join_tournament"].
        int[] values = ActionResolver.values(2);
        ArrayList list = new ArrayList<>(values.length);
        for (int value : values) {
            String name;
            if (value != 1) {
                if (value != 2) {
                    throw null;
                }
                name = "join_tournament";
            } else {
                name = "context_choose";
            }
            list.add(name);
        }
        Uri uri;
        // Gaming dialogs are served from their own domain
        if (list.contains(action)) {
            // The format call returns "fb.gg" unchanged, and the path carries no API version:
            // action "join_tournament" yields the path "/dialog/join_tournament" on that host.
            uri = Utility.buildUri(String.format("%s", Arrays.copyOf(new Object[]{"fb.gg"}, 1)), "/dialog/".concat(action), bundle);
        } else {
            // Any other action goes to the SDK's dialog authority with a versioned path, the
            // configured Graph API version followed by "/dialog/" and the action.
            uri = Utility.buildUri(ServerProtocol.getDialogAuthority(), FacebookSdk.getGraphApiVersion() + "/dialog/" + action, bundle);
        }
        this.target = uri;
    }

    /**
     * Kind 17 gets an empty insertion-ordered set, the one removeListener later edits; kind 20
     * gets a counter starting at 0; every other kind shares DefaultValues.EMPTY.
     */
    public TaggedDelegate(int kind) {
        this.kind = kind;
        switch (kind) {
            case 17:
                this.target = new LinkedHashSet<>();
                return;
            case 20:
                this.target = new AtomicInteger(0);
                return;
            default:
                this.target = DefaultValues.EMPTY;
                return;
        }
    }

    /**
     * The null check runs before getSessionToken, so a missing session fails with a clear message
     * instead of a NullPointerException; the controller is bound to that session's token.
     */
    public TaggedDelegate(AudioPlaybackService service, MediaSessionCompat session) {
        this.kind = 24;
        new HashSet<>();
        if (session == null) {
            throw new IllegalArgumentException("session must not be null");
        }
        MediaSessionCompat.Token token = session.getSessionToken();
        MediaControllerCompat controllerImpl;
        controllerImpl = new MediaControllerCompat(service, token);
        this.target = controllerImpl;
    }

    /**
     * Kind 13 holds a ContentInfoCompat builder that applyExtras, setFlags and setLinkUri fill in
     * and buildContent finishes.
     */
    public TaggedDelegate(ClipData clip, int flags) {
        this.kind = 13;
        this.target = new ContentInfoCompat.Builder(clip, flags);
    }

    /**
     * Kind 8, with the encoded id wrapped as the target.
     */
    public static TaggedDelegate forId(int id) {
        return new TaggedDelegate(8, ValueWrapper.wrap(AppLog.encode(id)));
    }

    /**
     * Decrypts in place over data[offset, offset+len) and returns len. Negative offset or len is
     * rejected up front. An index past the array end is thrown inside the try and comes out as a
     * CryptoException, but the bytes before it stay already decrypted.
     */
    public int decryptBytes(int offset, byte[] data, int len) throws CryptoException {
        final StreamCipher cipher = (StreamCipher) this.target;
        if (offset >= 0 && len >= 0) {
            for(int i = offset; i < offset + len; ++i) {
                try {
                    // XOR with the next keystream byte, masked to 0..255: 0x5A with key 0x0F gives
                    // 0x55. The key byte must be taken before advance is fed the plaintext,
                    // because the cipher's next state depends on the recovered byte.
                    byte plain = (byte) ((data[i] & 255 ^ cipher.nextKeyByte()) & 255);
                    cipher.advance(plain);
                    data[i] = plain;
                } catch (Exception e) {
                    throw new CryptoException(e);
                }
            }

            return len;
        } else {
            throw new CryptoException("one of the input parameters were null in standard decrpyt data");
        }
    }
    @Override
    public void release() {
        EQGraphView graphView;
        EqualizerFragment equalizerFragment = (EqualizerFragment) this.target;
        graphView = equalizerFragment.graphView;
        if (graphView != null) {
            graphView.redrawGraph();
            graphView.invalidate();
            graphView.selectedBand = -1;
            graphView.trebleSelected = false;
            graphView.redrawGraph();
            graphView.invalidate();
        }
        // A null name skips the rename check entirely, and an effect already named custom is left
        // alone.
        if (equalizerFragment.currentEffect.name != null && !equalizerFragment.currentEffect.name.equalsIgnoreCase(EqPresets.getNameByResId(equalizerFragment.getActivity(), R.string.cstm_eq))) {
            float[] gains = EqPresets.getGains(equalizerFragment.getActivity(), EqPresets.indexOfName(equalizerFragment.getActivity(), equalizerFragment.currentEffect.name));
            // The effect is renamed only when the preset's stored gains exist and differ. For
            // example, "Rock" whose gains moved after a treble change becomes the custom name,
            // while a null lookup keeps the old name.
            if (gains != null && !Arrays.equals(gains, equalizerFragment.currentEffect.gains)) {
                equalizerFragment.currentEffect.name = EqPresets.getNameByResId(equalizerFragment.getActivity(), R.string.cstm_eq);
                if (equalizerFragment.presetSpinner != null) {
                    // The adapter is reset before setSelection so the spinner shows the new custom
                    // entry at the index looked up by name.
                    equalizerFragment.presetSpinner.setAdapter(equalizerFragment.presetAdapter);
                    equalizerFragment.presetSpinner.setSelection(EqPresets.indexOfName(equalizerFragment.getActivity(), equalizerFragment.currentEffect.name));
                }
            }
        }

        AppUtils.logEqualizerChange("Treble", equalizerFragment.currentEffect.name);
        // Saving happens on every release, whether or not the preset was renamed.
        EqualizerFragment.saveEffect(equalizerFragment);
    }
    @Override
    public void flush() {
        EqualizerFragment equalizerFragment = (EqualizerFragment) this.target;

        if (equalizerFragment.graphHandler != null) {
            equalizerFragment.graphHandler.removeMessages(1);
            equalizerFragment.graphHandler.removeMessages(2);
            equalizerFragment.graphHandler.sendEmptyMessageDelayed(2, 1000L);
        }
    }
    @Override
    public void refresh() {
        EqualizerFragment equalizerFragment = (EqualizerFragment) this.target;
        FragmentActivity activity = equalizerFragment.getActivity();

        if (SXFIDeviceManager.getInstance().personalizing || SXFIDeviceManager.getInstance().busy) {
            equalizerFragment.revertToSaved(false);
            if (activity instanceof BaseActivity) {
                ((BaseActivity)activity).blinkSnackbar();
            }
        }
    }
    @Override
    public void onHeadphoneSelectionChanged() {
        switch (kind) {
            case 0:
                final MainActivity mainActivity = (MainActivity) this.target;
                mainActivity.refreshNavigationMenu();
                break;
            default:
                final TopDetailViewActivity topDetailViewActivity = (TopDetailViewActivity) this.target;
                topDetailViewActivity.updateAccountMenu();
                break;
        }
    }
    /**
     * Called from Java with an explicit Continuation, so the returned Object is whatever
     * updateData returns for that continuation.
     */
    public Object forwardSuspend(Function2 operation,Continuation continuation) {
        // DataStore's preferences store marks the edited preferences inside its own update; the
        // store's public update is the entry point.
        return ((DataStore) this.target).updateData(operation, continuation);
    }
    /**
     * Always returns true, even when input is disabled and nothing changes. A passed-in view on
     * item 2 moves the target pager to item 3.
     */
    public boolean advanceCarousel(View targetView) {
        // The index is read from the view that was passed in, but the change is applied to the
        // target pager, and only while it accepts user input.
        int currentItem = ((ViewPager2) targetView).getCurrentItem();
        final ViewPager2 vp = (ViewPager2) this.target;
        if (vp.isUserInputEnabled()) {
            vp.setCurrentItem(currentItem + 1);
        }
        return true;
    }
    @Override
    public void onRequestFailed(String name, int code, IOException error, byte[] response, Map headers) {
        ((MeasurementAppController) this.target).reportFailure(name, code, error, response, headers);
    }
    /**
     * Builds from whatever extras, flags and link Uri were set through the setters below.
     */
    public ContentInfoCompat buildContent() {
        return ((ContentInfoCompat.Builder) this.target).build();
    }
    public void applyExtras(Bundle extras) {
        ((ContentInfoCompat.Builder) this.target).setExtras(extras);
    }
    public void setFlags(int flags) {
        ((ContentInfoCompat.Builder) this.target).setFlags(flags);
    }
    public void setLinkUri(Uri linkUri) {
        ((ContentInfoCompat.Builder) this.target).setLinkUri(linkUri);
    }
    @Override
    public void setProgress(float value) {
        if (value > 9.0F) {
            value = 9.0F;
        }
        if (value < -9.0F) {
            value = -9.0F;
        }
        EqualizerFragment equalizerFragment = (EqualizerFragment) this.target;
        if (value != equalizerFragment.currentEffect.trebleGain) {
            // setRevertEnabled is called only while hasUnsavedChanges is still false, so a run of changes
            // reports the modification once.
            if (!equalizerFragment.hasUnsavedChanges) {
                equalizerFragment.setRevertEnabled(true);
            }
            equalizerFragment.hasUnsavedChanges = true;
            equalizerFragment.currentEffect.trebleGain = value;
            EQGraphView graphView = equalizerFragment.graphView;
            if (graphView != null) {
                graphView.setTrebleGain(value, true, true);
                float[] eqGains = equalizerFragment.graphView.getEQGains();
                equalizerFragment.currentEffect.gains = (float[]) eqGains.clone();
            }
        }
        // Runs on every call, even with no change, showing the stored gain with one decimal in the
        // default locale: 4.0 appears as "4.0", or "4,0" where a comma is the decimal mark.
        equalizerFragment.trebleValueText.setText(String.format(Locale.getDefault(), "%.1f", Float.valueOf(equalizerFragment.currentEffect.trebleGain)));
    }
    @Override
    public void beginDrag() {
        EqualizerFragment equalizerFragment = (EqualizerFragment) this.target;

        if (!equalizerFragment.overlayMessageShown) {
            EqualizerFragment.hideOverlayMessage(equalizerFragment);
        }

        if (equalizerFragment.graphHandler != null) {
            equalizerFragment.graphHandler.removeMessages(1);
            equalizerFragment.graphHandler.removeMessages(2);
            equalizerFragment.graphHandler.sendEmptyMessage(1);
        }
    }
    @Override
    public Object createCipher(String algorithm) throws java.security.GeneralSecurityException {
        String[] providerNames = {"GmsCore_OpenSSL", "AndroidOpenSSL"};
        ArrayList providers = new ArrayList();
        for (String providerName : providerNames) {
            Provider provider = Security.getProvider(providerName);
            if (provider != null) {
                providers.add(provider);
            }
        }
        Exception cause = null;
        for (Object next : providers) {
            try {
                return ((CipherEngine) this.target).create(algorithm, (Provider) next);
            } catch (Exception e) {
                if (cause == null) {
                    cause = e;
                }
            }
        }
        return ((CipherEngine) this.target).create(algorithm, null);
    }
    /**
     * Synchronized on this delegate; only meaningful for kind 17, whose target is the
     * LinkedHashSet.
     */
    public synchronized void removeListener(Object listener) {
        ((LinkedHashSet) this.target).remove(listener);
    }
    /**
     * Sends the buffer as one command built from codes 89 and -1. Nothing is sent, and no error is
     * raised, when there is no command thread or when the code lookup yields null.
     */
    public void sendDalleVoBuffer(byte[] buffer) {
        logging.Logger.logDebug("CtDevice", "[dbg_dallevo] onGetDalleVoWriteBuffer>");
        BaseCtDevice sxfiDevice = (SxfiDevice) this.target;

        if (sxfiDevice.commandThread == null) {
            return;
        }

        CommandCode request = CommandCode.fromCodes((byte) 89, (byte) -1);
        if (request == null) {
            return;
        }

        ArrayList temp = new ArrayList();
        temp.add(buffer);

        // The single buffer becomes a byte[][] of length 1, and pending is cleared before enqueue
        // so the queued command already carries that value.
        CommandRequest2 command = new CommandRequest2(request, (byte[][]) temp.toArray(new byte[0][]));
        command.pending = false;
        sxfiDevice.commandThread.enqueue(command);

    }
    /**
     * On success with groups, rebuilds the adapter, shows the list and reapplies the search text,
     * showing the empty view when the filter matches nothing. On success with no groups, nothing
     * changes. On failure, the search-clear view is faded in instead.
     */
    public void refreshList(boolean success) {
        HeadphoneSelectionFragment headphoneSelectionFragment = (HeadphoneSelectionFragment) this.target;
        if (success) {
            ArrayList headphoneGroups = HpeqEffectManager.getInstance().headphoneGroups;
            if (!headphoneGroups.isEmpty()) {
                headphoneSelectionFragment.adapter = new SearchResultsAdapter(headphoneSelectionFragment.getActivity(), headphoneGroups, headphoneSelectionFragment.itemClickListener);
                headphoneSelectionFragment.recyclerView.setAdapter(headphoneSelectionFragment.adapter);
                headphoneSelectionFragment.scrollToSelectedItem();
                for (int i = 0; i < headphoneGroups.size(); i++) {
                    headphoneSelectionFragment.adapter.add((ExpandableGroup) headphoneGroups.get(i));
                }
                MiscUtils.showOrHideWithFade(true, headphoneSelectionFragment.recyclerView, headphoneSelectionFragment.listContainer);
                String currentSearchText = headphoneSelectionFragment.searchField.getText().toString();
                if (currentSearchText.length() > 0) {
                    headphoneSelectionFragment.adapter.filter(currentSearchText);
                    if (headphoneSelectionFragment.adapter.getResultCount() == 0) {
                        headphoneSelectionFragment.emptyView.setVisibility(View.VISIBLE);
                    } else {
                        headphoneSelectionFragment.emptyView.setVisibility(View.GONE);
                    }
                }
                return;
            }
            return;
        }
        MiscUtils.showOrHideWithFade(true, headphoneSelectionFragment.searchClearView, headphoneSelectionFragment.listContainer);
    }
    /**
     * The pending flag is read under the holder's lock and a refresh_pager message is posted only
     * when it is set. The flag is not cleared here.
     */
    public void sendUpdateMessage() {
        ViewHolderHost viewHolder = (ViewHolderHost) this.target;

        synchronized (viewHolder.lock) {
            boolean hasPending = ((ViewHolderHost) this.target).pendingUpdate;
            viewHolder = (ViewHolderHost) this.target;
            if (hasPending) {
                viewHolder.handler.obtainMessage(R.id.refresh_pager).sendToTarget();
            }
        }
    }
    @Override
    public void dismiss() {

        EQGraphView v2 = null;

        EqualizerFragment equalizerFragment = (EqualizerFragment) this.target;
        v2 = equalizerFragment.graphView;

        if (v2 != null) {
            v2.saveStartGains();
            v2.redrawGraph();
            v2.invalidate();
            v2.selectedBand = 8;
            v2.trebleSelected = true;
            v2.redrawGraph();
            v2.invalidate();
        }

    }
    @Override
    public void onFailure(Call call, Throwable t) {
        switch (kind) {
            case 22:
                ((CompletableFuture) this.target).completeExceptionally(t);
                break;
            default:
                ((Continuation) this.target).resumeWith(CommonUtils.failure(t));
                break;
        }
    }
    @Override
    public void onResponse(Call call, Response result) {
        switch (kind) {
            case 22:
                if (result.isSuccessful()) {
                    ((CompletableFuture) this.target).complete(result.body());
                } else {
                    ((CompletableFuture) this.target).completeExceptionally(new HttpException(result));
                }
                break;
            default:
                if (result.isSuccessful()) {
                    Object body = result.body();
                    if (body == null) {
                        // The Invocation tag names the service method. Without it, the exception
                        // is thrown on the calling thread and the continuation is never resumed.
                        final Invocation methodMetaObject = call.request().tag(Invocation.class);

                        if (methodMetaObject == null) {
                            KotlinNullPointerException nullResponseException = new KotlinNullPointerException();
                            throw nullResponseException;
                        }
                        Method method = methodMetaObject.method();
                        Class declaringType = method.getDeclaringClass();
                        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(declaringType, "method.declaringClass");
                        // For a method getUser on interface Api, the message reads "Response from
                        // Api.getUser was null but response body type was declared as non-null",
                        // using the full class name.
                        StringBuilder sb = new StringBuilder();
                        sb.append("Response from ");
                        sb.append(declaringType.getName());
                        sb.append('.');
                        sb.append(method.getName());
                        sb.append(" was null but response body type was declared as non-null");
                        String messageStr = sb.toString();
                        Continuation target = (Continuation) this.target;
                        Failure error =  CommonUtils.failure(new KotlinNullPointerException(messageStr));
                        target.resumeWith(error);
                    } else {
                        ((Continuation) this.target).resumeWith(body);
                    }
                } else {
                    ((Continuation) this.target).resumeWith(CommonUtils.failure(new HttpException(result)));
                }
                break;
        }
    }

    /**
     * The target is a TaskDispatcher whose own target must be a Context. A new ValueFactory is
     * built with fresh factories on every call; nothing is cached.
     */
    public Object get() {
        TaskDispatcher taskDispatcher = (TaskDispatcher) this.target;
        Context context = (Context) taskDispatcher.target;
        ConfigFactory configFactory = new ConfigFactory(28);
        StorageFactory storageFactory = new StorageFactory(27);
        ValueFactory factory = new ValueFactory(context, configFactory, storageFactory);
        return factory;
    }
    /**
     * Exposes the DataStore's data flow unchanged; reads do not go through forwardSuspend.
     */
    public Flow getData() {
      return   ((DataStore) this.target).getData();
    }
    @Override
    public void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        // FragmentManager's own intent-sender result: its queue of launched fragments is private
        // to the fragment library, which registers and delivers this result itself.
        Log.w("FragmentManager", "No IntentSenders were started for " + this);
    }

    @Override
    public void onItemClick(final View view, final int position) {
        final HeadProfileFragment headProfileFragment = (HeadProfileFragment)  this.target;
        final SXFIHeadProfileInfo  headProfileInfo = (SXFIHeadProfileInfo)headProfileFragment.adapter.items.get(position);

        if ( headProfileFragment.profileDialog== null) {
            FragmentActivity activity = headProfileFragment.getActivity();
            if (activity != null) {
                AlertDialog.Builder ctDialog = new AlertDialog.Builder(activity);
                ctDialog.setView( headProfileFragment.getLayoutInflater().inflate(R.layout.dialog_progress, null));

                headProfileFragment.profileDialog = ctDialog.create();

                headProfileFragment.profileDialog.setCancelable(false);
                headProfileFragment.profileDialog.setCanceledOnTouchOutside(false);

                if( headProfileFragment.profileDialog .getWindow() != null) {
                    headProfileFragment.profileDialog.getWindow().setBackgroundDrawableResource(R.color.white);
                }
                headProfileFragment.profileDialog.show();
            }
        }

        SXFIAccountMgr accountMgr = SXFIAccountMgr.getInstance();
        accountMgr.removeMappedProfile(headProfileInfo, new ActiveProfileListener(this));
    }

}
