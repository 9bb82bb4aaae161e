/*
 * Wraps the application's SharedPreferences behind the abstract preferences API. Getters come in
 * two forms: one takes an explicit default, the other looks the default up in
 * PreferencesDefaultValuesManager's asset file. Doubles are stored and read as floats. Setters
 * commit each value at once, and resetDefaultPreferences removes listed keys so that later reads
 * fall back to those asset defaults.
 */
package com.fenvelin.wearable.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvelin.libs.managers.AbstractPreferencesManager;
import com.fenvelin.wearable.application.FenvelinWearableApplication;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

public class PreferencesManager extends AbstractPreferencesManager {

	private SharedPreferences prefs = null;
	private static final String PREFS_NAME = "prefs";
	// static instance variable
	private static PreferencesManager instance_for_app_context = null;
	private static PreferencesManager instance_for_service = null;

	/**
	 * Lazily creates the instance used across the app, including for the location manager's use
	 * count.
	 */
	public static PreferencesManager getInstance() {
		if (instance_for_app_context == null)
			instance_for_app_context = new PreferencesManager(FenvelinWearableApplication.getApplication());
		return instance_for_app_context;
	}

	/* Le constructeur est public appelle par le singleton */
	public PreferencesManager(Context ctxt) {
		// Uses the application's preferences object rather than one derived from the given
		// context, so every instance reads and writes the same store.
		prefs = FenvelinWearableApplication.getPreferences();
	}

	// ////////////////////////////////////////////
	// / implementation of abstract methods ///
	// \\/ ///////////////////////////////////////

	@Override
	public String getStringForPreference(String preferencename, String defaultvalue) {
		return prefs.getString(preferencename, defaultvalue);
	}

	@Override
	public int getIntForPreference(String preferencename, int defaultvalue) {
		return prefs.getInt(preferencename, defaultvalue);
	}

	@Override
	public boolean getBooleanForPreference(String preferencename, boolean defaultvalue) {
		return prefs.getBoolean(preferencename, defaultvalue);
	}

	@Override
	public float getFloatForPreference(String preferencename, float defaultvalue) {
		return prefs.getFloat(preferencename, defaultvalue);
	}

	/**
	 * Narrowing to float keeps about 7 significant digits, e.g. a default of 48.8566123 reads back
	 * near 48.85661.
	 */
	@Override
	public double getDoubleForPreference(String preferencename, double defaultvalue) {
		// doubles are stored as floats
		return this.getFloatForPreference(preferencename, (float) defaultvalue);
	}

	@Override
	public long getLongForPreference(String preferencename, long defaultvalue) {
		return prefs.getLong(preferencename, defaultvalue);
	}

	@Override
	public String getStringForPreference(String preferencename) {
		// The asset default is null for a key it lacks, so a key that is unset in both places
		// returns null.
		String defaultvalue = PreferencesDefaultValuesManager.getStringForSetting(preferencename);
		return prefs.getString(preferencename, defaultvalue);
	}

	@Override
	public int getIntForPreference(String preferencename) {
		// An unset key with no asset default returns -1, as the use count does before it is first
		// written.
		int defaultvalue = PreferencesDefaultValuesManager.getIntForSetting(preferencename);
		return prefs.getInt(preferencename, defaultvalue);
	}

	@Override
	public boolean getBooleanForPreference(String preferencename) {
		// Falls back to false when neither the store nor the asset has the key.
		boolean defaultvalue = PreferencesDefaultValuesManager.getBooleanForSetting(preferencename);
		return prefs.getBoolean(preferencename, defaultvalue);
	}

	@Override
	public float getFloatForPreference(String preferencename) {
		float defaultvalue = PreferencesDefaultValuesManager.getFloatForSetting(preferencename);
		return prefs.getFloat(preferencename, defaultvalue);
	}

	@Override
	public double getDoubleForPreference(String preferencename) {
		// doubles are stored as floats
		double defaultvalue = PreferencesDefaultValuesManager.getDoubleForSetting(preferencename);
		// The asset default is parsed as a double, then narrowed to float to match how doubles are
		// stored.
		return this.getFloatForPreference(preferencename, (float) defaultvalue);
	}

	@Override
	public long getLongForPreference(String preferencename) {
		long defaultvalue = PreferencesDefaultValuesManager.getLongForSetting(preferencename);
		return prefs.getLong(preferencename, defaultvalue);
	}

	@Override
	public ArrayList<String> getStringListForPreference(String preferencename) {
		return null;
	}

	@Override
	public ArrayList<Integer> getIntListForPreference(String preferencename) {
		return null;
	}

	// ////////////////////////////////////////////
	// / methods to set preferences values //
	// \\/ ///////////////////////////////////////

	private SharedPreferences.Editor getPreferencesEditor() {
		return prefs.edit();
	}

	@Override
	public void putStringForPreference(String settingname, String settingvalue) {
		SharedPreferences.Editor editor = getPreferencesEditor();
		editor.putString(settingname, settingvalue);
		// commit applies and persists the change before returning, rather than in the background.
		editor.commit();
	}

	@Override
	public void putIntForPreference(String settingname, int settingvalue) {
		SharedPreferences.Editor editor = getPreferencesEditor();
		editor.putInt(settingname, settingvalue);
		editor.commit();
	}

	@Override
	public void putBooleanForPreference(String settingname, boolean settingvalue) {
		SharedPreferences.Editor editor = getPreferencesEditor();
		editor.putBoolean(settingname, settingvalue);
		editor.commit();
	}

	@Override
	public void putFloatForPreference(String settingname, float settingvalue) {
		SharedPreferences.Editor editor = getPreferencesEditor();
		editor.putFloat(settingname, settingvalue);
		editor.commit();
	}

	@Override
	public void putDoubleForPreference(String settingname, double settingvalue) {
		// doubles are stored as floats
		SharedPreferences.Editor editor = getPreferencesEditor();
		// Narrowed to float, the same type the double getters read.
		editor.putFloat(settingname, (float) settingvalue);
		editor.commit();
	}

	@Override
	public void putLongForPreference(String settingname, long settingvalue) {
		SharedPreferences.Editor editor = getPreferencesEditor();
		editor.putLong(settingname, settingvalue);
		editor.commit();
	}

	@Override
	public void putIntListForPreference(String settingname, ArrayList<Integer> settingvalue) {

	}

	@Override
	public void putStringListForPreference(String settingname, ArrayList<String> settingvalue) {

	}

	// ////////////////////////////////////////////
	// / resets default preferences ///
	// \\/ ///////////////////////////////////////

	@Override
	public void resetDefaultPreferences(boolean resetall) {
		Properties pref;
		// resetall clears every key in the full defaults file; otherwise only the keys in the
		// startup file are cleared.
		if (resetall)
			pref = PreferencesDefaultValuesManager.getSettings();
		else
			pref = PreferencesDefaultValuesManager.getSettingsToResetAtStartup();
		Enumeration<Object> keys = pref.keys();
		SharedPreferences.Editor editor = getPreferencesEditor();

		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			// Removing keys instead of writing values makes later reads through the getters
			// without an explicit default return the asset defaults.
			editor.remove((String) key);
		}

		// Written after the removals in the same commit, so the flag is set after every reset.
		editor.putBoolean("device.isAndroidWear",true);
		editor.commit();
	}

	/**
	 * make a String from preferences keys and values, skipping the password
	 */
	@Override
	public String getPreferencesList() {
		// Builds "key : value | " for each entry except the one named password, e.g. a store
		// holding volume=5 gives "volume : 5 | ".
		String preferences = "";
		SharedPreferences settings = FenvelinWearableApplication.getPreferences();
		Map<String, ?> keys = settings.getAll();

		for (Map.Entry<String, ?> entry : keys.entrySet()) {
			if (!entry.getKey().equals("password")) {
				String preferencestring = entry.getKey() + " : " + entry.getValue().toString()
				                          + " | ";
				preferences += preferencestring;
			}
		}
		return preferences;
	}

	@Override
	public Map<String, ?> getPreferences() {
		// Returns the store's full key-value map, read from the application's preferences.
		SharedPreferences settings = FenvelinWearableApplication.getPreferences();
		return settings.getAll();
	}

}
