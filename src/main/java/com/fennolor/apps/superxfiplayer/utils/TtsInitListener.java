/*
 * Text-to-speech init callback. On success, it sets the Common engine's language to the current
 * configuration locale and sets ttsReady to whether that language is usable. On any other status
 * ttsReady keeps its previous value.
 */
package com.fennolor.apps.superxfiplayer.utils;

import android.content.res.Resources;
import android.speech.tts.TextToSpeech;

import logging.Logger;

import java.util.Locale;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final Common common;

    public TtsInitListener(
    Common common
    ) {
        this.common = common;
    }

    @Override
    public void onInit(int status) {
        Logger.log("Common", "mTextToSpeechInitListener> status: " + status, true);
        if (status == TextToSpeech.SUCCESS) {
            Resources resources = Common.appContext.getResources();
            Locale currentLocale = resources.getConfiguration().locale;
            int langAvailability = this.common.tts.setLanguage(currentLocale);
            // Every other result counts as ready, for example LANG_AVAILABLE or
            // LANG_COUNTRY_AVAILABLE; only missing data or an unsupported language give false.
            this.common.ttsReady = (langAvailability != TextToSpeech.LANG_MISSING_DATA) && (langAvailability != TextToSpeech.LANG_NOT_SUPPORTED);
            Logger.log("Common", "mTextToSpeechInitListener> onInit> setLanguage: " + langAvailability, true);
        }
    }
}
