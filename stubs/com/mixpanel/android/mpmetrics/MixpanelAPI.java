// Stand-in for Mixpanel's MixpanelAPI (not served in a registry): events and profile properties
// are kept in memory and logged; nothing is sent to a server.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelAPI {
    private static final String TAG = "MixpanelAPI";
    private static final Map<String, MixpanelAPI> instances = new HashMap<String, MixpanelAPI>();

    final JSONObject superProperties = new JSONObject();
    final List<JSONObject> queue = new ArrayList<JSONObject>();
    final List<JSONObject> sent = new ArrayList<JSONObject>();
    final People people = new People();
    String distinctId;

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI instance = instances.get(token);
        if (instance == null) {
            instance = new MixpanelAPI();
            // The default id is the package name, so every install shares it; Mixpanel makes a
            // random one per install.
            instance.distinctId = context.getPackageName();
            instances.put(token, instance);
        }
        return instance;
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        try {
            JSONObject event = new JSONObject();
            JSONObject all = new JSONObject();
            merge(all, superProperties, false);
            merge(all, InstallReferrerReceiver.referrer, false);
            if (properties != null)
                merge(all, properties, false);
            all.put("distinct_id", distinctId);
            event.put("event", eventName);
            event.put("properties", all);
            queue.add(event);
            Log.i(TAG, "track " + event);
        } catch (JSONException e) {
            Log.e(TAG, "track " + eventName, e);
        }
    }

    /** Moves the queued events to the sent list; the stand-in has no server to post them to. */
    public synchronized void flush() {
        sent.addAll(queue);
        queue.clear();
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        merge(superProperties, properties, false);
    }

    public synchronized void registerSuperPropertiesOnce(JSONObject properties) {
        merge(superProperties, properties, true);
    }

    public synchronized void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public synchronized void alias(String alias, String original) {
        Log.i(TAG, "alias " + alias + " for " + (original == null ? distinctId : original));
        // Switches the id here; Mixpanel instead tracks a $create_alias event and keeps the id.
        distinctId = alias;
    }

    public People getPeople() {
        return people;
    }

    static void merge(JSONObject into, JSONObject from, boolean once) {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (once && into.has(key))
                continue;
            try {
                into.put(key, from.opt(key));
            } catch (JSONException e) {
                Log.e(TAG, "property " + key, e);
            }
        }
    }

    /** The user profile: properties set and counters incremented, kept in memory. */
    public class People {
        final JSONObject properties = new JSONObject();

        public void set(String property, Object value) {
            try {
                set(new JSONObject().put(property, value));
            } catch (JSONException e) {
                Log.e(TAG, "set " + property, e);
            }
        }

        public void set(JSONObject values) {
            synchronized (MixpanelAPI.this) {
                merge(properties, values, false);
                Log.i(TAG, "people set " + values);
            }
        }

        public void setOnce(String property, Object value) {
            try {
                setOnce(new JSONObject().put(property, value));
            } catch (JSONException e) {
                Log.e(TAG, "setOnce " + property, e);
            }
        }

        public void setOnce(JSONObject values) {
            synchronized (MixpanelAPI.this) {
                merge(properties, values, true);
            }
        }

        public void increment(String property, double by) {
            synchronized (MixpanelAPI.this) {
                try {
                    properties.put(property, properties.optDouble(property, 0) + by);
                } catch (JSONException e) {
                    Log.e(TAG, "increment " + property, e);
                }
            }
        }
    }
}
