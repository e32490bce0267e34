package me.fenvimex.ui.activity;

import static me.fenvimex.ContactsProvider.WA_PROFILE;
import static me.fenvimex.ContactsProvider.contact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.fenvimex.ContactsProvider;
import me.fenvimex.FenviMex;
import me.fenvimex.Host;
import me.fenvimex.engine.FenviMexInstallReferrer;
import me.fenvimex.engine.ServerApi;
import me.fenvimex.engine.UrlShortnerService;
import me.fenvimex.init.ContactSyncManager;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.prefs.ContactedDb;
import me.fenvimex.registration.RegistrationService;
import me.fenvimex2.R;

/**
 * Invites: a WhatsApp contact invited from the invite screen with the user's short link, and the
 * install referrer of an invited user reaching the server after the registration.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    static final String ME = "9876500001";
    static final String INVITER = "9876500002";

    BackendServer server;

    @Before
    public void start() throws Exception {
        server = new BackendServer();
        System.setProperty("fenvimex.api.url", server.url());
        AppPreferences.getInstance().wipe();
        AppPreferences.getInstance().setNumber(ME);
        AppPreferences.getInstance().setWhatsappInviteText("Join me");
        ContactsProvider.install();
        contact(1, "Carl", "Message +91 98765 00009", WA_PROFILE, "com.whatsapp", 2);
        contact(2, "Anna", "Message +91 98765 00008", WA_PROFILE, "com.whatsapp", 5);
        contact(3, "Mara", "+91 98765 00007", "vnd.android.cursor.item/phone_v2", "com.google", 9);
    }

    @After
    public void stop() {
        server.stop();
    }

    // taps the contact in the given row of the invite screen, and returns the WhatsApp share started
    static Intent invite(int position) throws Exception {
        ListView list = (ListView) Robolectric.buildActivity(FenviMexInviteActivity.class).setup().get().findViewById(R.id.listView);
        list.getAdapter().getView(position, null, list).findViewById(R.id.itemContainer).performClick();
        Host.step();
        Intent sent = Host.started.get(Host.started.size() - 1);
        assertEquals("com.whatsapp", sent.getPackage());
        return sent;
    }

    static String names(ListView list) {
        String names = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText() + " ";
        }
        return names.trim();
    }

    @Test
    public void aWhatsAppContactIsInvitedWithTheShortLinkKeptForTheActionBar() throws Exception {
        // after the verification, the app has its invite links shortened
        FenviMex.getInstance().startService(new Intent(FenviMex.getInstance(), UrlShortnerService.class));
        Host.runUntil(() -> AppPreferences.getInstance().getShortUrlFor(UrlShortnerService.ACTIONBAR_INVITE_SOURCE) != null);
        String link = AppPreferences.getInstance().getShortUrlFor(UrlShortnerService.ACTIONBAR_INVITE_SOURCE);
        assertTrue(link.startsWith(server.url() + "/l/"));

        Intent sent = invite(0);
        assertEquals("Join me " + link, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("919876500008@s.whatsapp.net", sent.getStringExtra("jid"));
        assertTrue(ContactedDb.getInstance().hasContacted("919876500008"));
    }

    @Test
    public void theInstallReferrerReachesTheServerAfterAFreshRegistration() throws Exception {
        FenviMex app = FenviMex.getInstance();
        // Play hands the invite link's referrer to the newly installed app
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setClass(app, FenviMexInstallReferrer.class)
                .putExtra("referrer", "utm_source=" + INVITER + "&utm_medium=WhatsApp&utm_content=ActionBar&utm_campaign=Invite"));
        // the user registers: the code is asked for, and the code's SMS has come
        AppPreferences.getInstance().setMvc("4821");
        ServerApi.getInstance().requestVerificationCode(ME, false, null);
        Host.runUntil(() -> server.received("/SignupOrSignin") != null);
        Robolectric.buildService(RegistrationService.class).create();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("registration-data"));

        Host.runUntil(() -> server.received("/InvitePostBack") != null);
        JSONObject referral = (JSONObject) server.received("/InvitePostBack");
        assertEquals(INVITER, referral.getString("utm_source"));
        assertEquals("ActionBar", referral.getString("utm_content"));
        assertEquals("Invite", referral.getString("utm_campaign"));
    }

    @Test
    public void theListHoldsWhatsAppProfilesMostRecentFirstAndTheSearchFiltersByName() throws Exception {
        FenviMexInviteActivity screen = Robolectric.buildActivity(FenviMexInviteActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals("Anna Carl", names(list));
        EditText search = (EditText) screen.findViewById(R.id.search_bar);
        search.setText("ar");
        Host.runUntil(() -> names(list).equals("Carl"));
        search.setText("");
        Host.runUntil(() -> names(list).equals("Anna Carl"));
    }

    @Test
    public void aWhatsAppProfileWithoutANumberIsListedAndLeftOutByTheContactSync() throws Exception {
        contact(4, "Dora", "Message", WA_PROFILE, "com.whatsapp", 7);
        contact(5, "Eve", null, WA_PROFILE, "com.whatsapp", 1);
        ListView list = (ListView) Robolectric.buildActivity(FenviMexInviteActivity.class).setup().get().findViewById(R.id.listView);
        assertEquals("Dora Anna Carl Eve", names(list));
        AppPreferences.getInstance().setValid();
        ContactSyncManager.getInstance(FenviMex.getInstance()).requestSync();
        Host.runUntil(() -> server.received("/ContactsUpload") != null);
        assertEquals(2, new JSONArray(AppDataStore.getInstance().loadWa()).length());
    }

    @Test
    public void withoutAShortLinkTheInviteCarriesTheLongOneAndTheConfigsImage() throws Exception {
        AppPreferences.getInstance().setWhatsappImage(true);
        AppPreferences.getInstance().setWhatsappInviteImgPath("/sdcard/invite.png");
        server.stop();
        FenviMex.getInstance().startService(new Intent(FenviMex.getInstance(), UrlShortnerService.class));
        Host.runUntil(() -> AppPreferences.getInstance().getShortUrlFor(UrlShortnerService.ACTIONBAR_INVITE_SOURCE) != null);

        Intent sent = invite(1);
        assertEquals("Join me " + UrlShortnerService.buildActionBarInviteUrl(), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", sent.getType());
        assertEquals(Uri.parse("file:///sdcard/invite.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aLaterContactSyncSendsTheReferralNoMore() throws Exception {
        AppPreferences.getInstance().setValid();
        AppPreferences.getInstance().setFreshRegistration();
        AppPreferences.getInstance().setReferrerData("utm_source=" + INVITER + "&utm_content=ActionBar");
        // the first sync after the registration has told the server of the join
        AppPreferences.getInstance().setJoinedPushSent();
        ContactSyncManager.getInstance(FenviMex.getInstance()).requestSync();
        Host.runUntil(() -> server.received("/GetApps") != null);
        assertNull(server.received("/InvitePostBack"));
    }
}
