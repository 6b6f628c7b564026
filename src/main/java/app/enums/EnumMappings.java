/*
 * Mostly converts small int codes, numbered from 1, into strings, booleans or other ints through
 * switch or if chains, alongside a few separate helpers: FIPS checks, a coordinate pattern test,
 * logging through a StringBuilder, session disposal and map building. Unknown codes are handled
 * differently per mapping: some do throw null (a NullPointerException), two throw
 * NoWhenBranchMatchedException, and some return the literal string "null". Every method is static
 * and keeps no state; checkFipsMode is the only one that calls others here.
 */
package app.enums;

import kotlin.NoWhenBranchMatchedException;


import app.measurement.MeasurementAppController;

import app.fips.FipsStatus;

import app.gatt.Handler;

import com.tencent.mm.opensdk.utils.Log;

import logging.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.facebook.FacebookSdk;

import app.util.ActionResolver;

public abstract class EnumMappings {
    public static boolean checkFipsMode(int value) {
        // Code 1 yields true only when FIPS mode is off; any other code yields true unless FIPS
        // mode is on and Conscrypt is not a FIPS build.
        return value != 1 ? isConscryptFipsBuild(value) : EnumMappings.isNotFipsEnabled(value);
    }

    /**
     * Cases 1 and 2 return at once, the rest go through matches; code 0 and codes above 7 use the
     * default formula.
     */
    public static boolean matchesDitherPattern(int pattern, int x, int y) {
        boolean matches;
        switch(pattern) {
            case 1: {
                return (x + y & 1) == 0;
            }
            case 2: {
                return (x & 1) == 0;
            }
            case 3: {
                matches = y % 3 == 0;
                break;
            }
            case 4: {
                matches = (x + y) % 3 == 0;
                break;
            }
            case 5: {
                // Parsed as ((x / 2) + (y / 3)) & 1; e.g. x 4, y 3 gives 2 + 1 = 3, odd, so false.
                matches = ((x / 2 + y / 3 & 1) == 0);
                break;
            }
            case 6: {
                matches = x * y % 6 == 0;
                break;
            }
            case 7: {
                // e.g. x 2, y 2: 4 % 6 is 4, not below 3, so false.
                matches = x * y % 6 < 3;
                break;
            }
            default: {
                // Parsed as (x + y + (x * y % 3)) & 1; e.g. x 1, y 1 gives 1 + 1 + 1 = 3, odd, so
                // false.
                matches = ((x + y + x * y % 3 & 1) == 0);
            }
        }
        return matches;
    }

    public static final boolean isNotFipsEnabled(int value) {
        return !FipsStatus.isFipsEnabled();
    }

    public static final boolean isConscryptFipsBuild(int value) {
        boolean result = true;
        if(FipsStatus.isFipsEnabled()) {
            Boolean isFipsBuild;
            try {
                // Looked up by reflection so Conscrypt need not be on the classpath; the static
                // method is invoked with a null receiver.
                isFipsBuild = (Boolean)Class.forName("org.conscrypt.Conscrypt").getMethod("isBoringSslFIPSBuild").invoke(null);
            }
            catch(Exception e) {
                FipsStatus.LOGGER.info("Conscrypt is not available or does not support checking for FIPS build.");
                // Any failure, such as a missing class or method, counts as not a FIPS build, so
                // the result becomes false.
                isFipsBuild = Boolean.FALSE;
            }
            if(isFipsBuild) {
                return result;
            }
            result = false;
        }
        return result;
    }

    public static void disposeSession(MeasurementAppController controller) {
        // The session is closed before the controller is released.
        controller.getSession().close();
        controller.release();
    }

    public static void logError(Exception exception, StringBuilder builder, String tag) {
        // Mutates the caller's builder; a null message is appended as the text "null".
        builder.append(exception.getMessage());
        Log.e(tag, builder.toString());
    }

    public static void appendAndLog(StringBuilder builder, boolean flag, Logger logger) {
        builder.append(flag);
        logger.log(builder.toString());
    }

    public static String toAudienceString(int value) {
        if(value == 1) {
            // Code 1 maps to a null reference rather than throwing; codes outside 1 to 4 throw a
            // NullPointerException.
            return null;
        }
        if(value == 2) {
            return "only_me";
        }
        if(value == 3) {
            return "friends";
        }
        if(value != 4) {
            throw null;
        }
        return "everyone";
    }

    public static String toAudienceEnumName(int value) {
        if(value == 1) {
            return "NONE";
        }
        if(value == 2) {
            return "ONLY_ME";
        }
        if(value == 3) {
            return "FRIENDS";
        }
        if(value != 4) {
            throw null;
        }
        return "EVERYONE";
    }

    public static String toLoginBehaviorName(int value) {
        switch(value) {
            case 1: {
                return "NATIVE_WITH_FALLBACK";
            }
            case 2: {
                return "NATIVE_ONLY";
            }
            case 3: {
                return "KATANA_ONLY";
            }
            case 4: {
                return "WEB_ONLY";
            }
            case 5: {
                return "DIALOG_ONLY";
            }
            case 6: {
                return "DEVICE_AUTH";
            }
            default: {
                throw null;
            }
        }
    }

    public static String toChallengeMethod(int value) {
        if(value == 1) {
            return "S256";
        }
        if(value != 2) {
            throw null;
        }
        return "PLAIN";
    }

    public static String toCommandName(int value) {
        switch(value) {
            case 1: {
                return "CHECK_CONNECTING_MODE";
            }
            case 2: {
                return "PERSONALIZATION";
            }
            case 3: {
                return "SEND_HEAD_PROFILE";
            }
            case 4: {
                return "SEND_HEADPHONE_COMPENSATION";
            }
            case 5: {
                return "FIRMWARE_UPDATE";
            }
            case 6: {
                return "SEND_SXFI_ENABLE_STATE";
            }
            case 7: {
                return "SEND_QUERY_SXFI_BUTTON_STATE";
            }
            case 8: {
                return "SEND_GEQ_GAINS";
            }
            case 9: {
                return "FACTORY_RESET";
            }
            default: {
                // Unknown codes give the four-letter string "null", not a null reference;
                // toStatusName and toJsonTokenName do the same.
                return "null";
            }
        }
    }

    public static String toStatusName(int value) {
        if(value == 1) {
            return "NOT_STARTED";
        }
        if(value == 2) {
            return "IN_PROCESS";
        }
        return value == 3 ? "SUBMITTING" : "null";
    }

    public static String toJsonTokenName(int value) {
        switch(value) {
            case 1: {
                return "BEGIN_ARRAY";
            }
            case 2: {
                return "END_ARRAY";
            }
            case 3: {
                return "BEGIN_OBJECT";
            }
            case 4: {
                return "END_OBJECT";
            }
            case 5: {
                return "NAME";
            }
            case 6: {
                return "STRING";
            }
            case 7: {
                return "NUMBER";
            }
            case 8: {
                return "BOOLEAN";
            }
            case 9: {
                return "NULL";
            }
            case 10: {
                return "END_DOCUMENT";
            }
            default: {
                return "null";
            }
        }
    }

    /**
     * Adds the index ActionResolver.toIndex gives for value to the SDK's base offset.
     */
    public static final int getRequestCodeOffset(int value) {
        // The SDK must be initialized before its callback request code offset is read.
        return FacebookSdk.getCallbackRequestCodeOffset() + ActionResolver.toIndex(value);
    }

    public static String toResultString(int value) {
        if(value == 1) {
            return "success";
        }
        if(value == 2) {
            return "cancel";
        }
        if(value != 3) {
            throw null;
        }
        return "error";
    }

    public static int hashCombine(String text, int offset, int multiplier) {
        // Int arithmetic wraps on overflow; e.g. "ab" hashes to 3105, so offset 1 and multiplier
        // 31 give 3106 * 31 = 96286.
        return (text.hashCode() + offset) * multiplier;
    }

    /**
     * Only indices 0 and 1 are mapped; any other index throws NoWhenBranchMatchedException.
     */
    public static final String getFeatureName(int value) {
        switch(ActionResolver.toIndex(value)) {
            case 0: {
                return "integrity_detect";
            }
            case 1: {
                return "app_event_pred";
            }
            default: {
                throw new NoWhenBranchMatchedException();
            }
        }
    }

    public static final String getMtmlFeatureName(int value) {
        // Same index mapping as getFeatureName, but to upper-case MTML-prefixed names.
        switch(ActionResolver.toIndex(value)) {
            case 0: {
                return "MTML_INTEGRITY_DETECT";
            }
            case 1: {
                return "MTML_APP_EVENT_PRED";
            }
            default: {
                throw new NoWhenBranchMatchedException();
            }
        }
    }

    /**
     * Codes 1, 4 and 5 are true and 2, 3 and 6 false; anything else throws a NullPointerException.
     */
    public static boolean isEnabledType(int value) {
        switch(value) {
            case 1: 
            case 4: 
            case 5: {
                return true;
            }
            case 2: 
            case 3: 
            case 6: {
                return false;
            }
            default: {
                throw null;
            }
        }
    }

    /**
     * Codes 1 to 4 map to 0 to 3, then codes 5 to 11 jump to 7 to 13, so 4, 5 and 6 are never
     * returned.
     */
    public static int toCodeValue(int value) {
        switch(value) {
            case 1: {
                return 0;
            }
            case 2: {
                return 1;
            }
            case 3: {
                return 2;
            }
            case 4: {
                return 3;
            }
            case 5: {
                return 7;
            }
            case 6: {
                return 8;
            }
            case 7: {
                return 9;
            }
            case 8: {
                return 10;
            }
            case 9: {
                return 11;
            }
            case 10: {
                return 12;
            }
            case 11: {
                return 13;
            }
            default: {
                throw null;
            }
        }
    }

    public static String toPlatformString(int value) {
        if(value == 1) {
            return "facebook";
        }
        if(value != 2) {
            throw null;
        }
        return "instagram";
    }

    public static String appendBoolean(String prefix, boolean flag) {
        // A null prefix makes the StringBuilder constructor throw a NullPointerException; the flag
        // is appended as "true" or "false".
        return new StringBuilder(prefix).append(flag).toString();
    }

    public static int parseLoopState(java.lang.String name) {
        if(name == null)
            throw new NullPointerException("Name is null");
        // Matching is exact and case-sensitive; results run 1 to 3 in declaration order.
        if(name.equals("DISABLE"))
            return 1;
        if(name.equals("LOOP_TRACK"))
            return 2;
        if(name.equals("LOOP_LIST"))
            return 3;
        throw new IllegalArgumentException("No enum constant com.fennolor.apps.superxfiplayer.services.PlayQueue.LoopState." + name);
    }

    public static HashMap singletonMap(Class key, Handler handler) {
        // Returns a new mutable map holding one entry; a null key or handler is accepted by
        // HashMap.
        HashMap map = new HashMap();
        map.put(key, handler);
        return map;
    }

    public static Map unmodifiableCopy(HashMap map) {
        // Copies first, so later changes to the argument do not show through; the returned view
        // rejects modification, though keys and values are shared, not copied.
        return Collections.unmodifiableMap(new HashMap(map));
    }
}
