/*
 * Shows the feed events stored in the local database in a RecyclerView, newest first, and
 * refreshes them from the server. onViewCreated builds an Adapter that reads every Feed row
 * through FeedsHelper and then calls ServerApi.fetchFeed. The server's reply arrives in onResult,
 * which swaps in a fresh Adapter on the main thread. The Adapter picks one of five row layouts
 * from each feed's code and marks unread rows as seen after a second. It also lets the user answer
 * request rows, which writes the read state and replies through sendResponse, or toggle an app's
 * shared flag. These parts share the feed rows in the database, each Feed's read number and JSON
 * payload, and the handler used to get back to the main thread.
 */
package me.fenvimex.feeds.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import me.fenvimex.FeedActivity;
import me.fenvimex.FenviMex;
import me.fenvimex.engine.ServerApi;
import me.fenvimex.feeds.db.Feed;
import me.fenvimex.feeds.db.FeedsHelper;
import me.fenvimex.music.MusicCmdConstants;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.prefs.DiscoverCache;
import me.fenvimex.ui.ListDividerDecoration;
import me.fenvimex.ui.activity.DialogActivity;
import me.fenvimex.ui.apps.MyAppsFragment;
import me.fenvimex.ui.base.BaseFragment;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements StringCallback so that ServerApi.fetchFeed can report back to onResult, both on first
 * load and on each pull to refresh.
 */
public class FeedFragment extends BaseFragment implements NetworkManager.StringCallback {
  RecyclerView recyclerView;
  SwipeRefreshLayout swipeRefreshLayout;
  /**
   * Replaced wholesale on each onResult. The timers and click listeners created by an older
   * adapter still refer to that adapter, its rows and its feedDao.
   */
  Adapter adapter;
  View emptyView;
  /**
   * Created in onCreate, so it is bound to the main thread that runs onCreate. Timers and network
   * callbacks post their UI work through it.
   */
  Handler handler;

  /**
   * Row view type ids returned by getItemViewType and matched in onCreateViewHolder; they only
   * need to be distinct from one another.
   */
  final int viewTypeDefault = 1;
  final int viewType6201 = 2;
  final int viewType6206 = 3;
  final int viewType6204 = 4;
  final int viewType6000 = 5;

  public static FeedFragment newInstance() {
    return new FeedFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must exist before onViewCreated starts the first fetch, because onResult posts through it.
    handler = new Handler();
  }

  @Override
  public
  @Nullable
  View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                    @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_feed, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    emptyView = view.findViewById(R.id.emptyView);
    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    FenviMexUtils.trackPageView("Feed");
    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    // emptyView must already be found at this point, because the Adapter constructor hides it when
    // rows exist.
    adapter = new Adapter();
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

    // The divider decoration is added only on Lollipop and later; older versions show the rows
    // without it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.recyclerview_separator_line, true, true));
    }
    // the server's events, when the feed opens and on each pull
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        ServerApi.getInstance().fetchFeed(FeedFragment.this);
      }
    });
    // A pull gesture starts the spinner by itself, but the first load must start it by hand;
    // onResult stops it in both cases.
    swipeRefreshLayout.setRefreshing(true);
    ServerApi.getInstance().fetchFeed(this);
  }

  /**
   * NetworkManager may call back off the main thread, so the UI refresh is posted to the handler
   * built in onCreate. The rows are read again, with those that came in.
   */
  @Override
  public void onResult(Boolean success, String result) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // success and result are not read here. The new Adapter reloads every row from the
        // database whatever the outcome of the fetch.
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setRefreshing(false);
      }
    });
  }


  /**
   * Shared by every row's contact image. Each fallback path shows an avatar from
   * DiscoverCache.avatarResIds, indexed by FenviMexUtils.randomInRange(0, 4), so the same contact
   * may get a different avatar on each bind.
   */
  ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
    @Override
    public void onLoadingStarted(String s, View view) {
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
      // Only ImageView targets get the fallback avatar; any other view is left as it is.
      if (view instanceof ImageView) {
        ((ImageView) view).setImageResource(DiscoverCache.avatarResIds[FenviMexUtils.randomInRange(0, 4)]);
      }
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
      // A load that completes without a bitmap gets the same avatar fallback as a failed load.
      if (bitmap == null) {
        ((ImageView) view).setImageResource(DiscoverCache.avatarResIds[FenviMexUtils.randomInRange(0, 4)]);
      }
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
      // Any exception from the cast or from setImageResource is swallowed, and the image is left
      // as it was.
      try {
        ImageView im = (ImageView) view;
        if (im != null) {
          im.setImageResource(DiscoverCache.avatarResIds[FenviMexUtils.randomInRange(0, 4)]);
        }
      } catch (Exception e) {
      }
    }
  };

  /**
   * Loads its whole row list once, in the constructor, and never queries again; building a new
   * Adapter is how the list is refreshed. feedDao is also used by the bind-time timers and click
   * listeners to write rows back.
   */
  class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    FeedsHelper feedsHelper;
    /**
     * Starts empty, so getItemCount returns 0 if the query below fails.
     */
    List<Feed> feeds = new ArrayList<>();
    Dao<Feed, Long> feedDao;

    Adapter() {
      feedsHelper = FeedsHelper.getDbHelper();
      try {
        feedDao = feedsHelper.getDao();
      } catch (SQLException e) {
        e.printStackTrace();
      }
      QueryBuilder<Feed, Long> queryBuilder = feedDao.queryBuilder();
      try {
        // Newest feeds first; the list is loaded when the adapter is built, and onResult builds a
        // new one.
        queryBuilder.orderBy("timestamp", false);
        final PreparedQuery<Feed> query = queryBuilder.prepare();
        this.feeds = feedDao.query(query);
        // emptyView is only ever hidden, here. An adapter with no rows leaves it in whatever state
        // an earlier adapter set.
        if (this.feeds.size() > 0) {
          emptyView.setVisibility(View.GONE);
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // holder stays null only for a view type that none of the five branches matches, and
      // getItemViewType returns only these five values.
      RecyclerView.ViewHolder holder = null;
      View v;
      if (viewType == viewTypeDefault) {
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_item, parent, false);
        holder = new FeedHolder(v);
      } else if (viewType == viewType6201) {
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_6201, parent, false);
        holder = new FeedHolder6201(v);
      } else if (viewType == viewType6206) {
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_6206, parent, false);
        holder = new FeedHolder6206(v);
      } else if (viewType == viewType6204) {
        // The 6204 holder is built on the feed_6206 layout, so FeedHolder6204 finds the same view
        // ids as FeedHolder6206.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_6206, parent, false);
        holder = new FeedHolder6204(v);
      } else if (viewType == viewType6000) {
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_6000, parent, false);
        holder = new FeedHolder6000(v);
      }
      return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
      final Feed feed = feeds.get(position);
      // A read value of 0 means never shown; this schedules a one-off timer that sets it to 9
      // after one second, stores it and rebinds the row on the main thread, unless the row was
      // answered meanwhile. Each bind of an unread row starts its own Timer, so a row bound twice
      // within that second schedules two updates.
      if (feed.getRead() == 0) {
        // Mark the feed as seen shortly after it is shown
        Timer t = new Timer();
        t.schedule(new TimerTask() {
          @Override
          public void run() {
            // This reads the same Feed object that the yes and no listeners change, which is how
            // an answer given within the second becomes visible here.
            if (feed.getRead() != 0) return;
            feed.setRead(9);
            try {
              feedDao.update(feed);
              handler.post(new Runnable() {
                @Override
                public void run() {
                  // holder.getAdapterPosition() is read when the post runs, so the rebind goes to
                  // wherever the row sits at that moment. With read now 9, the rebind turns the
                  // card from grey to white.
                  Adapter.this.notifyItemChanged(holder.getAdapterPosition());
                }
              });
            } catch (SQLException e) {
              e.printStackTrace();
            }
          }
        }, 1000);
      }
      // Each branch first colours the card by its read state: grey (#e0e0e0) only while read is 0,
      // and white for any other value, including the 9 set by the timer.
      if (holder instanceof FeedHolder) {
        FeedHolder feedHolder = (FeedHolder) holder;

        if (feed.getRead() == 0) {

          feedHolder.cardView.setCardBackgroundColor(Color.parseColor("#e0e0e0"));
        } else {
          feedHolder.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
        }

        String json = feeds.get(position).getJson();
        if (feed.getWho().equalsIgnoreCase(feed.getPeer())) {
          ImageLoader.getInstance().displayImage(contactPhotoUri(feed.getWho()), feedHolder.contact, imageLoadingListener);
        } else {
          ImageLoader.getInstance().displayImage(contactPhotoUri(feed.getPeer()), feedHolder.contact, imageLoadingListener);
        }
        try {
          JSONObject jsonObject = new JSONObject(json);
          MusicCmdConstants.describeCode(jsonObject.optString("c"));
          jsonObject.optString("title");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // line1 comes from FeedActivity.getFeedText for the feed's code, and line2 is the peer's
        // contact name. The JSON payload gives none of this row's text.
        feedHolder.line1.setText(FeedActivity.getFeedText(feed.getCode()));
        feedHolder.line2.setText(FenviMexUtils.getContactName(FeedFragment.this.getActivity(), feeds.get(position).getPeer()));
        feedHolder.timestamp.setText(formatTimestamp(feed.getTimestamp()));
      } else if (holder instanceof FeedHolder6201) {

        final FeedHolder6201 feedHolder6201 = (FeedHolder6201) holder;

        if (feed.getRead() == 0) {
          feedHolder6201.cardView.setCardBackgroundColor(Color.parseColor("#e0e0e0"));
        } else {
          feedHolder6201.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
        }
        // The line2 resource is read but then replaced by the payload's title. If the payload
        // fails to parse, line2 is never set, and a recycled holder keeps its old text.
        String line1 = getActivity().getResources().getString(R.string.feed_6201_line1);
        String line2 = getActivity().getResources().getString(R.string.feed_6201_line2);
        // The line1 resource is a format string whose single argument is the peer's contact name.
        line1 = String.format(line1, FenviMexUtils.getContactName(getActivity(), feed.getPeer()));
        feedHolder6201.line1.setText(line1);

        final String json = feed.getJson();

        ImageLoader.getInstance().displayImage(contactPhotoUri(feed.getPeer()), feedHolder6201.contact, imageLoadingListener);
        try {
          JSONObject jsonObject = new JSONObject(json);
          line2 = jsonObject.optString("title");
          feedHolder6201.line2.setText(line2);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Read states seen here: 0 unread, 9 seen but unanswered, 1 accepted, 2 rejected. Only 0
        // and 9 wire the yes and no buttons and show them in place of the banner; 1 and 2 show the
        // answered banner instead. A recycled holder keeps its earlier listeners, since the 1 and
        // 2 branches never clear them, but its buttons are hidden there.
        if (feed.getRead() == 0 || 9 == feed.getRead()) {
          feedHolder6201.readView.setVisibility(View.GONE);
          feedHolder6201.unreadView.setVisibility(View.VISIBLE);
          feedHolder6201.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Analytics properties for the answer. A failed put only drops that property; the
              // rest of the click still runs.
              JSONObject properties = new JSONObject();
              try {
                properties.put("Response", "Accepted");
                properties.put("Source", "Feed");
              } catch (JSONException e) {
                e.printStackTrace();
              }
              FenviMexUtils.incrementCounter("Number of requests responded");
              // The event is flushed at once instead of waiting for a later batch.
              FenviMex.mixpanel.track("RequestReceivedAknowledgement", properties);
              FenviMex.mixpanel.flush();

              try {
                // The in-memory read state and the banner change first, then the row is stored,
                // then the reply goes out. If update throws SQLException, sendResponse is skipped,
                // yet the banner already shows SENT.
                feed.setRead(1);
                feedHolder6201.readView.setVisibility(View.VISIBLE);
                feedHolder6201.unreadView.setVisibility(View.GONE);
                feedHolder6201.readText.setText("Sent".toUpperCase());
                feedHolder6201.readText.setTextColor(FeedFragment.this.getActivity().getResources().getColor(R.color.fenvimex_primary_color));
                feedDao.update(feed);
                sendResponse(getActivity(), feed, true);
              } catch (JSONException e) {
                e.printStackTrace();
              } catch (SQLException e) {
                e.printStackTrace();
              }
            }
          });
          feedHolder6201.noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              JSONObject properties = new JSONObject();
              try {
                properties.put("Response", "Rejected");
                properties.put("Source", "Feed");
              } catch (JSONException e) {
                e.printStackTrace();
              }
              FenviMexUtils.incrementCounter("Number of requests responded");
              FenviMex.mixpanel.track("RequestReceivedAknowledgement", properties);
              FenviMex.mixpanel.flush();
              // Same order as the yes path, with read 2 and the CANCELLED banner. A failed update
              // also skips sendResponse with false.
              feed.setRead(2);
              feedHolder6201.readView.setVisibility(View.VISIBLE);
              feedHolder6201.unreadView.setVisibility(View.GONE);
              feedHolder6201.readText.setText("Cancelled".toUpperCase());
              feedHolder6201.readText.setTextColor(FeedFragment.this.getActivity().getResources().getColor(R.color.fenvimex_secondary_color));
              try {
                feedDao.update(feed);
                sendResponse(getActivity(), feed, false);
              } catch (SQLException e) {
                e.printStackTrace();
              } catch (JSONException e) {
                e.printStackTrace();
              }

            }
          });
        } else if (feed.getRead() == 2) {
          feedHolder6201.readView.setVisibility(View.VISIBLE);
          feedHolder6201.unreadView.setVisibility(View.GONE);
          feedHolder6201.readText.setText("Cancelled".toUpperCase());
          feedHolder6201.readText.setTextColor(FeedFragment.this.getActivity().getResources().getColor(R.color.fenvimex_secondary_color));
        } else if (feed.getRead() == 1) {
          feedHolder6201.readView.setVisibility(View.VISIBLE);
          feedHolder6201.unreadView.setVisibility(View.GONE);
          feedHolder6201.readText.setText("Sent".toUpperCase());
          feedHolder6201.readText.setTextColor(FeedFragment.this.getActivity().getResources().getColor(R.color.fenvimex_primary_color));
        }
        feedHolder6201.timestamp.setText(formatTimestamp(feed.getTimestamp()));

      } else if (holder instanceof FeedHolder6206) {
        FeedHolder6206 feedHolder6206 = (FeedHolder6206) holder;

        if (feed.getRead() == 0) {
          feedHolder6206.cardView.setCardBackgroundColor(Color.parseColor("#e0e0e0"));
        } else {
          feedHolder6206.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
        }
        // Both strings come from resources. Only line1 takes an argument, the peer's contact name;
        // line2 is shown as it is.
        String line1 = getActivity().getResources().getString(R.string.feed_6206_line1);
        String line2 = getActivity().getResources().getString(R.string.feed_6206_line2);
        line1 = String.format(line1, FenviMexUtils.getContactName(getActivity(), feed.getPeer()));
        feedHolder6206.line1.setText(line1);
        feedHolder6206.line2.setText(line2);
        feedHolder6206.timestamp.setText(formatTimestamp(feed.getTimestamp()));
        ImageLoader.getInstance().displayImage(contactPhotoUri(feed.getPeer()), feedHolder6206.contact, imageLoadingListener);
      } else if (holder instanceof FeedHolder6204) {
        FeedHolder6204 feedHolder6204 = (FeedHolder6204) holder;

        if (feed.getRead() == 0) {
          feedHolder6204.cardView.setCardBackgroundColor(Color.parseColor("#e0e0e0"));
        } else {
          feedHolder6204.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
        }
        // line1 is formatted with the peer's contact name, and line2 with the title taken from the
        // payload.
        String line1 = getActivity().getResources().getString(R.string.feed_6204_NO_line1);
        String line2 = getActivity().getResources().getString(R.string.feed_6204_NO_line2);
        line1 = String.format(line1, FenviMexUtils.getContactName(getActivity(), feed.getPeer()));
        feedHolder6204.line1.setText(line1);
        String json = feed.getJson();
        // Defaults to empty, so line2 is still formatted when the payload fails to parse.
        // optString also gives an empty string when title is missing.
        String musicTitle = "";
        try {
          JSONObject jsonObject = new JSONObject(json);
          musicTitle = jsonObject.optString("title");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        line2 = String.format(line2, musicTitle);
        feedHolder6204.line2.setText(line2);
        feedHolder6204.timestamp.setText(formatTimestamp(feed.getTimestamp()));
        ImageLoader.getInstance().displayImage(contactPhotoUri(feed.getPeer()), feedHolder6204.contact, imageLoadingListener);
      } else if (holder instanceof FeedHolder6000) {
        // Rows of this type show an app, not a contact: the image is the icon of the installed
        // package named in the payload.
        final FeedHolder6000 feedHolder6000 = (FeedHolder6000) holder;

        if (feed.getRead() == 0) {
          feedHolder6000.cardView.setCardBackgroundColor(Color.parseColor("#e0e0e0"));
        } else {
          feedHolder6000.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
        }

        final String json = feed.getJson();
        try {
          final JSONObject jsonObject = new JSONObject(json);
          final String appName = jsonObject.optString("name");
          final String packageName = jsonObject.optString("package");
          // optBoolean gives false when the payload has no shared key, so such rows show the
          // invisible text and the Unhide it button.
          final Boolean shared = jsonObject.optBoolean("shared");
          // getAppIcon returns null for a package that is not installed, and
          // setImageDrawable(null) then clears the image.
          final Drawable icon = getAppIcon(packageName);
          feedHolder6000.contact.setImageDrawable(icon);

          feedHolder6000.timestamp.setText(formatTimestamp(feed.getTimestamp()));
          // Example: a payload with shared true shows the visible line1 and Hide it; shared false
          // shows the invisible line1 and Unhide it.
          if (shared) {
            String line1Format = FeedFragment.this.getResources().getString(R.string.feed_6000_visible_line1);
            feedHolder6000.line1.setText(String.format(line1Format, appName));
            feedHolder6000.button.setText("Hide it");
          } else {
            String line1Format = FeedFragment.this.getResources().getString(R.string.feed_6000_invisible_line1);
            feedHolder6000.line1.setText(String.format(line1Format, appName));
            feedHolder6000.button.setText("Unhide it");
          }
          // The listener captures shared and jsonObject from this bind. It writes the flipped
          // value into that same JSONObject, so the stored payload and the in-memory feed change
          // together.
          feedHolder6000.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              final Boolean newShared;
              // Example: for a row bound with shared true, this stores shared false and passes
              // false to MyAppsFragment.setAppShared.
              newShared = !shared;
              try {
                jsonObject.put("shared", newShared);
                feed.setJson(jsonObject.toString());
                feedDao.update(feed);
              } catch (JSONException e) {
                e.printStackTrace();
              } catch (SQLException e) {
                e.printStackTrace();
              }
              // setAppShared can throw IOException, so it runs on a new thread instead of the main
              // thread. Its failures are only logged and do not roll back the stored payload.
              Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                  try {
                    MyAppsFragment.setAppShared(activity, packageName, newShared);
                  } catch (IOException e) {
                    e.printStackTrace();
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
              });
              t.start();
              if (newShared) {
                feedHolder6000.button.setText("Unhide it");
              } else {
                feedHolder6000.button.setText("Hide it");
              }
              // notifyDataSetChanged rebinds every row, so this row's line1, button text and
              // listener are set again from the updated payload.
              notifyDataSetChanged();
            }
          });
        } catch (JSONException e) {
          e.printStackTrace();
        }

      }


    }

    @Override
    public int getItemCount() {
      return feeds.size();
    }

    @Override
    public int getItemViewType(int position) {
      // Codes are compared ignoring case. 6201, 6206 and 6000 get their own view types, code 6211
      // gets viewType6204, and every other code gets the default row.
      return feeds.get(position).getCode().equalsIgnoreCase("6201") ? viewType6201 :
        feeds.get(position).getCode().equalsIgnoreCase("6206") ? viewType6206 :
          feeds.get(position).getCode().equalsIgnoreCase("6211") ? viewType6204 :
            feeds.get(position).getCode().equalsIgnoreCase("6000") ? viewType6000 : viewTypeDefault;
    }


    /**
     * Holder for the default layout. The root view of feed_item is cast to CardView, so that
     * layout's root must be a CardView; the same holds for the other holders' layouts.
     */
    class FeedHolder extends RecyclerView.ViewHolder {

      CardView cardView;
      TextView line1;
      TextView line2;
      ImageView contact;
      TextView timestamp;

      public FeedHolder(View itemView) {
        super(itemView);
        cardView = (CardView) itemView;
        line1 = (TextView) itemView.findViewById(R.id.line1);
        line2 = (TextView) itemView.findViewById(R.id.line2);
        contact = (ImageView) itemView.findViewById(R.id.contact);
        timestamp = (TextView) itemView.findViewById(R.id.timestamp);
      }
    }

    /**
     * Holds two alternative panels: unreadView with the yes and no buttons, and readView with the
     * answer text in readText. onBindViewHolder switches between them by read state.
     */
    class FeedHolder6201 extends RecyclerView.ViewHolder {
      CardView cardView;
      TextView line1;
      TextView line2;
      ImageView contact;
      Button yesButton;
      Button noButton;
      TextView timestamp;
      View unreadView;
      View readView;
      TextView readText;

      public FeedHolder6201(View itemView) {
        super(itemView);
        cardView = (CardView) itemView;
        line1 = (TextView) itemView.findViewById(R.id.line1);
        line2 = (TextView) itemView.findViewById(R.id.line2);
        contact = (ImageView) itemView.findViewById(R.id.contact);
        yesButton = (Button) itemView.findViewById(R.id.btnYes);
        noButton = (Button) itemView.findViewById(R.id.btnNo);
        timestamp = (TextView) itemView.findViewById(R.id.timestamp);
        unreadView = itemView.findViewById(R.id.unread);
        readView = itemView.findViewById(R.id.read);
        readText = (TextView) itemView.findViewById(R.id.readText);
      }
    }


    /**
     * Plain two-line row with a contact photo and timestamp; it has no buttons.
     */
    class FeedHolder6206 extends RecyclerView.ViewHolder {
      CardView cardView;
      TextView line1;
      TextView line2;
      ImageView contact;
      TextView timestamp;

      public FeedHolder6206(View itemView) {
        super(itemView);
        cardView = (CardView) itemView;
        line1 = (TextView) itemView.findViewById(R.id.line1);
        line2 = (TextView) itemView.findViewById(R.id.line2);
        contact = (ImageView) itemView.findViewById(R.id.contact);
        timestamp = (TextView) itemView.findViewById(R.id.timestamp);
      }
    }

    /**
     * Built on the feed_6206 layout, so it finds the same ids as FeedHolder6206.
     */
    class FeedHolder6204 extends RecyclerView.ViewHolder {
      CardView cardView;
      TextView line1;
      TextView line2;
      ImageView contact;
      TextView timestamp;

      public FeedHolder6204(View itemView) {
        super(itemView);
        cardView = (CardView) itemView;
        line1 = (TextView) itemView.findViewById(R.id.line1);
        line2 = (TextView) itemView.findViewById(R.id.line2);
        contact = (ImageView) itemView.findViewById(R.id.contact);
        timestamp = (TextView) itemView.findViewById(R.id.timestamp);
      }
    }

    /**
     * Has no line2; its button toggles the app's shared flag stored in the payload.
     */
    class FeedHolder6000 extends RecyclerView.ViewHolder {
      CardView cardView;
      TextView line1;
      ImageView contact;
      Button button;
      TextView timestamp;

      public FeedHolder6000(View itemView) {
        super(itemView);
        cardView = (CardView) itemView;
        line1 = (TextView) itemView.findViewById(R.id.line1);
        contact = (ImageView) itemView.findViewById(R.id.contact);
        button = (Button) itemView.findViewById(R.id.btn);
        timestamp = (TextView) itemView.findViewById(R.id.timestamp);
      }
    }
  }

  /**
   * Parses a UTC ISO string such as "2016-03-01T10:20:30.000Z" into the device's local time, e.g.
   * "2016-03-01 10:20:30" on a device in UTC. Any parse failure, including null, yields an empty
   * string.
   */
  String formatTimestamp(String timestamp) {
    // Stays empty unless both the parse and the format succeed.
    String formattedTimestamp = "";

    // The Z in the pattern is a quoted literal, so input ending in an offset such as +01:00 fails
    // to parse and gives an empty string.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
    // Parsing in UTC while the output format below uses the device's default zone is what shifts
    // the time to local.
    df.setTimeZone(TimeZone.getTimeZone("UTC"));

    try {
      Date date = df.parse(timestamp);
      formattedTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date.getTime());
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return formattedTimestamp;
  }

  /**
   * Replies to a request row. It finds the local song whose uri matches the payload's uri and
   * sends the accept or deny code with that song's details to the peer; on accept it also starts
   * the upload dialog. When no song matches, nothing is sent. A payload that does not parse throws
   * JSONException to the caller.
   */
  void sendResponse(Context context, Feed feed, boolean accepted) throws JSONException, SQLException {
    final JSONObject jsonObject = new JSONObject(feed.getJson());
    Dao<MusicItem, Long> dao = MusicHelper.getDbHelper().getDao();
    String myPhone = AppPreferences.getInstance().getNumber();
    QueryBuilder<MusicItem, Long> queryBuilder = dao.queryBuilder();
    final Where<MusicItem, Long> where = queryBuilder.where();
    SelectArg selectArg = null;
    try {
      // The uri goes in through a SelectArg, so it is bound as a query argument rather than
      // written into the SQL text. The who column is compared with the fixed string shown.
      selectArg = new SelectArg();
      selectArg.setValue(jsonObject.optString("uri"));
      where.eq("uri", selectArg).and().eq("who", "000000000000");
      // Only the first match is used when several rows share the uri.
      final List<MusicItem> songs = dao.query(queryBuilder.prepare());
      if (songs.size() > 0) {
        songs.get(0).getTitle();
        JSONObject json = new JSONObject();
        try {
          // A failed put is logged, and the event is still sent with whatever fields were added
          // before it.
          json.put("from", myPhone);
          if (accepted)
            json.put("c", MusicCmdConstants.FILE_REQUEST_ACCEPTED_CODE);
          else
            json.put("c", MusicCmdConstants.FILE_REQUEST_DENIED_CODE);
          json.put("uri", songs.get(0).getUri());
          json.put("title", songs.get(0).getTitle());
          json.put("duration", songs.get(0).getDuration());
        } catch (JSONException e) {
          e.printStackTrace();
        }
        try {
          ServerApi.getInstance().sendFeedEvent(feed.getPeer(), json, false);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // The contact name is looked up on both paths but used only for the upload dialog on
        // accept.
        String name = FenviMexUtils.getContactName(context, feed.getPeer());
        if (accepted)
          DialogActivity.startUpload(context, feed.getPeer(), name, songs.get(0));
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * The photo URI of the number's contact, or null when there is none; the image loader then shows
   * an avatar.
   */
  private String contactPhotoUri(String number) {
    Uri photoUri = FenviMexUtils.getContactUri(getActivity(), number);
    return photoUri != null ? photoUri.toString() : null;
  }

  /**
   * Looks up the installed package's icon, falls back to its logo, and caches the result in
   * DiscoverCache under the package name. A package that is not installed returns null and caches
   * nothing.
   */
  private Drawable getAppIcon(String packageName) {
    PackageManager pm = getActivity().getPackageManager();
    Drawable icon = null;
    try {
      icon = pm.getApplicationIcon(packageName);
      if (icon == null) {
        // Case in which there is no app icon
        icon = pm.getApplicationLogo(pm.getApplicationInfo(packageName, 0));
      }
      DiscoverCache.putDrawable(packageName, icon);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return icon;
  }

}
