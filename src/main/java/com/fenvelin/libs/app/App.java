package com.fenvelin.libs.app;

import android.app.Application;
import android.content.Context;

/**
 * Base Application of the Fenvelin apps. The app sets mAppData in its onCreate; the shared
 * libraries reach the application context through getContext().
 */
public class App extends Application {

	private static App instance;

	public FenvelinAppData mAppData;

	public App() {
		instance = this;
	}

	public static Context getContext() {
		return instance;
	}
}
