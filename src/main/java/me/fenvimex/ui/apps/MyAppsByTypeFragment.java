/*
 * Shows the user's non-system apps of one type, given by the "type" argument, as a list with a
 * lock icon on each row that toggles whether the app is shared. newInstance puts the type in the
 * arguments, and onCreate reads it back. onViewCreated posts a RecyclerSetupRunnable 500 ms later,
 * and that runnable builds the AppsAdapter. The adapter queries the local database once, marks
 * recently installed apps as new and starts a CountReportTask. Taps go to
 * AppItemPrivacyToggleListener, which writes the flag to the database and, through setAppShared,
 * to the stored JSON and a background service.
 */
package me.fenvimex.ui.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import me.fenvimex.FenviMex;
import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.DiscoverCache;
import me.fenvimex.engine.UpdateAppPrivacyService;
import me.fenvimex.ui.base.BaseFragment;
import me.fenvimex.util.Logger;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAppsByTypeFragment extends BaseFragment {

    private static final String TAG = MyAppsByTypeFragment.class.getSimpleName();

    RecyclerView appsList;
    View emptyView;
    TextView emptyMessage;

    /**
     * Set from the arguments in onCreate and used as the appType filter in both adapter queries
     * and in the page-view name. Stays null when no arguments were set.
     */
    String type = null;

    /**
     * Private app count for this type, written by CountReportTask and used there to derive the
     * public count.
     */
    int privateCount = 0;
    /**
     * Holds the last value passed to setUserVisibleHint.
     */
    private boolean visible = false;
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.type = args.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_myapps, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appsList = (RecyclerView) view.findViewById(R.id.myAppsListView);
        this.emptyView = view.findViewById(R.id.emptyView);
        this.emptyMessage = (TextView) view.findViewById(R.id.emptyMessage);
        handler = new Handler();
        // The adapter constructor writes to emptyView and emptyMessage, so these lookups must be
        // done before the delayed setup runs.
        handler.postDelayed(new RecyclerSetupRunnable(this), 500);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Stores the type under "type", the key onCreate reads, so fragments made here always have a
     * type argument.
     */
    public static MyAppsByTypeFragment newInstance(String type) {
        MyAppsByTypeFragment fragment = new MyAppsByTypeFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Keeps the row's child views from the myapps_card layout so that binding and the privacy
     * toggle listener can change them directly.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {

        protected View container;
        protected ImageView sharedIcon;
        protected TextView title;
        protected ImageView icon;
        protected ImageView newIndicator;
        protected View viaFenviMexBadge;

        public AppViewHolder(View itemView) {
            super(itemView);

            this.container = itemView.findViewById(R.id.container);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.icon = (ImageView) itemView.findViewById(R.id.appIconView);
            this.sharedIcon = (ImageView) itemView.findViewById(R.id.shared);
            this.newIndicator = (ImageView) itemView.findViewById(R.id.newIndicator);
            viaFenviMexBadge = itemView.findViewById(R.id.viaFenviMex);
        }
    }

    class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // outer fragment, reached by the count report task
        final MyAppsByTypeFragment fragment = MyAppsByTypeFragment.this;

        /**
         * Assigned in the constructor and again in countPrivateApps. The toggle listener uses it
         * to write the changed AppItem.
         */
        Dao<AppItem, Long> dao;
        AppsHelper dbHelper = AppsHelper.getDbHelper();

        /**
         * Assigned only in the constructor. getItemCount, binding and CountReportTask all read
         * this same list.
         */
        List<AppItem> apps;

        /**
         * Keys are app ids cut down to int. A present key, always holding 1, means the row shows
         * the new indicator.
         */
        SparseArray<Integer> newAppIds = new SparseArray<>();
        Context context;

        AppsAdapter(Context context) {

            this.context = context;

            try {
                this.dao = dbHelper.getDao();
                QueryBuilder<AppItem, Long> qbAllLocalApps = dao.queryBuilder();
                // Selects rows with the fixed who value, the fragment's type and system false.
                // They are sorted newest install first, then by name from A to Z.
                qbAllLocalApps
                        .where()
                        .eq("who", "000000000000")
                        .and()
                        .eq("appType", type)
                        .and()
                        .eq("system", false);
                qbAllLocalApps.orderBy("install_time", false);
                qbAllLocalApps.orderBy("name", true);
                PreparedQuery<AppItem> query = qbAllLocalApps.prepare();
                apps = dao.query(query);
                // An empty result shows the empty view. A type of APPLICATION, in any case, gets
                // the apps message; any other type, including null, gets the games message.
                if (apps.size() == 0) {
                    // special case
                    emptyView.setVisibility(View.VISIBLE);
                    if(type!=null && type.equalsIgnoreCase("APPLICATION")) {
                        emptyMessage.setText("No apps found!");
                    }else {
                        emptyMessage.setText("No games found!");
                    }
                    Logger.log(type, "### Zero Local Apps ###");
                }
                int appId;
                for(AppItem app:apps) {
                    // Only results above -1 mark an app as new.
                    long elapsedMillis = FenviMexUtils.getRecentElapsedMillis(app.getInstall_time());
                    if(elapsedMillis>-1) {
                        appId = app.getId().intValue();
                        newAppIds.put(appId, 1);
                    }
                }
                // Started after apps is assigned, because CountReportTask reads apps.size() for
                // its totals.
                reportCounts();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Counts the list query's rows that also have shared false, by loading them and taking the
         * list size. Rows with a null shared value fail an SQL equality test, so they are not
         * counted; this matches the open lock onBindViewHolder draws for them. Returns 0 if the
         * query throws.
         */
        int countPrivateApps() {
            int count = 0;
            try {
                this.dao = dbHelper.getDao();

                QueryBuilder<AppItem, Long> qbPrivateApps = dao.queryBuilder();
                qbPrivateApps
                        .where()
                        .eq("who", "000000000000")
                        .and()
                        .eq("appType", type)
                        .and()
                        .eq("system", false)
                        .and()
                        .eq("shared", false);
                PreparedQuery<AppItem> query = qbPrivateApps.prepare();
                List<AppItem> results = dao.query(query);
                count = results.size();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return count;
        }

        /**
         * Just used for analytics
         */
        private void reportCounts() {
            new CountReportTask(this).execute();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View appCardView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.myapps_card, parent, false);
            return new AppViewHolder(appCardView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AppViewHolder) {
                AppItem app = apps.get(position);
                final String packageId = app.getPackageId();
                AppViewHolder myholder = ((AppViewHolder) holder);
                int appId = app.getId().intValue();
                // The new indicator is shown only when the app's id is a key in newAppIds.
                Integer newIndicator = newAppIds.get(appId);
                if(newIndicator!=null) {
                    myholder.newIndicator.setVisibility(View.VISIBLE);
                }else {
                    myholder.newIndicator.setVisibility(View.GONE);
                }

                if(app.getVia_fenvimex()) {
                    myholder.viaFenviMexBadge.setVisibility(View.VISIBLE);
                }else{
                    myholder.viaFenviMexBadge.setVisibility(View.GONE);
                }
                final String appName = app.getName();
                myholder.title.setText(appName);

                // The icon is fetched from the installed package on every bind and also put in
                // DiscoverCache. An unknown package yields null, which clears the image view.
                Drawable appIcon = loadAppIcon(packageId);
                myholder.icon.setImageDrawable(appIcon);
                // A null flag is drawn like shared, with an open lock on white. False gives a
                // closed lock on light grey.
                Boolean shared = app.getShared();
                if (shared != null) {
                    boolean isShared = shared.booleanValue();
                    if (isShared) {
                        myholder.sharedIcon.setImageResource(R.drawable.ic_lock_open_black_48dp);
                        myholder.container.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    } else {
                        myholder.sharedIcon.setImageResource(R.drawable.ic_lock_black_48dp);
                        myholder.container.setBackgroundColor(Color.parseColor("#EEEEEE"));
                    }
                }else{
                    myholder.sharedIcon.setImageResource(R.drawable.ic_lock_open_black_48dp);
                    myholder.container.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }

                // A new listener is made on each bind and holds this row's AppItem and holder, so
                // a recycled holder toggles the app it currently shows.
                myholder.sharedIcon.setOnClickListener(new AppItemPrivacyToggleListener(this, app,
                        packageId, appName, myholder));
            }
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

    }

    /**
     * Returns null when PackageManager does not know the package, and writes to the cache only on
     * success.
     */
    private Drawable loadAppIcon(String packageId) {
        PackageManager pm = getActivity().getPackageManager();
        Drawable appIcon = null;
        try {
            appIcon = pm.getApplicationIcon(packageId);
            DiscoverCache.putDrawable(packageId, appIcon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appIcon;
    }

    /**
     * Sets "shared" on the app's entry in the stored my-apps JSON, keyed by package id, and starts
     * UpdateAppPrivacyService with that entry before saving the JSON. It does nothing when the
     * package has no entry. An AppMadePublic or AppMadePrivate event is then tracked and flushed.
     * IOException from loadMyApps and JSONException from parsing it reach the caller; the
     * exceptions thrown inside the block are only printed.
     */
    public static void setAppShared(Context context, final String packageId, Boolean shared) throws IOException, JSONException {
        String jsonString = AppDataStore.getInstance().loadMyApps();
        JSONObject myAppsJson = new JSONObject(jsonString);
        JSONObject appJson = myAppsJson.optJSONObject(packageId);
        if (appJson != null) {
            try {
                appJson.put("shared", shared);
                final Intent serviceIntent = new Intent(context, UpdateAppPrivacyService.class);
                serviceIntent.putExtra("data", appJson.toString());
                context.startService(serviceIntent);
                AppDataStore.getInstance().saveMyApps(myAppsJson.toString().getBytes());
                JSONObject properties = new JSONObject();
                if(shared) {
                    properties.put("AppMadePublic", packageId);
                }else {
                    properties.put("AppMadePrivate", packageId);
                }
                FenviMex.mixpanel.track("AppPrivacyChange", properties);
                FenviMex.mixpanel.flush();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        // Logging and tracking happen only when the fragment is visible and has a type, so the log
        // line always says Visible.
        String visibleString = (visible) ? "Visible" : "Hidden";
        if (type != null && visible) {
            Logger.log(TAG, "### " + visibleString + " - " + type);
            // The page name is MyZone/ followed by the type, for example MyZone/GAME.
            FenviMexUtils.trackPageView("MyZone" + "/" + type);
        }
    }

    class AppShareState {
        String packageId;
        Boolean shared;
    }
}
