/*
 * Bridges a network string callback to a sync callback: it marks the apps sync complete in
 * preferences and reports only the boolean result, dropping the data.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager.StringCallback;
import me.fenvimex.prefs.AppPreferences;

class CompletionCallback implements StringCallback {
    final ServerApi service;
    final ServerApi.SyncCallback callback;

    CompletionCallback(ServerApi owner, ServerApi.SyncCallback delegate) {
        service = owner;
        callback = delegate;
    }
    
    @Override
    public void onResult(Boolean result, String data) {
        // Without a delegate, the completion flag is not set either.
        if (callback != null) {
            AppPreferences.getInstance().setMyAppsSyncComplete();
            callback.onResult(result);
        }
    }
}
