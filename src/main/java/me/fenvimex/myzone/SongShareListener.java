/*
 * Receives the message chosen in MusicShareMessageSelectorDialog and shares the selected songs
 * with the friend whose number MusicShareActivity holds. It reports the songs to the server and
 * starts an upload of each song file. It then sends a text made of the message and a numbered
 * title list, through FriendsUtils.shareSongViaWhatsApp when that app's package is installed, or
 * else as a plain text share.
 */
package me.fenvimex.myzone;

import android.widget.Toast;

import com.google.gson.Gson;

import me.fenvimex.FenviMex;
import me.fenvimex.engine.ServerApi;
import me.fenvimex.engine.UrlShortnerService;
import me.fenvimex.friends.FriendsUtils;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.music.service.UpDownManager;
import me.fenvimex.music.ui.MusicShareMessageSelectorDialog;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.FenviMexUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SongShareListener implements MusicShareMessageSelectorDialog.IDialogDismissListener{

    final MusicShareActivity activity;
    final JSONArray songs;
    SongShareListener(MusicShareActivity activity,JSONArray songs) {
        this.activity = activity ;
        this.songs = songs;
    }


    @Override
    public void onMessageSelected(String value) {
        if (value != null) {
            final String songShareUuid = AppPreferences.getInstance().getSongShareUid();
            // For message "Hi" and songs A and B, the loop below builds "Hi\n1) A\n2) B\n".
            String songSharedText = value + "\n";
            try {
                // The song list is sent to the server before any upload starts, tagged with the
                // uuid from preferences.
                ServerApi.getInstance().sendShareSongs(songs, songShareUuid);

                int numberOfSongs = songs.length();

                for (int i = 0; i < numberOfSongs; i++) {

                    // A bad entry throws JSONException, which ends the loop; songs already queued
                    // keep uploading, and nothing is shared.
                    JSONObject song = songs.getJSONObject(i);

                    MusicItem musicItem = new Gson().fromJson(song.toString(), MusicItem.class);

                    songSharedText += (i + 1) + ") ";
                    songSharedText += musicItem.getTitle();

                    songSharedText += "\n";

                    UpDownManager.getInstance().upload(musicItem.getUri(),new ShareTransferListener(this));
                }
                FenviMex.mixpanel.getPeople().increment("NoOfSongsShared", numberOfSongs);
                FenviMex.mixpanel.flush();
                // The stored short URL is read first and a new one is stored after sharing, so
                // this share uses the one stored earlier.
                String shortUrl = AppPreferences.getInstance().getShortUrlFor("WHATASPP_SONGSHARE_INVITE");
                if (FenviMexUtils.isPackageInstalled(activity, "com.whatsapp")) {
                    FriendsUtils.shareSongViaWhatsApp(activity, activity.number, 2, songSharedText, shortUrl);
                } else {
                    FenviMexUtils.shareText(activity, songSharedText + " " + shortUrl);
                }
                UrlShortnerService.storeShortUrl("WHATASPP_SONGSHARE_INVITE", UrlShortnerService.buildSongShareInviteUrl());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A null value, from a cancel or dismiss, only shows this toast.
            Toast.makeText(activity,"Please select a message",Toast.LENGTH_SHORT).show();
        }

    }

    }
