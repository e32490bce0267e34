/*
 * Takes a downloaded song's bytes, writes them to filePath, records analytics counters and a
 * SongReceived event, then asks the media scanner to index the file. The database record and the
 * notification come later, in MediaScanHandler, which reads filePath and userId back from this
 * listener once the scan completes.
 */
package me.fenvimex.network;

import android.media.MediaScannerConnection;

import com.android.volley.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import me.fenvimex.FenviMex;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

import org.json.JSONException;
import org.json.JSONObject;

class SongDownloadListener implements Response.Listener<byte[]> {

    final NetworkManager client;
    /**
     * Target path of the write, also used by MediaScanHandler as the key for the MediaStore
     * lookup.
     */
    final String filePath;
    /**
     * Sender's id, used here for the contact name and later for the server event and the
     * notification.
     */
    final String userId;

    SongDownloadListener(NetworkManager nm, String filePath, String userId) {
        client = nm;
        this.filePath = filePath;
        this.userId = userId;
    }

    @Override
    public void onResponse(byte[] response) {
        saveSong(response);
    }

    /**
     * Save a downloaded song
     *
     * @param data
     *            - contents of the song
     */
    public void saveSong(byte[] data) {
        // Null or empty downloads are ignored, so they produce no file, no analytics and no scan.
        if (data != null && data.length > 0) {
            File file = new File(filePath);
            try {
                // Overwrites any file already at filePath; the stream is closed in finally even
                // when the write fails.
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    fout.write(data);
                    fout.flush();
                } finally {
                    fout.close();
                }
                FenviMex.mixpanel.getPeople().increment(
                        "No. songs downloaded via PingOODirect", 1);
                FenviMex.mixpanel.getPeople().set("Last song downloaded via PingOO",
                        FenviMexUtils.getUtcTimestamp());
                JSONObject songEvent = new JSONObject();
                try {
                    songEvent.put("PingOODirect", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FenviMexUtils.incrementCounter("Number of songs received");
                FenviMex.mixpanel.track("SongReceived", songEvent);
                // Sends the queued analytics at once instead of waiting for the library's next
                // batch.
                FenviMex.mixpanel.flush();

                String name = FenviMexUtils.getContactName(client.context, userId);
                // The first notification line, formatted with the contact name, is handed to the
                // scan handler.
                String playingWith = String.format(client.context.getResources()
                        .getString(R.string.str_music_received_line1), name);
                // A null MIME-type array lets the scanner infer the type from the file extension.
                MediaScannerConnection.scanFile(client.context,
                        new String[] { filePath },
                        null, new MediaScanHandler( this, playingWith));

            } catch (FileNotFoundException e) {
                // If the file cannot be written, no analytics are recorded and no scan takes
                // place.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
