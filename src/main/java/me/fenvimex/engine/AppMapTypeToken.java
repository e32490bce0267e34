/*
 * A Gson type token that captures Map<String, FriendsApps>, so that JSON objects are deserialized
 * into typed FriendsApps values.
 */
package me.fenvimex.engine;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import me.fenvimex.apps.FriendsApps;

class AppMapTypeToken extends TypeToken<Map<String, FriendsApps>> {
	final AppListSyncThread owner;

	AppMapTypeToken(AppListSyncThread parent) {
		owner = parent;
	}
}
