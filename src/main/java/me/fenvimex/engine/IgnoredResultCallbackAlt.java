/*
 * A second NetworkManager string callback whose onResult does nothing, so any reply is dropped.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager;

class IgnoredResultCallbackAlt implements NetworkManager.StringCallback {

    final ServerApi owner;

    IgnoredResultCallbackAlt(ServerApi owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Boolean result, String json) {
    }
}
