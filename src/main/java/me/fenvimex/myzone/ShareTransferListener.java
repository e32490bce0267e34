/*
 * Watches one song upload started by SongShareListener. Only a COMPLETED state does anything: it
 * bumps the "Number of songs sent" counter and sends a "SongSent" Mixpanel event with source
 * ShareASong, flushing at once. Progress and error callbacks do nothing, so a failed upload is not
 * logged.
 */
package me.fenvimex.myzone;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import me.fenvimex.FenviMex;
import me.fenvimex.util.FenviMexUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ShareTransferListener implements TransferListener {

        final SongShareListener listener;

        ShareTransferListener(SongShareListener listener) {

            this.listener = listener;

        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            // One instance is created for each song, so this counts per song.
            if (TransferState.COMPLETED == newState) {
                FenviMexUtils.incrementCounter("Number of songs sent");
                JSONObject data = new JSONObject();
                try { data.put("Source", "ShareASong");} catch (JSONException e) { e.printStackTrace();}
                FenviMex.mixpanel.track("SongSent", data);
                FenviMex.mixpanel.flush();
            }
        }

        @Override
        public void onError(int id, Exception ex) {
        }
    }
