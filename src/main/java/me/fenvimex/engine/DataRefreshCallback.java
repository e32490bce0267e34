/*
 * Records in AppPreferences that the joined push was sent, but only when the request succeeded;
 * failures and the body are ignored.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppPreferences;

class DataRefreshCallback implements NetworkManager.StringCallback{
	
	final ServerApi owner;
	
	DataRefreshCallback(ServerApi owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(Boolean status, String response) {
		if(status){
			AppPreferences.getInstance().setJoinedPushSent();
		}
	}
}
