/*
 * Saves a successful response as the friends' apps data, then reports to the optional delegate.
 * The delegate gets true only when the save succeeded, and false on a failed request or a save
 * IOException; the response is passed through each time.
 */
package me.fenvimex.engine;

import java.io.IOException;

import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppDataStore;

class SaveResponseCallback implements NetworkManager.StringCallback{
	
	final ServerApi owner;
	final NetworkManager.TextResultCallback delegate;
	
	SaveResponseCallback(ServerApi owner, NetworkManager.TextResultCallback cb) {
		this.owner = owner;
		this.delegate = cb;
	}

	@Override
	public void onResult(Boolean status, String response) {
		if (status) {
			try {
				AppDataStore.getInstance().saveFriendsApps(response);
				if (delegate != null) {
					delegate.onResult(true, response);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (delegate != null) {
					delegate.onResult(false, response);
				}
			}
		} else {
			if (delegate != null) {
				delegate.onResult(false, response);
			}
		}
		
	}

}
