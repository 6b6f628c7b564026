/*
 * Runs a camera barcode scanner and handles the camera permission around it. onCreateView prepares
 * a beep sound and a scan animation, then either starts the scanner or shows a permission dialog,
 * depending on the permission state. onRequestPermissionsResult starts the scanner once the camera
 * is granted. onResume swaps the placeholder for the scanner view, clears the last scan and
 * resumes the camera only when permitted; onPause pauses it. Decoded results go continuously to
 * scanCallback, and the sound pool is released in onDestroyView.
 */
package app.login;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.appcompat.app.AlertDialog;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.device2.TaskDispatcher;
import app.devicesettings.DialogActionListener;
import app.sdk.AppUtils;
import com.google.zxing.BarcodeFormat;
import com.fennolor.apps.superxfiplayer.R;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import logging.Logger;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.List;

public class ScanQRCodeFragment extends Fragment {

    private static final String TAG = "ScanQRCodeFragment";

    /**
     * This request code is matched in onRequestPermissionsResult; results carrying any other code
     * are ignored there.
     */
    private static final int PERMISSION_CAMERA_REQUEST_CODE = 1003;

    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;

    /**
     * Bound to the main looper, so work posted through it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Toast toast = null;

    public AlertDialog permissionLauncher = null;

    /**
     * This flag and lastScanResult are cleared together each time onResume runs.
     */
    public boolean scanActive = false;
    public long lastScanTime = 0;
    public String lastScanResult = null;

    public ImageView placeholderImage = null;
    public DecoratedBarcodeView barcodeScanner = null;
    public ImageView overlayImage = null;

    public SoundPool soundPool = null;
    public int soundId = 0;

    public Animation scanAnimation = null;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_scan_qr_code, container, false);

        placeholderImage = rootView.findViewById(R.id.placeholderImageView);
        barcodeScanner = rootView.findViewById(R.id.decoratedBarcodeView);
        overlayImage = rootView.findViewById(R.id.overlayImageView);

        Activity activity = getActivity();
        if (activity != null) {
            // This is the legacy SoundPool constructor: at most 5 sounds at once, on the music
            // stream, with quality 0. The soundId returned by load below is the handle needed to
            // play the beep.
            int maxStreams = 5;
            int streamType = AudioManager.STREAM_MUSIC;
            int srcQuality = 0;
            soundPool = new SoundPool(maxStreams, streamType, srcQuality);
            // Load the sound from the raw resources folder, priority: 1
            soundId = soundPool.load(activity, R.raw.beep, 1);

            scanAnimation = AnimationUtils.loadAnimation(activity, R.anim.item_animation_scroll_up2);
            // animationListener is a field initializer, so it already exists here even though it
            // is declared further down the class.
            this.scanAnimation.setAnimationListener(animationListener);


            // Status 0 starts scanning at once. Statuses 1 and 2 both show the dialog with
            // fromCamera false, which selects the second button label and PermissionClickListener
            // kind 1.
            switch (checkCameraPermissionStatus()) {
                case 0:
                    startScanner();
                    break;
                case 1:
                case 2:
                    showPermissionDialog(false);
                    break;
                default:
                    showPermissionDialog(true);
                    break;
            }
        }
        return rootView;
    }


    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public final void onPause() {
        // The camera preview and decoding are paused while the fragment is not resumed; onResume
        // resumes them only if the permission is held.
        this.barcodeScanner.pause();
        super.onPause();
    }


    @Override
    public final void onDestroyView() {
        // soundPool stays null when onCreateView ran without an activity, hence the check.
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroyView();
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CAMERA_REQUEST_CODE:
                // Starts from the current permission state, so a permission that is already held
                // counts even if this result lists no grant.
                boolean permissionPassed = ContextCompat.checkSelfPermission(getActivity(), CAMERA_PERMISSION)
                        == PackageManager.PERMISSION_GRANTED;

                if (grantResults.length > 0) {
                    // grantResults and permissions are parallel arrays. Only a granted camera
                    // entry starts the scanner and sets permissionPassed.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            switch (permissions[i]) {
                                case CAMERA_PERMISSION:
                                    startScanner();
                                    permissionPassed = true;
                                    break;
                            }
                        }
                    }
                }
                if (!permissionPassed) { // permission exists but denied by user then bring up this dialog
                    showPermissionDialog(true);
                }
                break;
        }
    }


    @Override
    public final void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            // Hides the placeholder image and shows the scanner view each time the fragment
            // resumes.
            placeholderImage.setVisibility(View.GONE);
            barcodeScanner.setVisibility(View.VISIBLE);

            this.scanActive = false;
            this.lastScanResult = null;

            // Without the permission, resuming is skipped; scanning then begins from
            // onRequestPermissionsResult via startScanner.
            if (ContextCompat.checkSelfPermission(getActivity(), CAMERA_PERMISSION)
                    == PackageManager.PERMISSION_GRANTED) {
                this.barcodeScanner.resume();
            }
            AppUtils.logScreenView(getActivity(), "ScanQRCodeView");
        }
    }

    public final void startScanner() {
        Activity activity = getActivity();
        // Does nothing before the view exists or when detached. It is reached from both
        // onCreateView and the permission result.
        if (this.barcodeScanner != null && activity != null) {

            // Only QR and Code 39 barcodes are decoded; other formats in view are ignored.
            List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
            BarcodeView barcodeView = this.barcodeScanner.getBarcodeView();
            DefaultDecoderFactory decoderFactory = new DefaultDecoderFactory(formats);
            barcodeView.setDecoderFactory(decoderFactory);
            // Also applies any scanner settings carried in the host activity's intent.
            this.barcodeScanner.initializeFromIntent(activity.getIntent());

            // decode continuously, results go to scanCallback
            this.barcodeScanner.decodeContinuous(scanCallback);

            Logger.log(TAG, "setupQRCodeScannerView> Start QR Code Scanner View", true);
        }
    }


    //region PermissionRequest

    public final void showPermissionDialog(boolean fromCamera) {
        // The dialog is not cancelable, so the user must press one of its two buttons. The
        // negative button goes to DialogActionListener with tag 2.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        String title = getString(R.string.camera_gallery_permission_dialog_title);
        builder.setTitle(title);
        builder.setMessage(getString(R.string.camera_gallery_permission_dialog_message));
        builder.setCancelable(false);
        builder.setNegativeButton(
                getString(R.string.camera_gallery_permission_dialog_button_cancel),
                new DialogActionListener(2, this)
        );
        // fromCamera true uses the first label and PermissionClickListener kind 0; false uses the
        // second label and kind 1.
        if (fromCamera) {
            builder.setPositiveButton(getString(2131886748), new PermissionClickListener(this, 0));
        } else {
            builder.setPositiveButton(getString(2131886747), new PermissionClickListener(this, 1));
        }
        builder.show();
    }


    //0: granted, 1: denied, 2: not requested
    private int checkCameraPermissionStatus() {
        int status = ContextCompat.checkSelfPermission(this.getActivity(), CAMERA_PERMISSION);
        int returnCode = 0;
        if (status != PackageManager.PERMISSION_GRANTED) {
            // Example: a permission that is not granted, where the system says a rationale should
            // be shown, gives 1. Not granted otherwise gives 2. Granted gives 0 without consulting
            // the rationale.
            returnCode = ActivityCompat.shouldShowRequestPermissionRationale(
                    getActivity(), CAMERA_PERMISSION) ? 1 : 2;
        }
        return returnCode;
    }

    //endregion


    public final void showToast(String message) {
        // One Toast is kept and its text updated, instead of a new Toast being created on each
        // call.
        if (toast == null) {
            toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast.setText(message);
            toast.show();
        }
    }

    //region ScannerCallbacks


    public final TaskDispatcher scanCallback = new TaskDispatcher(12, this);

    public final QrScannerListener cameraPermissionListener = new QrScannerListener(0, this);

    public final AnimationCallback animationListener = new AnimationCallback(0, this);

    //endregion
}
