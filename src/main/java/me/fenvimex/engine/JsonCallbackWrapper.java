/*
 * Wraps a JSON result callback so that failures reach it as false with a null object.
 */
package me.fenvimex.engine;

import org.json.JSONObject;

import me.fenvimex.network.NetworkManager;

class JsonCallbackWrapper implements NetworkManager.JsonResultCallback{

    final ServerApi owner;
	final NetworkManager.JsonResultCallback callback;

	JsonCallbackWrapper(ServerApi owner, NetworkManager.JsonResultCallback callback) {
        this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResult(Boolean status, JSONObject obj) {
		if(status){
			try{
				// A success with a null object calls nothing; if the wrapped callback throws, it
				// is called again with false and null.
				if(obj!=null){
					if(callback!=null)
						callback.onResult(status, obj);
				}
			}catch(Exception e){
				if(callback!=null)
					callback.onResult(false, null);
			}
		}else{
			if(callback!=null){
				callback.onResult(false, null);
			}
		}
	}
	
	

}
