/*
 * Builds and shows the rows of a ListView friends screen: friends found in the discover cache, an
 * optional invite card, and up to ten phone contacts taken from a saved contact list and the call
 * log. reloadRows does all the work. It parses the cached friends JSON and computes per-friend
 * app, music, game and new-app counts into the shared FriendsUtils map and musicCounts. It then
 * sorts the friend rows and picks contact rows whose numbers are neither friends nor already
 * contacted. getView reads that state and inflates a new view for each row type.
 */
package me.fenvimex.ui.friends;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.fenvimex.FenviMex;
import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.friends.FriendsUtils;
import me.fenvimex.model.DiscoverItem;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.prefs.ContactedDb;
import me.fenvimex.prefs.DiscoverCache;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsListAdapter extends BaseAdapter {

    // the shared per-friend stats, which AvailableFriendsFragment also reads
    Map<String, FriendsUtils.FriendAppStatus> friendStats = FriendsUtils.friendAppStatuses;

    /**
     * musicHelper is fetched once here and used by every countMusicItems call.
     */
    public FriendsListAdapter(Context context) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.musicHelper = MusicHelper.getDbHelper();
    }

    /**
     * FRIEND rows carry only a number, WA_FRIEND rows a name and number, and the CARD row none of
     * these fields.
     */
    public enum RowType {
        FRIEND, WA_FRIEND, CARD
    }

    public static class FriendRow {

        public String number;
        public String note;
        public RowType rowType;
        public String name;

        /**
         * Filled only for rows from the saved contact list; call-log rows leave it at 0.
         */
        public long lastContacted;
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * Replaced with a new list by each reloadRows, so references to the old list held elsewhere
     * are not updated.
     */
    ArrayList<FriendRow> rows = new ArrayList<>();
    Boolean waInstalled = false;
    /**
     * Music count per friend number, as text for getView; a friend whose music query failed has no
     * entry.
     */
    Map<String, String> musicCounts = new HashMap<>();
    MusicHelper musicHelper;
    private HashMap<String, ArrayList<DiscoverItem>> discoverItemsByFriend = new HashMap<>();

    ImageLoadingListener imageLoadingListener = new ImageLoadErrorListener();

    /**
     * Rebuilds every row in order: sorted friend rows, then the card row if still due, then at
     * most ten contact rows. It returns false only when a JSONException escapes, from the friends
     * JSON or the contact list, and rows are left as the failure found them. An IOException from
     * loading contacts is printed, and the method still returns true with no contact rows.
     */
    public Boolean reloadRows() {

        musicCounts.clear();
        waInstalled = FenviMexUtils.isPackageInstalled(context, "com.whatsapp");

        Log.e("", "***** MY FRIENDS ***** map size=" + DiscoverCache.getDiscoverItems().size());

        discoverItemsByFriend.clear();
        // Clearing the shared map here means stats for friends no longer listed disappear for
        // every reader, not only this adapter.
        friendStats.clear();
        try {
            String jsonToSort = DiscoverCache.refreshJson(true);
            // no friends until a friends list is saved
            JSONObject allMyItems = new JSONObject(jsonToSort != null ? jsonToSort : "{\"has\":[]}");
            JSONArray has = allMyItems.optJSONArray("has");
            // The rows are built afresh; when "has" is missing, no friend rows are listed.
            rows = new ArrayList<>();
            if (has != null) {

                // for super properties logic of mixpanel, analytics
                try {
                    JSONObject props = new JSONObject();
                    props.put("TotalNoOfFriends", "" + has.length());
                    FenviMex.mixpanel.registerSuperProperties(props);
                    FenviMex.mixpanel.getPeople().set(props);
                    FenviMex.mixpanel.flush();
                } catch (Exception ignored) {

                }

                Map<String, JSONObject> discoverItems = DiscoverCache.getJsonObjects();

                // A friend is listed when its number equals the fixed number tested here, or when
                // it has at least 8 characters and an entry in the discover cache; a 5-character
                // number is skipped even if cached.
                for (int c = 0; c < has.length(); c++) {
                    String myFriend = (String) has.get(c);
                    if (myFriend.equalsIgnoreCase("1234512345") || (myFriend.length() >= 8 && discoverItems.containsKey(myFriend))) {
                        FriendRow row = new FriendRow();
                        row.rowType = RowType.FRIEND;
                        row.number = myFriend;
                        rows.add(row);
                        // the current items, as the discover data may have changed since last time
                        ArrayList<DiscoverItem> friendItems = DiscoverCache.loadFriendItems(myFriend, true);
                        discoverItemsByFriend.put(myFriend, friendItems);

                        FriendsUtils.FriendAppStatus stats = new FriendsUtils.FriendAppStatus();
                        // appCount is the number of items just loaded for the friend; getView
                        // instead shows the size of DiscoverCache.getFriendItems at draw time.
                        stats.appCount = friendItems.size();
                        // get music and game counts
                        try {
                            // If countMusicItems throws, musicCounts gets no entry and both counts
                            // keep their defaults; if only countGameItems throws, the music count
                            // is already stored. The friend row and its stats are kept either way.
                            int musicCountInt = countMusicItems(myFriend);
                            musicCounts.put(myFriend, "" + musicCountInt);
                            stats.musicCount = musicCountInt;
                            stats.gameCount = countGameItems(myFriend);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        // new apps
                        // scan friend items, look for new apps by timestamp of whoIds in app dictionary
                        for (DiscoverItem item : friendItems) {
                            // An item counts as new when getRecentElapsedMillis, given this
                            // friend's entry in item.user, returns anything but -1; the count and
                            // the names list grow together.
                            long elapsedMillis = FenviMexUtils.getRecentElapsedMillis(item.user.get(myFriend));
                            if (elapsedMillis != -1) {
                                stats.newAppCount++;
                                stats.newAppNames.add(item.name);
                            }
                        }
                        friendStats.put(myFriend, stats);

                    }
                }

                // Only friend rows are sorted; the card and contact rows appended afterwards keep
                // their own order.
                Collections.sort(rows, new CountComparator(this));
            }

            // The invite card row follows the friends and is added on every reload until the
            // preference reports it shown.
            if (!AppPreferences.getInstance().isMyFriendsCardShown()) {
                FriendRow cardRow = new FriendRow();
                cardRow.rowType = RowType.CARD;
                rows.add(cardRow);
            }

            // Maps contact name to number so only the first contact with a given name is taken;
            // later contacts with the same name are skipped.
            Map<String, String> takenNames = new HashMap<>();
            try {
                String waJson = AppDataStore.getInstance().loadWa();
                JSONArray waArray = new JSONArray(waJson);

                int itemCount = waArray.length();

                ArrayList<FriendRow> waFriendRows = new ArrayList<>();
                for (int c = 0; c < itemCount; c++) {
                    JSONObject one = waArray.getJSONObject(c);
                    String name = one.optString("name");
                    String number = one.optString("number");
                    // getLong throws JSONException when lastcontacted is missing or not a number;
                    // this inner try catches only IOException, so that exception makes reloadRows
                    // return false.
                    long lastContacted = one.getLong("lastcontacted");

                    FriendRow row = new FriendRow();
                    row.rowType = RowType.WA_FRIEND;
                    row.name = name;
                    row.number = number;
                    row.lastContacted = lastContacted;

                    // A contact is kept only if its name is not taken yet, its number doesn't
                    // contain a listed friend's number, it normalizes to a non-null number, and
                    // ContactedDb has no record of that number.
                    if (takenNames.get(row.name) == null && !hasMatchingRow(rows, number)) {
                        String condensedNumber = FenviMexUtils.normalizePhoneNumber(number);
                        if (condensedNumber != null && !ContactedDb.getInstance().hasContacted(condensedNumber)) {

                            waFriendRows.add(row);
                            takenNames.put(row.name, row.number);
                        }
                    }
                }

                // This order is the one kept when unmatched contacts are appended below.
                Collections.sort(waFriendRows, new TitleDateComparator(this));

                // waFriendCallLog collects callers whose number appears inside a kept contact's
                // number; callLogRows collects the other callers not yet contacted.
                ArrayList<FriendRow> waFriendCallLog = new ArrayList<>();
                ArrayList<FriendRow> callLogRows = new ArrayList<>();
                // now pull call log, and intersect
                Set<String> callNumHashSet = new HashSet<>();

                // A missing or unreadable call log is ignored, keeping whatever entries were
                // gathered before the failure, so the contacts alone can fill the remaining slots.
                try {
                    String callLogJson = AppDataStore.getInstance().loadCallLogs();
                    JSONArray callArray = new JSONArray(callLogJson);
                    int callCount = callArray.length();

                    for (int c = 0; c < callCount; c++) {

                        JSONObject one = callArray.getJSONObject(c);
                        String name = one.optString("name");
                        String number = one.optString("number");


                        FriendRow row = new FriendRow();
                        row.rowType = RowType.WA_FRIEND;
                        row.name = name;
                        row.number = number;


                        Boolean matched = false;
                        // This is a plain contains check on one number; only the first occurrence
                        // of each number is looked at, and a caller who is a friend row is left out.
                        if (!callNumHashSet.containsAll(Collections.singleton(number)) && !hasMatchingRow(rows, number)) {
                            callNumHashSet.add(number);

                            for (FriendRow waRow : waFriendRows) {
                                // Matches when the contact's number contains the caller's, e.g.
                                // contact "0044123456" and caller "123456"; the row added is the
                                // call-log row, with the call-log name.
                                if (waRow.number.contains(number)) {
                                    waFriendCallLog.add(row);
                                    matched = true;
                                    break;
                                }
                            }

                            String condensedNumber = FenviMexUtils.normalizePhoneNumber(number);
                            if (!ContactedDb.getInstance().hasContacted(condensedNumber) && !matched) {
                                callLogRows.add(row);
                            }
                        }

                    }
                } catch (IOException | JSONException e) {

                }

                // With fewer than ten matches, contacts not already matched are appended in sorted
                // order, then the unmatched callers; e.g. 3 matches, 20 contacts including those
                // 3, and 5 other callers give 3 + 17 + 5 = 25 candidates before the cut to ten.
                if (waFriendCallLog.size() < 10) {
                    // The loop below appends to waFriendCallLog, so it compares against this copy
                    // of the matched rows rather than iterating the list it is growing.
                    ArrayList<FriendRow> previousRows = (ArrayList<FriendRow>) waFriendCallLog.clone();
                    for (FriendRow waRow : waFriendRows) {
                        Boolean matchedNow = false;
                        for (FriendRow matchedRow : previousRows) {
                            // Matched as the call-log loop matched it: the contact's number holds
                            // the caller's.
                            if (waRow.number.contains(matchedRow.number)) {
                                matchedNow = true;
                                break;
                            }
                        }
                        if (!matchedNow) {
                            waFriendCallLog.add(waRow);
                        }
                    }

                    waFriendCallLog.addAll(callLogRows);
                }

                // Only the first ten candidates become rows; with ten or more matches, only
                // matched callers appear.
                if (waFriendCallLog.size() > 10) {
                    rows.addAll(waFriendCallLog.subList(0, 10));
                } else rows.addAll(waFriendCallLog);

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * True when the number contains the number of any non-card row, e.g. "0044123456" matches a
     * row for "123456". Card rows are skipped because their null number would make contains throw.
     */
    Boolean hasMatchingRow(ArrayList<FriendRow> rows, String number) {

        Boolean result = false;
        for (FriendRow row : rows) {
            if (row.rowType != RowType.CARD && number.contains(row.number)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Counts the stored new-app names for the number, or returns 0 when reloadRows stored no stats
     * for it.
     */
    public int getNewAppCount(String who) {

        int result = 0;

        if (friendStats.get(who) != null) {
            result = friendStats.get(who).newAppNames.size();
        }

        return result;
    }

    /**
     * Shared games of the friend, as listed on the friend's games page.
     */
    int countGameItems(String who) throws SQLException {

        Dao<AppItem, Long> appItemDao = AppsHelper.getDbHelper().getDao();
        QueryBuilder<AppItem, Long> builder = appItemDao.queryBuilder();
        // Counts this friend's rows that are games and shared, using a COUNT query instead of
        // loading them.
        builder.where().eq("who", who).and().eq("appType", "GAME").and().eq("shared", true);
        return (int) builder.countOf();
    }

    int countMusicItems(String who) throws SQLException {

        Dao<MusicItem, Long> musicItemDao = musicHelper.getDao();
        QueryBuilder<MusicItem, Long> builder = musicItemDao.queryBuilder();
        // Loads every music row for the friend and returns the list size; the ordering does not
        // change the count.
        builder.where().eq("who", who);
        builder.orderBy("downloadedAt", false);
        PreparedQuery<MusicItem> prepared = builder.prepare();
        List<MusicItem> allItems = musicItemDao.query(prepared);
        return allItems.size();
    }

    @Override
    public int getCount() {

        return rows.size();
    }

    @Override
    public Object getItem(int position) {

        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is just the position, so ids move whenever rows are rebuilt or removed.
        return position;
    }

    /**
     * Set to 1 the first time getView binds a friend row at position 0, and unchanged afterwards.
     */
    int firstRowCount = 0;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FriendRow row = rows.get(position);
        final String myFriend = row.number;

        if (row.rowType == RowType.FRIEND) {
            // A new view is inflated on every call and convertView is not reused, so each row is
            // built from scratch.
            convertView = inflater.inflate(R.layout.friends_item, null);
            TextView txtFrendName = (TextView) convertView.findViewById(R.id.txtFrendName);
            txtFrendName.setText(DiscoverCache.getDisplayName(myFriend));

            ImageView photoView = (ImageView) convertView.findViewById(R.id.contact);
            ImageLoader.getInstance().displayImage(DiscoverCache.getPhotoUri(myFriend), photoView, imageLoadingListener);

            ArrayList<DiscoverItem> friendItems = DiscoverCache.getFriendItems(myFriend);
            TextView txtAppCount = (TextView) convertView.findViewById(R.id.txtAppCount);
            txtAppCount.setText("" + friendItems.size());
            TextView txtAppNames = (TextView) convertView.findViewById(R.id.txtAppNames);
            TextView txtNewAppCount = (TextView) convertView.findViewById(R.id.txtNewAppCount);

            FriendsUtils.FriendAppStatus stats = friendStats.get(myFriend);
            // The new-apps line is shown only when a stats entry exists with a nonzero count.
            if (stats != null && stats.newAppCount != 0) {
                String indication = String.format(context.getString(R.string.txt_new_app_indication), stats.newAppCount) + " ";
                txtNewAppCount.setText(indication);
                txtNewAppCount.setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.newIndicator).setVisibility(View.VISIBLE);

                // names, comma delimited
                StringBuffer newAppList = new StringBuffer();
                int total = stats.newAppNames.size();
                int printed = 0;
                for (String appName : stats.newAppNames) {
                    printed++;
                    newAppList.append(appName);
                    if (printed < total) {
                        newAppList.append(", ");
                    }
                }

                txtAppNames.setText(newAppList);
                txtAppNames.setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.secondLine).setVisibility(View.VISIBLE);

                txtFrendName.setGravity(Gravity.BOTTOM);
            } else {

                txtNewAppCount.setVisibility(View.GONE);
                convertView.findViewById(R.id.newIndicator).setVisibility(View.GONE);
                txtAppNames.setVisibility(View.GONE);
                txtFrendName.setGravity(Gravity.CENTER_VERTICAL);
                convertView.findViewById(R.id.secondLine).setVisibility(View.GONE);

            }

            if (firstRowCount == 0 && position == 0) {
                firstRowCount++;
            }

            TextView txtMusicCount = (TextView) convertView.findViewById(R.id.txtMusicCount);
            txtMusicCount.setText("" + musicCounts.get(row.number));

        } else if (row.rowType == RowType.WA_FRIEND) {
            convertView = inflater.inflate(R.layout.friends_item_wa, null);
            TextView txtFrendName = (TextView) convertView.findViewById(R.id.txtFrendName);
            txtFrendName.setText(row.name);

            ImageView photoView = (ImageView) convertView.findViewById(R.id.contact);
            ImageLoader.getInstance().displayImage(DiscoverCache.getPhotoUri(myFriend), photoView, imageLoadingListener);

            convertView.findViewById(R.id.whatsapp_icon).setVisibility(waInstalled ? View.VISIBLE : View.GONE);

        } else if (row.rowType == RowType.CARD) {
            convertView = inflater.inflate(R.layout.friends_invite_card, null);
            // The card's button gets a RemoveItemListener holding this adapter and the card's
            // position.
            convertView.findViewById(R.id.btnOk).setOnClickListener(new RemoveItemListener(this, position));
        }

        return convertView;
    }


    /**
     * Counts FRIEND rows only, leaving out the card and contact rows.
     */
    public int countFriendRows() {
        int result = 0;
        for (FriendRow row : rows) {
            if (row.rowType == RowType.FRIEND) {
                result++;
            }
        }
        return result;
    }

    class FriendStats {
        Boolean hasNewApps;
        int newAppCount;
        ArrayList<String> newAppNames = new ArrayList<>();
    }

}
