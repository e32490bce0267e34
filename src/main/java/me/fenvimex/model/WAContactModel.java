/*
 * Holds a contact's name, number and last-contacted time, and converts it to and from a JSONObject
 * under the keys "name", "number" and "lastcontacted".
 */
package me.fenvimex.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WAContactModel {

    public long lastContacted;
    public String name;
    public String number;

    public static WAContactModel fromJSON(JSONObject jsonObject) {
        WAContactModel model = new WAContactModel();
        // Missing keys do not throw: optString gives "" and optLong gives 0.
        model.name = jsonObject.optString("name");
        model.number = jsonObject.optString("number");
        model.lastContacted = jsonObject.optLong("lastcontacted");
        return model;
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("number", number);
            jsonObject.put("lastcontacted", lastContacted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
