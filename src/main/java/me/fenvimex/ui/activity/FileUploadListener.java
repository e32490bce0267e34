/*
 * Reacts to the S3 transfer of one song being sent to targetId. On completion it bumps the
 * sent-song counter, tracks an analytics event, shows a notification, sends a file-received feed
 * event built from the MusicItem and broadcasts a completion intent. Progress callbacks broadcast
 * a progress intent and update the notification with a percentage read from UpDownManager's
 * observer for filePath. Errors broadcast an error intent, notify, toast and record analytics.
 * Broadcasts go through LocalBroadcastManager, so only receivers in this process get them.
 */
package me.fenvimex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import me.fenvimex.FenviMex;
import me.fenvimex.engine.ServerApi;
import me.fenvimex.music.MusicUtils;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.music.service.UpDownManager;
import me.fenvimex.util.NotificationHelper;
import me.fenvimex.util.FenviMexUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class FileUploadListener implements TransferListener
{
    final NotificationHelper notification;
    final MusicItem item;
    /**
     * Key used to look up this transfer's observer in UpDownManager; it also appears in the log
     * lines.
     */
    final String filePath;
    /**
     * Recipient passed to sendFeedEventDefault once the upload completes.
     */
    final String targetId;
    final Context context;

    FileUploadListener (NotificationHelper notification, MusicItem item, String filePath, String targetId, Context context)
    {
        this.notification = notification;
        this.item = item;
        this.filePath = filePath;
        this.targetId = targetId;
        this.context = context;
    }

    @Override
    public void onStateChanged(int i, TransferState transferState)
    {
        // Only COMPLETED is handled here; every other state change is ignored.
        if (TransferState.COMPLETED == transferState)
        {
            FenviMexUtils.incrementCounter("Number of songs sent");
            JSONObject props = new JSONObject ();
            try
            {
                // This "Source" value tells this path apart from SongSentTrackingListener, which
                // tracks the same SongSent event with "ShareASong".
                props.put ("Source", "Requested");

            }
            catch (JSONException e)
            {
                e.printStackTrace ();
            }
            FenviMex.mixpanel.track ("SongSent", props);


            // Flushing sends the queued analytics events now instead of waiting for the client's
            // own batching.
            FenviMex.mixpanel.flush ();

            notification.showMessage ("Uploaded " + item.getTitle());

            // The feed event is built and sent only after the transfer reports COMPLETED, so
            // targetId hears about the file once its upload has finished.
            JSONObject data = MusicUtils.buildFileReceivedJSON(item);

            try
            {
                ServerApi.getInstance ().sendFeedEventDefault (targetId, data);
            }
            catch (JSONException e)
            {
                // A JSON error is only logged, and the completion broadcast below still goes out.
                e.printStackTrace ();
            }

            Intent intent = new Intent ("COM.EXAMPLEDEV.MEDIABUDDY.FILEUPLOAD.COMPLETE");
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance (context);
            manager.sendBroadcast (intent);
            Log.e (DialogActivity.TAG, "Upload complete " + filePath);
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal)
    {
        // The progress broadcast carries no extras, so receivers have to find the progress
        // themselves.
        Intent intent = new Intent ("COM.EXAMPLEDEV.MEDIABUDDY.FILEUPLOAD.PROGRESS");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance (context);
        manager.sendBroadcast (intent);

        // The callback's own byte counts are not used; the values come from the observer
        // registered for filePath. If none is registered, nothing is shown.
        TransferObserver observer = UpDownManager.getInstance ().getObserver (filePath);
        if (observer != null)
        {
            // The float cast makes the division fractional: 3,000,000 of 4,000,000 bytes gives
            // 0.75, which becomes 75. The int cast truncates, so 99.9% shows as 99.
            float percent = (float)observer.getBytesTransferred() / observer.getBytesTotal();
            int value = (int) (percent * 100);
            Log.e (DialogActivity.TAG, "Upload Progress " + filePath + " " + value);
            notification.showProgress (value);
        }
    }

    @Override
    public void onError(int i, Exception e)
    {
        // The error broadcast goes out first, then the log, the notification, the toast and the
        // analytics event.
        Intent intent = new Intent ("COM.EXAMPLEDEV.MEDIABUDDY.FILEUPLOAD.ERROR");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance (context);
        manager.sendBroadcast (intent);

        Log.e (DialogActivity.TAG, "Upload Error " + filePath);
        e.printStackTrace ();
        notification.showMessage ("Upload failed " + item.getTitle());
        Toast.makeText (context, "File sending error ", Toast.LENGTH_LONG).show ();

        JSONObject props = new JSONObject ();
        try
        {
            // getMessage can be null, and org.json's put with a null value removes the key, so the
            // event may go out with no properties.
            props.put ("ERROR:", e.getMessage ());

        }
        catch (JSONException ex)
        {
            ex.printStackTrace ();
        }
        FenviMex.mixpanel.track ("File Upload Failed ", props);

        // The failure counter is bumped before the flush, alongside the tracked event.
        FenviMexUtils.incrementCounter ("NoOfFileUploadFailed");

        FenviMex.mixpanel.flush ();
    }

}
