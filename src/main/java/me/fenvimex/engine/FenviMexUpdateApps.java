/*
 * Reacts to package install, removal and replacement broadcasts once preferences are marked valid.
 * When this app itself is replaced, it sets the invited-all flag and restarts push registration.
 * For other apps, installs and removals go to UpdateAppsService with the package name and an
 * action of added or deleted, and a removal is also tracked as an analytics event. Updates of
 * other apps are only logged.
 */
package me.fenvimex.engine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.jalletix.whichpush.WhichRegistrationIntentService;

import java.util.ArrayList;
import java.util.List;

import me.fenvimex.FenviMex;
import me.fenvimex.prefs.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class FenviMexUpdateApps extends WakefulBroadcastReceiver {
	
	private static final String TAG = FenviMexUpdateApps.class.getCanonicalName();
	private Context appContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		AppPreferences appPrefs = AppPreferences.getOrCreate(appContext);
		if(!appPrefs.isValid()){
			return;
		}
		appContext = context;
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		if (extras!=null){
			Uri uri = intent.getData();
			String packageName;
			// The data URI has the form package:<name>, so its scheme-specific part is the bare
			// package name; without a URI the broadcast is ignored.
			if(uri!=null) packageName = uri.getSchemeSpecificPart();
			else return;
			
			List<String> keys = new ArrayList<String>(extras.keySet());
			Log.e("","");
			
			Boolean isUpdating = false;
			// The presence of the replacing extra, not its value, marks the event as part of an
			// update.
			if(extras.containsKey(Intent.EXTRA_REPLACING)){
				isUpdating = true;
			}
			
			if(packageName.equalsIgnoreCase(context.getPackageName())){
				if(isUpdating){
					AppPreferences.getInstance().setInvitedAll();
					Intent msgIntent = new Intent(appContext, WhichRegistrationIntentService.class);
					appContext.startService(msgIntent);
				}
				
				return;
			}
			else{
				if(isUpdating){
					Log.e(TAG, packageName + " updated");
					return;
				}
				if(action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)){
					if(isUpdating) return;
					Intent srvIntent = new Intent(appContext, UpdateAppsService.class);
					srvIntent.putExtra("package", packageName);
					srvIntent.putExtra("action", "added");
					// Installs start the service through the wakeful helper; removals below use a
					// plain startService.
					startWakefulService(context, srvIntent);
				}else if(action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)){
					if(isUpdating) return;
					Intent srvIntent = new Intent(appContext, UpdateAppsService.class);
					srvIntent.putExtra("package", packageName);
					srvIntent.putExtra("action", "deleted");
					appContext.startService(srvIntent);
					
					JSONObject props = new JSONObject();
					try {
						props.put("AppName", packageName);
						// Source comes from a stored uninstall value, which is cleared after the
						// event is flushed so it applies to this removal only.
						props.put("Source", AppPreferences.getInstance().getAppNapUninstall());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					FenviMex.mixpanel.track("AppUninstall", props);
					FenviMex.mixpanel.flush();
					
					AppPreferences.getInstance().clearAppNapUninstall();
				}else if(action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED)){
				}

			}
		}
	
	
	}
}
