/*
 * Sets up app-wide objects when Android starts the application. The constructor records itself as
 * the static instance. onCreate then opens the private "prefs" file, has PreferencesManager reset
 * its defaults, wraps the preferences in a WearableAppData kept in mAppData, and obtains the
 * ServiceRunner singleton. Static accessors expose the instance, the preferences and the
 * resources.
 */
package com.fenvelin.wearable.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.fenvelin.libs.app.App;
import com.fenvelin.wearable.preferences.PreferencesManager;
import com.fenvelin.wearable.service.ServiceRunner;

/** Custom Application for the Fenvelin Wearable App, used to initialize the app global objects.*/
public class FenvelinWearableApplication extends App{
	private static final String PREFS_NAME = "prefs";

	private static FenvelinWearableApplication instance = null;
	
	private static SharedPreferences mPrefs;

	public FenvelinWearableApplication() {
		super();
		instance = this;
	}
	
	public static FenvelinWearableApplication getApplication(){
		if (instance==null) instance = new FenvelinWearableApplication();
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mPrefs = getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		PreferencesManager pm = PreferencesManager.getInstance();
		pm.resetDefaultPreferences(true);
		
		mAppData = new WearableAppData(this,mPrefs);
		
		ServiceRunner.getInstance();
	}
	
	
	/** Returns the SharedPreferences for the FenvelinWearableApplication
	 */
	public static SharedPreferences getPreferences(){
		// Stays null until onCreate has run, because only onCreate assigns mPrefs.
		return mPrefs;
	}
	
	public static Resources getGlobalResources(){
		return getApplication().getResources();
	}	
}
