package com.jalletix.appnap;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lazy singleton. getInstance returns null until init is called, and the context is not kept.
 */
public class DebugLogger {

	private static DebugLogger instance = null;

	public static void init(Context ctx)
	{
		if(instance == null)
			instance = new DebugLogger();
	}

	public static DebugLogger getInstance()
	{
		return instance;
	}
	
	private DebugLogger() {

		
	}

	/**
	 * Each call opens the file without append mode, so the file holds only the latest string.
	 */
	public void writeLog(final String str) {
		
		File f = new File("/sdcard/saver.log");
		try {
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(str.getBytes());
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		
		
	}
	
}
