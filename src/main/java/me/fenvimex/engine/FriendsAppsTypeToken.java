/*
 * Captures the generic type Map<String, FriendsApps> through its TypeToken superclass so Gson can
 * build typed maps; the handler field is only stored.
 */
package me.fenvimex.engine;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import me.fenvimex.apps.FriendsApps;

class FriendsAppsTypeToken extends TypeToken<Map<String, FriendsApps>> {

    final AppsResponseHandler responseHandler;

    FriendsAppsTypeToken(AppsResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }
}
