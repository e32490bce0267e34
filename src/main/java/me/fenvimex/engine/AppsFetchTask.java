/*
 * Looks up stored apps for a fixed who value and, only when none are stored, posts a JSON request
 * for that same value. The reply goes to an AppsResponseHandler that holds this task. The run
 * method works on the caller's thread up to the post, and the reply comes later through the
 * network manager's callback. The serverApi field is read by the handler, which uses its context
 * for the broadcast.
 */
package me.fenvimex.engine;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.network.ApiUrls;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AppsFetchTask implements Runnable {
    final ServerApi serverApi;

    AppsFetchTask(ServerApi serverApi) {
        this.serverApi = serverApi;
    }

    @Override
    public void run() {
        AppsHelper appsDBHelper = AppsHelper.getDbHelper();
        // skip the request when apps for this client are already stored
        try {
            Dao<AppItem, Long> appDao = appsDBHelper.getDao();
            QueryBuilder<AppItem, Long> queryBuilder = appDao.queryBuilder();
            queryBuilder.where().eq("who", "1234512345");
            PreparedQuery<AppItem> queryLike = queryBuilder.prepare();
            List<AppItem> appItems = appDao.query(queryLike);
            // Any stored row, even just one, ends the run with no request. On an SQLException the
            // check is skipped and the request still goes out.
            if (!appItems.isEmpty()) {
                return;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The request body travels as the single form field json, holding who plus a has array
        // with that same single value.
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("who", "1234512345");

            JSONArray has = new JSONArray();
            String[] clients = {"1234512345"};
            for (int i = 0, length = clients.length; i < length; i++) {
                has.put(clients[i]);
            }
            jsonObject.put("has", has);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("json", jsonObject.toString());
        Logger.log(ServerApi.TAG, "Tessa Apps of friends " + jsonObject.toString());
        NetworkManager.getInstance().postData(ApiUrls.getUserAppsUrl(), map, new AppsResponseHandler(this));
    }


}
