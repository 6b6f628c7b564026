package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.annotation.Keep;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

@Keep
public class SXFIFirmwareInfo {
    private final String mId;
    private final String mProductId;
    private final int mVerCode;
    private final int mMinBatt;
    private final String mDesc;
    /**
     * Maps language codes to HTML release-note text; held by reference.
     */
    private final HashMap<String, String> mReleaseNoteList;
    private final boolean mbFWAvailable;
    private final long mUpdatedDate;

    /**
     * Closes the body that formHTMLPrefix opens.
     */
    private static final String HTMLSTYLING_SUFFIX = "</body>";

    /**
     * Constructor of SXFIFirmwareInfo
     * @param id   - Identifier of the firmware
     * @param productId - Product ID the firmware belongs to
     * @param verCode - Formatted version code of the firmware in an integer
     * @param minBatt - Minimum battery percentage to carry out the firmware update
     * @param desc - Short description of the firmware to be upgraded
     * @param releaseNoteList - A list of information regarding this upgrade
     * @param fwAvailability - Flag to check if the firmware is obsolete
     * @param updateDate - Firmware release date
     */
    public SXFIFirmwareInfo(String id,
                            String productId,
                            int verCode,
                            int minBatt,
                            String desc,
                            HashMap<String, String> releaseNoteList,
                            boolean fwAvailability,
                            long updateDate){
        this.mId = id;
        this.mProductId = productId;
        this.mVerCode= verCode;
        this.mMinBatt= minBatt;
        this.mDesc= desc;
        this.mReleaseNoteList = releaseNoteList;
        this.mbFWAvailable= fwAvailability;
        this.mUpdatedDate = updateDate;
    }

    /**
     * Android packs colors as ARGB but CSS hex wants alpha last, e.g. 0xFF202020 becomes
     * "#202020FF".
     */
    private String argbToRgba(int argb) {
        String hexColor = "#" + String.format("%02X", Color.red(argb)) + String.format("%02X", Color.green(argb)) + String.format("%02X", Color.blue(argb)) + String.format("%02X", Color.alpha(argb));
        return hexColor;
    }

    /**
     * Builds the head and style and opens the body. The color rule is left out when textColor is
     * null or empty, so the page default applies.
     */
    private String formHTMLPrefix(String textColor) {
        StringBuilder result = new StringBuilder()
                .append("<head>")
                .append("<style>")
                .append("body{margin:0; padding:0; word-wrap: break-word; background-color: transparent;");
        if (textColor != null && !textColor.isEmpty()) {
            result.append(" color: ").append(textColor).append(";");
        }
        result.append("}h4{margin-bottom:1;}ul{padding-left: 1.2em; margin-top:0;}")
                .append("</style>")
                .append("</head>")
                .append("<body>");

        return result.toString();
    }

    /**
     * Retrieves Firmware Identification of the available firmware.
     * @return firmware ID
     */
    public String getFWId() { return mId; }

    /**
     * Retrieves the minimum battery level to carry out the firmware update.
     * @return percentage of minimum battery
     */
    public int getMinBatt() { return mMinBatt; }

    /**
     * Retrieves the new formatted firmware version for displays purpose.
     * @return new firmware version
     */
    public String getReadableVerCode() {
        // Split the version code into major (millions), minor (ten-thousands) and the remainder
        int verCode = mVerCode;
        // Example: 1020304 gives major 1, remainder 20304, minor 2, remainder 304, printed
        // "1.02.304". %02d only sets a minimum width, so three digits stay.
        int major = verCode / 1000000;
        verCode -= (major * 1000000);
        int minor = verCode / 10000;
        verCode -= (minor * 10000);
        // Digits follow the default locale's formatting.
        return String.format(Locale.getDefault(), "%d.%02d.%02d", major, minor, verCode);
    }

    /**
     * Returns release note information of the available firmware.
     * @param context - Context of an Android app environment
     * @param locale - To indicate the language the notes to be retrieved
     * @return release note information in HTML String
     */
    public String getReleaseNote(Context context, String locale) {
        // result value
        String htmlSnip = null;

        // A null or empty note map makes this return null, not an empty HTML page.
        if (mReleaseNoteList != null && !mReleaseNoteList.isEmpty()) {
            // choose Android locale
            String chosenLocale = locale;
            // A null or empty locale falls back to English ("en").
            if (null == chosenLocale || chosenLocale.isEmpty()) {
                chosenLocale = Locale.ENGLISH.getLanguage();
            }

            // Keys must match exactly, e.g. "en" rather than "en-US". A missing language falls
            // back to the English entry.
            String releaseNote = mReleaseNoteList.containsKey(chosenLocale) ? mReleaseNoteList.get(chosenLocale) : mReleaseNoteList.get(Locale.ENGLISH.getLanguage());

            // Extract color from the theme, to be used in release notes text (if available)
            String textColorStr = null;
            // A failed theme lookup is only printed. The notes are still returned, with no text
            // color set.
            try {
                TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
                ColorStateList colorStateList = a.getColorStateList(0);
                if (colorStateList != null) {
                    int color = colorStateList.getDefaultColor();
                    textColorStr = argbToRgba(color);
                }
                a.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // result value
            htmlSnip = formHTMLPrefix(textColorStr) + (releaseNote != null ? releaseNote : "") + HTMLSTYLING_SUFFIX;
        }

        return htmlSnip;
    }

    /**
     * Retrieves firmware updated date
     * @return date in String
     */
    public String getUpdatedDate() {
        // mUpdatedDate is in milliseconds since the epoch. It is shown in the device time zone,
        // always with US month names, e.g. "Jan 01, 1970".
        Date date = new Date(mUpdatedDate);
        SimpleDateFormat spf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        return spf.format(date);
    }

    /**
     * Retrieves availability flag of the firmware update
     * @return true/false
     *  <p>true - if the available firmware is not obsolete</p>
     *  <p>false - available firmware is obsolete</p>
     */
    public boolean isFWAvailable() {return mbFWAvailable;}

    /**
     * Convert the object to text for printing to console.
     * <p>This information is useful for diagnostic purposes.</p>
     * @return firmware information in String
     */
    @Override
    public String toString() {
        // Release notes, battery level and dates are left out of this text.
        return "FW ID: " + mId + " Product ID: " + mProductId + " Version: " + mVerCode + " Description: " + mDesc;
    }
};
