/*
 * Holds the context and preferences passed in by the caller, and returns that same preferences
 * object through the FenvelinAppData interface.
 */
package com.fenvelin.wearable.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvelin.libs.app.FenvelinAppData;

public class WearableAppData implements FenvelinAppData {
	Context mApp;
	SharedPreferences mPrefs;
	public WearableAppData(Context context,SharedPreferences prefs) {
		mApp = context;
		mPrefs = prefs;
	}

	@Override
	public SharedPreferences getPreferences() {
		return mPrefs;
	}

}
