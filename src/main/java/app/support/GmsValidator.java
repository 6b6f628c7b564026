package app.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import app.util2.PackageManagers;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GmsValidator {
    public static final int SUCCESS = 0;
    public static final AtomicBoolean checkStarted = new AtomicBoolean();
    public static final AtomicBoolean warningShown = new AtomicBoolean();
    public static boolean checked = false;
    public static boolean gmsValid = false;

    /**
     * The lookup runs once per process. checked is set in finally, so a missing package leaves
     * gmsValid false for good.
     */
    public static boolean isPlayServicesUsable(Context context) {
        if (!checked) {
            try {
                PackageInfo packageInfo = PackageManagers.forContext(context).getPackageInfo(64, "com.google.android.gms");
                GmsPackageUtils.ensureInitialized(context);
                // Valid only when the package exists, does not match the false check, and does
                // match the true check.
                gmsValid = (packageInfo == null || GmsPackageUtils.matchesSignature(packageInfo, false)
                        || !GmsPackageUtils.matchesSignature(packageInfo, true)) ? false : true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("GooglePlayServicesUtil", "Cannot find Google Play services package name.", e);
            } finally {
                checked = true;
            }
        }
        // Builds whose type is not "user" always report Play services as usable.
        return gmsValid || !"user".equals(Build.TYPE);
    }
}
