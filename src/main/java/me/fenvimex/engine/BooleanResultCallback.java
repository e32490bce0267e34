/*
 * Adapts a network string result to an InviteCallback. Only the success flag is passed on and the
 * response body is dropped; a null callback makes it a no-op.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager;

class BooleanResultCallback implements NetworkManager.StringCallback {
	
	final ServerApi owner;
	final ServerApi.InviteCallback callback;
	BooleanResultCallback(ServerApi owner, ServerApi.InviteCallback cb) {
		this.owner = owner;
		callback = cb;
	}

	@Override
	public void onResult(Boolean status, String response) {
		if (status) {
			if (callback != null) {
				callback.onResult(true);
			}
		}
		else {
			if (callback != null) {
				callback.onResult(false);
			}
		}
		
	}
}
