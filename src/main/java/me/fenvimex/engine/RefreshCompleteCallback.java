/*
 * Clears MyAppsService's syncing flag when an app refresh finishes, whatever the result, and logs
 * that refreshing is complete.
 */
package me.fenvimex.engine;

import me.fenvimex.util.Logger;

class RefreshCompleteCallback implements ServerApi.SyncCallback {
	
	final MyAppsService service;

	RefreshCompleteCallback(MyAppsService service) {
		this.service = service;
	}

	@Override
	public void onResult(Boolean result) {
		synchronized (MyAppsService.syncing) {
            MyAppsService.syncing = false;
            Logger.log(MyAppsService.TAG, "Refreshing apps complete");
        }
	}

}
