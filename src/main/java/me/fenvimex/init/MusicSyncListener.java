package me.fenvimex.init;

import me.fenvimex.music.service.FriendsMusicSyncService;
import me.fenvimex.network.NetworkManager;

/**
 * Starts the friends music sync once the friend list request finishes, whatever its result.
 */
class MusicSyncListener implements NetworkManager.StringCallback {

    final ContactUploadListener owner;

    MusicSyncListener(ContactUploadListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Boolean isSuccessful, String jsonResponse) {
        // The context is reached through the upload listener's owning task.
        FriendsMusicSyncService.startSync(owner.owner.manager.context);
    }
}
