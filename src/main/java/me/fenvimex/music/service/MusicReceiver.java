/*
 * Forwards each broadcast carrying a "track" extra to TrackRelayService, copying all incoming
 * extras onto the service intent; broadcasts without extras or without that key are ignored.
 */
package me.fenvimex.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;

import me.fenvimex.util.Logger;

public class MusicReceiver extends BroadcastReceiver {
    private static final String TAG = MusicReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent){
        // A BadParcelableException while reading the extras is swallowed, which drops that
        // broadcast.
        try {
            if (intent == null || intent.getExtras() == null || !intent.hasExtra("track")) return;
            String track = intent.getStringExtra("track");
            Logger.log(TAG, "TRACK " + track);
            Intent trackRelayIntent = new Intent(context, TrackRelayService.class);
            trackRelayIntent.putExtras(intent);
            context.startService(trackRelayIntent);
        } catch (BadParcelableException e) {
        }
    }
}
