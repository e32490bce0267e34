/*
 * Lists the user's own apps from the stored JSON, each with a lock icon that flips its sharing
 * state. The adapter is built in onViewCreated. It parses the stored JSON once, caches each icon,
 * sorts private apps first and registers counts as analytics super properties. Binding reads name
 * and shared from that parsed JSON. A tap on the lock goes to PrivacyToggleListener, which writes
 * through setAppShared; that persists the change and starts UpdateAppPrivacyService.
 */
package me.fenvimex.ui.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import me.fenvimex.FenviMex;
import me.fenvimex.engine.UpdateAppPrivacyService;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.DiscoverCache;
import me.fenvimex.ui.ListDividerDecoration;
import me.fenvimex.ui.base.BaseFragment;
import me.fenvimex2.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAppsFragment extends BaseFragment {

    RecyclerView recyclerView;

    /**
     * Number of apps whose shared flag is false. It is incremented while the adapter constructor
     * parses the JSON, then used for the private and public counts reported there.
     */
    int privateCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_myapps, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is built here, after the fragment has a view and an activity. Its
        // constructor calls loadAppIcon, which needs getActivity().
        recyclerView = (RecyclerView) view.findViewById(R.id.myAppsListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new AppListAdapter(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The divider decoration is added only on Lollipop and newer; older versions show the list
        // without separators.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.recyclerview_separator_line, true, true));
        }
    }

    public static MyAppsFragment newInstance() {
        return new MyAppsFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * One list row: the JSON key (package name) and its sharing flag, used for ordering. Display
     * data is read back from appsJson by package name.
     */
    class AppEntry {
        String packageName;
        Boolean shared;
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        protected View container;
        protected TextView title;
        protected ImageView icon;
        protected ImageView sharedIcon;

        public AppViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.container);
            title = (TextView) v.findViewById(R.id.title);
            icon = (ImageView) v.findViewById(R.id.appIconView);
            sharedIcon = (ImageView) v.findViewById(R.id.shared);
        }
    }


    /**
     * Keeps the parsed JSON for names and flags at bind time, and a sorted entry list for
     * positions. The two are joined by package name.
     */
    class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        /**
         * Top-level keys are package names; each value is an object read for its name and shared
         * fields.
         */
        JSONObject appsJson;
        ArrayList<AppEntry> entries;

        AppListAdapter(Context context) {
            super();
            this.context = context;

            entries = new ArrayList<>();

            try {
                // LOAD MY APPS
                String res = AppDataStore.getInstance().loadMyApps();

                appsJson = new JSONObject(res);
                Iterator<String> appNames = appsJson.keys();

                // Each key becomes one entry. The order from keys() is not defined, which is why
                // the list is sorted afterwards.
                while (appNames.hasNext()) {
                    String packageName = appNames.next();

                    JSONObject appInfo = appsJson.optJSONObject(packageName);
                    // optBoolean returns true when the key is missing or not a boolean, so an app
                    // counts as shared unless it is marked false.
                    Boolean shared = appInfo.optBoolean("shared", true);

                    AppEntry entry = new AppEntry();
                    if(shared != null) {
                        if (shared == false) privateCount++;
                        entry.shared = shared;
                    }
                    else entry.shared = true;

                    entry.packageName = packageName;
                    entries.add(entry);

                    // Caches the installed icon in DiscoverCache so onBindViewHolder can read it
                    // without the PackageManager.
                    loadAppIcon(packageName);
                }

                // SORT
                Collections.sort(entries, new AppEntryComparator(this, MyAppsFragment.this));

                // Example: 5 apps with 2 marked false give CountMadePrivate 2, CountMadePublic 3
                // and TotalNoOfMyApps 5. Registering them as super properties attaches them to
                // later tracked events.
                JSONObject props = new JSONObject();
                try {
                    int publicCount = (appsJson.length()-privateCount);
                    props.put("CountMadePrivate", privateCount);
                    props.put("CountMadePublic", publicCount);
                    props.put("TotalNoOfMyApps", appsJson.length());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FenviMex.mixpanel.registerSuperProperties(props);


            } catch (JSONException e) {
                // A read or parse failure is only logged. entries stays empty, so getItemCount
                // returns 0 and the list shows nothing.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.myapps_card, viewGroup, false);
            return new AppViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only creates AppViewHolder, so this check passes for every holder
            // this adapter creates.
            if (holder instanceof AppViewHolder) {
                String packageName = entries.get(position).packageName;
                AppViewHolder vh = (AppViewHolder) holder;

                // Looks the row up by package name in the parsed JSON. PrivacyToggleListener
                // changes this same object, so a rebind after a toggle shows the new state.
                JSONObject appInfo = appsJson.optJSONObject(packageName);
                if(appInfo != null){
                    String name = appInfo.optString("name");
                    vh.title.setText(name);

                    // The icon comes from the cache that loadAppIcon filled while the adapter was
                    // built.
                    Drawable appIconDrawable = DiscoverCache.getDrawable(packageName);

                    vh.icon.setImageDrawable(appIconDrawable);

                    // An open lock on white means shared; a closed lock on light grey means
                    // private. PrivacyToggleListener applies the same pair, so both places must
                    // change together.
                    Boolean shared = appInfo.optBoolean("shared", true);
                    if (shared != null) {
                        if (shared == true) {
                            vh.sharedIcon.setImageResource(R.drawable.ic_lock_open_black_48dp);
                            vh.container.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        } else {
                            vh.sharedIcon.setImageResource(R.drawable.ic_lock_black_48dp);
                            vh.container.setBackgroundColor(Color.parseColor("#EEEEEE"));
                        }
                    } else {
                        vh.sharedIcon.setImageResource(R.drawable.ic_lock_open_black_48dp);
                        vh.container.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                    // A new listener is attached on every bind, so it refers to the row's current
                    // package, entry and holder.
                    vh.sharedIcon.setOnClickListener(new PrivacyToggleListener(this, appInfo, packageName, name, vh));
                }
            }
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }

    /**
     * Asks the PackageManager for the icon and caches it. A package that is not installed is
     * logged, returns null and is not cached.
     */
    private Drawable loadAppIcon(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        Drawable appIcon = null;
        try {
            appIcon = pm.getApplicationIcon(packageName);
            DiscoverCache.putDrawable(packageName, appIcon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return appIcon;
    }

    /**
     * Persists a new sharing flag for one package. It reloads the stored JSON, updates that
     * package's entry and hands the entry to UpdateAppPrivacyService. It then saves the whole
     * document and reports the change. Nothing happens when the package has no entry.
     */
    public static void setAppShared(Context context, String packageName, Boolean shared) throws IOException, JSONException {
        String res = AppDataStore.getInstance().loadMyApps();
        JSONObject resJson = new JSONObject(res);
        JSONObject appInfo = resJson.optJSONObject(packageName);

        if (appInfo != null) {
            try {
                appInfo.put("shared", shared);
                // The service gets the updated entry, including the new flag, as a JSON string in
                // the data extra.
                Intent i = new Intent(context, UpdateAppPrivacyService.class);
                i.putExtra("data", appInfo.toString());
                context.startService(i);
                // The whole document is written back, so the other apps' entries are kept as they
                // were loaded.
                AppDataStore.getInstance().saveMyApps(resJson.toString().getBytes());

                JSONObject props = new JSONObject();
                if (shared == true) {
                    props.put("AppMadePublic", packageName);
                } else {
                    props.put("AppMadePrivate", packageName);
                }
                // Flushing right away sends the event without waiting for the tracker's next
                // batch.
                FenviMex.mixpanel.track("AppPrivacyChange", props);
                FenviMex.mixpanel.flush();

            } catch (JSONException j) {
                j.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
