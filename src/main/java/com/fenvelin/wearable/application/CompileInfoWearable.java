package com.fenvelin.wearable.application;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**Class that encapsulates the compilation info of this Wearable App
 * 
 *
 */
public class CompileInfoWearable {
	private static CompileInfoWearable compileInfo;

	public static CompileInfoWearable getInstance(){
		if (compileInfo==null){
			compileInfo = new CompileInfoWearable();
		}
		return compileInfo;
	}
	
	/**Timestamp of the date when the app was compiled, as reported by a Jar internal file.
	 * Will default to the current date and time if the file cannot be found. */
	private long mCompileTimestamp;

	/**
	 * Runs once, on the first getInstance call; the timestamp then stays fixed for the life of the
	 * process.
	 */
	private CompileInfoWearable() {
	    try {
	        ApplicationInfo ai = FenvelinWearableApplication.getApplication().getPackageManager().getApplicationInfo(FenvelinWearableApplication.getApplication().getPackageName(), 0);
	        // The stored modification time of classes.dex inside the installed package file is
	        // used as the build time. Any failure, including a missing entry, falls back to the
	        // current time.
	        ZipFile zf = new ZipFile(ai.sourceDir);
	        ZipEntry ze = zf.getEntry("classes.dex");
	        mCompileTimestamp = ze.getTime();
	        zf.close();
	    }
	    catch(Exception e) {
	    	mCompileTimestamp = new Date().getTime();
	    }
	}

	public String getCompleteVersionName(){
		String versionString;
		try {
			versionString = FenvelinWearableApplication.getApplication().getPackageManager().getPackageInfo(FenvelinWearableApplication.getApplication().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionString = "?.?";
			e.printStackTrace();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		String compileString = sdf.format(getCompileDate());
		
		// If the version lookup fails, the result reads "?.?-" followed by the yyyy.MM.dd date.
		return versionString+"-"+ compileString;
	}

	
	public Date getCompileDate(){
		return new Date(mCompileTimestamp);
	}
	
	
}
