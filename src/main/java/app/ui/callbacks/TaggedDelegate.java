package app.ui.callbacks;

import androidx.appcompat.app.AlertDialog;
import app.api.ApiCall;
import app.api.ApiError;
import app.api.ApiFuture;
import app.api.CallHost;
import app.api.CallResult;
import app.api.MethodMeta;
import app.pelvibex.CommandCode;
import app.codec.ValueWrapper;
import app.content.ContentHost;
import app.content.ContentInfoHelper;
import app.content.ContentPayload;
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
import app.enums.EnumValues;
import app.equalizer.EqPresets;
import app.equalizer.EqualizerFragment;
import app.factory.ValueFactory;
import app.flow.DataFlow;
import app.flow.FlowData;
import app.flow.SuspendBlock;
import expandablemodel.ExpandableGroup;
import app.hpeq.HeadphoneSelectionFragment;
import app.hpeq.HpeqEffectManager;
import app.hpeq.SearchResultsAdapter;
import app.hpeq.SearchResultsHost;
import app.listeners.ItemTypeProvider;
import app.list.ListHost;
import app.listener.StateListener;
import app.measurement.ConfigFactory;
import app.measurement.MeasurementAppController;
import app.measurement.ResultHost;
import app.measurement.StorageFactory;
import app.pager.CenteredSelectionListener;
import datastore.MarkPreferencesModifiedCoroutine;
import app.result.ErrorResult;
import app.result.NullResponseException;
import app.result.ResultCallback;
import app.screen.ScreenHost;
import app.sdk.AppUtils;
import app.settings.SdkSettings;
import app.ui.ProgressController;
import app.util.CommonUtils;
import app.util2.MiscUtils;
import app.view.ViewHost;
import app.viewholder.ViewHolderHost;
import app.web.UriBuilder;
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
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.NoSuchPaddingException;

import kotlin.coroutines.Continuation;

/**
 * A single class standing in for many small delegate/listener classes that each held
 * exactly one object; {@code kind} tells which role an instance plays where methods differ.
 */
public class TaggedDelegate implements SearchResultsHost, ViewHost, ScreenHost, ResultHost, CipherProvider, ProgressController, ContentHost, ItemTypeProvider, ListHost, CallHost, ActivityResultCallback, DataFlow {

    /**
     * The kind decides which type target must hold. Methods cast target without checking, so
     * calling one on the wrong kind throws ClassCastException.
     */
    public final int kind;

    public Object target;

    public TaggedDelegate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * A null bundle is replaced by an empty one. Actions not in the list get the API version
     * prefix, for example "share" gives the path "<version>/dialog/share".
     */
    public TaggedDelegate(Bundle bundle, String action) {
        this.kind = 3;
        if (bundle == null) {
            bundle = new Bundle();
        }
        int[] values = EnumValues.valuesOf(2);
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
            // Formatting with "%s" yields the host string unchanged.
            uri = UriBuilder.build(String.format("%s", Arrays.copyOf(new Object[]{"fb.gg"}, 1)), "/dialog/".concat(action), bundle);
        } else {
            uri = UriBuilder.build(UriBuilder.dialogAuthority(), SdkSettings.graphApiVersion() + "/dialog/" + action, bundle);
        }
        this.target = uri;
    }

    /**
     * Kind 17 gets an insertion-ordered set, which removeListener relies on, and kind 20 gets a
     * counter starting at 0. Every other kind shares DefaultValues.EMPTY.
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
     * A null session is rejected. If building the controller throws RemoteException, target stays
     * null, so callers of this kind must handle a null controller.
     */
    public TaggedDelegate(AudioPlaybackService service, MediaSessionCompat session) {
        this.kind = 24;
        new HashSet<>();
        if (session == null) {
            throw new IllegalArgumentException("session must not be null");
        }
        MediaSessionCompat.Token token = ((android.support.v4.media.session.i) session.b).b;
        android.support.v4.media.session.f controllerImpl;
        try {
            controllerImpl = new android.support.v4.media.session.f(service, token);
        } catch (RemoteException e) {
            Log.w("MediaControllerCompat", "Failed to create MediaControllerImpl.", e);
            controllerImpl = null;
        }
        this.target = controllerImpl;
    }

    public TaggedDelegate(ClipData clip, int flags) {
        this.kind = 13;
        this.target = ContentInfoHelper.createBuilder(clip, flags);
    }

    /**
     * Kind 8 stores the encoded id in wrapped form.
     */
    public static TaggedDelegate forId(int id) {
        return new TaggedDelegate(8, ValueWrapper.wrap(AppLog.encode(id)));
    }

    @Override
    public int decryptBytes(int offset, byte[] data, int len) throws CryptoException {
        // The keystream depends on earlier output: each plaintext byte is fed back through
        // advance, so bytes must be processed once, strictly in order from offset. Negative offset
        // or len throws, and len 0 returns 0 without touching the cipher. Bytes are overwritten in
        // place, so on failure everything before the failing index is already decrypted.
        final StreamCipher cipher = (StreamCipher) this.target;
        if (offset >= 0 && len >= 0) {
            for(int i = offset; i < offset + len; ++i) {
                try {
                    // The & 255 stops sign extension, so byte 0xF0 becomes 240 rather than -16.
                    // For example, 0x5A XOR key byte 0x0F gives 0x55, and 0x55 is what gets
                    // written and fed back.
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
            graphView.trebleLocked = false;
            graphView.redrawGraph();
            graphView.invalidate();
        }
        // A named preset whose stored gains no longer match the current gains is renamed to the
        // custom preset, and the spinner is reselected. If the preset's gains cannot be found
        // (null), the name stays. Logging and saving below run in every case.
        if (equalizerFragment.currentEffect.presetName != null && !equalizerFragment.currentEffect.presetName.equalsIgnoreCase(EqPresets.getNameByResId(equalizerFragment.getActivity(), R.string.cstm_eq))) {
            float[] gains = EqPresets.getGains(equalizerFragment.getActivity(), EqPresets.indexOfName(equalizerFragment.getActivity(), equalizerFragment.currentEffect.presetName));
            if (gains != null && !Arrays.equals(gains, equalizerFragment.currentEffect.gains)) {
                equalizerFragment.currentEffect.presetName = EqPresets.getNameByResId(equalizerFragment.getActivity(), R.string.cstm_eq);
                if (equalizerFragment.presetSpinner != null) {
                    equalizerFragment.presetSpinner.setAdapter(equalizerFragment.presetAdapter);
                    equalizerFragment.presetSpinner.setSelection(EqPresets.indexOfName(equalizerFragment.getActivity(), equalizerFragment.currentEffect.presetName));
                }
            }
        }

        AppUtils.logEqualizerChange("Treble", equalizerFragment.currentEffect.presetName);
        EqualizerFragment.saveEffect(equalizerFragment);
    }
    @Override
    public void endDrag() {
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

        // While the device is personalizing or busy, edits are reverted to the saved effect
        // instead of kept.
        if (SXFIDeviceManager.getInstance().personalizing || SXFIDeviceManager.getInstance().busy) {
            equalizerFragment.revertToSaved(false);
            if (activity instanceof BaseActivity) {
                ((BaseActivity)activity).blinkSnackbar();
            }
        }
    }
    @Override
    public void refreshScreen() {
        // Kind 0 expects a MainActivity, and every other kind is cast to TopDetailViewActivity.
        switch (kind) {
            case 0:
                final MainActivity mainActivity = (MainActivity) this.target;
                mainActivity.refreshNavigationMenu();
                break;
            default:
                final TopDetailViewActivity topDetailViewActivity = (TopDetailViewActivity) this.target;
                topDetailViewActivity.refreshDetails();
                break;
        }
    }
    @Override
    public Object forwardSuspend(SuspendBlock operation,Continuation continuation) {
        // The operation is wrapped before being forwarded, so the delegate never receives it
        // directly.
        MarkPreferencesModifiedCoroutine block = new MarkPreferencesModifiedCoroutine(operation, null);
        return ((DataFlow) this.target).forwardSuspend(block, continuation);
    }
    @Override
    public boolean advanceCarousel(View targetView) {
        // The index is read from the view that was passed in, but the change is applied to the
        // listener's pager. vp.b is called only when vp.A is true, and the method returns true
        // either way.
        int currentItem = ((ViewPager2) targetView).getCurrentItem();
        final CenteredSelectionListener listener = (CenteredSelectionListener) this.target;
        final ViewPager2 vp = (ViewPager2) listener.pager;
        if (vp.A) {
            vp.b(currentItem + 1);
        }
        return true;
    }
    @Override
    public void onRequestFailed(String name, int code, IOException error, byte[] response, Map headers) {
        ((MeasurementAppController) this.target).reportFailure(name, code, error, response, headers);
    }
    @Override
    public ContentPayload buildContent() {
        return new ContentPayload(new TypedWrapper(((ContentInfo.Builder) this.target).build()));
    }
    @Override
    public void applyExtras(Bundle extras) {
        ContentInfoHelper.setExtras((ContentInfo.Builder) this.target, extras);
    }
    @Override
    public void setFlags(int flags) {
        ContentInfoHelper.setFlags((ContentInfo.Builder) this.target, flags);
    }
    @Override
    public void setLinkUri(Uri linkUri) {
        ContentInfoHelper.setLinkUri((ContentInfo.Builder) this.target, linkUri);
    }
    @Override
    public void onValueChanged(float value) {
        // The value is clamped to the range -9 to 9, so 12.5 becomes 9.0. The clamped value is
        // what gets compared, so repeated calls at a limit change nothing.
        if (value > 9.0F) {
            value = 9.0F;
        }
        if (value < -9.0F) {
            value = -9.0F;
        }
        EqualizerFragment equalizerFragment = (EqualizerFragment) this.target;
        if (value != equalizerFragment.currentEffect.treble) {
            // setModified is called only while trebleChanged is still false, so a run of changes
            // reports the modification once.
            if (!equalizerFragment.trebleChanged) {
                equalizerFragment.setModified(true);
            }
            equalizerFragment.trebleChanged = true;
            equalizerFragment.currentEffect.treble = value;
            EQGraphView graphView = equalizerFragment.graphView;
            if (graphView != null) {
                graphView.setTrebleGain(value, true, true);
                float[] eqGains = equalizerFragment.graphView.getEQGains();
                // The gains are cloned so that later edits in the graph do not alter the stored
                // effect's array.
                equalizerFragment.currentEffect.gains = (float[]) eqGains.clone();
            }
        }
        // The label always shows the stored treble with one decimal in the default locale, for
        // example 4.56 becomes "4.6". It is refreshed even when nothing changed.
        equalizerFragment.trebleValueText.setText(String.format(Locale.getDefault(), "%.1f", Float.valueOf(equalizerFragment.currentEffect.treble)));
    }
    @Override
    public void beginDrag() {
        EqualizerFragment equalizerFragment = (EqualizerFragment) this.target;

        if (!equalizerFragment.overlayMessageShown) {
            EqualizerFragment.hideOverlayMessage(equalizerFragment);
        }

        // This mirrors endDrag, but message 1 is sent immediately instead of with a delay.
        if (equalizerFragment.graphHandler != null) {
            equalizerFragment.graphHandler.removeMessages(1);
            equalizerFragment.graphHandler.removeMessages(2);
            equalizerFragment.graphHandler.sendEmptyMessage(1);
        }
    }
    /**
     * Named providers are tried in this fixed order, and the first one whose create call succeeds
     * wins. Their failures never propagate. Only when none is installed, or all fail, does the
     * final call with a null provider run, and only its exception can escape.
     */
    @Override
    public Object getCipher(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException {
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
     * Synchronized on this instance, so removals are serialized with other synchronized access to
     * the same delegate.
     */
    public synchronized void removeListener(StateListener listener) {
        ((LinkedHashSet) this.target).remove(listener);
    }
    public void sendDalleVoBuffer(byte[] buffer) {
        logging.Logger.logDebug("CtDevice", "[dbg_dallevo] onGetDalleVoWriteBuffer>");
        BaseCtDevice sxfiDevice = (SxfiDevice) this.target;

        // Nothing is sent if there is no command thread or if the command code lookup fails.
        if (sxfiDevice.commandThread == null) {
            return;
        }

        CommandCode request = CommandCode.fromCodes((byte) 89, (byte) -1);
        if (request == null) {
            return;
        }

        ArrayList temp = new ArrayList();
        temp.add(buffer);

        // The buffer is sent as a one-element array of byte arrays.
        CommandRequest2 command = new CommandRequest2(request, (byte[][]) temp.toArray(new byte[0][]));
        command.pending = false;
        sxfiDevice.commandThread.enqueue(command);

    }
    /**
     * A successful load with no groups leaves the screen unchanged, and a failed load shows the
     * clear-search view.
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
                // Any existing search text is re-applied to the new adapter. The empty view is
                // toggled only when text is present, so with an empty field it keeps its previous
                // visibility.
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
    public void sendUpdateMessage() {
        ViewHolderHost viewHolder = (ViewHolderHost) this.target;

        // pendingUpdate is read and the message sent while holding the lock.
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

        // This is the opposite of release: start gains are saved, band 8 is selected and treble is
        // locked, while release clears the selection to -1 and unlocks.
        EQGraphView v2 = null;

        EqualizerFragment equalizerFragment = (EqualizerFragment) this.target;
        v2 = equalizerFragment.graphView;

        if (v2 != null) {
            v2.saveStartGains();
            v2.redrawGraph();
            v2.invalidate();
            v2.selectedBand = 8;
            v2.trebleLocked = true;
            v2.redrawGraph();
            v2.invalidate();
        }

    }
    /**
     * Kind 22 fails the future, and every other kind delivers the failure through the callback.
     */
    @Override
    public void onFailure(ApiCall call, Throwable t) {
        switch (kind) {
            case 22:
                ((ApiFuture) this.target).completeExceptionally(t);
                break;
            default:
                ((ResultCallback) this.target).deliver(CommonUtils.failure(t));
                break;
        }
    }
    /**
     * Kind 22 completes the future with the body as is, even if it is null. The other kinds treat
     * a null body on a successful status as a failure. When the request carries no MethodMeta tag,
     * that failure is thrown here instead of delivered.
     */
    @Override
    public void onResponse(ApiCall call, CallResult result) {
        switch (kind) {
            case 22:
                if (result.status.isSuccessful()) {
                    ((ApiFuture) this.target).complete(result.body);
                } else {
                    ((ApiFuture) this.target).completeExceptionally(new ApiError(result));
                }
                break;
            default:
                if (result.status.isSuccessful()) {
                    Object body = result.body;
                    if (body == null) {
                        final MethodMeta methodMetaObject = MethodMeta.class.cast(call.request().tags.get(MethodMeta.class));

                        if (methodMetaObject == null) {
                            NullResponseException nullResponseException = new NullResponseException();
                            m6.h_2.i(nullResponseException, m6.h_2.class.getName());
                            throw nullResponseException;
                        }
                        Method method = methodMetaObject.method;
                        Class declaringType = method.getDeclaringClass();
                        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(declaringType, "method.declaringClass");
                        // The message names the declaring class and method, for example "Response
                        // from a.Api.load was null but response body type was declared as
                        // non-null".
                        StringBuilder sb = new StringBuilder();
                        sb.append("Response from ");
                        sb.append(declaringType.getName());
                        sb.append('.');
                        sb.append(method.getName());
                        sb.append(" was null but response body type was declared as non-null");
                        String messageStr = sb.toString();
                        ResultCallback target = (ResultCallback) this.target;
                        ErrorResult error =  CommonUtils.failure(new NullResponseException(messageStr));
                        target.deliver(error);
                    } else {
                        ((ResultCallback) this.target).deliver(body);
                    }
                } else {
                    ((ResultCallback) this.target).deliver(CommonUtils.failure(new ApiError(result)));
                }
                break;
        }
    }

    @Override
    public Object get() {
        // The nested target must be a Context. A new factory is built on every call.
        TaskDispatcher taskDispatcher = (TaskDispatcher) this.target;
        Context context = (Context) taskDispatcher.target;
        ConfigFactory configFactory = new ConfigFactory(28);
        StorageFactory storageFactory = new StorageFactory(27);
        ValueFactory factory = new ValueFactory(context, configFactory, storageFactory);
        return factory;
    }
    @Override
    public FlowData getData() {
      return   ((DataFlow) this.target).getData();
    }
    @Override
    public void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        final FragmentManager fragmentManager = (FragmentManager) this.target;
        // The oldest pending record is taken. A missing record or an unknown fragment is logged
        // and the result is dropped. The record's a field is the fragment's who key.
        final androidx.fragment.app.G_2 ifs = (androidx.fragment.app.G_2) fragmentManager.C.pollFirst();
        if (ifs == null) {
            Log.w("FragmentManager", "No IntentSenders were started for " + this);
            return;
        }
        final String who = ifs.a;
        Fragment fragment = fragmentManager.c.findFragment(who);
        if (fragment == null) {
            Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment "
                    + who);
            return;
        }
        fragment.onActivityResult(ifs.b, activityResult.getResultCode(), activityResult.getData());
    }

    @Override
    public void onItemClick(final View view, final int position) {
        final HeadProfileFragment headProfileFragment = (HeadProfileFragment)  this.target;
        final SXFIHeadProfileInfo  headProfileInfo = (SXFIHeadProfileInfo)headProfileFragment.adapter.items.get(position);

        // The progress dialog is created only once and only while an activity is attached. It
        // cannot be cancelled by back or by touching outside.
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

        // Removal goes ahead even if no dialog could be shown.
        SXFIAccountMgr accountMgr = SXFIAccountMgr.getInstance();
        accountMgr.removeMappedProfile(headProfileInfo, new ActiveProfileListener(this));
    }

}
