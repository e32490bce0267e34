package me.fenvimex;

import android.os.Bundle;

import me.fenvimex.feeds.ui.FeedFragment;
import me.fenvimex.ui.base.BaseActivity;
import me.fenvimex2.R;

/**
 * The feed: what happened between the user and friends, newest first (FeedFragment).
 */
public class FeedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.feedContainer, FeedFragment.newInstance())
                    .commit();
        }
    }

    /**
     * The first line of a feed row whose code has no layout of its own; the second line names the
     * friend. Any other code is returned as it is.
     */
    public static String getFeedText(String code) {
        if (EventCodes.CODE_6204.equals(code)) {
            return FenviMex.getInstance().getString(R.string.feed_6204_text);
        } else if (EventCodes.CODE_6001.equals(code)) {
            return FenviMex.getInstance().getString(R.string.feed_6001_text);
        }
        return code;
    }
}
