/*
 * Declares the preference store that a subclass must supply, with no storage of its own: six
 * getters that take the caller's default, six one-argument getters of the same types, getters and
 * putters for String and Integer lists, six typed putters, a reset and two views of the whole
 * store.
 */
package com.fenvelin.libs.managers;

import java.util.ArrayList;
import java.util.Map;

/**
 * Typed access to the app's preferences. The one-argument getters take their default from the
 * app's default values.
 */
public abstract class AbstractPreferencesManager {

	/**
	 * The getters that take a default let the caller choose the fallback value.
	 */
	public abstract String getStringForPreference(String preferencename, String defaultvalue);

	public abstract int getIntForPreference(String preferencename, int defaultvalue);

	public abstract boolean getBooleanForPreference(String preferencename, boolean defaultvalue);

	public abstract float getFloatForPreference(String preferencename, float defaultvalue);

	public abstract double getDoubleForPreference(String preferencename, double defaultvalue);

	public abstract long getLongForPreference(String preferencename, long defaultvalue);

	public abstract String getStringForPreference(String preferencename);

	public abstract int getIntForPreference(String preferencename);

	public abstract boolean getBooleanForPreference(String preferencename);

	public abstract float getFloatForPreference(String preferencename);

	public abstract double getDoubleForPreference(String preferencename);

	public abstract long getLongForPreference(String preferencename);

	/**
	 * The list getters have no form that takes a default, unlike the scalar getters.
	 */
	public abstract ArrayList<String> getStringListForPreference(String preferencename);

	public abstract ArrayList<Integer> getIntListForPreference(String preferencename);

	public abstract void putStringForPreference(String settingname, String settingvalue);

	public abstract void putIntForPreference(String settingname, int settingvalue);

	public abstract void putBooleanForPreference(String settingname, boolean settingvalue);

	public abstract void putFloatForPreference(String settingname, float settingvalue);

	public abstract void putDoubleForPreference(String settingname, double settingvalue);

	public abstract void putLongForPreference(String settingname, long settingvalue);

	/**
	 * Each list putter pairs with the list getter of the same element type.
	 */
	public abstract void putIntListForPreference(String settingname, ArrayList<Integer> settingvalue);

	public abstract void putStringListForPreference(String settingname, ArrayList<String> settingvalue);

	/** resetall: the full defaults, else those reset at each start. */
	public abstract void resetDefaultPreferences(boolean resetall);

	public abstract String getPreferencesList();

	/**
	 * The values are wildcard-typed, so callers must check each value's type before casting it.
	 */
	public abstract Map<String, ?> getPreferences();
}
