package me.fenvimex.engine;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.jalletix.netstat.AppInfo;

import java.sql.SQLException;

import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finishes the sync of a newly installed app once the server has sent its details
 * ({packageId: details}): the app gets its own row (who "000000000000") with the server's title,
 * type and icon, is kept in the my-apps store and is reported to the server as added.
 */
class AppAddedCallback implements NetworkManager.StringCallback {
    final UpdateAppsService service;
    final JSONObject appJson;
    final String packageName;
    final AppInfo app;

    AppAddedCallback(UpdateAppsService service, JSONObject appJson, String packageName, AppInfo app) {
        this.service = service;
        this.appJson = appJson;
        this.packageName = packageName;
        this.app = app;
    }

    @Override
    public void onResult(Boolean result, String response) {
        if (result) {
            try {
                JSONObject details = new JSONObject(response).optJSONObject(packageName);
                if (details != null) {
                    storeAppItem(details);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        service.storeAppData(packageName, appJson);
        try {
            JSONArray addedJson = new JSONArray();
            addedJson.put(appJson);
            JSONObject hasJson = new JSONObject();
            // Payload shape: {"who": number, "has": {"added": [app]}}.
            hasJson.put("added", addedJson);
            JSONObject toSendJson = new JSONObject();
            toSendJson.put("who", AppPreferences.getOrCreate(service.appContext).getNumber());
            toSendJson.put("has", hasJson);
            service.sendAppsUpdate(toSendJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void storeAppItem(JSONObject details) throws SQLException {
        Dao<AppItem, Long> dao = AppsHelper.getDbHelper().getDao();
        QueryBuilder<AppItem, Long> qb = dao.queryBuilder();
        qb.where().eq("who", "000000000000").and().eq("packageId", new SelectArg(packageName));
        if (dao.query(qb.prepare()).isEmpty()) {
            AppItem item = new AppItem(packageName, app.getName(), details.optString("title", null),
                    details.optString("appType", null), app.isSystem(), app.getShared(),
                    app.getInstallTime(), app.getViaFenviMex(), details.optString("iconImage", null),
                    details.optString("starRating", null), details.optString("numDownloads", null),
                    details.optString("appCategory", null));
            item.setWho("000000000000");
            dao.create(item);
        }
    }
}
