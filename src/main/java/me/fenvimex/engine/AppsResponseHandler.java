/*
 * Parses the reply to the apps request and stores the apps not already held, one batch per user.
 * The object under the fixed client key maps each user to an object whose application and game
 * maps Gson merges into one map of FriendsApps entries. Each entry yields an AppItem tagged with
 * that user. An item is queued only when no row with the same packageId and who exists, and each
 * user's queue is written inside one SQLite transaction. A local broadcast tells listeners that
 * new items were stored.
 */
package me.fenvimex.engine;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.fenvimex.apps.FriendsApps;
import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.Logger;
import me.fenvimex.util.FenviMexUtils;

import org.json.JSONException;
import org.json.JSONObject;

class AppsResponseHandler implements NetworkManager.StringCallback {
    final AppsFetchTask fetchTask;

    AppsResponseHandler(AppsFetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void onResult(Boolean success, String result) {
        // A failed request does nothing: nothing is stored and no broadcast is sent.
        if (success) {
            try {
                int totalAdded = 0;
                JSONObject client = new JSONObject(result);
                // loop for clients for which apps were requested.

                JSONObject clientData = client.optJSONObject("1234512345");
                // Each key of the client object names a user, and that key is stored as the who of
                // that user's apps.
                Iterator<String> who = clientData.keys();
                while (who.hasNext()) {

                    String user = who.next();
                    JSONObject apps = clientData.optJSONObject(user);
                    JSONObject applications = apps.optJSONObject("application");
                    JSONObject games = apps.optJSONObject("game");
                    // GSON to deserialize String - FriendsApps pairs.
                    Map<String, FriendsApps> friendsApps = new HashMap<>();
                    Gson gson = new GsonBuilder().create();
                    Type type = new FriendsAppsTypeToken(this).getType();
                    // Both maps use one type token, and putAll lets a game entry replace an
                    // application entry that has the same key.
                    if (applications != null) {
                        friendsApps.putAll(gson.fromJson(applications.toString(), type));
                    }
                    if (games != null) {
                        friendsApps.putAll(gson.fromJson(games.toString(), type));
                    }
                    Iterator<String> appKeys = friendsApps.keySet().iterator();
                    AppsHelper appsDBHelper = AppsHelper.getDbHelper();

                    Dao<AppItem, Long> appDao = null;

                    try {
                        appDao = appsDBHelper.getDao();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    List<AppItem> batchAppItems = new ArrayList();
                    // collect the apps not yet stored for this user
                    while (appKeys.hasNext()) {
                        FriendsApps friendApp = friendsApps.get(appKeys.next());
                        AppItem appItem = friendApp.getAppItem();
                        appItem.setWho(user);
                        // When the DAO could not be obtained, no item is queued and nothing is
                        // stored for this user.
                        if (appDao != null) {
                            try {
                                QueryBuilder<AppItem, Long> appQueryBuilder = appDao.queryBuilder();
                                SelectArg packageIdArg = new SelectArg();
                                // SelectArg binds packageId and who as query parameters rather
                                // than splicing them into the SQL text.
                                packageIdArg.setValue(appItem.getPackageId());
                                Where<AppItem, Long> where = appQueryBuilder.where();
                                where.eq("packageId", packageIdArg).and().eq("who", new SelectArg(appItem.getWho()));

                                PreparedQuery<AppItem> queryLike = appQueryBuilder.prepare();
                                List<AppItem> appItems = appDao.query(queryLike);
                                if (appItems.isEmpty()) {
                                    batchAppItems.add(appItem);
                                    // totalAdded counts queued items, so it matches the rows
                                    // created only when every create below succeeds.
                                    totalAdded++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (appDao != null) {
                        SQLiteDatabase db = appsDBHelper.getWritableDatabase();
                        // endTransaction in the finally block commits only if
                        // setTransactionSuccessful was reached, and an SQLException from the
                        // create loop skips that call.
                        db.beginTransaction();
                        try {
                            // An empty batch still opens and commits an empty transaction.
                            if (batchAppItems.size() > 0) {
                                Logger.log(ServerApi.TAG, "### Start time Tessa APP INSERT " + FenviMexUtils.getCurrentTimestamp());
                                int count = 0;
                                for (AppItem appItem : batchAppItems) {
                                    appDao.create(appItem);
                                    count++;
                                }
                                Logger.log(ServerApi.TAG, "### End time Tessa APP INSERT " + FenviMexUtils.getCurrentTimestamp() + " total " + count);
                            }
                            db.setTransactionSuccessful();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } finally {
                            db.endTransaction();
                        }
                    }
                    Logger.log(ServerApi.TAG, "Processed " + user);


                    // totalAdded is not reset per user, so once any user has added an item, every
                    // later user in the loop sends another broadcast. For example, user A with 2
                    // new apps followed by user B with 0 gives two broadcasts.
                    if (totalAdded > 0) {
                        Intent intent = new Intent("COM.MORVALE.APPS.SYNC.UPDATE.AVAILABLE");
                        LocalBroadcastManager.getInstance(fetchTask.serverApi.context).sendBroadcast(intent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
