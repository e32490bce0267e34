package me.fenvimex.music.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import me.fenvimex.music.MusicUtils;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.ui.ListDividerDecoration;
import me.fenvimex.ui.base.BaseFragment;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

/**
 * Lists the user's own songs, newest download first; a tap plays the song. Songs downloaded
 * lately are marked new, and songs received through the app carry its badge.
 */
public class MyMusicFragment extends BaseFragment {

    /**
     * Null until onViewCreated fills them in; the adapter reads emptyView and emptyMessage, so it
     * must be created after these lookups.
     */
    RecyclerView musicList;
    View emptyView;
    TextView emptyMessage;

    public static MyMusicFragment newInstance() {
        return new MyMusicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mymusic, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        musicList = (RecyclerView) view.findViewById(R.id.musicList);
        emptyView = view.findViewById(R.id.emptyView);
        emptyMessage = (TextView) view.findViewById(R.id.emptyMessage);
        musicList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter runs its query and may show the empty view in its constructor, so it must be
        // set after the lookups above.
        musicList.setAdapter(new MusicAdapter());
        // Dividers are added only on Lollipop and later; older devices show the list without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            musicList.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.recyclerview_separator_line, true, true));
        }
    }

    class SongViewHolder extends RecyclerView.ViewHolder {

        View container;
        ImageView icon;
        TextView title;
        View newIndicator;
        View viaFenviMexBadge;

        SongViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            icon = (ImageView) itemView.findViewById(R.id.appIconView);
            title = (TextView) itemView.findViewById(R.id.title);
            newIndicator = itemView.findViewById(R.id.newIndicator);
            viaFenviMexBadge = itemView.findViewById(R.id.viaFenviMex);
            // the rows are the song share rows, without the selection box
            itemView.findViewById(R.id.checkBox).setVisibility(View.GONE);
        }
    }

    /**
     * Loads the songs once, when made.
     */
    class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Starts as an empty list so getItemCount and the empty check still work when the query
         * throws.
         */
        List<MusicItem> songs = new ArrayList<MusicItem>();

        MusicAdapter() {
            try {
                Dao<MusicItem, Long> dao = MusicHelper.getDbHelper().getDao();
                QueryBuilder<MusicItem, Long> query = dao.queryBuilder();
                // "000000000000" is the owner of the songs on this device
                query.where().eq("who", "000000000000");
                // Newest download first; songs with the same download time are ordered by title, A
                // to Z.
                query.orderBy("downloadedAt", false);
                query.orderBy("title", true);
                // If this throws, songs keeps its empty list, so a failed query shows the empty
                // message rather than crashing.
                songs = dao.query(query.prepare());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // This also covers a failed query, so the message cannot tell "no songs" from "could
            // not read them".
            if (songs.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                emptyMessage.setText("No songs found!");
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_share_item, parent, false);
            return new SongViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MusicItem song = songs.get(position);
            SongViewHolder songHolder = (SongViewHolder) holder;
            songHolder.title.setText(song.getTitle());
            songHolder.icon.setImageResource(R.drawable.ic_library_music_cyan_48dp);
            // A song counts as new when getRecentElapsedMillis gives anything above -1; -1 means
            // not recent.
            boolean recent = FenviMexUtils.getRecentElapsedMillis(song.getDownloadedAt()) > -1;
            songHolder.newIndicator.setVisibility(recent ? View.VISIBLE : View.GONE);
            songHolder.viaFenviMexBadge.setVisibility(song.getVia_fenvimex() == 1 ? View.VISIBLE : View.GONE);
            // Holders are reused, so the listener is set again on every bind to capture the song
            // at this position.
            songHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MusicUtils.openAudioFile(getActivity(), song.getUri());
                }
            });
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }
    }
}
