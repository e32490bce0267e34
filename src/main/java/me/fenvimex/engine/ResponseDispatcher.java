/*
 * Routes a friend sync reply. On success with a body, it starts FriendsSyncTask on a new thread,
 * then passes the status and body to the optional delegate.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager;

class ResponseDispatcher implements NetworkManager.StringCallback{
	
	final ServerApi owner;
	final NetworkManager.ItemCallback delegate;
	
	ResponseDispatcher(ServerApi owner, NetworkManager.ItemCallback cb) {
		this.owner = owner;
		delegate = cb;
	}
	
	@Override
	public void onResult(Boolean status, String response) {
		if (status) {
			// A successful but null response returns here, before the delegate is called.
			if (response == null) return;
			new Thread(new FriendsSyncTask(this, response)).start();
		}
		
		if (delegate != null) {
			delegate.onResult(status, response);
		}
	}
}
