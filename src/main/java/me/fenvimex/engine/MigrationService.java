package me.fenvimex.engine;

import android.app.IntentService;
import android.content.Intent;

import me.fenvimex.init.ContactSyncManager;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.Logger;

/**
 * Rebuilds contacts stored by an older version: marks the app as migrating and runs the full
 * contact sync again, whose friends' apps and music passes end the migration with a broadcast.
 */
public class MigrationService extends IntentService {

    static final String TAG = MigrationService.class.getSimpleName();

    // sent, through LocalBroadcastManager, by whichever sync pass ends the migration
    public static final String COMPLETE_ACTION = "COM.ACMEDEV.APPS.SYNC.UPDATE.DATA.MIGRATION.COMPLETE";

    public MigrationService() {
        super("FenviMex_migration");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.log(TAG, "Migrating contacts");
        // This is set before the sync is requested, so every pass the sync starts already sees the
        // migration.
        AppPreferences.getOrCreate(this).setMigrating(true);
        // the contacts were uploaded before; a requested sync runs only while this is unset
        AppPreferences.getInstance().setContactsFirst(false);
        // The migration does not end when this method returns, but only once COMPLETE_ACTION is
        // broadcast.
        ContactSyncManager.getInstance(getApplicationContext()).requestSync();
    }
}
