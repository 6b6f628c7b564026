/*
 * Holds one firmware release's metadata and turns it into display text. getReadableVerCode unpacks
 * the integer version into a dotted string. getReleaseNote picks the note for a language and wraps
 * it in a small HTML page whose text color follows the current theme. formHTMLPrefix and
 * HTMLSTYLING_SUFFIX work as a pair, because the prefix opens the body that the suffix closes.
 */
package com.fennolor.xfial;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import androidx.annotation.ColorInt;
import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Locale;

@Keep
public class SXFIFirmwareInfo {

    public String mId;
    public String mProductId;
    /**
     * Packed version number, which getReadableVerCode splits into major (millions), minor
     * (ten-thousands) and the remainder.
     */
    public int mVerCode;
    public int mMinBatt;
    public String mDesc;
    public boolean mbFWAvailable;
    /**
     * Maps a language code such as "en" to the note body; the English entry is the fallback for
     * any other language.
     */
    public HashMap<String, String> mReleaseNoteList;

    public static final String HTMLSTYLING_SUFFIX = "</body>";

    /**
     * Reorders Android's ARGB int into CSS #RRGGBBAA hex, so alpha moves from first to last:
     * 0xFF112233 becomes "#112233FF".
     */
    private String argbToRgba(@ColorInt int color) {
        return "#" +
                String.format("%02X", Color.red(color)) +
                String.format("%02X", Color.green(color)) +
                String.format("%02X", Color.blue(color)) +
                String.format("%02X", Color.alpha(color));
    }

    private String formHTMLPrefix(String mainColor) {
        StringBuilder formHTMLPrefix = new StringBuilder("<head><style>");
        formHTMLPrefix.append("body{margin:0; padding:0; word-wrap: break-word; background-color: transparent;");
        // With no color, the body rule has no color property and the page keeps the renderer's
        // default text color.
        if(mainColor != null && !mainColor.isEmpty()) {
            formHTMLPrefix.append(" color: ");
            formHTMLPrefix.append(mainColor);
            formHTMLPrefix.append(";");
        }
        formHTMLPrefix.append("}");
        formHTMLPrefix.append("h4{margin-bottom:1;}");
        formHTMLPrefix.append("ul{padding-left: 1.2em; margin-top:0;}");
        formHTMLPrefix.append("</style></head><body>");
        return formHTMLPrefix.toString();
    }
    public SXFIFirmwareInfo(String fwId, String productId, int verCode, int minBatt, String desc, HashMap<String, String> releaseNoteList, boolean fwAvail){
        mId = fwId;
        mProductId = productId;
        mVerCode = verCode;
        mMinBatt = minBatt;
        mDesc = desc;
        mReleaseNoteList = releaseNoteList;
        mbFWAvailable = fwAvail;
    }

    public String getFWId() { return mId; }
    public int getMinBatt() { return mMinBatt; }

    /**
     * Example: 1020304 gives major 1, remainder 20304, minor 2 and patch 304, printed as
     * "1.02.304"; %02d only pads, so a patch above 99 keeps all its digits.
     */
    public String getReadableVerCode() {
        int major = mVerCode / 1000000;
        int remain = mVerCode - (1000000 * major);
        int minor = remain / 10000;
        remain = remain - (10000 * minor);
        return String.format(Locale.getDefault(), "%d.%02d.%02d", major, minor, remain);
    }
    public String getReleaseNote(Context context, String locale) {
        if( mReleaseNoteList == null || mReleaseNoteList.isEmpty()){
            return null;
        }
        else {
            if (locale == null || locale.isEmpty()) {
                locale = Locale.ENGLISH.getLanguage();
            }
            String releaseNotes;
            // Lookup is by exact key; a language missing from the map falls back to the English
            // entry, and if that is also missing, the null note is concatenated as the text
            // "null".
            if (mReleaseNoteList.containsKey(locale)) {
                releaseNotes = mReleaseNoteList.get(locale);
            } else {
                releaseNotes = mReleaseNoteList.get(Locale.ENGLISH.getLanguage());
            }
            String colorStr = null;
            // Any failure while resolving the theme color is printed and ignored, leaving colorStr
            // null so the page is built without a color rule.
            try {
                Resources.Theme theme = context.getTheme();
                TypedArray typedArray = theme.obtainStyledAttributes(new int[]{ // set of attributes we want to resolve using specific resource `Index`
                        android.R.attr.textColorPrimary
                });
                ColorStateList colorStateList = typedArray.getColorStateList(0); // pick a `index` from above `new int[]` to get its corresponding resolved value
                // Recycled only after the color list has been read, since the TypedArray must not
                // be used once returned to the pool.
                typedArray.recycle();
                if (colorStateList != null) {
                    int colorInt = colorStateList.getDefaultColor(); // will be the resolved value of `android.R.attr.textColorPrimary`
                    colorStr = argbToRgba(colorInt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return formHTMLPrefix(colorStr) + releaseNotes + HTMLSTYLING_SUFFIX;
        }
    }
    public boolean isFWAvailable() { return mbFWAvailable; }

    public String toString() {
        StringBuilder info =  new StringBuilder("FW ID: ");
        info.append(mId);
        info.append(" Product ID: ");
        info.append(mProductId);
        info.append(" Version: ");
        info.append(mVerCode);
        info.append(" Description: ");
        info.append(mDesc);
        return info.toString();
    }

};
