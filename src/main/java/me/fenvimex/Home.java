package me.fenvimex;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalletix.direct.FreeTransferActivity;
import com.jalletix.ui.ToastHelper;
import com.jalletix.ui.helper.Tip;

import java.util.Timer;

import me.fenvimex.music.MusicCmdConstants;
import me.fenvimex.music.service.MediaScannerService;
import me.fenvimex.myzone.MusicShareActivity;
import me.fenvimex.myzone.MyZoneFragment;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.ui.activity.FenviMexInviteActivity;
import me.fenvimex.ui.activity.SettingsActivity;
import me.fenvimex.ui.base.BaseActivity;
import me.fenvimex.ui.friends.FriendsFragment;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

/**
 * The main screen: the friends tab and, once the user's contacts have been matched, the MyZone tab.
 * The floating button shares songs over WhatsApp from the friends tab and sends files without
 * internet from MyZone. A feed button opens the feed; the action bar invites contacts and opens
 * the settings.
 */
public class Home extends BaseActivity implements MyZoneFragment.MyZoneCallback, View.OnClickListener {

    static final String TAG = Home.class.getSimpleName();

    // a web page to show in a dialog when Home opens, with its title
    public static final String EXTRA_WEB_URL = "web_url";
    public static final String EXTRA_WEB_TITLE = "web_title";

    // the MyZone page of the user's songs
    private static final int MYZONE_MUSIC_PAGE = 0;
    // a second back press within this time leaves the app
    private static final long BACK_PRESS_INTERVAL = 2000;
    private static final long TIP_DELAY = 500;

    Handler handler;
    Tip tipHelper;
    ImageView shareFab;
    ViewPager viewPager;
    TabLayout tabLayout;
    HomePagerAdapter homePagerAdapter;
    MyZoneFragment myZoneFragment;
    View findingFriendsView;
    View loadingView;
    View contentView;
    View statusContainer;
    TextView statusText;
    // back presses within BACK_PRESS_INTERVAL
    int counter = 0;

    private FrameLayout rootView;
    private final MusicProcessedReceiver musicProcessedReceiver = new MusicProcessedReceiver(this);
    private final DiscoverDataReceiver discoverDataReceiver = new DiscoverDataReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        handler = new Handler();

        rootView = (FrameLayout) findViewById(R.id.homeRoot);
        tipHelper = new Tip(rootView);
        shareFab = (ImageView) findViewById(R.id.shareFab);
        shareFab.setOnClickListener(this);
        findViewById(R.id.btnFeed).setOnClickListener(new OpenFeedClickListener(this));
        findingFriendsView = findViewById(R.id.findingFriends);
        loadingView = findViewById(R.id.loading);
        contentView = findViewById(R.id.content);
        statusContainer = findViewById(R.id.statusContainer);
        statusText = (TextView) findViewById(R.id.statusText);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        homePagerAdapter.addFragment(FriendsFragment.newInstance(), getString(R.string.tab_title_friends));
        // added as the second tab once the contacts have been matched (FindingFriendsViewRunnable)
        myZoneFragment = MyZoneFragment.newInstance(MYZONE_MUSIC_PAGE);
        viewPager.setAdapter(homePagerAdapter);
        viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new HomeTabSelectedListener(this));
        refreshTabs();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(musicProcessedReceiver, new IntentFilter(MusicCmdConstants.MUSIC_SEARCH_COMPLETE_ACTION));
        broadcastManager.registerReceiver(discoverDataReceiver, new IntentFilter("discover-data"));

        new RefreshDiscoverDataTask(this).execute();
        MediaScannerService.startScan(this);

        if (AppPreferences.getInstance().isContactsFirst()) {
            showContent();
            handler.post(new FindingFriendsViewRunnable(this, false));
        } else {
            // the contacts are still being matched, until "discover-data" comes
            handler.post(new StatusTextRunnable(this, getString(R.string.str_fetching_data)));
            handler.post(new FindingFriendsViewRunnable(this, true));
        }
        showWebDialog(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showWebDialog(intent);
    }

    private void showWebDialog(Intent intent) {
        String url = intent.getStringExtra(EXTRA_WEB_URL);
        if (url != null) {
            handler.post(new ShowWebDialogRunnable(this, intent.getStringExtra(EXTRA_WEB_TITLE), url));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the share tip comes back on the friends tab until the share button has been used
        if (!AppPreferences.getInstance().isMusicShareTipShown() && viewPager.getCurrentItem() == 0) {
            handler.postDelayed(new SongTipIfTabVisibleRunnable(this), TIP_DELAY);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(musicProcessedReceiver);
        broadcastManager.unregisterReceiver(discoverDataReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_invite:
                // the invite mode: a chosen contact is invited on WhatsApp
                startActivity(new Intent(this, FenviMexInviteActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        counter++;
        if (counter > 1) {
            super.onBackPressed();
            return;
        }
        ToastHelper.show(this, getString(R.string.txt_press_back_again));
        new Timer().schedule(new ResetCounterTask(this), BACK_PRESS_INTERVAL);
    }

    /**
     * The floating button: on the friends tab it shares songs over WhatsApp, on MyZone it sends
     * files to friends nearby without internet. Either way its tip has served.
     */
    @Override
    public void onClick(View view) {
        tipHelper.hide();
        if (viewPager.getCurrentItem() == 0) {
            AppPreferences.getInstance().setMusicShareTipShown();
            startActivity(new Intent(this, MusicShareActivity.class));
        } else {
            AppPreferences.getInstance().setWifiTipShown();
            startActivity(new Intent(this, FreeTransferActivity.class));
        }
    }

    Tip createTip(String text, int colorRes) {
        return new Tip(rootView, text, getResources().getColor(colorRes));
    }

    /**
     * Adds a tab for each pager page that has none yet.
     */
    void refreshTabs() {
        for (int i = tabLayout.getTabCount(); i < homePagerAdapter.getCount(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(homePagerAdapter.getPageTitle(i)));
        }
    }

    void showContent() {
        loadingView.setVisibility(View.GONE);
        statusContainer.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getInitialPage() {
        return MYZONE_MUSIC_PAGE;
    }

    /**
     * MyZone tracks its apps page itself and leaves its songs page to Home, which tracks it also
     * when the MyZone tab opens on it.
     */
    @Override
    public void setMusicTabActive(boolean status) {
        if (status) {
            FenviMexUtils.trackPageView("MyZone/Songs");
        }
    }
}
