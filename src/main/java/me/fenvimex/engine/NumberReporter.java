package me.fenvimex.engine;

import android.content.Context;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.fenvimex.prefs.AppPreferences;

/**
 * Builds the phone number payload and reports the result to a callback.
 *
 */
public class NumberReporter {
	
	private static NumberReporter instance = null;
	
	// Application context
	private Context context = null;
	/**
	 * Nothing in this class sets it to true.
	 */
	Boolean reported = false;
	
	
	ReportCallback callback = null;
	
	
	private NumberReporter() {
		
	}
	
	public static void init(Context context) {
		// init and getInstance fail an assertion if given a null context or called before init.
		Assert.assertNotNull(context);
		if (instance == null) {
			instance = new NumberReporter();
			instance.context = context;
		}
	}
	
	public static NumberReporter getInstance() {
		Assert.assertNotNull(instance);
		return instance;
	}

	/**
	 * Request a number report unless one was already made.
	 * @param callback the result call-back
	 */
	public void requestReport(ReportCallback callback) {
		// Returns without calling the callback when already reported.
		if (reported) return;
		this.callback  = callback;
		reportNumber();
	}
	
	/*
	 * Builds the number payload; the callback always gets true
	 */
	private void reportNumber() {
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		AppPreferences prefs = AppPreferences.getInstance();
		String number = prefs.getNumber();
		
		try {
			// The payload is built but not sent anywhere.
			obj.put("number", number);
		} catch (JSONException e1) {
		}
		// A null callback is allowed and simply skipped.
		if (callback != null) callback.onResult(true);
	}

	public interface ReportCallback {
		void onResult(Boolean result);
	}
	
}
