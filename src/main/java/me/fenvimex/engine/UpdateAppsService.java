/*
 * Processes one package install or removal handed over by FenviMexUpdateApps. For an added package
 * it counts the install, builds an AppInfo from the package manager and checks whether the package
 * is in the stored which-data list. It then reports the package to the server with
 * AppAddedCallback and requests a short link for it. Any other action removes the package's local
 * database row and its entry in the stored my-apps JSON, then reports the deletion to the
 * update-apps endpoint.
 */
package me.fenvimex.engine;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalletix.netstat.AppInfo;
import com.jalletix.netstat.AppUsageCollector;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.fenvimex.FenviMex;
import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.network.ApiUrls;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.prefs.WhichListDb;
import me.fenvimex.util.FenviMexUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppsService extends IntentService {
    Context appContext;
    Intent intent;
    /**
     * Holds the my-apps document last written by storeAppData.
     */
    JSONObject pendingData = null;
    Boolean enabled = true;
    Boolean installedViaFenviMex = false;
    static int counter = 0;
    public UpdateAppsService() {
        super("FenviMex_update_myapps");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        this.intent = intent;
        appContext = getApplicationContext();
        Bundle extras = intent.getExtras();

        PackageManager pm = appContext.getPackageManager();

        String packageName = extras.getString("package");
        String myAction = extras.getString("action");
        Boolean isInstalled = false;

        // Only an action equal to added, ignoring case, takes the install path; deleted, any other
        // value or a missing extra all fall to removal.
        if("added".equalsIgnoreCase(myAction)){
            isInstalled = true;
        }else if("deleted".equalsIgnoreCase(myAction)){
            isInstalled = false;
        }

        if(isInstalled){

            FenviMexUtils.incrementCounter("CountOfAppsInstalled");
            FenviMex.mixpanel.getPeople().increment("No. of apps downloaded", 1d);
            FenviMex.mixpanel.flush();
            // Reset on each intent because the service instance, and so this field, can serve more
            // than one intent in turn.
            installedViaFenviMex = false;


            try {
                ApplicationInfo ai = pm.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                AppInfo app = new AppInfo();
                app.setPackageName(ai.packageName);
                String apkPath = ai.sourceDir;


                // Install time comes from the package manager; update time is the APK file's
                // last-modified time.
                app.setInstallTime(AppUsageCollector.getFirstInstallTime(pm, app.getPackageName()));
                app.setUpdateTime((new File(apkPath)).lastModified());
                // FLAG_SYSTEM is the lowest bit, so the masked value equals 1 exactly when the app
                // is a system app.
                app.setSystem((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
                app.setName((String) pm.getApplicationLabel(ai));
                app.setPath(ai.publicSourceDir);
                app.setIcon(ai.loadIcon(pm));
                app.setAppInstalled(true);
                WhichListDb appDb = WhichListDb.getInstance(appContext);
                // System apps are skipped for the database, the which-data lookup and the package
                // report; shortenLink below still runs for them.
                if(!app.isSystem()){
                    appDb.insertEntry(app.getPackageName(), FenviMexUtils.getCurrentTimestamp());
                AppDataStore.init(appContext);
                try{
                    // The which-data store is read as a JSON array of package names, and a
                    // case-insensitive match marks the install as made through FenviMex. A read or
                    // parse error leaves the flag false.
                    String readData = AppDataStore.getInstance().loadWhichData();
                    JSONArray whichData = new JSONArray(readData);
                    int len = whichData.length();
                    for(int i=0 ; i< len ; i++){
                        if(packageName.equalsIgnoreCase(whichData.optString(i))){
                            installedViaFenviMex = true;
                            break;
                        }
                    }
                }catch(IOException e){
                    e.printStackTrace();
                }catch(JSONException e){e.printStackTrace();}

                    try{
                    app.setViaFenviMex(installedViaFenviMex);
                    JSONObject appJson = app.toJson();

                    ArrayList<String> packages = new ArrayList<>();
                    packages.add(packageName);
                    // Reports a one-element list; AppAddedCallback receives the service, the app
                    // JSON, the package name and the AppInfo.
                    NetworkManager.getInstance().reportPackages(packages, new AppAddedCallback(this, appJson, packageName, app));
                    }catch(JSONException e){e.printStackTrace();}
                }


            } catch (PackageManager.NameNotFoundException e) {
                // A package that can no longer be found skips the database and report steps, but
                // the short link below is still requested.
                e.printStackTrace();
            }
            ServerApi.getInstance().shortenLink(packageName, new ShortUrlCallback(packageName, null));
        }else{
            AppsHelper helper = AppsHelper.getDbHelper();
            try{
                Dao<AppItem, Long> dao = helper.getDao();
                QueryBuilder<AppItem, Long> b = dao.queryBuilder();
                // Deletes only the first row with this fixed who value and the package id. A
                // database error is swallowed, and the JSON update below still runs.
                b.where().eq("who", "000000000000").and().eq("packageId", packageName);

                PreparedQuery<AppItem> pq = b.prepare();
                List<AppItem> items = dao.query(pq);
                if(items.size()>0){
                    AppItem item = items.get(0);
                    dao.delete(item);
                }
            }catch(SQLException e){

            }
            String data = null;
            try {
                // A read failure leaves data null, and then no local change or server report
                // happens.
                data = AppDataStore.getInstance().loadMyApps();
            } catch (IOException e) {}
            JSONObject appsJson = null;
            try {
                if (data != null)
                    appsJson = new JSONObject(data);
                if (appsJson != null) {
                    // Removing an absent key does nothing, so the deletion is still reported even
                    // when the package was never in the stored document.
                    appsJson.remove(packageName);
                    try {
                        AppDataStore.getInstance().saveMyApps(
                                appsJson.toString().getBytes());
                    } catch(Exception e){}
                    JSONArray deletedJson = new JSONArray();
                    deletedJson.put(packageName);
                    JSONObject hasJson = new JSONObject();

                    hasJson.put("deleted", deletedJson);

                    JSONObject toSendJson = new JSONObject();

                    toSendJson.put("who",
                            AppPreferences.getOrCreate(appContext)
                                    .getNumber());
                    toSendJson.put("has", hasJson);
                    // Sends {"who": stored number, "has": {"deleted": [package]}}; a save failure
                    // above is ignored and does not stop this report.
                    sendAppsUpdate(toSendJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts the JSON as one string in the data form field; AppChangeHandler gets both the service
     * and the payload that was sent.
     */
    void sendAppsUpdate(JSONObject data){
        String updateAppsURL = ApiUrls.updateAppsUrl();
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("data", data.toString());
        NetworkManager manager = NetworkManager.getInstance();
        manager.postForm(updateAppsURL, postData, new AppChangeHandler(this, data));
    }

    /**
     * Adds or replaces the package's entry in the stored my-apps object and writes it back; when
     * nothing is stored yet it does nothing, and save errors are swallowed. For example,
     * {"a":{...}} plus package b becomes {"a":{...},"b":appJson}.
     */
    void storeAppData(String packageName, JSONObject appJson){
        String data;
        try {
            data = AppDataStore.getInstance().loadMyApps();
            if(data!=null){
                pendingData = new JSONObject(data);
                pendingData.put(packageName, appJson);
                try{
                    AppDataStore.getInstance().saveMyApps(pendingData.toString().getBytes());
                }catch(Exception e){}
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
