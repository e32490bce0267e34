package me.fenvimex.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import me.fenvimex.AnalyticsConstants;
import me.fenvimex.FenviMex;
import me.fenvimex.HomePagerAdapter;
import me.fenvimex.prefs.DiscoverCache;
import me.fenvimex.ui.apps.AppsFragment;
import me.fenvimex.ui.apps.GamesFragment;
import me.fenvimex.ui.base.BaseActivity;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend's page: the apps and the games the friend shares. With "local" set the friend is on
 * the same Wi-Fi network, and apps are fetched from the friend's device instead of the store.
 */
public class FriendsAppsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_apps);

        // Null when the extra is absent; the same number is passed to the title and to both tabs.
        String number = getIntent().getStringExtra("fnumber");
        boolean local = getIntent().getBooleanExtra("local", false);
        setTitle(DiscoverCache.getDisplayName(number));

        HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager());
        // The order of adding fixes the tab order: Apps first, then Games.
        adapter.addFragment(AppsFragment.newInstanceLocal(number, local), "Apps");
        adapter.addFragment(GamesFragment.newInstanceLocal(number, local), "Games");
        ViewPager pager = (ViewPager) findViewById(R.id.friendsAppsPager);
        pager.setAdapter(adapter);

        // where the page was opened from: "MyFriends" or "NotificationDeepLink"
        JSONObject props = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a missing "Source" extra leaves SOURCE
            // out.
            props.put(AnalyticsConstants.SOURCE, getIntent().getStringExtra("Source"));
            // Counts as 0 when the opener gave no count.
            props.put(AnalyticsConstants.NEW_APPS_COUNT, getIntent().getIntExtra("NumberOfNewApps", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tracked on every create, so recreating the activity, for example on rotation, counts as
        // another visit.
        FenviMex.mixpanel.track("FriendsPage", props);
        FenviMexUtils.incrementCounter(AnalyticsConstants.FRIENDS_PAGE_VISIT_COUNT);
    }
}
