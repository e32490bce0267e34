/*
 * Shows in a RecyclerView the shared applications stored for one phone number in the local AppItem
 * table. onCreate reads the number and local flag from the arguments. onViewCreated finds the
 * empty-state views and then builds an AppsAdapter, whose constructor queries, counts and sorts
 * the rows. Counts go into the fragment's statsByPackage map, which PopularityComparator reads
 * before InstalledComparator regroups the list by install state. Each row reuses
 * GamesFragment.GameViewHolder, and its button gets an AppActionListener.
 */
package me.fenvimex.ui.apps;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.ui.ListDividerDecoration;
import me.fenvimex.ui.base.BaseFragment;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

public class AppsFragment extends BaseFragment {
    String phoneNumber;
    RecyclerView listView;
    View emptyView;
    TextView messageView;
    /**
     * Package id to counter for rows whose install time gave getRecentElapsedMillis a result other
     * than -1; filled by the adapter constructor and read by PopularityComparator and
     * onBindViewHolder.
     */
    Map<String, AppStats> statsByPackage = new HashMap<>();
    private final static String TAG = AppsFragment.class.getCanonicalName();
    /**
     * True only when created through newInstanceLocal with true; AppActionListener then downloads
     * the apk instead of calling rateApp.
     */
    boolean isLocal = false;

    /**
     * Counter for one package id. The adapter only creates it with installed true and count 1,
     * then raises count and appends the id to packageIds again for each further qualifying row.
     */
    class AppStats {
        ArrayList<String> packageIds = new ArrayList<>();
        Boolean installed;
        int count;

        public AppStats() {
        }
    }

    public AppsFragment() {
    }

    /**
     * Only the number is stored, so getBoolean("local") in onCreate falls back to false.
     */
    public static BaseFragment newInstance(String phoneNumber) {
        BaseFragment f = new AppsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("number", phoneNumber);
        f.setArguments(bundle);
        return f;
    }

    public static Fragment newInstanceLocal(String phoneNumber, Boolean isLocal) {
        Bundle bundle = new Bundle();
        bundle.putString("number", phoneNumber);
        bundle.putBoolean("local", isLocal);
        Fragment fragment = new AppsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values must be set before onViewCreated builds the adapter, whose query filters on
        // phoneNumber.
        Bundle bundle = getArguments();
        if (bundle != null) {
            phoneNumber = bundle.getString("number");
            isLocal = bundle.getBoolean("local");
        }
    }

    /**
     * A new one is built per view creation or refresh; its constructor writes to emptyView and
     * messageView, so those must already be found.
     */
    class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final AppsFragment fragment = AppsFragment.this;
        AppsHelper dbHelper = null;
        Dao<AppItem, Long> dao = null;
        List<AppItem> items;

        AppsAdapter() {
            dbHelper = AppsHelper.getDbHelper();
            try {
                dao = dbHelper.getDao();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Rows must match this number, have appType APPLICATION and be marked shared; a
            // SQLException leaves items null.
            QueryBuilder<AppItem, Long> queryBuilder = dao.queryBuilder();
            Where<AppItem, Long> where = queryBuilder.where();
            try {
                where.eq("who", phoneNumber).and().eq("appType", "APPLICATION").and().eq("shared", true);
                PreparedQuery<AppItem> preparedQuery = queryBuilder.prepare();
                items = dao.query(preparedQuery);

            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (items == null || items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                messageView.setText("No apps found!");
            } else {
                emptyView.setVisibility(View.GONE);
            }


            // A null result is walked as an empty list. Example: three rows with the same package
            // id, two of which pass the elapsed-time check, leave one AppStats with count 2.
            for (AppItem item : items == null ? new ArrayList<AppItem>() : items) {
                String installTime = item.getInstall_time();
                String packageName = item.getPackageId();
                long recentMillis = FenviMexUtils.getRecentElapsedMillis(installTime);
                if (recentMillis != -1) {
                    AppStats stats = statsByPackage.get(packageName);
                    if (stats == null) {
                        stats = new AppStats();
                        stats.installed = true;
                        stats.count = 1;
                        stats.packageIds.add(packageName);
                    } else {
                        stats.count++;
                        stats.packageIds.add(packageName);
                    }
                    statsByPackage.put(packageName, stats);
                }
            }

            // Two passes: first by count, highest first, then by install state. Because
            // Collections.sort is stable, the list ends as not-installed apps followed by
            // installed ones, each part still ordered by count.
            Comparator<AppItem> popularityCompare = new PopularityComparator(this, AppsFragment.this);
            Collections.sort(items, popularityCompare);

            // A fresh cache for this sort only, so install states are looked up again whenever an
            // adapter is built.
            HashMap<String, Boolean> cache = new HashMap<>();
            Comparator<AppItem> installedCompare = new InstalledComparator(this, AppsFragment.this, cache);
            Collections.sort(items, installedCompare);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.friendsapps_item, parent, false);

            return new GamesFragment.GameViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppItem item = items.get(position);
            GamesFragment.GameViewHolder gameViewHolder = (GamesFragment.GameViewHolder) holder;

            ImageLoader.getInstance().displayImage(item.getIconImage(), gameViewHolder.iconView);
            gameViewHolder.nameView.setText(item.getName());
            String rating = item.getStarRating();
            // Keeps one character after the last dot: "4.36" gives "4.3" and "4.3" stays as it is.
            // With no dot, lastIndexOf is -1 and only the first character is kept.
            rating = rating.substring(0, rating.lastIndexOf(".") + 2);
            gameViewHolder.ratingView.setText(rating);
            gameViewHolder.downloadsView.setText(item.getNumDownloads());

            // Checked on each bind, so the OPEN or INSTALL label follows the device state at that
            // moment.
            boolean installed = FenviMexUtils.isPackageInstalled(getActivity(), item.getPackageId());
            if (installed) {
                gameViewHolder.actionView.setText("OPEN");
                gameViewHolder.actionView.setTextColor(getResources().getColor(R.color.fenvimex_primary_color));
            } else {
                gameViewHolder.actionView.setText("INSTALL");
                gameViewHolder.actionView.setTextColor(getResources().getColor(R.color.fenvimex_secondary_color));
            }
            gameViewHolder.actionView.setOnClickListener(new AppActionListener(this, installed, item));

            AppStats stats = statsByPackage.get(item.getPackageId());
            if (stats != null) {
                // Stats only exist with installed true and a count of at least 1, so the marker
                // shows exactly when the package has an entry.
                if (stats.installed && stats.count != 0)
                    gameViewHolder.newIndicator.setVisibility(View.VISIBLE);
                else
                    gameViewHolder.newIndicator.setVisibility(View.GONE);
            } else {
                gameViewHolder.newIndicator.setVisibility(View.GONE);
            }
            String cat = item.getAppCategory();
            gameViewHolder.categoryView.setText(cat);
            Boolean via_fenvimex = item.getVia_fenvimex();
            if (via_fenvimex)
                gameViewHolder.viaView.setVisibility(View.VISIBLE);
            else
                gameViewHolder.viaView.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            // RecyclerView calls this often, so the empty message is kept in line with the count.
            if (items == null || items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                messageView.setText("No apps found!");
            } else {
                emptyView.setVisibility(View.GONE);
            }
            return items == null ? 0 : items.size();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friendsapps, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            FenviMexUtils.trackPageView("FriendsPage/Apps");
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Found before the adapter below is created, because its constructor writes to both.
        emptyView = v.findViewById(R.id.emptyView);
        messageView = (TextView) v.findViewById(R.id.textMessage);

        listView = (RecyclerView) v.findViewById(R.id.listView);
        listView.setAdapter(new AppsAdapter());
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.recyclerview_separator_line, true, true));
        }
    }

    /**
     * Rebuilds the adapter, which queries and sorts again; skipped before the view exists or while
     * hidden. statsByPackage is not cleared, so the new adapter adds to the counts already there.
     */
    public void refresh() {
        if (listView != null) {
            if (isVisible()) {
                listView.setAdapter(new AppsAdapter());
            }
        }
    }
}
