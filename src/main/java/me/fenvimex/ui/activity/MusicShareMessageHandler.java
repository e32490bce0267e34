/*
 * Runs when the share-message dialog closes with a chosen message. It parses the activity's
 * musicData as a JSON array of songs, reports the share to the server, starts one upload per song
 * and appends a numbered song list to the message. The message and a stored short invite URL then
 * go to the chosen contact through FriendsUtils when a given package is installed, and to a
 * generic text share otherwise. Afterwards a freshly built invite URL is stored under the same
 * key. A null message only shows a toast.
 */
package me.fenvimex.ui.activity;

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

class MusicShareMessageHandler implements MusicShareMessageSelectorDialog.IDialogDismissListener
{
    final ContactSelectHandler parent;

    final FenviMexInviteActivity.ContactInfo contact;

    MusicShareMessageHandler(ContactSelectHandler parent, FenviMexInviteActivity.ContactInfo contact)
    {
        this.parent = parent;
        this.contact = contact;
    }

    @Override
    public void onMessageSelected(String message)
    {
        if (message != null)
        {
            final String uid = AppPreferences.getInstance().getSongShareUid ();
            // The numbered list starts on a new line. With message "Hi" and songs A and B, the
            // text becomes "Hi\n1) A\n2) B\n".
            message += "\n";
            try
            {
                // A parse failure lands in the catch below, so nothing is reported, uploaded or
                // shared.
                final JSONArray array = new JSONArray (parent.activity.musicData);

                // The server is told about the whole array before any upload starts.
                ServerApi.getInstance ().sendShareSongs (array, uid);

                int length = array.length ();

                for (int i=0; i < length; i++)
                {
                    JSONObject entry = array.getJSONObject (i);

                    // Each entry is turned back into text and mapped by Gson onto MusicItem's
                    // fields. If a later entry fails, the earlier uploads have already started,
                    // but no message is sent.
                    MusicItem item = new Gson().fromJson (entry.toString (), MusicItem.class);

                    message += (i+1);

                    message +=  ") ";

                    message += item.getTitle ();

                    message += "\n";

                    // Starts one upload per song; every completed upload is counted as sent.
                    UpDownManager.getInstance().upload(item.getUri(), new SongSentTrackingListener(this));

                }

                // Adds the full array length at once, whether or not each upload later completes.
                // Completed uploads are counted separately by SongSentTrackingListener.
                FenviMex.mixpanel.getPeople ().increment ("NoOfSongsShared", length);
                FenviMex.mixpanel.flush ();


                // This reads the URL stored under this key by an earlier call; storeShortUrl at
                // the end writes a newly built one for the next share.
                String body = AppPreferences.getInstance ().getShortUrlFor ("WHATASPP_SONGSHARE_INVITE");

                // With the package present, the message and URL are passed as separate arguments.
                // Otherwise they are joined with a single space for shareText.
                if (FenviMexUtils.isPackageInstalled (parent.activity, "com.whatsapp"))
                {
                    FriendsUtils.shareSongViaWhatsApp(parent.activity, contact.phoneNumber, 2, message, body);
                }
                else
                {
                    FenviMexUtils.shareText(parent.activity, message + " " + body);
                }


                UrlShortnerService.storeShortUrl ("WHATASPP_SONGSHARE_INVITE", UrlShortnerService.buildSongShareInviteUrl());
            }
            catch (JSONException jsonException)
            {
                jsonException.printStackTrace ();
            }
        }
        else
        {
            // For a null message nothing is parsed, uploaded or shared.
            Toast.makeText (parent.activity, "Please select a message", Toast.LENGTH_SHORT).show ();
        }
    }

}
