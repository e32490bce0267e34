/*
 * A string callback that discards every result, for requests whose response needs no handling.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager.StringCallback;

class NoOpCallback implements StringCallback {
    final ServerApi service;

    NoOpCallback(ServerApi owner) {
        service = owner;
    }

    @Override
    public void onResult(Boolean result, String data) {
    }
}
