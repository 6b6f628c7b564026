/*
 * Converts dip and sp sizes to pixels through one shared DisplayMetrics, copies equalizer presets,
 * and saves and loads two kinds of EqPreset in one private SharedPreferences file. The custom
 * effect's keys end in a slot number, while the last-used effect has one unsuffixed key set. Both
 * store the band count as a float, then one float per band, the name, bass, treble and a
 * timestamp. Readers cap the band count at 10, and passing null to a setter removes that group's
 * keys. The storage methods are static synchronized, so they never interleave with one another.
 */
package app.equalizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.fennolor.apps.superxfiplayer.R;

import logging.Logger;

import java.util.Locale;

/**
 * Display unit conversion and storage of equalizer effects in the shared preferences.
 */

public abstract class EQUtils
{
	/**
	 * Must be assigned before converting; while it is null, both conversions log a warning and
	 * return their input unchanged, so 16 dip comes back as 16.
	 */
	public static DisplayMetrics displayMetrics;

	public static float dipToPx(float dip)
	{
		if(displayMetrics == null)
		{
			Logger.warn("EQUtils", "[DIP] get mDisplayMetrics first before using EQUtils.DIP().");
			return dip;
		}

		// Scales by the screen density, so with a density of 2.0, 16 dip becomes 32 px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, displayMetrics);

		return px;
	}

	public static float spToPx(float sp)
	{
		if(displayMetrics == null)
		{
			Logger.warn("EQUtils", "[SP] get mDisplayMetrics first before using EQUtils.SP().");
			return sp;
		}

		// sp values also follow the user's font size setting, not only the screen density.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);

		return px;
	}

	/**
	 * The copy gets its own gains array, so editing a band in one does not change the other.
	 * lastUpdated is not copied and keeps the EqPreset default.
	 */
	public static EqPreset copyEffectData(EqPreset preset)
	{
		EqPreset effect = new EqPreset();
		effect.gains = preset.gains == null ? null : preset.gains.clone();
		effect.name = preset.name;
		effect.bassGain = preset.bassGain;
		effect.trebleGain = preset.trebleGain;
		Logger.debug("EQUtils", "copyEffectData> effect: " + effect, true);
		return effect;
	}

	/**
	 * Always reads slot 0, although setCustomEffect accepts any slot number.
	 */
	public static synchronized EqPreset getCustomEffect(Context appContext)
	{
		String KEY_1 = "CUSTOM_EFFECT_";
		int slotNum = 0;
		SharedPreferences prefs = appContext.getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
		EqPreset effect = new EqPreset();

		// The count is stored as a float, so it is read with getFloat and truncated. When no count
		// is stored it defaults to 10 bands, and each missing band reads as 0. A stored 12 is
		// capped to 10 and reads bands 0 to 9; a count of 0 or below leaves gains at the EqPreset
		// default.
		int length = (int) prefs.getFloat(KEY_1 + "GRAPHEQGAINS_LENGTH_" + slotNum, 10);
		if(length > 10) {
			length = 10;
		}
		if (length > 0) {
			float[] gains = null;
			try {
				gains = new float[length];
				for (int i = 0; i < length; i++) {
					gains[i] = prefs.getFloat(KEY_1 + "GRAPHEQGAINS_VALUE_" + slotNum + "_BAND_" + i, 0);
				}
				effect.gains = gains;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// With no stored name, the name for R.string.EQ_Custom is used; with no stored timestamp
		// it is 0.
		effect.name = prefs.getString(KEY_1 + "GRAPHEQNAME" + "_" + slotNum, EqPresets.getNameByResId(appContext, R.string.EQ_Custom));
		effect.bassGain = prefs.getFloat(KEY_1 + "BASSGAIN_" + slotNum, 0);
		effect.trebleGain = prefs.getFloat(KEY_1 + "TREBLEGAIN_" + slotNum, 0);
		effect.lastUpdated = prefs.getLong(KEY_1 + "LASTUPDATED_" + slotNum, 0);

		Logger.debug("EQUtils", "getCustom> effect: " + effect, true);
		return effect;
	}

	public static synchronized void setCustomEffect(Context appContext, int slotNum, EqPreset effect)
	{
		String KEY_1 = "CUSTOM_EFFECT_";
		Logger.debug("EQUtils", "setCustom> effect: " + effect, true);
		SharedPreferences prefs = appContext.getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		if (effect != null) {
			// Written with putFloat because both readers use getFloat for this key; the two sides
			// must keep the same type.
			editor.putFloat(KEY_1 + "GRAPHEQGAINS_LENGTH_" + slotNum, effect.gains.length);

			for (int i = 0; i < effect.gains.length; i++) {
				editor.putFloat(KEY_1 + "GRAPHEQGAINS_VALUE_" + slotNum + "_BAND_" + i, effect.gains[i]);
			}
			editor.putString(KEY_1 + "GRAPHEQNAME" + "_" + slotNum, effect.name);
			editor.putFloat(KEY_1 + "BASSGAIN_" + slotNum, effect.bassGain);
			editor.putFloat(KEY_1 + "TREBLEGAIN_" + slotNum, effect.trebleGain);
			editor.putLong(KEY_1 + "LASTUPDATED_" + slotNum, effect.lastUpdated);
		}
		else {
			// Removal covers band indices 0 to 9, the same range the readers cap to.
			editor.remove(KEY_1 + "GRAPHEQGAINS_LENGTH_" + slotNum);

			for (int i = 0; i < 10; i++) {
				editor.remove(KEY_1 + "GRAPHEQGAINS_VALUE_" + slotNum + "_BAND_" + i);
			}

			editor.remove(KEY_1 + "GRAPHEQNAME" + "_" + slotNum);
			editor.remove(KEY_1 + "BASSGAIN_" + slotNum);
			editor.remove(KEY_1 + "TREBLEGAIN_" + slotNum);
			editor.remove(KEY_1 + "LASTUPDATED_" + slotNum);
		}

		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a following read in this process sees the new values.
		editor.apply();
	}

	public static synchronized EqPreset getLastUsedEffect(Context appContext)
	{
		String KEY_1 = "LASTUSED_EFFECT_";
		SharedPreferences prefs = appContext.getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
		EqPreset effect = new EqPreset();

		// The name key alone decides whether a last-used effect exists; the count and band keys
		// are not checked separately.
		if (prefs.contains(KEY_1 + "GRAPHEQNAME")) {
			int length = (int) prefs.getFloat(KEY_1 + "GRAPHEQGAINS_LENGTH", 10);
			if(length > 10) {
				length = 10;
			}
			if (length > 0) {
				float[] gains =  null;
				try {
					gains = new float[length];
					for (int i = 0; i < length; i++) {
						gains[i] = prefs.getFloat(KEY_1 + "GRAPHEQGAINS_VALUE_BAND_" + i, 0);
					}
					effect.gains = gains;
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}

			effect.name = prefs.getString(KEY_1 + "GRAPHEQNAME", EqPresets.getNameByResId(appContext, R.string.EQ_Custom));
			effect.bassGain = prefs.getFloat(KEY_1 + "BASSGAIN", 0);
			effect.trebleGain = prefs.getFloat(KEY_1 + "TREBLEGAIN", 0);
			effect.lastUpdated = prefs.getLong(KEY_1 + "LASTUPDATED", 0);
		}
		else {
			// Without a saved effect, the R.string.EQ_Flat preset is found by name to get its
			// index and gains, with bass, treble and timestamp set to 0.
			effect.name = EqPresets.getNameByResId(appContext, R.string.EQ_Flat);
			float[] flatGain = EqPresets.getGains(appContext, EqPresets.indexOfName(appContext, effect.name));
			effect.gains = flatGain;
			effect.bassGain = 0;
			effect.trebleGain = 0;
			effect.lastUpdated = 0;
		}

		return effect;
	}

	public static synchronized void setLastUsedEffect(Context appContext, EqPreset effect) {
		String KEY_1 = "LASTUSED_EFFECT_";
		Logger.debug("EQUtils", "setLastUsedEffect>", true);
		SharedPreferences prefs = appContext.getSharedPreferences("PenguinPreferencesFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Only feeds the debug log, for example "1.50 -2.00 " in a locale with a dot decimal
		// separator.
		String gainStr = "";

		if (effect != null) {
			editor.putFloat(KEY_1 + "GRAPHEQGAINS_LENGTH", effect.gains.length);

			for (int i = 0; i < effect.gains.length; i++) {
				gainStr += String.format(Locale.getDefault(),"%.2f ", effect.gains[i]);
				editor.putFloat(KEY_1 + "GRAPHEQGAINS_VALUE_BAND_" + i, effect.gains[i]);
			}

			Logger.debug("EQUtils", "setLastUsedEffect> gains: " + gainStr, true);
			editor.putString(KEY_1 + "GRAPHEQNAME", effect.name);
			editor.putFloat(KEY_1 + "BASSGAIN", effect.bassGain);
			editor.putFloat(KEY_1 + "TREBLEGAIN", effect.trebleGain);
			editor.putLong(KEY_1 + "LASTUPDATED", effect.lastUpdated);
		}
		else {
			editor.remove(KEY_1 + "GRAPHEQGAINS_LENGTH");

			for (int i = 0; i < 10; i++) {
				editor.remove(KEY_1 + "GRAPHEQGAINS_VALUE_BAND_" + i);
			}

			editor.remove(KEY_1 + "GRAPHEQNAME");
			editor.remove(KEY_1 + "BASSGAIN");
			editor.remove(KEY_1 + "TREBLEGAIN");
			editor.remove(KEY_1 + "LASTUPDATED");
		}

		editor.apply();
	}
}
