/*
 * Supplies default preference values from two property files in the app's assets. The first is
 * cached in a static field on first use and shared by the typed getters and getSettings. The
 * second is read afresh for the startup reset. The typed getters parse the cached string and
 * return -1 or false when the key is missing or unparsable.
 */
package com.fenvelin.wearable.preferences;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.fenvelin.wearable.application.FenvelinWearableApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PreferencesDefaultValuesManager {
	/**
	 * Null until the first lookup; after that it holds the loaded file, or an empty set if opening
	 * or reading failed, and a failed load is never retried.
	 */
	private static Properties defaultvalues = null;

	public static String getStringForSetting(String settingname) {
		if (defaultvalues == null) {
			Resources resources = FenvelinWearableApplication.getGlobalResources();
			AssetManager assetManager = resources.getAssets();
			try {

				InputStream inputStream = assetManager.open("preferences_default_values.properties");
				defaultvalues = new Properties();
				defaultvalues.load(inputStream);
				inputStream.close();
			} catch (IOException e) {
				defaultvalues = new Properties();
			}
		}
		// Returns null for a key absent from the file.
		return (String) defaultvalues.get(settingname);
	}

	public static int getIntForSetting(String settingname) {
		String stringvalue = PreferencesDefaultValuesManager.getStringForSetting(settingname);
		// -1 marks a missing or non-numeric value, e.g. "abc" yields -1, so a real stored -1 looks
		// the same.
		int intvalue = -1;
		if (stringvalue != null) {
			try {
				intvalue = Integer.parseInt(stringvalue);
			} catch (NumberFormatException e) {

			}
		}
		return intvalue;
	}

	public static long getLongForSetting(String settingname) {
		String stringvalue = PreferencesDefaultValuesManager.getStringForSetting(settingname);
		long longvalue = -1;
		if (stringvalue != null) {
			try {
				longvalue = Long.parseLong(stringvalue);
			} catch (NumberFormatException e) {

			}
		}
		return longvalue;
	}

	public static boolean getBooleanForSetting(String settingname) {
		String stringvalue = PreferencesDefaultValuesManager.getStringForSetting(settingname);
		boolean booleanvalue = false;
		if (stringvalue != null) {
			try {
				// parseBoolean never throws; any text other than "true", in any letter case, gives
				// false.
				booleanvalue = Boolean.parseBoolean(stringvalue);
			} catch (NumberFormatException e) {

			}
		}
		return booleanvalue;
	}

	public static double getDoubleForSetting(String settingname) {
		String stringvalue = PreferencesDefaultValuesManager.getStringForSetting(settingname);
		double doublevalue = -1;
		if (stringvalue != null) {
			try {
				doublevalue = Double.parseDouble(stringvalue);
			} catch (NumberFormatException e) {

			}
		}
		return doublevalue;
	}

	public static float getFloatForSetting(String settingname) {
		String stringvalue = PreferencesDefaultValuesManager.getStringForSetting(settingname);
		float floatvalue = -1;
		if (stringvalue != null) {
			try {
				floatvalue = Float.parseFloat(stringvalue);
			} catch (NumberFormatException e) {

			}
		}
		return floatvalue;
	}

	/**
	 * Same lazy load as getStringForSetting, returning the shared cached set itself.
	 */
	public static Properties getSettings() {
		if (defaultvalues == null) {
			Resources resources = FenvelinWearableApplication.getGlobalResources();
			AssetManager assetManager = resources.getAssets();
			try {

				InputStream inputStream = assetManager.open("preferences_default_values.properties");
				defaultvalues = new Properties();
				defaultvalues.load(inputStream);
				inputStream.close();
			} catch (IOException e) {
				defaultvalues = new Properties();
			}
		}
		return defaultvalues;
	}

	public static Properties getSettingsToResetAtStartup() {
		// Read from a separate asset on every call and not cached; a missing file gives an empty
		// set, so a startup reset then removes nothing.
		Properties defaultvalues_startup;
		Resources resources = FenvelinWearableApplication.getGlobalResources();
		AssetManager assetManager = resources.getAssets();
		try {

			InputStream inputStream = assetManager.open("preferences_default_values_startup.properties");
			defaultvalues_startup = new Properties();
			defaultvalues_startup.load(inputStream);
			inputStream.close();
		} catch (IOException e) {
			defaultvalues_startup = new Properties();
		}
		return defaultvalues_startup;
	}

}
