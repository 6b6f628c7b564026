/*
 * Static helpers shared across the SDK. They map cloud and HTTP status codes to SDK error codes,
 * derive a status from SdkUtils cache state, overlay a scaled bitmap, read the app version, hash
 * strings with MD5, and read streams and files into byte arrays. Others resolve a two-letter
 * country code, strip spaces, check connectivity, and copy a bundled profile asset into the native
 * cache manager. Several of them catch exceptions, print or log them, and return null, an empty
 * value or partial data instead of throwing.
 */
package com.fennolor.sxfireadyhostsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public abstract class MiscUtils {
    /**
     * 62 characters: 26 lower-case letters, 26 upper-case letters, then the 10 digits.
     */
    public static final char[] ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();

    // To get status code
    public static int getStatusCode() {
        // Checks run in order: with no pending cache write the result is 404 whatever the token;
        // otherwise a null cached token gives 112, and only a pending write with a token gives
        // 100.
        if (!SdkUtils.pendingCacheWrite) {
            return 404;
        }
        if (SdkUtils.cachedToken == null) {
            return 112;
        }
        return 100;
    }

    // To map cloud and HTTP status codes into SDK error codes
    public static int mapErrorCode(Context context, int errorCode, boolean hasCachedData) {
        // A 404 with no cached data becomes 125. With cached data it skips this branch and reaches
        // the default case, so it becomes 101 or 102 depending on the network.
        if (errorCode == 404) {
            if (!hasCachedData)
                return 125;
        }

        // Several inputs share an output: 200 and 201 both give 100, and -1 gives the same 102 as
        // an unknown code while offline.
        switch (errorCode) {
            case -6:
                errorCode = 602;
                break;

            case -4:
                errorCode = 118;
                break;

            case -1:
                errorCode = 102;
                break;

            case 0:
                errorCode = 110;
                break;

            case 200:
                errorCode = 100;
                break;
            case 201:
                errorCode = 100;
                break;
            case 403:
                errorCode = 112;
                break;
            case 401:
                errorCode = 111;
                break;
            case 429:
                errorCode = 109;
                break;

            // Any code not listed, for example 500, becomes 101 when a network is connected or
            // connecting and 102 otherwise.
            default:
                if (isNetworkAvailable(context))
                    errorCode = 101;
                else
                    errorCode = 102;
                break;
        }
        return errorCode;
    }

    /**
     * Returns a bitmap with overlaid scaled bitmap
     * @param scaledBitmap the bitmap to be scaled and overlaid
     * @param backgroundBitmap the bitmap source
     * @param scale the scaling factor
     * @return the bitmap with overlaid
     */
    public static Bitmap overlayScaledBitmap(Bitmap scaledBitmap, Bitmap backgroundBitmap, float[] scale) {
        // The result takes the background's size and config, and the background is drawn unscaled
        // at the origin through the identity Matrix.
        Bitmap bmOverlay = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), backgroundBitmap.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        final int canvasWidth = canvas.getWidth(), canvasHeight = canvas.getHeight();
        canvas.drawBitmap(backgroundBitmap, new Matrix(), null);

        float scaleX = scale[0], scaleY = scale[1];
        // Scale factors apply to the canvas size, not to the overlay's own size, and scale must
        // hold at least two values. Example: a 1000x800 background with scale {0.5, 0.25} resizes
        // the overlay to 500x200.
        final int newWidth = (int)Math.round(canvasWidth * scaleX), newHeight = (int)Math.round(canvasHeight * scaleY);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(scaledBitmap, newWidth, newHeight, true);
        // Centers the resized overlay. In the example it lands at ((1000-500)/2, (800-200)/2) =
        // (250, 300); a factor above 1 gives a negative offset, so the overlay is clipped at the
        // edges.
        canvas.drawBitmap(resizedBitmap, (int)((canvasWidth - resizedBitmap.getWidth())/2.0f), (int)((canvasHeight - resizedBitmap.getHeight())/2.0f), null);
        return bmOverlay;
    }

    /**
     * To get app version name
     */
    public static String getAppVersionName(Context context) {
        // Stays empty when the package lookup throws, so a failure returns "" rather than null.
        String versionName = "";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * To get MD5 hash in hex string
     * @param input the string to get MD5 hash from
     * @return the MD5 hash in hex string
     */
    public static String md5Hex(String input) {
        final String METHODNAME = "MiscUtils";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform's default charset, so input with non-ASCII characters
            // hashes to whatever bytes that charset produces.
            md.update(input.getBytes());
            byte[] bytes = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF turns the signed byte into 0..255 before conversion: byte -1
                // gives "ff" and byte 10 gives "a", which the loop pads to "0a", so the result is
                // 32 hex characters.
                String hexString = Integer.toHexString(0xFF & b);

                // add leading zero to ensure validity
                while (hexString.length() < 2) {
                    hexString = "0" + hexString;
                }
                sb.append(hexString);
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e) {
            // When MD5 is unavailable the method returns null; the diagnostic manager is told only
            // when SdkUtils.loggingEnabled is set.
            Log.e(METHODNAME, "Exception caught (103).", e);
            if (SdkUtils.loggingEnabled) {
                SXFIDiagnosticMgr diagnosticMgr = SXFIDiagnosticMgr.getInstance();
                diagnosticMgr.notifyLog(METHODNAME, "Exception caught (103).");
            }
        }
        return null;
    }

    /**
     * To read stream into byte array
     * @param inputStream the stream as input
     * @return byte array read from stream input
     */
    public static byte[] readStreamBytes(InputStream inputStream) {
        try {
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Reads byte by byte through the buffer until -1. The stream is not closed here, and
            // an IOException discards the bytes read so far and returns null.
            int result = bis.read();
            while (result != -1){
                buf.write( (byte) result);
                result = bis.read();
            }
            return buf.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the device ISO country code
     * @param context Context object
     * @return the 2-letter lower-case ISO country code, or null
     */
    @SuppressLint("MissingPermission")
    public static String getCountryCode(Context context) {
        // With SdkUtils.cacheEnabled off, null is returned before any telephony or locale lookup.
        if (!SdkUtils.cacheEnabled) {
            return null;
        }
        String gotSIMCountryCode = null;
        String gotPhoneNetworkCode = null;
        String result = null;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Only a value of exactly two characters is kept, lower-cased with Locale.US so
                // the result does not depend on the device locale.
                String simCountryIso = telephonyManager.getSimCountryIso();
                if ( (simCountryIso != null) && (simCountryIso.length() == 2)) {
                    simCountryIso = simCountryIso.toLowerCase(Locale.US);
                    gotSIMCountryCode = simCountryIso;
                }

                // Try whenever we still do not have a 2-letter SIM country code
                if ( (gotSIMCountryCode == null) || (gotSIMCountryCode.length() != 2) ) {

                    // The network country code is not used on CDMA phones
                    if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                        // Reached only when no two-letter SIM code was found and the phone type is
                        // not CDMA.
                        String networkCode = telephonyManager.getNetworkCountryIso();
                        if ((networkCode != null) && (networkCode.length() == 2)) {
                            networkCode = networkCode.toLowerCase(Locale.US);
                            gotPhoneNetworkCode = networkCode;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Priority is SIM, then network, then locale. Example: an empty SIM code and network "FR"
        // give "fr".
        if ( (gotSIMCountryCode != null) && (gotSIMCountryCode.length() == 2) )
            result = gotSIMCountryCode;
        else if ( (gotPhoneNetworkCode != null) && (gotPhoneNetworkCode.length() == 2) )
            result = gotPhoneNetworkCode;
        else {
            // Fall back to the user-defined locale
            Locale locales = context.getResources().getConfiguration().getLocales().get(0);
            // Uses the first locale of the current configuration. A country that is not two
            // characters long, such as an empty string or the three-digit region "419", leaves the
            // result null.
            String locCode = locales.getCountry();
            if (locCode.length() == 2) {
                // SDK requires a lower case
                locCode = locCode.toLowerCase();
                result = locCode;
            }
        }

        return result;
    }

    public static String removeSpaces(String data) {
        if (data != null) {
            data = data.trim();
            // Only U+0020 spaces are removed from inside the string; tabs and newlines go only
            // where trim strips them from the ends. Example: " a b\t" becomes "ab".
            data = data.replaceAll(" ", "");
        }
        return data;
    }

    // To check if the network is available
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        if (context != null) {
            // A null context gives false without a lookup, and so does a null active network.
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting())
                result = true;
        }
        return result;
    }

    /**
     * Get file content in byte array
     * @param filePath the file path explicitly defined
     * @return data in byte array
     */
    public static byte[] readFileBytes(String filePath) {
        byte[] bytes = null;

        try {
            File file =  new File(filePath);
            // The array is sized from file.length() before the file is opened. For a missing file
            // length() is 0, and the FileNotFoundException that follows returns that empty array
            // rather than null.
            bytes = new byte[(int)file.length()];

            InputStream inputStream = new FileInputStream(file);
            inputStream.read(bytes);
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * To extract bundled asset file into local cache
     * @param context application context
     */
    public static void extractAssetToCache(Context context) {
        AssetManager am = context.getAssets();

        InputStream binInputStream = null;
        File cacheFile = null;
        ByteArrayOutputStream byteOutputStream = null;
        try {
            // Opens assets/data/sxfi.bin, built with File.separator, and copies it into memory in
            // 8192-byte chunks.
            binInputStream = am.open("data" + File.separator + "sxfi.bin");
            byte buffer[] = new byte[8192];
            byteOutputStream = new ByteArrayOutputStream();
            for (int len = 0; (len = binInputStream.read(buffer)) != -1; ) {
                byteOutputStream.write(buffer, 0, len);
            }
            byte[] profileData = byteOutputStream.toByteArray();

            // The native cache is cleared before the temp file is written and loaded. The bundled
            // profile version is saved only when updateCacheWithFile returns 0 and saveProfile
            // returns true.
            SXFICacheMgrLib.clearCache();
            // The temp file gets the prefix "sxfi" in the app's cache directory, and false below
            // makes the write overwrite rather than append.
            cacheFile = File.createTempFile("sxfi", "", context.getCacheDir());
            try {
                FileOutputStream stream = new FileOutputStream(cacheFile, false);
                stream.write(profileData, 0, profileData.length);
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // update Cache Manager with new local file
            if ((SXFICacheMgrLib.updateCacheWithFile(cacheFile.getPath()) == 0) &&
                SXFICacheMgrLib.saveProfile()) {
                LocalCacheStore.getInstance().saveBundledProfilesVersion(context);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (binInputStream != null) {
                    binInputStream.close();
                }
                if (byteOutputStream != null) {
                    byteOutputStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            // The temp file is deleted in the finally block on both success and failure, so it
            // never outlives this call.
            if (cacheFile != null) {
                cacheFile.delete();
            }
        }
    }
}
