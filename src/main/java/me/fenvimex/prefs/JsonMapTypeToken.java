/*
 * Carries the generic type Map<String, JSONObject> to Gson, which erasure would otherwise lose.
 */
package me.fenvimex.prefs;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.json.JSONObject;

final class JsonMapTypeToken extends
		TypeToken<Map<String, JSONObject>> {

}
