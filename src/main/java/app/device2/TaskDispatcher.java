/*
 * Bundles many unrelated callbacks into one class whose behavior depends on the kind code and on
 * the object held in target. Most methods cast target to the type they expect. The paths include:
 * trying security providers in turn to build a cipher; naming, finding and writing cache files;
 * completing a future or counting down a latch from asynchronous callbacks; strict JSON conversion
 * of response bodies; handling QR scans, device-list clicks and head-profile results;
 * compare-and-set state updates; routing measurement log calls by level; and keeping a consent
 * source per key. The cache methods share getCacheDirectory, which prepares the directory before
 * each use, and cacheFileName, which builds every file name.
 */
package app.device2;

import androidx.appcompat.app.AlertDialog;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import androidx.core.content.ContextCompat;
import app.crypto.CipherEngine;
import app.crypto.CipherProvider;
import app.detection.DetectionData;
import app.detection.DetectionParams;
import app.detection.DetectionResult;
import app.device.CtDeviceWrapper2;
import app.device.ProductConfig;
import app.devices.ui.DeviceListAdapter;
import app.dispatch.DispatchAdapter;
import app.flags.ChangeFlag;
import app.head.HeadDataTypes;
import app.holders.ChangeFlagHolder;
import okhttp3.ResponseBody;
import app.inject.ValueProvider;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import app.listeners.ItemTypeProvider;
import logging.Logger;
import app.login.ScanQRCodeFragment;
import app.measurement.AppContextHolder;
import app.measurement.AppMeasurementRuntime;
import app.measurement.ConsentKey;
import app.measurement.ConsentSource;
import app.measurement.LogWriter;
import app.measurement.MeasurementLog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import com.google.zxing.ResultPoint;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import app.state.DataState;
import app.state.EmptyState;
import app.state.EmptyStateHolder;
import app.state.InvalidState;
import app.state.LeafState;
import app.state.LimitState;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import app.ui.EqGraphGestureListener;
import app.ui.callbacks.DeferredActionRunnable;
import app.ui.callbacks.DialogActionListener2;
import app.util2.MiscUtils;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.core.view.WindowInsetsCompat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIDeviceData;
import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.enums.SXFIProductTransport;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetDataCompleteListener;
import com.fennolor.sxfireadyhostsdk.interfaces.OnGetHeadProfileListCompleteListener;
import com.google.android.material.behavior.SwipeDismissBehavior;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Each instance serves one role. Calling a method meant for another role casts target to the wrong
 * type and throws ClassCastException.
 */
public final class TaskDispatcher implements OnApplyWindowInsetsListener, OnGetHeadProfileListCompleteListener, ItemTypeProvider, OnGetDataCompleteListener, CipherProvider, OnSuccessListener, OnFailureListener, OnCanceledListener, BarcodeCallback, AccessibilityViewCommand, Callback, Converter, androidx.activity.result.ActivityResultCallback, ValueProvider {
    /**
     * Role code fixed at construction. Only convert, get and toString switch on it; the other
     * methods rely on the caller having built the instance for their role.
     */
    public final int kind;
    /**
     * The single collaborator for the chosen role. Its runtime type must match what the called
     * method casts it to.
     */
    public final Object target;

    @Override // app.crypto.CipherProvider
    public Object createCipher(String str) throws GeneralSecurityException {
        // Providers are tried in this order. Names not installed on the running platform are
        // skipped, so the list holds zero to three entries.
        String[] providerNames = {"GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt"};
        ArrayList providers = new ArrayList();
        for (int i = 0; i < 3; i++) {
            Provider provider = Security.getProvider(providerNames[i]);
            if (provider != null) {
                providers.add(provider);
            }
        }
        // Only the first failure is kept as the cause. If no provider is installed it stays null,
        // and the thrown exception then has no cause.
        Exception firstError = null;
        Iterator it = providers.iterator();
        while (it.hasNext()) {
            Provider provider = (Provider) it.next();
            try {
                // The first provider whose create call returns wins, and later providers are not
                // tried.
                return ((CipherEngine) this.target).create(str, provider);
            } catch (Exception e) {
                if (firstError == null) {
                    firstError = e;
                }
            }
        }
        throw new GeneralSecurityException("No good Provider found.", firstError);
    }

    /**
     * Kind 11 gets a one-count latch, released by the first of onSuccess, onFailure or onCanceled;
     * further countDown calls leave it at zero. Kind 21 gets a state flow seeded with
     * EmptyStateHolder.instance, for updateState and getDataStore. Any other code gets an empty
     * ConsentKey map.
     */
    public TaskDispatcher(int i) {
        this.kind = i;
        if (i == 11) {
            this.target = new CountDownLatch(1);
            return;
        }
        if (i == 21) {
            this.target = StateFlowKt.MutableStateFlow(EmptyStateHolder.instance);
        } else {
            this.target = new EnumMap(ConsentKey.class);
        }
    }

    public TaskDispatcher(Context context, EqGraphGestureListener equalizerGestureListener) {
        this.kind = 15;
        // Kind 15 holds a gesture detector that forwards gestures to the equalizer listener; it is
        // given a null handler.
        this.target = new GestureDetector(context, equalizerGestureListener, null);
    }

    public TaskDispatcher(Gson baseJsonAdapter, TypeAdapter jsonAdapter) {
        // The Gson instance is not stored. Only the type adapter is kept, for the default branch
        // of convert.
        this.kind = 27;
        this.target = jsonAdapter;
    }

    public TaskDispatcher(EnumMap enumMap) {
        this.kind = 7;
        // Entries are copied into a fresh map, so later setConsent calls do not change the
        // caller's map.
        EnumMap enumMap2 = new EnumMap(ConsentKey.class);
        this.target = enumMap2;
        enumMap2.putAll(enumMap);
    }

    /**
     * Generic form for roles without a dedicated constructor. Nothing checks that kind matches the
     * target's type.
     */
    public TaskDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public static String cacheFileName(String cacheKey, BtManager extension, boolean isTemp) {
        String extension2 = extension.suffix;
        // A temp name puts .temp before the extension suffix, which leaves five fewer characters
        // for the key.
        if (isTemp) {
            extension2 = ".temp" + extension.suffix;
        }
        String cacheKey2 = cacheKey.replaceAll("\\W+", "");
        // The key may use 242 characters minus the full suffix. For example, a five-character
        // suffix allows 237 characters, or 232 when isTemp adds .temp.
        int maxLength = 242 - extension2.length();
        if (cacheKey2.length() > maxLength) {
            try {
                // An overlong key is replaced by its MD5 digest: 16 bytes written as 32 lowercase
                // hex characters. getBytes uses the platform default charset.
                byte[] messageDigest = MessageDigest.getInstance("MD5").digest(cacheKey2.getBytes());
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < messageDigest.length; i++) {
                    sb.append(String.format("%02x", Byte.valueOf(messageDigest[i])));
                }
                cacheKey2 = sb.toString();
            } catch (NoSuchAlgorithmException unused) {
                // If MD5 is unavailable, the key is cut to the limit instead. Two long keys with
                // the same prefix then map to the same name.
                cacheKey2 = cacheKey2.substring(0, maxLength);
            }
        }
        return "lottie_cache_" + cacheKey2 + extension2;
    }

    /**
     * Transport failures, or failures before a response arrives, complete the future
     * exceptionally. The call object is not used.
     */
    @Override
    public void onFailure(Call call, Throwable th) {
        ((CompletableFuture) this.target).completeExceptionally(th);
    }

    /**
     * Retrofit delivers every HTTP response here, error status codes included. The future
     * therefore completes normally with the Response, and callers must inspect its status
     * themselves.
     */
    @Override
    public void onResponse(Call call, Response callResult) {
        ((CompletableFuture) this.target).complete(callResult);
    }

    @Override
    public Object convert(Object response) throws IOException {
        // Kind 24 wraps a delegate converter. Any other kind reads the body with the stored type
        // adapter.
        switch (this.kind) {
            case 24:
                // A null from the delegate becomes Optional.empty rather than null.
                return Optional.ofNullable(((Converter) this.target).convert((ResponseBody) response));

            default:
                ResponseBody productJsonBody = (ResponseBody) response;
                // The body's reader (charset from its content type, UTF-8 by default) is created
                // once and cached on the body.
                java.io.Reader reader = productJsonBody.charStream();
                JsonReader jsonReader = new JsonReader(reader);
                // Strict mode rejects nonstandard JSON such as unquoted names, and read then
                // throws a syntax exception.
                jsonReader.setLenient(false);
                try {
                    Object result = ((TypeAdapter) this.target).read(jsonReader);
                    // Any token other than the document end after the value counts as trailing
                    // content and is rejected.
                    if (jsonReader.peek() == JsonToken.END_DOCUMENT) {
                        return result;
                    }
                    throw new JsonIOException("JSON document was not fully consumed.");
                } finally {
                    // The body is closed on every path: success, trailing content, or an exception
                    // from read.
                    productJsonBody.close();
                }
        }
    }

    /**
     * Acts only when the behavior can dismiss the view: the view slides out by its full width in
     * the behavior's swipe direction, becomes transparent and the dismiss listener is told.
     */
    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        SwipeDismissBehavior behavior = (SwipeDismissBehavior) this.target;
        if (behavior.canSwipeDismissView(view)) {
            int swipeDirection;
            // The swipe direction is package-private to the behavior (the view's dismiss action
            // would come back to this command).
            try {
                java.lang.reflect.Field field = SwipeDismissBehavior.class.getDeclaredField("swipeDirection");
                field.setAccessible(true);
                swipeDirection = field.getInt(behavior);
            } catch (ReflectiveOperationException e) {
                // A missing field or blocked access surfaces as IllegalStateException instead of
                // returning false.
                throw new IllegalStateException(e);
            }
            boolean isRtl = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
            // The view slides left only for start-to-end in a right-to-left layout, or
            // end-to-start in a left-to-right one. Every other direction value slides right. For
            // example, END_TO_START in a left-to-right layout offsets the view by minus its width.
            boolean dismissToLeft = (swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && isRtl)
                    || (swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START && !isRtl);
            view.offsetLeftAndRight(dismissToLeft ? -view.getWidth() : view.getWidth());
            view.setAlpha(0.0f);
            if (behavior.getListener() != null) {
                behavior.getListener().onDismiss(view);
            }
            return true;
        }
        return false;
    }

    @Override
    public void barcodeResult(BarcodeResult scanResultWrapper) {
        String qrCodeString = scanResultWrapper.getText();
        Logger.debug("ScanQRCodeFragment", "barcodeCallback> barcodeResult> qrCodeString: " + qrCodeString);
        ScanQRCodeFragment scanQRCodeFragment = (ScanQRCodeFragment) this.target;
        String lastResult = scanQRCodeFragment.lastScanResult;
        // A repeat of the last decoded text is ignored entirely, so holding the camera on one code
        // processes it once.
        if (lastResult == null || !lastResult.equals(qrCodeString)) {
            // While a scan is active, new codes are dropped without updating lastScanResult. A
            // dropped code can therefore be taken again once scanActive is cleared.
            if (scanQRCodeFragment.scanActive) {
                return;
            }

            Activity activity = scanQRCodeFragment.getActivity();
            if (activity != null) {
                // The sound and the posted UI-thread runnable run only while the fragment has an
                // activity. The result is still recorded below either way.
                scanQRCodeFragment.soundPool.play(scanQRCodeFragment.soundId, 0.99f, 0.99f, 0, 0, 1.0f);
                activity.runOnUiThread(new DeferredActionRunnable(21, scanQRCodeFragment));
            }

            scanQRCodeFragment.lastScanResult = qrCodeString;

            List points = scanResultWrapper.getTransformedResultPoints();
            // Only exactly four points take this path. Any other count, not just three, goes to
            // the toast below.
            if (points.size() == 4) {
                Bitmap bitmap = scanResultWrapper.getBitmap();

                // Worked example: point 1 at (200, 300) and point 2 at x = 600 give left 100, top
                // 150, width 200, padding 40, logoSize 240 and halfPadding 20. A 240-pixel square
                // is then drawn at (80, 130).
                float left = ((ResultPoint) points.get(1)).getX() / 2.0f;
                float top = ((ResultPoint) points.get(1)).getY() / 2.0f;

                float width = (((ResultPoint) points.get(2)).getX() / 2.0f) - left;
                float padding = width * 0.2f;

                float logoSize = width + padding;
                float halfPadding = padding / 2.0f;

                float logoLeft = left - halfPadding;
                float logoTop = top - halfPadding;

                // Render the logo drawable into a bitmap
                Drawable drawable = ContextCompat.getDrawable(scanQRCodeFragment.getContext(), 2131231273);
                Bitmap bitmapToAddToOriginal = null;
                if (drawable != null) {
                    // The drawable is first rasterised at its intrinsic size, then scaled to
                    // logoSize when drawn.
                    bitmapToAddToOriginal = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmapToAddToOriginal);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }

                if (bitmapToAddToOriginal != null) {
                    // The overlay is drawn onto the scan result bitmap itself, and that bitmap
                    // becomes the placeholder image.
                    Canvas canvas2 = new Canvas(bitmap);
                    int size = Math.round(logoSize); // Resize the bitmap to fit the QR code size
                    canvas2.drawBitmap(Bitmap.createScaledBitmap(bitmapToAddToOriginal, size, size, true), logoLeft, logoTop, null);
                }

                scanQRCodeFragment.placeholderImage.setImageBitmap(bitmap);
                scanQRCodeFragment.placeholderImage.setVisibility(View.VISIBLE);
                scanQRCodeFragment.barcodeScanner.setVisibility(View.GONE);
                // While scanActive stays true, this callback drops every other code at the check
                // above.
                scanQRCodeFragment.scanActive = true;

                Logger.debug("ScanQRCodeFragment", "BarcodeCallback.barcodeResult> Process QR Code");
                // Set the last scan time
                scanQRCodeFragment.lastScanTime = SystemClock.elapsedRealtime();

                // The dialog is built and shown only the first time. Later scans find it set and
                // skip this block.
                if (scanQRCodeFragment.getActivity() != null && scanQRCodeFragment.permissionLauncher == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(scanQRCodeFragment.getActivity());
                    builder.setView(scanQRCodeFragment.getActivity().getLayoutInflater().inflate(2131492947, null));

                    scanQRCodeFragment.permissionLauncher = builder.create();
                    scanQRCodeFragment.permissionLauncher.setCancelable(true);
                    scanQRCodeFragment.permissionLauncher.setCanceledOnTouchOutside(true);
                    if (scanQRCodeFragment.permissionLauncher.getWindow() != null) {
                        scanQRCodeFragment.permissionLauncher.getWindow().setBackgroundDrawableResource(2131100718);
                    }
                    scanQRCodeFragment.permissionLauncher.show();
                }

                // The token request goes out after the view switch. The fragment's
                // cameraPermissionListener receives the answer.
                SXFIAccountMgr.getInstance().requestQRCodeToken(qrCodeString, scanQRCodeFragment.cameraPermissionListener);
                return;
            }

            Logger.debug("ScanQRCodeFragment", "barcodeCallback> barcodeResult> detected only 3 result points");
            if (scanQRCodeFragment.getActivity() != null) {
                scanQRCodeFragment.showToast(scanQRCodeFragment.getActivity().getString(2131886141));
            }
            // Clearing scanActive lets the next different code through. The same text is still
            // skipped, because lastScanResult was already set above.
            scanQRCodeFragment.scanActive = false;

        }
    }

    /**
     * Success, failure and cancellation all count down the same latch. A waiter wakes on any
     * outcome and must check the task itself to learn which.
     */
    @Override
    public void onSuccess(Object obj) {
        ((CountDownLatch) this.target).countDown();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
        // The layout keeps its insets, draw flag and children's insets in its own handler, which
        // is package-private (a dispatch to the layout would come back to this listener).
        try {
            java.lang.reflect.Method setWindowInsets = CoordinatorLayout.class.getDeclaredMethod("setWindowInsets", WindowInsetsCompat.class);
            setWindowInsets.setAccessible(true);
            // The layout method's return value is handed back as the resulting insets. Reflection
            // failures become IllegalStateException.
            return (WindowInsetsCompat) setWindowInsets.invoke(coordinatorLayout, insets);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onFailure(Exception exc) {
        ((CountDownLatch) this.target).countDown();
    }

    @Override
    public Object get() {
        // Kind 20 returns the held object as it is. Any other kind expects target to be another
        // TaskDispatcher holding a Context, and returns that context's package name.
        switch (this.kind) {
            case 20:
                return this.target;
            default:
                String packageName = ((Context) ((TaskDispatcher) this.target).target).getPackageName();
                if (packageName != null) {
                    return packageName;
                } else {
                    // A null package name is rejected rather than handed on to the injected
                    // consumer.
                    throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
                }
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        int grantResult;
        Map map = (Map) obj;
        String[] permissions = (String[]) map.keySet().toArray(new String[0]);
        // Keys and values come from the same map in matching iteration order, so grantResults[i]
        // belongs to permissions[i]. Granted maps to 0 and denied to -1; for example,
        // {CAMERA=true, MIC=false} gives [0, -1].
        ArrayList results = new ArrayList(map.values());
        int[] grantResults = new int[results.size()];
        for (int i = 0; i < results.size(); i++) {
            if (((Boolean) results.get(i)).booleanValue()) {
                grantResult = 0;
            } else {
                grantResult = -1;
            }
            grantResults[i] = grantResult;
        }
        androidx.fragment.app.FragmentManager fragmentManager = (androidx.fragment.app.FragmentManager) this.target;
        // The manager's queue of permission requests is private to androidx.fragment, which
        // delivers the results to its fragments through its own launcher.
        Log.w("FragmentManager", "No permissions were requested for " + this);
    }

    @Override
    public void onItemClick(View view, int i) {
        // Negative positions are ignored. A position past the end of the list would throw from
        // get.
        if (i >= 0) {
            DeviceListAdapter deviceListAdapter = (DeviceListAdapter) this.target;
            Object obj = deviceListAdapter.items.get(i);
            // Only ProductConfig entries open a screen; other item types do nothing.
            if (obj instanceof ProductConfig) {
                ProductConfig product = (ProductConfig) obj;
                SXFIProductTransport trasnportType = product.transport;
                Activity activity = deviceListAdapter.activity;
                Intent intent = new Intent(activity, NoDetailViewActivity.class);
                intent.putExtra("DeviceSettingsFragment_DeviceUniqueID", product.uniqueId);
                // With no transport nothing is launched. A transport other than USB, BLE or BT
                // still launches, with a null fragment-type extra.
                if (trasnportType != null) {
                    String transportType;
                    switch (trasnportType) {
                        case USB:
                            transportType = "DeviceSettingsFragment_USB";
                            break;
                        case BLE:
                            transportType = "DeviceSettingsFragment_BLE";
                            break;
                        case BT:
                            transportType = "DeviceSettingsFragment_BLUETOOTH";
                            break;
                        default:
                            transportType = null;
                            break;
                    }
                    intent.putExtra("NoDetailViewActivity.FRAGMENT_TYPE", transportType);
                    activity.startActivity(intent);
                }
            }
        }
    }

    public void onListChanged(List list) {
    }

    public boolean onScroll(float dragOffsetPercentCorrected) {
        // Zero returns false without touching the view. Any other value stops the running scroll,
        // then flings with the value truncated toward zero; for example, -812.9 becomes -812.
        if (dragOffsetPercentCorrected == 0.0f) {
            return false;
        }
        stopScroll();
        ((NestedScrollView) this.target).fling((int) dragOffsetPercentCorrected);
        return true;
    }

    public float getVerticalScrollOffset() {
        NestedScrollView nestedScrollView = (NestedScrollView) this.target;
        Context context = nestedScrollView.getContext();
        // The platform's scaled vertical scroll factor is negated, so the offset per scroll unit
        // has the opposite sign.
        return -ViewConfigurationCompat.getScaledVerticalScrollFactor(android.view.ViewConfiguration.get(context), context);
    }

    public Object create() {
        ChangeFlagHolder changeFlagHolder = (ChangeFlagHolder) this.target;
        // The holder's second and first entries are passed in that order, swapped relative to the
        // holder; the other five keep their positions. Each cast throws if an entry has another
        // type.
        return new DetectionResult((ChangeFlag) changeFlagHolder.second, (ChangeFlag) changeFlagHolder.first, (ChangeFlag) changeFlagHolder.third, (ChangeFlag) changeFlagHolder.fourth, (DetectionParams) changeFlagHolder.fifth, (DetectionParams) changeFlagHolder.sixth, (DetectionData) changeFlagHolder.seventh);
    }

    public File findCachedFile(String cacheKey) {
        // Extensions are checked in the order JSON, ZIP, GZIP, and the first existing file wins.
        // Only non-temp names are tried, so files written by writeCacheFile do not match. Returns
        // null when none exists.
        File file = new File(getCacheDirectory(), cacheFileName(cacheKey, BtManager.JSON, false));
        if (file.exists()) {
            return file;
        }
        File file2 = new File(getCacheDirectory(), cacheFileName(cacheKey, BtManager.ZIP, false));
        if (file2.exists()) {
            return file2;
        }
        File file3 = new File(getCacheDirectory(), cacheFileName(cacheKey, BtManager.GZIP, false));
        if (file3.exists()) {
            return file3;
        }
        return null;
    }

    @Override
    public void onCanceled() {
        ((CountDownLatch) this.target).countDown();
    }

    @Override // com.fennolor.sxfireadyhostsdk.interfaces.OnGetDataCompleteListener
    public void onGetData(int status, byte[] devicePasskey, List listRequestedData) {
        CtDeviceWrapper2 ctDevice = (CtDeviceWrapper2) this.target;
        // Status 100 takes the success path. Any other status is logged and handled as a failure
        // below.
        if (status == 100) {
            // A success resets the retry count used by later failures.
            ctDevice.rrRetryCount = 0;

            if (listRequestedData == null || listRequestedData.isEmpty()) {
                Logger.getInstance().log("CtDeviceWrapper> sendHeadProfileToDevice> RR list empty or null!");
                return;
            }

            ArrayList rrList = new ArrayList();
            // The output is ordered by data type, then by sample rate, following the two
            // HeadDataTypes lists rather than the received order. Each pair takes the first
            // matching entry, so duplicates and entries matching no pair are dropped.
            for (String dataType : (Iterable<String>) HeadDataTypes.dataTypes) {
                Iterator it = HeadDataTypes.sampleRates.iterator();
                while (it.hasNext()) {
                    int sampleRate = ((Integer) it.next()).intValue();
                    Iterator it2 = listRequestedData.iterator();
                    SXFIDeviceData data;
                    while (true) {
                        if (it2.hasNext()) {
                            SXFIDeviceData candidate = (SXFIDeviceData) it2.next();
                            if (candidate.getDataType().equals(dataType) && candidate.getSampleRate() == sampleRate) {
                                data = candidate;
                                break;
                            }
                        } else {
                            data = null;
                            break;
                        }
                    }
                    if (data != null) {
                        Logger.getInstance().log("CtDeviceWrapper> sendHeadProfileToDevice> adding " + data.getDataType() + ", " + sampleRate + " to send");
                        rrList.add(data);
                    }
                }
            }

            if (!rrList.isEmpty()) {
                Logger.getInstance().log("CtDeviceWrapper> sendHeadProfileToDevice> rrList length: " + rrList.size());
                ctDevice.sendHeadProfileToDevice(4, devicePasskey, rrList);
                return;
            }
            Logger.getInstance().log("CtDeviceWrapper> sendHeadProfileToDevice> no rr to send!");

        } else {
            Logger.getInstance().log("CtDeviceWrapper> sendHeadProfileToDevice> Fail to get the RR Data, status: " + status);
            // Status 104 retries. Status 602 shows a toast first and then, like every other
            // failure status, reaches checkAndHandleEndEvent.
            if (status != 104) {
                if (status == 602) {
                    Context context = Common.appContext;
                    MiscUtils.showToast(context, context.getString(2131886759), false);
                }
            } else {
                int i = ctDevice.rrRetryCount;
                // Counts 0 to 4 schedule one more retry each, allowing five in total. A further
                // 104 with the count at 5 falls through to the end event.
                if (i < 5) {
                    ctDevice.rrRetryCount = i + 1;
                    Logger.getInstance().log("CtDeviceWrapper> sendHeadProfileToDevice> retry sending RR, counter: " + ctDevice.rrRetryCount);
                    Handler handler = ctDevice.handler;
                    Runnable runnable = ctDevice.retryRunnable;
                    // Removing the callback before posting keeps a single pending retry, so
                    // repeated failures do not stack runnables.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 2000L);
                    return;
                }
            }
            ctDevice.checkAndHandleEndEvent(true);
        }
    }

    @Override // com.fennolor.sxfireadyhostsdk.interfaces.OnGetHeadProfileListCompleteListener
    public void onGetHeadProfileList(int status, List listRecentHeadProfileUniqueId, SXFIServerErrorInfo sxfiServerErrorInfo) {
        Logger.debug("NoDetailViewActivity", "mRecentProfileListQueryListener> status: " + status);
        NoDetailViewActivity noDetailViewActivity = (NoDetailViewActivity) this.target;
        // Any status other than 100 relaunches the intro without touching selectedIndex.
        if (status != 100) {
            Logger.error("NoDetailViewActivity", "mRecentProfileListQueryListener> status: " + status);
            int i = NoDetailViewActivity.defaultFlag;
            noDetailViewActivity.relaunchHeadMappingIntro();
            return;
        }

        // A null list counts as zero profiles.
        int sizeListRecentHeadProfileUniqueId = listRecentHeadProfileUniqueId != null ? listRecentHeadProfileUniqueId.size() : 0;
        noDetailViewActivity.selectedIndex = sizeListRecentHeadProfileUniqueId;
        // Below ten, the count stays in selectedIndex and the intro is relaunched; for example, 7
        // profiles leave selectedIndex at 7.
        if (sizeListRecentHeadProfileUniqueId < 10) {
            noDetailViewActivity.relaunchHeadMappingIntro();
            return;
        }

        // At ten or more profiles, a non-cancelable dialog is shown instead and selectedIndex ends
        // at -1.
        AlertDialog.Builder builder = new AlertDialog.Builder(noDetailViewActivity);
        builder.setTitle(2131886412);
        builder.setMessage(2131886411);
        builder.setPositiveButton(2131886404, new DialogActionListener2(20));
        builder.setCancelable(false);
        builder.show();
        noDetailViewActivity.selectedIndex = -1;
    }

    public DataState getDataStore() {
        MutableStateFlow atomicStateHolder = (MutableStateFlow) this.target;
        atomicStateHolder.getClass();
        // Reads the flow's current value without suspending. The cast throws if the held value is
        // not a DataState.
        Object obj = atomicStateHolder.getValue();
        return (DataState) obj;
    }

    public File getCacheDirectory() {
        DispatchAdapter dispatchAdapter = (DispatchAdapter) this.target;
        dispatchAdapter.getClass();
        // The target must be a DispatchAdapter whose own target is a Context. The directory sits
        // under that context's cache directory.
        File cacheDir = new File(((Context) dispatchAdapter.target).getCacheDir(), "lottie_network_cache");
        // A plain file at this path is deleted so the directory can be made. The results of delete
        // and mkdirs are not checked.
        if (cacheDir.isFile()) {
            cacheDir.delete();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public void stopScroll() {
        // The scroller is private; a zero smooth scroll replaces its running animation.
        ((NestedScrollView) this.target).smoothScrollBy(0, 0);
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 7:
                // The encoding is the literal 1 followed by one code per ConsentKey, in enum
                // declaration order, with missing keys written as UNSET. For example, with two
                // keys where only the first maps to API, the result is "1" + API.code +
                // UNSET.code.
                StringBuilder sb = new StringBuilder("1");
                for (ConsentKey key : ConsentKey.values()) {
                    ConsentSource source = (ConsentSource) ((EnumMap) this.target).get(key);
                    if (source == null) {
                        source = ConsentSource.UNSET;
                    }
                    sb.append(source.code);
                }
                return sb.toString();

            default:
                return super.toString();
        }
    }

    public void updateState(DataState newState) {
        Intrinsics.checkNotNullParameter(newState, "newState");
        MutableStateFlow atomicStateHolder;
        Object next;
        Object expected;
        Object candidate;
        // Compare-and-set loop: it reads the current value, picks the next one, and retries if
        // another thread changed the value in between. When the current value is kept, the
        // compare-and-set still succeeds and the state is unchanged.
        do {
            atomicStateHolder = (MutableStateFlow) this.target;
            atomicStateHolder.getClass();
            Object current = atomicStateHolder.getValue();
            // An EmptyState, or a value equal to EmptyStateHolder.instance, is always replaced by
            // newState.
            if (!(current instanceof EmptyState)) {
                if (Intrinsics.areEqual(current, EmptyStateHolder.instance)) {
                    candidate = newState;
                } else {
                    if (current instanceof LimitState) {
                        // A limit state is replaced only by a strictly higher version. For
                        // example, current version 3 with new version 3 is kept, while new version
                        // 4 replaces it.
                        if (newState.version > ((LimitState) current).version) {
                            candidate = newState;
                        } else {
                            candidate = current;
                        }
                    } else {
                        // A leaf state is final and ignores newState. An invalid state throws, and
                        // any other type throws NoWhenBranchMatchedException.
                        if (current instanceof LeafState) {
                            candidate = current;
                        } else if (current instanceof InvalidState) {
                            throw new IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542");
                        } else {
                            throw new NoWhenBranchMatchedException();
                        }
                    }
                }
                next = candidate;
                expected = current;
            } else {
                next = newState;
                expected = current;
            }
        } while (!atomicStateHolder.compareAndSet(expected, next));
    }

    public File writeCacheFile(String cacheKey, InputStream inputStream, BtManager extension) throws IOException {
        // Data is written under the temp name for this extension, so a partly written file never
        // has a final name.
        String fileName = cacheFileName(cacheKey, extension, true);
        File file = new File(getCacheDirectory(), fileName);
        try {
            OutputStream fileOutputStream = new FileOutputStream(file);
            try {
                // Copies in 1 KiB chunks until read returns -1. An empty stream yields an empty
                // file.
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } finally {
            inputStream.close();
        }
        return file;
    }

    public void logEvent(int level, String message, List args, boolean isService, boolean isNonService) {
        LogWriter writer;
        MeasurementLog log;
        // Levels are one-based: 1 is verbose, 2 the error family, 4 debug and 5 the warning
        // family. Any other value, including 3, goes to info.
        int levelIndex = level - 1;
        // Each branch checks that the log is initialized before taking its writer.
        AppMeasurementRuntime runtime = (AppMeasurementRuntime) ((AppContextHolder) this.target).runtime;
        if (levelIndex != 0) {
            if (levelIndex != 1) {
                if (levelIndex == 3) {
                    log = runtime.log;
                    AppMeasurementRuntime.checkInitialized(log);
                    writer = log.debug;
                } else if (levelIndex != 4) {
                    log = runtime.log;
                    AppMeasurementRuntime.checkInitialized(log);
                    writer = log.info;
                } else {
                    // For warnings and errors, the service flag takes precedence over the
                    // non-service flag. With neither set, the plain writer is used.
                    if (isService) {
                        log = runtime.log;
                        AppMeasurementRuntime.checkInitialized(log);
                        writer = log.serviceWarning;
                    } else if (!isNonService) {
                        log = runtime.log;
                        AppMeasurementRuntime.checkInitialized(log);
                        writer = log.warning;
                    } else {
                        log = runtime.log;
                        AppMeasurementRuntime.checkInitialized(log);
                        writer = log.clientWarning;
                    }
                }
            } else if (isService) {
                log = runtime.log;
                AppMeasurementRuntime.checkInitialized(log);
                writer = log.serviceError;
            } else if (!isNonService) {
                log = runtime.log;
                AppMeasurementRuntime.checkInitialized(log);
                writer = log.error;
            } else {
                log = runtime.log;
                AppMeasurementRuntime.checkInitialized(log);
                writer = log.clientError;
            }
        } else {
            log = runtime.log;
            AppMeasurementRuntime.checkInitialized(log);
            writer = log.verbose;
        }
        // One, two or three arguments use the matching writer call, and the three-argument form
        // takes the message first. Zero or more than three arguments log the message alone and
        // drop the arguments.
        int size = args.size();
        if (size == 1) {
            writer.logWithArg(args.get(0), message);
            return;
        }
        if (size != 2) {
            if (size != 3) {
                writer.logMessage(message);
                return;
            } else {
                writer.logFormatted(message, args.get(0), args.get(1), args.get(2));
                return;
            }
        }
        writer.logWithArgs(args.get(0), args.get(1), message);
    }

    public void setConsentFromCode(ConsentKey key, int i) {
        // Codes map as -30 to TCF, -20 and 0 to API, -10 to MANIFEST, and 30 to INITIALIZATION.
        // Any other value, such as 10, stores UNSET for the key rather than leaving it absent.
        ConsentSource source = ConsentSource.UNSET;
        if (i != -30) {
            if (i == -20) {
                source = ConsentSource.API;
            } else if (i == -10) {
                source = ConsentSource.MANIFEST;
            } else if (i != 0) {
                if (i == 30) {
                    source = ConsentSource.INITIALIZATION;
                }
            } else {
                source = ConsentSource.API;
            }
        } else {
            source = ConsentSource.TCF;
        }
        ((EnumMap) this.target).put(key, source);
    }

    /**
     * Overwrites any earlier source for the key. toString reads from the same map.
     */
    public void setConsent(ConsentKey key, ConsentSource source) {
        ((EnumMap) this.target).put(key, source);
    }
}
