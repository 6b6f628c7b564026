/*
 * Holds process-wide static state and helpers shared across the SDK: gateway selection, JSON field
 * readers that fall back to defaults, byte packing, headphone-profile cache access and gated
 * diagnostic logging. Gateway selection runs from configureLibraryCountry, which resets the switch
 * counter and picks a country, through configureLibraryCountryInternal to switchGateway, which
 * rewrites the URL fields in ApiUrls. handleGatewayFailure re-enters that path to move from a
 * China gateway to a global one, but only while gatewaySwitchCount is below one. The cache helpers
 * wrap SXFICacheMgrLib and follow each successful write or clear with saveProfile.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.util.Log;

import app.image.MessageFormatter;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.HttpUrl;
import retrofit2.Call;

/**
 * Abstract and holding only static members, so callers use it through the class name.
 */
public abstract class SdkUtils {

    public static int sdkStatus = 1;
    public static String cachedToken = null;
    public static String cachedRegionCode = null;
    public static String cachedProfileId = null;
    public static String cachedAppId = null;
    public static String cachedUserId = null;
    public static String cachedSessionId = null;
    public static boolean pendingCacheWrite = false;
    /**
     * Chooses between the production and staging URLs each time switchGateway runs. Changing it
     * leaves ApiUrls as it is until switchGateway is called again.
     */
    public static boolean useProductionGateway = true;
    /**
     * When non-null, configureLibraryCountry uses this instead of the device's country.
     */
    public static String overrideCountryCode = null;
    public static boolean cacheEnabled = true;
    /**
     * Counts failure-driven gateway switches since the last configureLibraryCountry.
     * handleGatewayFailure refuses to switch once it reaches 1.
     */
    public static int gatewaySwitchCount = 0;
    public static final char[] pathTokenA = {'R','U','R','I'};
    public static final char[] pathTokenC = {'R','U','R','3'};
    public static final char[] pathTokenB = {'R','U','R','2'};
    public static final char[] pathTokenD = {'R','R','E','N'};
    /**
     * Gates forwarding to SXFIDiagnosticMgr. Most log helpers also need their force flag set,
     * while logError writes to logcat regardless.
     */
    public static boolean loggingEnabled = false;
    /** variantVersion of the head profile clusters, as the server last reported it. */
    public static int variantVersion = 0;
    public static String cachedAppVersion = null;

    /**
     * Returns true when p2 is 0, and otherwise only when p maps strictly higher than p2, since the
     * != and >= checks together act as >. For example, p=3 and p2=2 gives true, p=2 and p2=2 gives
     * false, and p=9 and p2=1 compares 0 with 1 and gives false.
     */
    public static final boolean isNewerPriority(int p, int p2) {
        return p2 == 0 || (ordinalToValue(p) != ordinalToValue(p2) &&
                ordinalToValue(p) >= ordinalToValue(p2));
    }

    /**
     * Accepts either case. Any non-hex character silently yields 0, so 'b' gives 11 and 'g' gives
     * 0.
     */
    public static int hexDigitValue(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'A' && c <= 'F') return c - 'A' + 10;
        if (c >= 'a' && c <= 'f') return c - 'a' + 10;
        return 0;
    }

    // Writes an NTP timestamp (seconds since 1900 plus fraction) at offset 40; the last byte is random.
    public static void writeNtpTimestamp(byte[] buf, long millis) {
        // The buffer must hold at least 48 bytes. For millis 1500, sec is 1 and the remainder is
        // 500 ms.
        long sec = millis / 1000;
        // Scales the millisecond remainder to a 32-bit binary fraction: 500 * 2^32 / 1000 =
        // 2147483648, which is 0x80000000.
        long frac = ((millis - sec * 1000) * (1L << 32)) / 1000;
        // 2208988800 is the number of seconds from 1900 to the Unix epoch in 1970.
        long ntp = sec + 2208988800L;
        // Only the low 32 bits of ntp are written, high byte first.
        buf[40] = (byte)(ntp >> 24);
        buf[41] = (byte)(ntp >> 16);
        buf[42] = (byte)(ntp >> 8);
        buf[43] = (byte)ntp;
        // Bytes 44 to 46 take the top three bytes of the fraction. Math.random() * 0xFF stays
        // below 255, so the final byte falls in 0 to 254.
        buf[44] = (byte)(frac >> 24);
        buf[45] = (byte)(frac >> 16);
        buf[46] = (byte)(frac >> 8);
        buf[47] = (byte)(Math.random() * 0xFF);
    }

    /**
     * Writes four bytes, low byte first, so 0x12345678 becomes 78 56 34 12 at off..off+3. The
     * shift is arithmetic, but only four bytes are written, so negative values are stored
     * correctly.
     */
    public static void writeLittleEndianInt(int v, byte[] buf, int off) {
        for (int i = 4; i > 0; i--) {
            buf[off] = (byte)(v & 0xFF);
            v >>= 8;
            off++;
        }
    }

    /** Writes exactly four bytes, high byte first: 0x12345678 becomes 12 34 56 78 at off..off+3. */
    public static void writeBigEndianInt(int v, byte[] buf, int off) {
        // Fills from off+3 down to off, so the low byte of v is stored last.
        for (int i = 3; i >= 0; i--) {
            buf[off + i] = (byte)(v & 0xFF);
            v >>= 8;
        }
    }

    /**
     * Uses Java string concatenation, so a null prefix gives the text null followed by the number:
     * 42 with a null prefix gives null42.
     */
    public static String appendNumber(long value, String prefix) {
        return prefix + value;
    }

    /**
     * Reads four bytes, high byte first, into a long. Masking each byte with 0xFF stops sign
     * extension, so FF 00 00 01 gives 4278190081 rather than a negative value. The result lies in
     * 0 to 2^32-1, and off+3 must be in bounds.
     */
    public static long readBigEndianLong(int off, byte[] buf) {
        return (long)(buf[off] & 0xFF) << 24
                | (long)(buf[off + 1] & 0xFF) << 16
                | (long)(buf[off + 2] & 0xFF) << 8
                | (long)(buf[off + 3] & 0xFF);
    }

    /**
     * A null URL gives null. A URL starting with either China gateway base is CN, and every other
     * string, including an empty one, is GLOBAL.
     */
    public static RegionType regionForUrl(String url) {
        if (url == null) return null;
        if (url.startsWith("https://api-gateway.cn.example/v1") ||
                url.startsWith("https://api-gateway-staging.cn.example/v1")) {
            return RegionType.CN;
        }
        return RegionType.GLOBAL;
    }

    public static String resolveResourceString(int resId, String fallback) {
        return MessageFormatter.format(resId, fallback);
    }

    /**
     * Single operations lock on the set, but a caller that iterates it must synchronize on the
     * returned set.
     */
    public static Set createSyncSet() {
        return Collections.synchronizedSet(new HashSet<>());
    }

    /**
     * Only reads the request URL and drops it. The Call is not executed, enqueued or cancelled
     * here.
     */
    public static void consumeResponse(Call call) {
        HttpUrl ignored = call.request().url();
    }

    /**
     * Any gateway other than the two global URLs counts as China, including an unrecognised custom
     * URL. ApiUrls.sGatewayApiUri must be non-null, or equals cannot be called on it.
     */
    public static boolean isCnGatewaySelected() {
        String gw = ApiUrls.sGatewayApiUri;
        return !gw.equals("https://api-gateway-staging.global.example/v1")
                && !gw.equals("https://api-gateway.global.example/v1");
    }

    /**
     * Returns 0 for a missing key, a JSON null or any conversion failure. Gson parses numeric
     * strings, so {"n":"12"} gives 12, while {"n":"abc"} or an object value throws, is caught and
     * gives 0. A null jsonObject also ends in the catch.
     */
    public static int getIntFromJson(String key, JsonObject jsonObject) {
        try {
            JsonElement element = jsonObject.get(key);
            // An explicit JSON null is stored by Gson as JsonNull rather than as Java null, so
            // both checks are needed.
            if (element == null || element instanceof JsonNull) {
                return 0;
            }
            return element.getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Applies the same missing, null and failure rule as getIntFromJson, returning 0.
     */
    public static long getLongFromJson(String key, JsonObject jsonObject) {
        try {
            JsonElement element = jsonObject.get(key);
            if (element == null || element instanceof JsonNull) {
                return 0;
            }
            return element.getAsLong();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns null rather than a default string. Numbers and booleans come back as their text, so
     * 5 becomes "5", while an object value throws inside and gives null.
     */
    public static String getStringFromJson(String key, JsonObject jsonObject) {
        try {
            JsonElement element = jsonObject.get(key);
            if (element == null || element instanceof JsonNull) {
                return null;
            }
            return element.getAsString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Missing, null or unconvertible values give false. Gson reads a string value with
     * Boolean.parseBoolean, so "TRUE" gives true, and "yes" or the number 1 gives false.
     */
    public static boolean getBooleanFromJson(String key, JsonObject jsonObject) {
        try {
            JsonElement element = jsonObject.get(key);
            if (element == null || element instanceof JsonNull) {
                return false;
            }
            return element.getAsBoolean();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A non-null key takes precedence over deviceName. The chosen name is appended to the fixed
     * prefix and passed to MiscUtils.md5Hex, and if both are null the result is null. For example,
     * key "B" with device "A" and key "B" with a null device give the same result.
     */
    public static String buildHeadphoneMappingKey(String deviceName, String key) {
        final String secret = "SXFI-HP-MAPPING-PREFIX";
        String prefixName = key != null ? secret + key :
                (deviceName != null ? secret + deviceName : null);
        if (prefixName == null) {
            return null;
        }
        return MiscUtils.md5Hex(prefixName);
    }

    /**
     * Falls back to EffectsManager's bundled headphone when the cache has no profile for
     * gprofileId or the read returns null. Otherwise the bytes are decoded with the platform
     * default charset and passed on with gid and keyProfileId. The read uses rank -1 with
     * keyProfileId as the key.
     */
    public static boolean useHeadphoneCompensationData
            (String keyProfileId, String gid, String gprofileId)  {
        if(gprofileId != null) {
            logCloudDebug("SXFIHeadphoneUtils", "useHeadphoneCompensationData> profileId: " + gprofileId, true);
        } else {
            logCloudDebug("SXFIHeadphoneUtils", "useHeadphoneCompensationData> profileId: NULL", true);
        }
        if (!SXFICacheMgrLib.isProfileExists(gprofileId, 0, null)) {
            return EffectsManager.getInstance().useBundledHeadphone();
        }
        byte[] hpProfileBytes = readCacheBytes(gprofileId, -1, keyProfileId, null);
        if (hpProfileBytes != null) {
            String jsonHeadphoneData = new String(hpProfileBytes);
            return EffectsManager.getInstance().loadHpCompensation(gprofileId, jsonHeadphoneData, gid, keyProfileId);
        }
        return EffectsManager.getInstance().useBundledHeadphone();
    }

    /**
     * Forwards only when loggingEnabled is set and the first optional flag is true, so a call with
     * no flag or with false logs nothing. Any further flags are ignored.
     */
    public static void logDiagnostic(String key, String value, boolean... forceLog) {
        boolean force = forceLog.length > 0 && forceLog[0];
        if (loggingEnabled && force) {
            com.fennolor.sxfireadyhostsdk.SXFIDiagnosticMgr.getInstance().notifyLog(key, value);
        }
    }

    /**
     * Follows the same gating as logDiagnostic, with a fixed licensing tag.
     */
    public static void logLicensing(String message, boolean... forceLog) {
        boolean force = forceLog.length > 0 && forceLog[0];
        if (loggingEnabled && force) {
            SXFIDiagnosticMgr.getInstance().notifyLog("SXFILicensingMgr", message);
        }
    }

    /**
     * Follows the same gating as logDiagnostic, under the BaseSXFITrack tag.
     */
    public static void logTrack(String message, boolean... forceLog) {
        boolean force = forceLog.length > 0 && forceLog[0];
        if (loggingEnabled && force) {
            SXFIDiagnosticMgr.getInstance().notifyLog("BaseSXFITrack", message);
        }
    }

    /**
     * Behaves exactly like logTrack and uses the same tag.
     */
    public static void logTrackDetail(String message, boolean... forceLog) {
        boolean force = forceLog.length > 0 && forceLog[0];
        if (loggingEnabled && force) {
            SXFIDiagnosticMgr.getInstance().notifyLog("BaseSXFITrack", message);
        }
    }

    /**
     * Always writes to Android's error log. Forwarding to SXFIDiagnosticMgr depends only on
     * loggingEnabled, with no force flag.
     */
    public static void logError(String tag, String message) {
        Log.e(tag, message);
        if (loggingEnabled) {
            SXFIDiagnosticMgr.getInstance().notifyLog(tag, message);
        }
    }

    /**
     * The caller supplies the tag. Several calls in this class pass no flag, so they produce no
     * output even when logging is enabled.
     */
    public static void logCloudDebug(String tag, String message, boolean... forceLog) {
        boolean force = forceLog.length > 0 && forceLog[0];
        if (loggingEnabled && force) {
            com.fennolor.sxfireadyhostsdk.SXFIDiagnosticMgr.getInstance().notifyLog(tag, message);
        }
    }

    /**
     * Clears the cache slot for headProfileType's rank while keeping the HEADPHONE entry stored
     * under the fixed device id. That entry's profile data and product name are read before the
     * clear and written back afterwards. A negative target rank clears and saves nothing.
     */
    public static void refreshHeadphoneCache(HeadProfileType headProfileType) {
        int rank = 0;
        String productName = null;
        byte[] profileData = null;

        // Both values are captured before the clear, because the rewrite below has no other source
        // for them.
        if (SXFICacheMgrLib.isProfileExists("01ef396308aa6504d6147ef6b5ce2477", 0, null)) {
            rank = HeadProfileType.HEADPHONE.rank;
            if (rank >= 0) {
                profileData = SXFICacheMgrLib.getProfile("01ef396308aa6504d6147ef6b5ce2477", rank, 0, null);
            }
            byte[] nameBytes = readCacheBytes("01ef396308aa6504d6147ef6b5ce2477", 0, "SXFISDK_And#0", null);
            if (nameBytes != null) {
                productName = new String(nameBytes);
            }
        }
        // rank is reused here to hold the target type's rank.
        rank = headProfileType.rank;

        // If clear returns false, nothing is restored or saved.
        if (rank >= 0 && SXFICacheMgrLib.clear(rank)) {
            if (profileData != null) {
                // saveHeadphoneCache already calls saveProfile after a successful write. The call
                // below saves again, and it also runs when no headphone data was captured.
                saveHeadphoneCache("01ef396308aa6504d6147ef6b5ce2477",
                        "SXFISDK_And#0", HeadProfileType.HEADPHONE, productName, profileData, 0L, 0, null, null);
            }
            SXFICacheMgrLib.saveProfile();
        }
    }

    public static boolean saveHeadphoneCache
            (String deviceId, String gid, HeadProfileType headProfileType, String productName,
             byte[] profileData, long nextBatchNumber, int flags, String encKey, String encIv) {
        // A negative rank returns false without touching the cache.
        int rank = headProfileType.rank;
        if (rank >= 0) {
            // The length of gid is passed alongside it, or 0 when gid is null. A successful write
            // is reported as true only if saveProfile also succeeds.
            boolean isOK = SXFICacheMgrLib.write
                    (deviceId, gid, gid != null ? gid.length() : 0, flags, encKey, encIv, rank,
                            productName, profileData, nextBatchNumber);
            if (isOK) {
                return SXFICacheMgrLib.saveProfile();
            }
            return isOK;
        }
        return false;
    }

    /**
     * Returns true only when the top-level value is an object whose error member is itself an
     * object, as in {"error":{"code":"E1"}}. {"error":"x"}, {"error":null}, a top-level array and
     * malformed JSON all throw inside and give false, and a missing error member gives false
     * directly.
     */
    public static boolean hasErrorInResponse(String json) {
        if (json == null || json.isEmpty()) {
            return false;
        }
        try {
            JsonElement parsedJson = com.google.gson.JsonParser.parseString(json);
            JsonObject jsonObject = parsedJson.getAsJsonObject();
            JsonObject errorObject = jsonObject.getAsJsonObject("error");
            if (errorObject != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Follows the same parsing path as hasErrorInResponse and returns error.code as text through
     * getStringFromJson. A numeric code 404 therefore returns "404", and a missing or null code
     * gives null.
     */
    public static String getErrorCode(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JsonElement parsedJson = com.google.gson.JsonParser.parseString(json);
            JsonObject jsonObject = parsedJson.getAsJsonObject();
            JsonObject errorObject = jsonObject.getAsJsonObject("error");
            if (errorObject != null) {
                String errorCode = getStringFromJson("code", errorObject);
                return errorCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tests queriedUrl as a prefix match against the gateway recorded by handleGatewayFailure. A
     * null or empty value on either side gives false. For example, once the China production base
     * has been recorded, any URL under that base returns true.
     */
    public static boolean isLastFailedGatewayUsed(String queriedUrl) {
        logCloudDebug("CloudUtils", "isLastFailedGatewayUsed> queriedUrl: " + queriedUrl,
                false);
        if (queriedUrl == null || queriedUrl.length() == 0) {
            logCloudDebug("CloudUtils", "isLastFailedGatewayUsed> queriedUrl is empty.", true);
            return false;
        }

        String lastFailedGateway = ApiUrls.sLastFailedGatewayApiUri;
        if (lastFailedGateway == null || lastFailedGateway.length() == 0) {
            logCloudDebug("CloudUtils", "isLastFailedGatewayUsed> sLastFailedGatewayApiUri is empty.", true);
            return false;
        }
        logCloudDebug("CloudUtils", "isLastFailedGatewayUsed> lastFailedGateway: " + ApiUrls.sLastFailedGatewayApiUri, true);
        return queriedUrl.startsWith(lastFailedGateway);
    }

    public static void logEffects(String message, boolean... forceLog) {
        boolean force = forceLog.length > 0 && forceLog[0];
        if (loggingEnabled && force)
            SXFIDiagnosticMgr.getInstance().notifyLog("EffectsManager", message);
    }

    // Returns 1 after switching from the China gateway to the global one; any other value tells why no switch was made.
    public static int handleGatewayFailure(String queriedUrl) {
        logCloudDebug("CloudUtils", "switchedGatewayServerOnFailure> queriedUrl: " + queriedUrl);
        if (queriedUrl == null || queriedUrl.length() == 0) {
            logCloudDebug("CloudUtils", "switchedGatewayServerOnFailure> queriedUrl is empty.");
            // Code 2 means there is no queried URL to compare.
            return 2;
        }
        // Code 5 means the failure came from a gateway other than the one now selected, so the
        // current selection is left unchanged.
        if (!queriedUrl.startsWith(ApiUrls.sGatewayApiUri)) {
            logCloudDebug("CloudUtils", "switchedGatewayServerOnFailure> current gateway server is" +
                    " different from queried url.", true);
            return 5;
        }
        // Code 4 means a failure-driven switch has already happened, and no further switch is
        // allowed until configureLibraryCountry resets the counter.
        if (gatewaySwitchCount >= 1) {
            logCloudDebug("CloudUtils", "switchedGatewayServerOnFailure> not allowed to switch gateway due " +
                    "to max attempt hit.", true);
            return 4;
        }
        // Remember the current gateway as the failed one
        switch (ApiUrls.sGatewayApiUri) {
            case "https://api-gateway.cn.example/v1":
                ApiUrls.sLastFailedGatewayApiUri = "https://api-gateway.cn.example/v1";
                break;
            case "https://api-gateway-staging.cn.example/v1":
                ApiUrls.sLastFailedGatewayApiUri = "https://api-gateway-staging.cn.example/v1";
                break;
            case "https://api-gateway.global.example/v1":
                ApiUrls.sLastFailedGatewayApiUri = "https://api-gateway.global.example/v1";
                break;
            case "https://api-gateway-staging.global.example/v1":
                ApiUrls.sLastFailedGatewayApiUri = "https://api-gateway-staging.global.example/v1";
                break;
        }
        // The current gateway is recorded as failed before this check, so it stays recorded even
        // when code 6 follows. A current URL matching none of the four cases leaves the previous
        // record as it was.
        if (queriedUrl.startsWith("https://api-gateway.cn.example/v1") ||
                queriedUrl.startsWith("https://api-gateway-staging.cn.example/v1")) {
            logCloudDebug("CloudUtils", "switchedGatewayServerOnFailure> switch from china gateway to global gateway");
            // A null country makes switchGateway choose the global URLs, and true increments
            // gatewaySwitchCount, so a second failure returns 4. Trace: with both URLs under the
            // China production base and a count of 0, that base is recorded as failed, the gateway
            // moves to global and the method returns 1.
            configureLibraryCountryInternal(null, true);
            return 1;
        }
        logCloudDebug("CloudUtils", "switchedGatewayServerOnFailure> switch from global gateway to china gateway " +
                "is not allowed", true);
        // Code 6 means a failure on a global gateway never triggers a move to China.
        return 6;
    }

    /**
     * A null or GLOBAL region gives a global URL, and isProductionMode false selects the staging
     * variant. It reads the plain ApiUrls fields such as cnGatewayUrl, not the s-prefixed ones
     * that switchGateway writes.
     */
    public static String getGatewayUrl(boolean isProductionMode, RegionType region) {
        if (region == RegionType.CN) {
            return !isProductionMode ? ApiUrls.cnStagingGatewayUrl : ApiUrls.cnGatewayUrl;
        }
        logCloudDebug("CloudUtils", "countryCodeToUse> " + " is not CN", true);
        return !isProductionMode ? ApiUrls.globalStagingGatewayUrl : ApiUrls.globalGatewayUrl;
    }

    public static void switchGateway(String queriedCountryCode) {
        RetrofitMgr.getInstance().defaultRetrofit = null;
        String stagingUsersRedirectUri;
        String usersRedirectUri;
        // The country match is case-insensitive against RegionType.CN's code. Null or any other
        // code selects the global set.
        if (queriedCountryCode != null &&
                queriedCountryCode.equalsIgnoreCase(RegionType.CN.getCountryCode())) {
            logCloudDebug("CloudUtils", "switchGateway> " + queriedCountryCode, true);
            ApiUrls.sProductionGatewayApiUri = "https://api-gateway.cn.example/v1";
            ApiUrls.sStagingGatewayApiUri = "https://api-gateway-staging.cn.example/v1";
            usersRedirectUri = "https://users.cn.example/redirect/";
            ApiUrls.sProductionUsersRedirectUri = usersRedirectUri;
            stagingUsersRedirectUri = "https://users-staging.cn.example/redirect/";
            ApiUrls.sStagingUsersRedirectUri = stagingUsersRedirectUri;
        } else {
            logCloudDebug("CloudUtils", "switchGateway> countryCode is not CN", true);
            ApiUrls.sProductionGatewayApiUri = "https://api-gateway.global.example/v1";
            ApiUrls.sStagingGatewayApiUri = "https://api-gateway-staging.global.example/v1";
            usersRedirectUri = "https://users.global.example/redirect/";
            ApiUrls.sProductionUsersRedirectUri = usersRedirectUri;
            stagingUsersRedirectUri = "https://users-staging.global.example/redirect/";
            ApiUrls.sStagingUsersRedirectUri = stagingUsersRedirectUri;
        }
        // Both the gateway and the users-redirect base follow useProductionGateway, so they always
        // change together.
        ApiUrls.sGatewayApiUri = (!useProductionGateway) ? ApiUrls.sStagingGatewayApiUri : ApiUrls.sProductionGatewayApiUri;
        ApiUrls.sUsersRedirectUri = (!useProductionGateway) ? ApiUrls.sStagingUsersRedirectUri : ApiUrls.sProductionUsersRedirectUri;
    }

    public static void configureLibraryCountry(Context context) {
        // Resetting the counter here allows one more failure-driven switch after each fresh
        // configuration.
        gatewaySwitchCount = 0;
        String strOverrideCountryCode = SdkUtils.overrideCountryCode;
        // Falls back to the device country from MiscUtils.getCountryCode only when no override is
        // set.
        if (strOverrideCountryCode == null) {
            strOverrideCountryCode = MiscUtils.getCountryCode(context);
        }
        logCloudDebug("CloudUtils", "configureLibraryCountry targetGatewayCountryCode > " + strOverrideCountryCode);
        configureLibraryCountryInternal(strOverrideCountryCode, false);
    }

    /**
     * switchRegion true marks a failure-driven call that counts toward the one-switch limit. The
     * country code goes straight to switchGateway, where null means global.
     */
    public static void configureLibraryCountryInternal(String targetGatewayCountryCode, boolean switchRegion) {
        logCloudDebug("CloudUtils", "configureLibraryCountryInternal> countryCode: " + targetGatewayCountryCode + ", isGatewayFailure: " + switchRegion,
                true);
        logCloudDebug("CloudUtils", "configureLibraryCountryInternal  CloudServerConstants.sGatewayApiUri before> " +
                ApiUrls.sGatewayApiUri, true);
        if(switchRegion) {
            gatewaySwitchCount++;
        }
        switchGateway(targetGatewayCountryCode);
        logCloudDebug("CloudUtils", "configureLibraryCountryInternal  CloudServerConstants.sGatewayApiUri> after "
                + ApiUrls.sGatewayApiUri, true);
    }

    /**
     * Tries a case-insensitive exact name match first and returns the first one found. Otherwise,
     * for targets longer than two characters, it accepts names that contain the target or are
     * contained in it (case-sensitive) and keeps the one with the greatest getUpdatedAt.
     */
    public static SXFIProductInfo findHeadphoneByName(String deviceName, Collection search) {
        if (deviceName == null) {
            logCloudDebug("SXFIHeadphoneUtils", "findHPFromSearchList> targetDeviceName is null");
            return null;
        }
        if (search == null || search.isEmpty()) {
            logCloudDebug("SXFIHeadphoneUtils", "findHPFromSearchList> searchList is null or empty");
            return null;
        }
        logCloudDebug("SXFIHeadphoneUtils", "findHPFromSearchList> targetDeviceName: " + deviceName);
        SXFIProductInfo retVal = null;
        for (SXFIProductInfo searchItem : (Collection<SXFIProductInfo>) search) {
            String searchItemName = searchItem.getName();
            if (deviceName.equalsIgnoreCase(searchItemName)) {
                logCloudDebug("SXFIHeadphoneUtils", "findHPFromSearchList> exact match", true);
                return searchItem;
            }
        }
        // Targets of one or two characters skip partial matching and return null here.
        if (deviceName.length() <= 2) {
            return retVal;
        }
        // Among partial matches, prefer the most recently updated entry
        long updatedAt = 0L;
        for (SXFIProductInfo searchItem : (Collection<SXFIProductInfo>) search) {
            String searchItemName = searchItem.getName();
            // A diffLen of 0 satisfies neither branch, so an equal-length name is never a partial
            // match. For example, target "HD 450" with "HD 450BT" (updatedAt 5) and "HD 45"
            // (updatedAt 9) matches both and returns "HD 45".
            int diffLen = searchItemName.length() - deviceName.length();
            if (diffLen > 0 && searchItemName.contains(deviceName) ||
                    diffLen < 0 && deviceName.contains(searchItemName)) {
                logCloudDebug("SXFIHeadphoneUtils", "findHPFromSearchList> contains " + "with partial match: " + searchItemName, true);
            } else continue;
            // The first partial match is always taken, even when its updatedAt is 0. Because the
            // test is >=, a later item with an equal timestamp replaces it.
            if (retVal == null || searchItem.getUpdatedAt() >= updatedAt) {
                updatedAt = searchItem.getUpdatedAt();
                retVal = searchItem;
            }
        }
        return retVal;
    }

    /**
     * Builds a Retrofit service implementation of objectType from the Retrofit that RetrofitMgr
     * returns for cacheKey. No cache is read here.
     */
    public static <T> T loadCachedObject(Class<T> objectType, String cacheKey) {
        return RetrofitMgr.getInstance().getRetrofitForHostWithClient(cacheKey).create(objectType);
    }

    public static byte[] readCacheBytes
            (String deviceId, int rank, String key, String encIv) {
        // The key's length is passed alongside it, or 0 for a null key, and encIv is forwarded
        // unchanged.
        return SXFICacheMgrLib.read(deviceId, key, key == null ? 0 :
                key.length(), rank, encIv);
    }

    /**
     * Decodes two hex characters per byte and writes at most 64 bytes from off. hex must have even
     * length, and non-hex characters count as 0. For example, "0aFF" writes 0x0A and then 0xFF,
     * which is byte -1.
     */
    public static void hexStringToBytes(String hex, byte[] buffer, int off) {
        int i = 0;
        int n = 0;
        while (i < hex.length() && n < 16 * 4) {
            buffer[off + n] = (byte)(hexDigitValue(hex.charAt(i)) * 16 +
                    hexDigitValue(hex.charAt(i + 1)));
            i += 2;
            n++;
        }
    }

    // Values 1..8 map to themselves, anything else to 0; 0 is rejected.
    public static final int ordinalToValue(int profileLevel) {
        // throw null raises a NullPointerException, so isNewerPriority throws when its first
        // argument is 0 and its second is not.
        if (profileLevel == 0) throw null;
        // Because out-of-range inputs give 0, isNewerPriority treats 9 and -1 as equal to each
        // other and as lower than 1.
        switch (profileLevel - 1) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 7;
            case 7:
                return 8;
            default:
                return 0;
        }
    }
}
