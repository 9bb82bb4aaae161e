package com.fenvelin.libs.chrono;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvelin.libs.app.App;

/**
 * Opens the recorder's database, creating its tables Points (filtered elevation), GPSTrace (raw
 * fixes) and Poi. The recorder reads columns by index and inserts them by position.
 */
public class TrackRecorderDBHelper extends SQLiteOpenHelper {

	public TrackRecorderDBHelper() {
		super(App.getContext(), "trackrecorder.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Points (x REAL, y REAL, z REAL, time TEXT, accuracy REAL);");
		db.execSQL("CREATE TABLE GPSTrace (x REAL, y REAL, z REAL, accuracy REAL, time TEXT);");
		db.execSQL("CREATE TABLE Poi (id INTEGER PRIMARY KEY, lon REAL, lat REAL, name TEXT, desc TEXT, photo TEXT, type TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only version 1 exists
	}
}
