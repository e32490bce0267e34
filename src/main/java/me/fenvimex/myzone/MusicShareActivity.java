/*
 * Lets the user pick up to five songs from the local music database and hand them on for sharing.
 * MusicAdapter loads, marks and sorts the songs and binds rows. Taps on a row, through
 * SelectionClickListener, add the song to or remove it from selectedItems and refresh the title
 * count. ArtworkLoader reads embedded cover art off the UI thread into thumbnailCache. On Done,
 * the selection becomes a JSON array that goes either to FenviMexInviteActivity or, when the
 * intent carries a number with source "myfriend", to the message dialog, whose SongShareListener
 * does the sharing.
 */
package me.fenvimex.myzone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.fenvimex.FenviMex;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.music.ui.MusicShareMessageSelectorDialog;
import me.fenvimex.ui.ListDividerDecoration;
import me.fenvimex.ui.activity.FenviMexInviteActivity;
import me.fenvimex.ui.base.BaseActivity;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicShareActivity extends BaseActivity implements View.OnClickListener {

    TextView titleView;
    RecyclerView recyclerView;
    /**
     * Keyed by song URI and filled only by ArtworkLoader when a bitmap was decoded, so a song
     * without artwork is tried again on each bind.
     */
    Map<String, Bitmap> thumbnailCache = new HashMap<>();
    /**
     * The limit SelectionClickListener checks before adding, and the second value in the title.
     */
    final int maxSelection = 5;
    /**
     * Shared with SelectionClickListener; its order is the order of taps, which becomes the order
     * of the JSON array built on Done.
     */
    List<MusicItem> selectedItems = new ArrayList<>();

    /**
     * Read from the intent extras in onCreate. Both must be present, and source must equal
     * "myfriend" ignoring case, for Done to take the friend branch; SongShareListener later reads
     * number.
     */
    String number = null , source = null ;

    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_music_share);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        titleView = (TextView) findViewById(R.id.title);
        // Formatted with the selected count, 0 at start, and maxSelection; SelectionClickListener
        // reformats it the same way after each change.
        String title = String.format(getResources().getString(R.string.select_songs_to_share), 0, maxSelection);
        titleView.setText(title);
        setTitle(title);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.musicList);
        recyclerView.setAdapter(new MusicAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        // The divider decoration is added only on API 21 and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.addItemDecoration(new ListDividerDecoration(this, R.drawable.recyclerview_separator_line, true, true));
        }

        findViewById(R.id.btnCancelShare).setOnClickListener(this);
        findViewById(R.id.btnDoneShare).setOnClickListener(this);

        number = getIntent().getStringExtra("number");
        source = getIntent().getStringExtra("source");
    }

    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnDoneShare :
                // An empty selection only shows a toast and logs no event.
                if (selectedItems.size() > 0) {
                    JSONArray array = new JSONArray();

                    for(MusicItem item : selectedItems) {
                        // Each item is serialized with Gson and reparsed into a JSONObject so it
                        // fits the org.json array; an item whose JSON fails to parse is printed
                        // and skipped.
                        String json = new Gson().toJson(item, MusicItem.class);
                        if (json != null) {
                            try {
                                array.put(new JSONObject(json));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // A missing extra or any other source falls back to the invite screen; for
                    // example, source "MyFriend" with a number takes the dialog branch, while
                    // source "contacts" does not.
                    if ( number == null || source== null || (!source.equalsIgnoreCase("myfriend"))) {
                        //normal flow
                        Intent intent = new Intent(MusicShareActivity.this, FenviMexInviteActivity.class);
                        intent.putExtra("music_share", true);
                        intent.putExtra("music_data", array.toString());
                        startActivity(intent);
                        // finish() only schedules the close, so the analytics code after this if
                        // still runs.
                        finish();
                    } else {
                        //sharing with a friend, show dialog to select message to share

                        MusicShareMessageSelectorDialog d = MusicShareMessageSelectorDialog.newInstance();
                        // The listener keeps this activity and the array; uploads and message
                        // sending happen only once a message is chosen.
                        d.setDismissListener(new SongShareListener(this,array));
                        d.show(getSupportFragmentManager(),"MusicShare");

                    }
                    // Logged on both branches, with the count of selected songs.
                    JSONObject data = new JSONObject();
                    try {
                        data.put("Action", "Done");
                        data.put("NumberOfSongs", selectedItems.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    FenviMex.mixpanel.track("SongPageAction", data);
                    FenviMex.mixpanel.flush();
                } else {
                    Toast.makeText(this, "Please select songs(s)", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnCancelShare:
                JSONObject data = new JSONObject();
                try {
                    data.put("Action", "Cancel");
                    // Cancel always logs zero songs, even if some were selected.
                    data.put("NumberOfSongs", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FenviMex.mixpanel.track("SongPageAction", data);
                FenviMex.mixpanel.flush();
                finish();
                break;
        }
    }

    class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The outer activity, which SelectionClickListener and MusicItemComparator reach through
         * the adapter for its selection list, limit and title view.
         */
        final MusicShareActivity activity = MusicShareActivity.this;

        String ownerId = AppPreferences.getInstance().getNumber();

        /**
         * Keys are item ids; only true is ever stored, and the comparator tests only whether a key
         * is present.
         */
        Map<Long, Boolean> downloadedMap = new HashMap<>();

        List<MusicItem> items = new ArrayList<>();

        MusicAdapter() {

            // The query runs synchronously in this constructor, which onCreate calls on the main
            // thread.
            MusicHelper dbHelper = MusicHelper.getDbHelper();

            try {

                Dao<MusicItem, Long> dao = dbHelper.getDao();

                QueryBuilder<MusicItem, Long> qBuilder = dao.queryBuilder();
                Where<MusicItem, Long> where = qBuilder.where();
                where.eq("who", "000000000000");
                // Newest downloadedAt first, then title ascending; the stable sort below keeps
                // this order among marked items.
                qBuilder.orderBy("downloadedAt", false);
                qBuilder.orderBy("title", true);
                items = dao.query(qBuilder.prepare());

                long recentMillis;
                for (MusicItem item : items) {
                    recentMillis = FenviMexUtils.getRecentElapsedMillis(item.getDownloadedAt());
                    // Items for which getRecentElapsedMillis returns -1 or less stay unmarked and
                    // are sorted after the marked ones by title.
                    if (recentMillis > -1) {
                        this.downloadedMap.put(item.getId(), true);
                    }
                }

                Collections.sort(items, new MusicItemComparator(this, activity));

            } catch (SQLException e) {
                // On a SQL failure the exception is printed; if the query itself threw, items is
                // still the empty initial list, so nothing is shown.
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_share_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MusicItem item = items.get(position);
            ItemViewHolder h = (ItemViewHolder) holder;
            h.titleView.setText(item.getTitle());
            // Holders are reused, so the checkbox is set from selectedItems on every bind;
            // otherwise a reused row would keep the previous song's state.
            if (selectedItems.contains(item)) {
                h.checkBox.setChecked(true);
            } else {
                h.checkBox.setChecked(false);
            }
            // A new listener on each bind ties the click to the song now shown in this holder.
            h.container.setOnClickListener(new SelectionClickListener(this,h,item));
            // The tag records which song this image view shows now, so an older ArtworkLoader for
            // a reused view can tell its result is stale.
            h.appIcon.setTag(item.getUri());
            if (thumbnailCache.get(item.getUri()) == null) {
                // One background task starts per bind while the cache has no bitmap; until it
                // finishes, the view keeps whatever image it had.
                new ArtworkLoader(h.appIcon, item.getUri()).execute();
            } else {
                h.appIcon.setImageBitmap(thumbnailCache.get(item.getUri()));
            }
            // The indicator is hidden for every row on this screen.
            h.newIndicator.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Holds the views of one row; SelectionClickListener changes checkBox through it.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        View container;

        View viaFenviMex;
        View newIndicator;
        CheckBox checkBox;
        ImageView appIcon;
        TextView titleView;

        public ItemViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.container);
            appIcon = (ImageView) v.findViewById(R.id.appIconView);
            titleView = (TextView) v.findViewById(R.id.title);
            newIndicator = v.findViewById(R.id.newIndicator);
            viaFenviMex = v.findViewById(R.id.viaFenviMex);
            checkBox = (CheckBox) v.findViewById(R.id.checkBox);
        }
    }

    class ArtworkLoader extends AsyncTask<Void, Void, Bitmap> {

        String path;
        /**
         * A weak reference, so a pending task does not keep a discarded row's view alive.
         */
        WeakReference<ImageView> imageRef;

        ArtworkLoader(ImageView view, String path) {
            this.imageRef = new WeakReference<ImageView>(view);
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return extractArtwork(voids);
        }

        protected Bitmap extractArtwork(Void... voids) {
            // Any failure, such as an unreadable file or bad data, falls through to null, which
            // shows the default icon. The retriever is released either way.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                File file = new File(path);
                retriever.setDataSource(file.getAbsolutePath());
                byte[] art = retriever.getEmbeddedPicture();
                if (art != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
            } catch (Exception e) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            setArtwork(bitmap);
        }

        protected void setArtwork(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A recycled holder that now shows a different song (its tag, set on bind, is another
            // path) keeps its own artwork. The cache put happens only while the view still shows
            // this song.
            ImageView imageView = imageRef.get();
            if (imageView != null && !Objects.equals(path, imageView.getTag())) imageView = null;
            if (bitmap != null) {
                if (imageView != null) {
                    thumbnailCache.put(path, bitmap);
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.ic_library_music_cyan_48dp);
                }
            }
        }
    }



}
