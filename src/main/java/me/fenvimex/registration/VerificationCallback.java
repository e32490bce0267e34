/*
 * Result hook for verification requests. The JSON result may be null.
 */
package me.fenvimex.registration;

import org.json.JSONObject;

public interface VerificationCallback {
	public void onResult(String type, Boolean success, JSONObject result);
}
