/*
 * Network callback that makes the same logging call with an empty tag and message on success and
 * on failure; the response is not read.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.Logger;

class LogOnlyCallback implements NetworkManager.StringCallback {
	final ServerApi owner;
	LogOnlyCallback(ServerApi owner) {
		this.owner = owner;
	}
	
	@Override
	public void onResult(Boolean status, String response) {
		if (status) {
			Logger.log("", "");
		}
		else {
			Logger.log("", "");
		}
	}

}
