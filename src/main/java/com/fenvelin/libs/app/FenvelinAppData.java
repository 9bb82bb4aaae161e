package com.fenvelin.libs.app;

import android.content.SharedPreferences;

/**
 * Data that an app hands to the shared libraries.
 */
public interface FenvelinAppData {
	SharedPreferences getPreferences();
}
