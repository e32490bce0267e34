package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager;

/**
 * On success, starts an app list sync thread on the response body, the friends' apps JSON.
 */
class ThreadStartCallback implements NetworkManager.StringCallback {
    final ServerApi serverApi;

    ThreadStartCallback(ServerApi serverApi) {
        this.serverApi = serverApi;
    }

    @Override
    public void onResult(Boolean success, String friendsApps) {

        if (success) {
            // A new thread is started for every successful response; repeated calls are not
            // de-duplicated.
            new AppListSyncThread(friendsApps).start();

        }
    }

}
