package com.jalletix.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import me.fenvimex.network.ApiUrls;
import me.fenvimex.network.DeviceInfo;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a health report to the developer team: the device details and the app's own log lines,
 * uploaded as "<number>.json" to the logs receiver.
 */
public class DebugReportService extends IntentService {
    static final String TAG = DebugReportService.class.getSimpleName();

    public DebugReportService() {
        super("fenvimex-debug-report");
    }

    public static void startReport(Context context) {
        context.startService(new Intent(context, DebugReportService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The number names the uploaded file and also goes in the report as who.
        String number = AppPreferences.getOrCreate(this).getNumber();
        JSONObject report = new JSONObject();
        // If a put fails, the fields put before it stay and the report is still uploaded.
        try {
            report.put("who", number);
            report.put("device", DeviceInfo.getInstance().toJson());
            report.put("logs", readLogs());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().uploadBytes(ApiUrls.logsReceiverUrl(), number + ".json",
                report.toString().getBytes(), null);
    }

    /**
     * The log lines buffered so far; an app's logcat shows only its own process.
     */
    String readLogs() {
        StringBuilder logs = new StringBuilder();
        try {
            // -d dumps the buffered lines and exits, so the read loop ends; -v time puts the date
            // and time before each line.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                logs.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            // On failure the lines read so far are returned, possibly none.
            Logger.logError(TAG, "Logs not readable " + e);
        }
        return logs.toString();
    }
}
