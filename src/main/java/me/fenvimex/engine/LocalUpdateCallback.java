/*
 * Clears MyAppsService's syncing flag once a local update reports back, whatever the result value,
 * and logs the update.
 */
package me.fenvimex.engine;

import me.fenvimex.util.Logger;

class LocalUpdateCallback implements ServerApi.SyncCallback{
	final MyAppsService service;
	LocalUpdateCallback(MyAppsService service) {
		this.service = service;
	}
	
	@Override
	public void onResult(Boolean result) {
		synchronized (MyAppsService.syncing) {
            MyAppsService.syncing = false;
            Logger.log(MyAppsService.TAG, "local updated");
        }
	}
}
