/*
 * Decides once per process whether the Play services package passes two signature checks and
 * caches the outcome in static flags. Callers get true when that cached result is true or whenever
 * the build type is not "user".
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.GoogleSignatureVerifier;
import com.google.android.gms.common.wrappers.Wrappers;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GmsValidator {
    public static final int SUCCESS = 0;
    public static final AtomicBoolean checkStarted = new AtomicBoolean();
    public static final AtomicBoolean warningShown = new AtomicBoolean();
    public static boolean checked = false;
    public static boolean gmsValid = false;

    public static boolean isPlayServicesUsable(Context context) {
        if (!checked) {
            try {
                PackageInfo packageInfo = Wrappers.packageManager(context).getPackageInfo("com.google.android.gms", 64);
                GoogleSignatureVerifier.getInstance(context);
                // gmsValid becomes true only when the package info is present, zzb returns false
                // with the false argument, and zzb returns true with the true argument.
                gmsValid = (packageInfo == null || GoogleSignatureVerifier.zzb(packageInfo, false)
                        || !GoogleSignatureVerifier.zzb(packageInfo, true)) ? false : true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("GooglePlayServicesUtil", "Cannot find Google Play services package name.", e);
            } finally {
                // This is set in finally, so a missing package is cached too, leaving gmsValid
                // false for later calls.
                checked = true;
            }
        }
        return gmsValid || !"user".equals(Build.TYPE);
    }
}
