package me.fenvimex.init;

import me.fenvimex.music.service.FriendsMusicSyncService;
import me.fenvimex.network.NetworkManager;

/**
 * Starts the friends music sync after the friend list call, ignoring its result.
 */
class MusicSyncCallback implements NetworkManager.StringCallback {

    final ContactUploadCallback owner;

    MusicSyncCallback(ContactUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Boolean isSuccessful, String jsonResponse) {
        // Context path: callback, then sync task, then manager.
        FriendsMusicSyncService.startSync(owner.owner.manager.context);
    }

}
