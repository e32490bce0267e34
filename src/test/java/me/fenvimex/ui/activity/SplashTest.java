package me.fenvimex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.fenvimex.Home;
import me.fenvimex.Host;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.registration.RegistrationActivity;

/**
 * The launch of a registered user: contacts in an older form, an empty contacts store, and data
 * from a version before 324.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    BackendServer server;

    @Before
    public void registeredUser() throws Exception {
        server = new BackendServer();
        System.setProperty("fenvimex.api.url", server.url());
        AppPreferences.getInstance().setNumber("9876500001");
        AppPreferences.getInstance().setValid();
        AppPreferences.getInstance().setGcmFirst();
        AppPreferences.getInstance().setContactsFirst(true);
        AppPreferences.getInstance().setAppVersionName("1.0-324");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void contactsInTheOldFormAreMigratedBeforeHome() throws Exception {
        AppDataStore.getInstance().saveContacts(new JSONObject().put("9876500002", "Friend").toString());
        Robolectric.buildActivity(Splash.class).setup();
        Host.startedActivity(Home.class);
        assertFalse(AppPreferences.getInstance().isMigrating());
        // the sync stored the contacts anew
        assertEquals("{}", AppDataStore.getInstance().loadContacts());
    }

    @Test
    public void contactsWithoutANameAreMigratedBeforeHome() throws Exception {
        AppDataStore.getInstance().saveContacts(new JSONObject().put("9876500002", new JSONObject()).toString());
        Host.started.clear();
        Robolectric.buildActivity(Splash.class).setup();
        Host.startedActivity(Home.class);
        assertEquals("{}", AppDataStore.getInstance().loadContacts());
    }

    @Test
    public void anEmptyContactsStoreNeedsNoMigration() throws Exception {
        AppDataStore.getInstance().saveContacts("{}");
        Robolectric.buildActivity(Splash.class).setup();
        Host.startedActivity(Home.class);
    }

    @Test
    public void dataOfAVersionBefore324IsDiscarded() throws Exception {
        AppPreferences.getInstance().setAppVersionName("1.0-300");
        // its contacts in the old form, discarded with the rest
        AppDataStore.getInstance().saveContacts(new JSONObject().put("9876500002", "Friend").toString());
        Robolectric.buildActivity(Splash.class).setup();
        Host.startedActivity(RegistrationActivity.class);
        assertFalse(AppPreferences.getInstance().isValid());
        assertEquals("1.0-324", AppPreferences.getInstance().getAppVersionName());
        // the device has no SIM country to store
        assertNull(AppPreferences.getInstance().getCountry());
    }
}
