/*
 * Lists the shared games stored for one phone number. onCreate copies the number and local flag
 * from the arguments. onViewCreated finds the empty-state views and then builds a GamesAdapter,
 * which queries GAME rows, counts packages into statsByPackage and sorts by those counts through
 * GameStatsComparator. GameViewHolder is defined here and also used by AppsFragment's list. Each
 * row's button gets an AppClickListener built with the install state seen at bind time.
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
import android.widget.ImageView;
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

public class GamesFragment extends BaseFragment {
    String phoneNumber;
    RecyclerView listView;
    View emptyView;
    TextView messageView;
    /**
     * Package id to GameStats for rows where getRecentElapsedMillis returned something other than
     * -1; kept on the fragment so GameStatsComparator can read it.
     */
    Map<String, GameStats> statsByPackage = new HashMap<>();
    private final static String TAG = GamesFragment.class.getCanonicalName();
    /**
     * Set from the "local" argument, which only newInstanceLocal supplies; newInstance leaves it
     * false.
     */
    boolean isLocal = false;

    public GamesFragment() {
    }

    public static BaseFragment newInstance(String phoneNumber) {
        BaseFragment f = new GamesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("number", phoneNumber);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onViewCreated, because the adapter's query uses phoneNumber.
        Bundle bundle = getArguments();
        if (bundle != null) {
            phoneNumber = bundle.getString("number");
            isLocal = bundle.getBoolean("local");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records the FriendsPage/Games page view whenever this tab becomes visible.
        if (isVisibleToUser) {
            FenviMexUtils.trackPageView("FriendsPage/Games");
        }
    }

    public static Fragment newInstanceLocal(String phoneNumber, Boolean isLocal) {
        Bundle bundle = new Bundle();
        bundle.putString("number", phoneNumber);
        bundle.putBoolean("local", isLocal);
        Fragment fragment = new GamesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Holds the views of one friendsapps_item row, looked up once per inflated row; both the games
     * and apps lists bind through it.
     */
    static class GameViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView, newIndicator;
        TextView nameView, ratingView, downloadsView, actionView, categoryView;
        View viaView;

        public GameViewHolder(View v) {
            super(v);
            iconView = (ImageView) v.findViewById(R.id.appIconView);
            nameView = (TextView) v.findViewById(R.id.appName);
            ratingView = (TextView) v.findViewById(R.id.rating);
            downloadsView = (TextView) v.findViewById(R.id.numberOfDownloads);
            actionView = (TextView) v.findViewById(R.id.btnDownload);
            newIndicator = (ImageView) v.findViewById(R.id.newIndicator);
            categoryView = (TextView) v.findViewById(R.id.appCategory);
            viaView = v.findViewById(R.id.viaFenviMex);
        }
    }

    /**
     * Built fresh by onViewCreated and refresh. Its constructor runs the query, fills
     * statsByPackage and sorts, and it writes to emptyView and messageView, so those must be found
     * first.
     */
    class GamesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final GamesFragment fragment = GamesFragment.this;
        AppsHelper dbHelper = null;
        Dao<AppItem, Long> dao = null;
        List<AppItem> items;

        GamesAdapter() {
            dbHelper = AppsHelper.getDbHelper();
            try {
                dao = dbHelper.getDao();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Filters on this number, appType GAME and shared true; on SQLException items stays
            // null and is replaced by an empty list below.
            QueryBuilder<AppItem, Long> queryBuilder = dao.queryBuilder();
            Where<AppItem, Long> where = queryBuilder.where();
            try {
                where.eq("who", phoneNumber).and().eq("appType", "GAME").and().eq("shared", true);
                PreparedQuery<AppItem> preparedQuery = queryBuilder.prepare();
                items = dao.query(preparedQuery);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (items == null || items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                messageView.setText("No games found!");
            } else {
                emptyView.setVisibility(View.GONE);
            }

            if (items != null) {
                for (AppItem item : items) {
                    String installTime = item.getInstall_time();
                    String packageName = item.getPackageId();
                    long recentMillis = FenviMexUtils.getRecentElapsedMillis(installTime);
                    // Example: two rows with the same package id that both pass give one GameStats
                    // with count 2 and that id listed twice in packageIds.
                    if (recentMillis != -1) {
                        GameStats stats = statsByPackage.get(packageName);
                        if (stats == null) {
                            stats = new GameStats();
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

                // Sorted by count only, highest first; items without stats keep their relative
                // order at the end because Collections.sort is stable.
                Comparator<AppItem> gameCountCompare = new GameStatsComparator(this,GamesFragment.this);
                Collections.sort(items, gameCountCompare);
            } else {
                // An empty list keeps onBindViewHolder and getItemCount from seeing null.
                items = new ArrayList<>();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.friendsapps_item, parent, false);
            return new GameViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppItem item = items.get(position);
            GameViewHolder gameViewHolder = (GameViewHolder) holder;
            ImageLoader.getInstance().displayImage(item.getIconImage(), gameViewHolder.iconView);
            gameViewHolder.nameView.setText(item.getName());
            String rating = item.getStarRating();
            // Keeps two characters from the last dot on: "3.875" becomes "3.8". Without a dot only
            // the first character is kept.
            rating = rating.substring(0, rating.lastIndexOf(".") + 2);
            gameViewHolder.ratingView.setText(rating);
            gameViewHolder.downloadsView.setText(item.getNumDownloads());

            // Looked up on each bind, so a package installed while the list is open shows OPEN
            // once its row is rebound.
            boolean installed = FenviMexUtils.isPackageInstalled(getActivity(), item.getPackageId());
            if (installed) {
                gameViewHolder.actionView.setText("OPEN");
                gameViewHolder.actionView.setTextColor(getResources().getColor(R.color.fenvimex_primary_color));
            } else {
                gameViewHolder.actionView.setText("INSTALL");
                gameViewHolder.actionView.setTextColor(getResources().getColor(R.color.fenvimex_secondary_color));
            }
            // The listener gets the install state computed just above, not a later one.
            gameViewHolder.actionView.setOnClickListener(new AppClickListener(this,installed,item));

            GameStats stats = statsByPackage.get(item.getPackageId());
            if (stats != null) {
                // Every stored GameStats has installed true and a count of at least 1, so any
                // package with an entry shows the marker.
                if (stats.installed && stats.count != 0)
                    gameViewHolder.newIndicator.setVisibility(View.VISIBLE);
                else
                    gameViewHolder.newIndicator.setVisibility(View.GONE);
            } else {
                gameViewHolder.newIndicator.setVisibility(View.GONE);
            }
            String cat = item.getAppCategory();
            // Strips the prefix for display, so "GAME_PUZZLE" becomes "PUZZLE"; every occurrence
            // is removed, not only a leading one.
            cat = cat.replace("GAME_", "");
            gameViewHolder.categoryView.setText(cat);
            Boolean via_fenvimex = item.getVia_fenvimex();
            if (via_fenvimex)
                gameViewHolder.viaView.setVisibility(View.VISIBLE);
            else
                gameViewHolder.viaView.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            // RecyclerView asks this repeatedly, which keeps the empty message in line with the
            // item count.
            if (items == null || items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                messageView.setText("No games found!");
            } else {
                emptyView.setVisibility(View.GONE);
            }
            return items == null ? 0 : items.size();
        }

    }

    class GameStats {
        ArrayList<String> packageIds = new ArrayList<>();
        Boolean installed;
        int count;

        public GameStats() {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friendsapps, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        emptyView = v.findViewById(R.id.emptyView);
        messageView = (TextView) v.findViewById(R.id.textMessage);
        listView = (RecyclerView) v.findViewById(R.id.listView);
        // The adapter is created after emptyView and messageView are assigned, since its
        // constructor uses both.
        listView.setAdapter(new GamesAdapter());
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.recyclerview_separator_line, true, true));
        }
    }

    /**
     * Only rebuilds while the view exists and the fragment is visible; the fresh adapter adds to
     * the existing statsByPackage counts, which are not reset.
     */
    public void refresh() {
        if (listView != null) {
            if (isVisible()) {
                listView.setAdapter(new GamesAdapter());
            }
        }
    }
}
