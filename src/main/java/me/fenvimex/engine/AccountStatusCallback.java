/*
 * Handles the server's reply to an account registration request and passes a true or false outcome
 * to a ServerApi.RegisterCallback. On a successful reply whose status field matches the success
 * code, it builds the user service. It then reads the numeric route field and sets analytics
 * identity and local preference flags before the callback runs. A transport failure, a reply that
 * is not JSON, or any other status reports false. With no callback supplied nothing happens at
 * all, including the success-side effects.
 */
package me.fenvimex.engine;

import me.fenvimex.FenviMex;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.Logger;
import me.fenvimex.util.FenviMexUtils;

import org.json.JSONException;
import org.json.JSONObject;

class AccountStatusCallback implements NetworkManager.StringCallback {
    /**
     * Supplies the context for AppPreferences.getOrCreate on the route 1 path.
     */
    final ServerApi owner;
	final ServerApi.RegisterCallback callback;
	
	
	AccountStatusCallback(ServerApi owner, ServerApi.RegisterCallback callback) {
		super();
        this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResult(Boolean status, String json) {
        if (callback==null) return;
		if (status){
			try {
				JSONObject obj = new JSONObject(json);
				String statusCode = obj.optString("status");
                if (statusCode==null){
					return;
				}
                Boolean result = false;
				// Only this status yields true, compared ignoring case; any other value, including
				// a missing field, leaves result false.
				if ("0000".equalsIgnoreCase(statusCode)) {
                    result = true;
                    FenviMex.serviceApi.buildUserService();

					String route = obj.optString("rout");
					if (route!=null) {
                        try {
                            // A non-numeric route throws here and lands in the catch below, which
                            // only logs it; result stays true and the callback still receives
                            // true.
                            int r = Integer.parseInt(route);
                            // Route 1 aliases the stored number as the analytics identity and
                            // records the creation timestamp once as a super property and a people
                            // property. It then marks preferences valid and freshly registered
                            // before flushing.
                            if(r == 1)
                            {
                                FenviMex.mixpanel.alias(AppPreferences.getInstance().getNumber(), null);
                                AppPreferences.getInstance().setIdentified();
                                try{
                                    JSONObject s = new JSONObject();

                                    String date = FenviMexUtils.getUtcTimestamp();
                                    s.put("AccountCreatedDate", date);

                                    FenviMex.mixpanel.registerSuperPropertiesOnce(s);

                                    JSONObject p = new JSONObject();

                                    p.put("$created", date);
                                    FenviMex.mixpanel.getPeople().setOnce(s);

                                }catch(JSONException e){

                                }
                                // Only route 1 reaches setValid; the valid flag is what
                                // FenviMexUpdateApps checks before it handles package events.
                                AppPreferences.getOrCreate(owner.context).setValid();
                                AppPreferences.getInstance().setFreshRegistration();
                                FenviMex.mixpanel.flush();
                            }else if(r == 2){
                                // Routes 2 and 3 run the same steps, identifying with the stored
                                // number instead of aliasing it, and differ only in the log text;
                                // any other route number changes nothing here.
                                Logger.log("", "Old account");
                                FenviMex.mixpanel.identify(AppPreferences.getInstance().getNumber());
                                AppPreferences.getInstance().setIdentified();

                                FenviMex.mixpanel.flush();
                            }else if(r == 3){
                                Logger.log("", "replace account");
                                FenviMex.mixpanel.identify(AppPreferences.getInstance().getNumber());
                                AppPreferences.getInstance().setIdentified();
                                FenviMex.mixpanel.flush();
                            }
                        }catch(Exception e){e.printStackTrace();}
					}
				}else if ("9999".equalsIgnoreCase(statusCode)) {
                    result = false;
				}

                if(callback!=null)
                    callback.onResult(result);

			} catch (JSONException e) {
				// A reply body that is not JSON reports false.
				e.printStackTrace();
                if(callback!=null)
                    callback.onResult(false);
			}
			
		}else if(callback!=null){
            callback.onResult(false);
        }

	}
}
