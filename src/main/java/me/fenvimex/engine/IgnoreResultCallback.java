/*
 * Network callback for requests whose outcome is not needed: status and response are both dropped.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager;

class IgnoreResultCallback implements NetworkManager.StringCallback {
	
	final ServerApi owner;
	IgnoreResultCallback(ServerApi owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(Boolean status, String response) {
	}
}
