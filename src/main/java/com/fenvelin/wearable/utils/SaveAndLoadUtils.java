package com.fenvelin.wearable.utils;

import com.fenvelin.wearable.application.FenvelinWearableApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Java-serialized objects in the app's files dir, as <directoryName>/<fileName>.
 */
public class SaveAndLoadUtils {

	/**
	 * Serializes obj into the file, creating its folder. An existing file is replaced when
	 * overwrite is true; otherwise it is kept and SaveAndLoadException is thrown.
	 */
	public static void SaveObjectToFile(Object obj, String directoryName, String fileName,
			boolean overwrite) throws SaveAndLoadException {
		File file = file(directoryName, fileName);
		if (!overwrite && file.exists())
			throw new SaveAndLoadException("File exists: " + file);
		file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(obj);
		} catch (Exception e) {
			throw new SaveAndLoadException("Cannot save " + file + ": " + e);
		}
	}

	/** Reads back the object saved in the file; throws when it is missing or unreadable. */
	public static Object LoadObjectFromFile(String directoryName, String fileName)
			throws SaveAndLoadException {
		File file = file(directoryName, fileName);
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			throw new SaveAndLoadException("Cannot load " + file + ": " + e);
		}
	}

	private static File file(String directoryName, String fileName) {
		return new File(new File(FenvelinWearableApplication.getApplication().getFilesDir(), directoryName),
		                fileName);
	}
}
