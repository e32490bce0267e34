/*
 * Stores the short URL for a key in AppPreferences. On success it reads the "has" field of the
 * JSON reply; on failure it stores the fallback URL. A reply that is not JSON or lacks "has"
 * stores nothing.
 */
package me.fenvimex.engine;

import org.json.JSONException;
import org.json.JSONObject;

import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.Logger;

final class ShortUrlCallback implements ServerApi.StringResultCallback{
	
	final String key;
	final String fallbackUrl;
	
	ShortUrlCallback(String key, String fallbackUrl){
		this.key = key;
		this.fallbackUrl = fallbackUrl;
	}

	@Override
	public void onResult(Boolean status, String response) {
		if (status) {
			try {
				JSONObject obj = new JSONObject(response);
				String shortUrl = obj.getString("has");
				Logger.log(UrlShortnerService.TAG, "Short Url "+ shortUrl+" is for "+key);
				AppPreferences.getInstance().setShortUrlFor(key, shortUrl);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		} else {
			AppPreferences.getInstance().setShortUrlFor(key, fallbackUrl);
		}
	}
}
