package me.fenvimex.prefs;

import android.content.Context;

import com.shephertz.app42.paas.sdk.android.upload.UploadFileType;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import me.fenvimex.FenviMex;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replaces the server copy of the whole list with a JSON array of packageid/timestamp objects.
 */
public class WhichListUploader implements Runnable {
    private Context context;

    public WhichListUploader(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Cleared before the list is read, so a change made while the upload runs sets it again.
        WhichListDb.changed = false;
        ArrayList<WhichListDb.Entry> entries = WhichListDb.getInstance(context).getEntries();
        JSONArray whichList = new JSONArray();

        // prepare whichList
        for (WhichListDb.Entry entry : entries) {
            JSONObject obj = new JSONObject();

            try {
                obj.put("packageid", entry.packageId);
                // org.json drops a key whose value is null, so a null timestamp leaves only
                // packageid.
                obj.put("timestamp", entry.timestamp);

                whichList.put(obj);
            } catch (Exception e) {

            }
        }

        // determine file name on server
        String fileName = AppPreferences.getOrCreate(context).getNumber() + ".WhichList.json";

        // remove if already present
        try {
            // The file name ends in ".WhichList.json", e.g. number 12345 gives
            // "12345.WhichList.json". If removal fails, including when no file exists yet, the
            // error is printed and the upload still runs.
            FenviMex.getInstance().getUploadService().removeFileByName(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // upload
        try {
            FenviMex.getInstance().getUploadService().uploadFile(
                    fileName,
                    new ByteArrayInputStream(whichList.toString().getBytes()),
                    UploadFileType.JSON,
                    WhichListDb.TABLE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            // the server copy is stale, so the list still counts as changed
            WhichListDb.changed = true;
        }
    }
}
