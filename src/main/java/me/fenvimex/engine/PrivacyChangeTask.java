package me.fenvimex.engine;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.Iterator;

import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.model.DiscoverItem;
import me.fenvimex.prefs.DiscoverCache;

import org.json.JSONObject;

/**
 * Applies a friend's change of app privacy, pushed (0004) as {packageId: app} with the app's
 * "shared" flag: the friend's app rows and the discover data follow the flag.
 */
class PrivacyChangeTask implements Runnable {
    final PushHandlerService service;
    final JSONObject json;
    final String who;

    PrivacyChangeTask(PushHandlerService o, JSONObject data, String from) {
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
            // Entries that are not JSON objects are skipped.
            if (app == null) {
                continue;
            }
            // A missing shared flag reads as false, which hides the app.
            boolean shared = app.optBoolean("shared");
            try {
                Dao<AppItem, Long> appsDao = AppsHelper.getDbHelper().getDao();
                QueryBuilder<AppItem, Long> qb = appsDao.queryBuilder();
                // Only this friend's rows for the package change; other friends' rows for the same
                // app stay as they are.
                qb.where().eq("who", new SelectArg(who)).and()
                        .eq("packageId", new SelectArg(packageId));
                for (AppItem appItem : appsDao.query(qb.prepare())) {
                    appItem.setShared(shared);
                    appsDao.update(appItem);
                }
            } catch (SQLException e) {
                // A database failure still lets the discover data update and the loop go on to the
                // next app.
                e.printStackTrace();
            }

            DiscoverItem discoverItem = DiscoverCache.getDiscoverItem(packageId);
            if (discoverItem != null) {
                if (shared) {
                    // Sharing puts the friend back with their install time, or an empty string if
                    // none was sent.
                    discoverItem.user.put(who, app.optString("install_time"));
                } else {
                    discoverItem.user.remove(who);
                    DiscoverCache.removeItem(packageId, who);
                }
                service.cacheDiscoverItem(who, discoverItem, false);
            }
        }
        // One discover update is sent after all apps are handled, even when none matched.
        service.sendDiscoverUpdate();
    }
}
