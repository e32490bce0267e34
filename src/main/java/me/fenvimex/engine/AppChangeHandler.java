/*
 * Turns an app change payload into feed events once a network call finishes. The first added app
 * and the first deleted package each become one "app" feed entry, stamped with the current UTC
 * time and sent through ServerApi. After that, the wakeful intent held by the owning
 * UpdateAppsService is released. The network status and result are not read; everything comes from
 * the payload given at construction.
 */
package me.fenvimex.engine;

import android.support.v4.content.WakefulBroadcastReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.fenvimex.network.NetworkManager;

class AppChangeHandler implements NetworkManager.StringCallback{
	
	final UpdateAppsService service;
	/**
	 * Change description with a "who" string and a "has" object. "has" holds an "added" array of
	 * objects and a "deleted" array of package-name strings.
	 */
	final JSONObject payload;
	
	AppChangeHandler(UpdateAppsService service, JSONObject payload) {
		this.service = service;
		this.payload = payload;
	}

	@Override
	public void onResult(Boolean status, String result) {
		String who = payload.optString("who");
		JSONObject has = payload.optJSONObject("has");
		
		JSONArray added = has.optJSONArray("added");
		JSONArray deleted = has.optJSONArray("deleted");
		
		String package_name;
		if (added != null && added.length() > 0) {
			try {
				// Only index 0 of each array is reported; any further entries are not sent.
				JSONObject o = added.getJSONObject(0);
				package_name = o.optString("package");
	        	String install_time = o.optString("install_time");
	        	Boolean via_fenvimex = o.optBoolean("via_fenvimex");
	        	Boolean app_installed = o.optBoolean("app_installed");
	        	Boolean shared = o.optBoolean("shared");
	        	
	        	JSONObject myobj = new JSONObject();
					
					JSONObject event = new JSONObject();
					
					event.put("peer", who);
					event.put("title", package_name);
					event.put("jsonString", o.toString());
					// optBoolean gives false when the key is missing, so an entry without
					// "app_installed" is sent with code "6001".
					if(app_installed){
						event.put("code", "6000");
					}else{
						event.put("code", "6001");
					}
					
					myobj.put("event", event);
					
					// The zone is set to UTC before formatting, because the literal 'Z' suffix
					// would otherwise label local time.
					SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					myobj.put("timestamp", isoFormat.format(Calendar.getInstance().getTime()));
					myobj.put("type", "app");
					myobj.put("who", who);
					
					ServerApi.getInstance().sendFeedQuiet(myobj);
				
	        }catch(JSONException e){
	        	e.printStackTrace();
	        }
		}
		
		if(deleted !=  null && deleted.length() > 0){
			try {
				package_name = deleted.getString(0);
				JSONObject myobj = new JSONObject();
				
				 JSONObject event = new JSONObject();
				 event.put("peer", who);
				 event.put("title",package_name);
				 // Unlike the added branch, the whole payload is embedded here, because deleted
				 // entries are plain strings read with getString.
				 event.put("jsonString", payload);
				 event.put("code", "6001");
				
				myobj.put("event", event);
				SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				myobj.put("timestamp", isoFormat.format(Calendar.getInstance().getTime()));
				myobj.put("type", "app");
				myobj.put("who", who);
				
				ServerApi.getInstance().sendFeedQuiet(myobj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached after both branches, even when a JSONException was caught in either, so the
		// service's wakeful intent is completed on those paths.
		WakefulBroadcastReceiver.completeWakefulIntent(service.intent);
	}

}
