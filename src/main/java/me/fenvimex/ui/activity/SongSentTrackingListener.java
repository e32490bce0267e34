/*
 * Upload listener that MusicShareMessageHandler attaches to each song it uploads. When a transfer
 * completes, it bumps the sent-song counter, tracks a SongSent event with Source "ShareASong" and
 * flushes. Progress and errors are ignored, so a failed upload leaves no record here.
 */
package me.fenvimex.ui.activity;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import me.fenvimex.FenviMex;
import me.fenvimex.util.FenviMexUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SongSentTrackingListener implements TransferListener
{
    final MusicShareMessageHandler parent;

    SongSentTrackingListener (MusicShareMessageHandler parent)
    {
        this.parent = parent;
    }

    @Override
    public void onStateChanged(int id, TransferState state)
    {
        // One event per completed transfer, so sharing three songs yields up to three events.
        if (TransferState.COMPLETED == state)
        {
            FenviMexUtils.incrementCounter("Number of songs sent");
            JSONObject props = new JSONObject ();
            try
            {
                props.put ("Source", "ShareASong");

            }
            catch (JSONException e)
            {
                e.printStackTrace ();
            }
            FenviMex.mixpanel.track ("SongSent", props);


            FenviMex.mixpanel.flush ();
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
    }

    @Override
    public void onError(int id, Exception ex)
    {
    }
}
