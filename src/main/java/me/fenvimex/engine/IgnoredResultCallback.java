/*
 * Network string callback whose onResult does nothing, for requests whose reply is not needed.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager;

class IgnoredResultCallback implements NetworkManager.StringCallback {

    final ServerApi owner;

    IgnoredResultCallback(ServerApi owner) {

        this.owner = owner;
    }

    @Override
    public void onResult(Boolean result, String json) {
    }
}
