/*
 * Static helpers that share no state: analytics logging, temp-file and stream copying,
 * RecyclerView scroll-bar arithmetic, building Facebook access and authentication tokens from
 * login Bundles, and thin wrappers over Material shape, emoji, content-resolver, coroutine and
 * pooling-container APIs. Every analytics method drops its event silently when
 * Common.getAnalytics() returns null. createTempFontFile hands out a fresh cache file that
 * copyResourceToFile or copyStreamToFile can then fill. The three scroll methods share one guard
 * and one per-item size estimate, so they stay consistent with each other. Token builders return
 * null when the Bundle lacks a token, and throw FacebookException on some malformed inputs.
 */
package app.sdk;

import androidx.core.view.ViewCompat;
import androidx.customview.poolingcontainer.PoolingContainer;

import app.image.MessageFormatter;
import com.facebook.internal.Utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.AuthenticationToken;
import com.facebook.FacebookException;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.MaterialShapeUtils;
import com.google.android.material.shape.RoundedCornerTreatment;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.text.Charsets;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AppUtils {

    public static void logPersonalizeDevice(int duration, String deviceName, boolean succeeded) {

        if (Common.getAnalytics() != null) {

            Bundle bundle = new Bundle();
            // The status is inverted relative to the flag: a success is logged as operation_status
            // 0 and a failure as 1.
            if (succeeded) {
                bundle.putInt("operation_status", 0);
            } else {
                bundle.putInt("operation_status", 1);
            }

            bundle.putString("device", deviceName);
            bundle.putInt("duration", duration);

            Common.getAnalytics().logEvent("personalize_device", bundle);
        }
    }

    public static void logLogin(int totalSongs, String method) {

        if (Common.getAnalytics() != null) {

            Bundle bundle = new Bundle();

            bundle.putString("method", method);
            bundle.putInt("total_songs", totalSongs);

            Common.getAnalytics().logEvent("login", bundle);

        }
    }

    public static void logAdCampaign(String eventName, String campaignId) {

        if (Common.getAnalytics() != null) {

            Bundle bundle = MessageFormatter.bundleOf("ads_campaign_id", campaignId);

            Common.getAnalytics().logEvent(eventName, bundle);
        }
    }

    public static void logScreenView(Activity activity, String screenName) {

        if (Common.getAnalytics() != null) {

            Bundle bundle = MessageFormatter.bundleOf("screen_name", screenName);

            // screen_class is added only when an activity is given, and it holds the simple class
            // name without its package, for example MainActivity.
            if (activity != null) {
                bundle.putString("screen_class", activity.getClass().getSimpleName());
            }

            Common.getAnalytics().logEvent("screen_view", bundle);
        }
    }

    /**
     * Sets a "sign_up_method" user property rather than logging a Bundle event.
     */
    public static void logSignUpMethod(String signUpMethod) {

        if (Common.getAnalytics() != null) {

            Common.getAnalytics().setUserProperty("sign_up_method", signUpMethod);
        }
    }

    public static void logMusicPause(String source) {

        if (Common.getAnalytics() != null) {

            Bundle bundle = MessageFormatter.bundleOf("source", source);

            Common.getAnalytics().logEvent("music_pause", bundle);
        }
    }

    public static void logMusicPlay(String source, boolean sxfiEnabled) {

        if (Common.getAnalytics() != null) {

            Bundle bundle = new Bundle();
            bundle.putString("source", source);
            // The flag is sent as an int, 1 when enabled and 0 otherwise, not as a boolean.
            bundle.putInt("sxfi_option", sxfiEnabled ? 1 : 0);

            Common.getAnalytics().logEvent("music_play", bundle);
        }
    }

    public static void logMusicSelect(String category) {

        if (Common.getAnalytics() != null) {

            Bundle bundle = MessageFormatter.bundleOf("category", category);

            Common.getAnalytics().logEvent("music_select", bundle);
        }
    }

    public static void logEqualizerChange(String setting, String equa_name) {

        if (Common.getAnalytics() != null) {

            Bundle bundle = new Bundle();

            bundle.putString("setting", setting);
            bundle.putString("eq_name", equa_name);

            Common.getAnalytics().logEvent("equalizer_change", bundle);
        }
    }

    /**
     * A null argument is a no-op, and an IOException from close is swallowed, so this can run in a
     * finally block without hiding the first exception; other runtime exceptions still propagate.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    /**
     * Returns a newly created empty file in the app cache directory, or null when there is no
     * cache directory or all 100 candidate names fail or already exist.
     */
    public static File createTempFontFile(Context context) {

        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }

        // The process and thread ids keep concurrent callers apart; for pid 1234 and tid 1240 the
        // first candidate is .font1234-1240-0, then .font1234-1240-1, up to suffix 99.
        String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {

            File candidate = new File(cacheDir, prefix + i);
            try {

                // createNewFile returns false when the name already exists, so the loop moves on
                // to the next suffix instead of reusing someone else's file.
                if (candidate.createNewFile()) {
                    return candidate;
                }

            } catch (IOException e) {
                // ignore
            }
        }
        return null;
    }

    /**
     * The raw resource stream is closed whether or not the copy succeeds; an unknown resId makes
     * openRawResource throw, and that exception reaches the caller.
     */
    public static boolean copyResourceToFile(File file, Resources resources, int resId) {

        InputStream inputStream = null;
        try {

            inputStream = resources.openRawResource(resId);

            return copyStreamToFile(file, inputStream);

        } finally {
            closeQuietly((Closeable) inputStream);
        }
    }

    /**
     * Truncates and overwrites the target file and returns false on any IOException. The input
     * stream is not closed here, so the caller still owns it. Disk writes are temporarily allowed
     * under StrictMode for this thread, and the previous policy is restored in finally.
     */
    public static boolean copyStreamToFile(File file, InputStream in) {
        StrictMode.ThreadPolicy e = StrictMode.allowThreadDiskWrites();

        FileOutputStream fos = null;

        try {

            fos = new FileOutputStream(file, false);
            byte[] arr = new byte[1024];

            // The loop starts with i at 0, so its first pass writes nothing before the first read,
            // and -1 ends it. A 2500-byte stream is written as 0, 1024, 1024 and 452 bytes, and
            // then the method returns true.
            for (int i = 0; ; i = in.read(arr)) {

                if (i == -1) {
                    return true;
                }

                fos.write(arr, 0, i);
            }
        } catch (IOException e1) {
            // A failed copy can leave a partly written file behind; only the false result tells
            // the caller.
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e1.getMessage());

            return false;
        } finally {
            closeQuietly(fos);

            StrictMode.setThreadPolicy(e);
        }
    }

    /**
     * Returns 0 when there are no children or no items, or when either view is null. With
     * is_Vertical false, the extent is counted in items: positions 3 and 7 give 5. Otherwise it is
     * the pixel span from v1's decorated start to v2's decorated end.
     */
    public static int computeScrollExtent(RecyclerView.State state, OrientationHelper helper, View v1, View v2, RecyclerView.LayoutManager manager, boolean is_Vertical) {

        if (manager.getChildCount() != 0 && state.getItemCount() != 0 && v1 != null && v2 != null) {

            if (!is_Vertical) {
                return Math.abs(manager.getPosition(v1) - manager.getPosition(v2)) + 1;
            } else {
                int extent = helper.getDecoratedEnd(v2) - helper.getDecoratedStart(v1);

                // The span is capped at the helper's total space; a start of 20 and an end of 1100
                // with 1000 px of space gives 1000.
                return Math.min(helper.getTotalSpace(), extent);
            }
        } else {
            return 0;
        }
    }

    /**
     * Estimates how far the list has scrolled. Position order of v1 and v2 does not matter because
     * min and max are taken. is_Rtl counts the items after the span instead of before it.
     */
    public static int computeScrollOffset(RecyclerView.State state, OrientationHelper helper, View v1, View v2, RecyclerView.LayoutManager manager, boolean is_Vertical, boolean is_Rtl) {

        if (manager.getChildCount() != 0 && state.getItemCount() != 0 && v1 != null && v2 != null) {

            int minPosition = Math.min(manager.getPosition(v1), manager.getPosition(v2));

            int maxPosition = Math.max(manager.getPosition(v1), manager.getPosition(v2));

            int itemsBefore;

            if (is_Rtl) {

                // With 50 items and positions 10 and 14, the reversed count is 50 - 14 - 1 = 35;
                // without is_Rtl it would be 10.
                itemsBefore = Math.max(0, state.getItemCount() - maxPosition - 1);

            } else {

                itemsBefore = Math.max(0, minPosition);
            }

            if (!is_Vertical) {

                return itemsBefore;
            }

            int laidOutArea = Math.abs(helper.getDecoratedEnd(v2) - helper.getDecoratedStart(v1));

            int itemRange = Math.abs(manager.getPosition(v1) - manager.getPosition(v2));

            // The average item size assumes the laid-out views are evenly sized; 500 px over
            // positions 10..14 gives 500 / 5 = 100 px per item.
            float f = (float) laidOutArea / (itemRange + 1);

            // Adds how far v1 is scrolled past the start padding. With 100 px per item, 10 items
            // before, padding 0 and v1 starting at -30, the result is 1000 + 30 = 1030.
            return Math.round(f * itemsBefore + (helper.getStartAfterPadding() - helper.getDecoratedStart(v1)));

        } else {
            return 0;
        }
    }

    /**
     * Gives the total scroll length, using the same guard and per-item average as
     * computeScrollOffset so that offset and range agree. With is_Vertical false it is simply the
     * item count.
     */
    public static int computeScrollRange(RecyclerView.State state, OrientationHelper helper, View v1, View v2, RecyclerView.LayoutManager manager, boolean is_Vertical) {

        if (manager.getChildCount() != 0 && state.getItemCount() != 0 && v1 != null && v2 != null) {

            if (!is_Vertical) {

                return state.getItemCount();
            } else {
                int laidOutArea = helper.getDecoratedEnd(v2) - helper.getDecoratedStart(v1);

                float f = (float) laidOutArea / (Math.abs(manager.getPosition(v1) - manager.getPosition(v2)) + 1);

                // 100 px per item across 50 items gives a range of 5000; the cast truncates any
                // fraction.
                return (int) (f * state.getItemCount());
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns null unless both the access token and the user id are present and non-empty. Missing
     * expiry values fall back to the epoch Date(0). The permission list is read as is and may be
     * null. Declined and expired permissions are always null, the source is always
     * FACEBOOK_APPLICATION_SERVICE, the refresh time is now, and graph_domain may be null.
     */
    public static AccessToken createAccessTokenFromBundle(Bundle params, String applicationId) {

        AccessTokenSource fBApp = AccessTokenSource.FACEBOOK_APPLICATION_SERVICE;
        Intrinsics.checkNotNullParameter(params, "bundle");
        Intrinsics.checkNotNullParameter(applicationId, "applicationId");

        Date expires = Utility.getBundleLongAsDate(params, "com.facebook.platform.extra.EXPIRES_SECONDS_SINCE_EPOCH", new Date(0L));

        String key_public = "com.facebook.platform.extra.PERMISSIONS";
        ArrayList arr = params.getStringArrayList(key_public);
        String token = params.getString("com.facebook.platform.extra.ACCESS_TOKEN");

        Date date_access = Utility.getBundleLongAsDate(params, "com.facebook.platform.extra.EXTRA_DATA_ACCESS_EXPIRATION_TIME", new Date(0L));

        if (token != null && token.length() != 0) {

            String key_id = "com.facebook.platform.extra.USER_ID";
            String userid = params.getString(key_id);

            if (userid != null && userid.length() != 0) {

                String key_domain = "graph_domain";
                String dmain = params.getString(key_domain);

                return new AccessToken(
                        token, applicationId, userid, arr,
                        (Collection) null, (Collection) null, fBApp,
                        expires, new Date(), date_access, dmain
                );
            }
        }

        return null;
    }

    /**
     * Returns null when the id_token or the nonce is null or empty. Any exception from the
     * AuthenticationToken constructor is rethrown as a FacebookException that keeps its message
     * and cause.
     */
    public static AuthenticationToken createAuthenticationTokenFromBundle(Bundle params, String nonce) {
        Intrinsics.checkNotNullParameter(params, "bundle");

        String key = "id_token";
        String idToken = params.getString(key);

        if(idToken != null && idToken.length() != 0 && nonce != null && nonce.length() != 0)
        {
            try {
                return new AuthenticationToken(idToken, nonce);

            } catch (Exception e) {
                throw new FacebookException(e.getMessage(), (Throwable) e);
            }
        }
        return null;
    }

    /**
     * Returns null when access_token is absent or empty. granted_scopes, when present, replaces
     * the permissions passed in; denied and expired scopes become lists or stay null. A token also
     * needs a signed_request that carries a user_id, or FacebookException is thrown.
     */
    public static AccessToken createAccessTokenFromAuthResponse(Collection permissions, Bundle params, AccessTokenSource fBApp, String applicationId) {

        Intrinsics.checkNotNullParameter(params, "bundle");
        Intrinsics.checkNotNullParameter(applicationId, "applicationId");

        // Unlike the data-access expiry below, a missing expires_in falls back to the current time
        // rather than the epoch.
        Date expires = Utility.getBundleLongAsDate(params, "expires_in", new Date());

        String token = params.getString("access_token");
        if (token != null) {

            String key_acess = "data_access_expiration_time";
            Date date_access = Utility.getBundleLongAsDate(params, key_acess, new Date(0L));

            String key_granted = "granted_scopes";
            String optinal_granted = params.getString(key_granted);

            if (optinal_granted != null && optinal_granted.length() > 0) {

                // Splitting on commas with limit 0 keeps every piece, so "email,public_profile"
                // becomes [email, public_profile].
                String[] grantedArray = (String[]) ((Collection) StringsKt.split(optinal_granted, new String[] {","}, false, 0))
                        .toArray(new String[0]);
                permissions = CollectionsKt.arrayListOf(Arrays.copyOf(grantedArray, grantedArray.length));
            }

            String key_deny = "denied_scopes";
            String optinal_denied = params.getString(key_deny);
            ArrayList collection2;

            if (optinal_denied != null && optinal_denied.length() > 0) {

                String[] deniedArray = (String[]) ((Collection) StringsKt.split(optinal_denied, new String[] {","}, false, 0))
                        .toArray(new String[0]);
                collection2 = CollectionsKt.arrayListOf(Arrays.copyOf(deniedArray, deniedArray.length));
            }
            else collection2 = null;

            String key_expired = "expired_scopes";
            String optinal_expired = params.getString(key_expired);
            ArrayList collection3;

            if (optinal_expired != null && optinal_expired.length() > 0) {

                String[] expiredArray = (String[]) ((Collection) StringsKt.split(optinal_expired, new String[] {","}, false, 0))
                        .toArray(new String[0]);
                collection3 = CollectionsKt.arrayListOf(Arrays.copyOf(expiredArray, expiredArray.length));
            }
            else collection3 = null;

            // token is already known to be non-null here, so this check only adds the empty-string
            // case, which returns null.
            if (!Utility.isNullOrEmpty(token)) {

                String key_domain = "graph_domain";
                String dmain = params.getString(key_domain);

                String key = "signed_request";
                String optinal2 = params.getString(key);

                String userId = null;
                boolean request_check = false;

                // request_check ends up true when signed_request is missing or empty, which leads
                // to the "does not contain" exception below.
                if(optinal2 != null)
                {
                    if(optinal2.length() == 0){
                        request_check = true;
                    }
                }
                else {
                    request_check = true;
                }

                if(!request_check)
                {
                    try {

                        // The request must split into exactly two dot-separated parts, as in
                        // "sig.payload". Any other count leaves userId null, which leads to the
                        // user_id exception.
                        String[] stringArray = (String[]) ((Collection) StringsKt.split(optinal2, new String[] {"."}, false, 0))
                                .toArray(new String[0]);

                        if (stringArray.length != 2) {
                        } else {

                            // The second part is Base64-decoded with flag 0 (DEFAULT) and read as
                            // UTF-8 JSON.
                            byte[] decodedData = Base64.decode(stringArray[1], 0);
                            Intrinsics.checkNotNullExpressionValue(decodedData, "data");
                            Charset charset = Charsets.UTF_8;

                            String decodedS = new String(decodedData, charset);
                            JSONObject jsonObject = new JSONObject(decodedS);

                            String key2 = "user_id";
                            // getString throws JSONException when user_id is absent; that is
                            // caught just below, which leaves userId null.
                            String userId_post = jsonObject.getString(key2);

                            Intrinsics.checkNotNullExpressionValue(userId_post, "jsonObject.getString(\"user_id\")");
                            userId = userId_post;
                        }
                    }
                    catch (JSONException jSONException) {}

                    if(userId != null){

                        return new AccessToken(
                                token, applicationId, userId, permissions,
                                collection2, collection3,
                                fBApp, expires, new Date(), date_access, dmain
                        );

                    } else {
                        throw new FacebookException("Failed to retrieve user_id from signed_request");
                    }

                } else {
                    throw new FacebookException("Authorization response does not contain the signed_request");
                }
            }
        }
        return null;
    }

    public static boolean hasInputType(EditText e) {
        // An input type of 0 is InputType.TYPE_NULL, meaning the field declares no text input, so
        // this returns false.
        return e.getInputType() != 0;
    }

    /**
     * Only 1 (CornerFamily.CUT) yields a cut corner; 0 and every other value yield a rounded one.
     */
    public static CornerTreatment createSpanStrategy(int n) {

        if (n != 0) {
            if (n != 1) {
                return new RoundedCornerTreatment();
            }
            CutCornerTreatment spanSimple = new CutCornerTreatment();
            return spanSimple;
        } else {
            RoundedCornerTreatment spanNone = new RoundedCornerTreatment();
            return spanNone;
        }
    }

    /**
     * Looks up the platform's EmojiConsistency class by reflection and calls its static method
     * with a null receiver. An empty set is returned when the class or method is absent, when the
     * call returns null, when any element is not an int[], or when anything throws. Otherwise the
     * platform's set is returned as is.
     */
    public static Set loadEmojiConsistencySet() {

        try {
            Class<?> emojiConsistencyClass = Class.forName("android.text.EmojiConsistency");
            Method getEmojiConsistencySetMethod = emojiConsistencyClass.getMethod("getEmojiConsistencySet");
            Object invokeResult = getEmojiConsistencySetMethod.invoke(null);
            if (invokeResult == null) {
                return Collections.EMPTY_SET;
            }

            Set resultSet = (Set) invokeResult;
            for (Object object : resultSet) {
                if (!(object instanceof int[])) {
                    return Collections.EMPTY_SET;
                }
            }

            return resultSet;
        } catch (Throwable throwable) {
            return Collections.EMPTY_SET;
        }
    }

    /**
     * Maps the whole content behind the uri read-only into memory. A null descriptor gives null,
     * and so does any IOException, including FileNotFoundException for a missing uri.
     */
    public static MappedByteBuffer mapUriToBuffer(Context context, Uri uri) {

        ContentResolver cr = context.getContentResolver();

        // Both the descriptor and the stream are closed; any I/O failure yields null.
        try (ParcelFileDescriptor pfd = cr.openFileDescriptor(uri, "r", null)) {
            if (pfd == null) {
                return null;
            }

            try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {

                FileChannel fc = fis.getChannel();
                long size = fc.size();

                // The mapping stays usable after the stream and descriptor are closed by the
                // try-with-resources blocks.
                return fc.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }

        } catch (IOException e) {
            return null;
        }
    }

    // Returns the cached intercepted continuation, creating it on first use (kotlin's own
    // ContinuationImpl caching, reached through its public intercepted()).
    public static Continuation interceptContinuation(Continuation continuation) {
        Intrinsics.checkNotNullParameter(continuation, "<this>");
        return IntrinsicsKt.intercepted(continuation);
    }

    /**
     * Only a MaterialShapeDrawable background is updated; any other background is left alone.
     */
    public static void applyElevation(ViewGroup viewGroup, float f) {
        MaterialShapeUtils.setElevation(viewGroup, f);
    }

    /**
     * v's own elevation is not included, only its ancestors'.
     */
    public static void updateShadowOffset(View v, MaterialShapeDrawable shadowDrawable) {
        MaterialShapeUtils.setParentAbsoluteElevation(v, shadowDrawable);
    }

    public static void updateBackgroundShadow(ViewGroup viewGroup) {
        // Passes the view's ancestors' combined elevation to its own background when that
        // background is a MaterialShapeDrawable, so its shadow is drawn for the right height.
        MaterialShapeUtils.setParentAbsoluteElevation(viewGroup);
    }

    public static void clearViewTags(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");

        // Releases the pooling listeners of the view and all of its descendants.
        PoolingContainer.callPoolingContainerOnRelease(view);
    }
}
