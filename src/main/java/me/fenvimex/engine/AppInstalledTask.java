package me.fenvimex.engine;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.Iterator;

import me.fenvimex.apps.FriendsApps;
import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.model.DiscoverItem;
import me.fenvimex.prefs.DiscoverCache;

import org.json.JSONObject;

/**
 * Stores the apps a friend installed, pushed (0002) as {packageId: app}, as the friend's app rows
 * and tells the user: through the discover data when the app is already there, else with the
 * app's own icon.
 */
class AppInstalledTask implements Runnable {
    final PushHandlerService service;
    final JSONObject json;
    final String who;

    AppInstalledTask(PushHandlerService o, JSONObject data, String from) {
        service = o;
        json = data;
        who = from;
    }

    @Override
    public void run() {
        Iterator<String> packageIds = json.keys();
        while (packageIds.hasNext()) {
            String packageId = packageIds.next();
            JSONObject app = json.optJSONObject(packageId);
            if (app == null) {
                continue;
            }
            AppItem appItem = new Gson().fromJson(app.toString(), FriendsApps.class).getAppItem();
            appItem.setWho(who);
            try {
                Dao<AppItem, Long> appsDao = AppsHelper.getDbHelper().getDao();
                QueryBuilder<AppItem, Long> qb = appsDao.queryBuilder();
                qb.where().eq("who", new SelectArg(who)).and()
                        .eq("packageId", new SelectArg(packageId));
                if (appsDao.query(qb.prepare()).isEmpty()) {
                    appsDao.create(appItem);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            DiscoverItem discoverItem = DiscoverCache.getDiscoverItem(packageId);
            if (discoverItem != null) {
                discoverItem.user.put(who, appItem.getInstall_time());
                service.cacheDiscoverItem(who, discoverItem, true);
            } else {
                service.loadAppIcon(who, appItem, true);
            }
        }
    }
}
