package me.fenvimex.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import me.fenvimex.FenviMex;
import me.fenvimex.Host;
import me.fenvimex.engine.SMSReceiverKitkat;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.ui.activity.Splash;
import me.fenvimex2.R;

/**
 * Registration as the user goes through it: a number typed on the screen, the code the server
 * sends by SMS, and the sign-up that makes the user valid.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    static final String NUMBER = "919876500001";

    BackendServer server;
    ActivityController<RegistrationActivity> screen;
    ServiceController<RegistrationService> service;

    @Before
    public void start() throws Exception {
        server = new BackendServer();
        System.setProperty("fenvimex.api.url", server.url());
        AppPreferences.getInstance().wipe();
        openScreen();
    }

    @After
    public void stop() {
        screen.destroy();
        service.destroy();
        server.stop();
    }

    void openScreen() {
        Host.started.clear();
        // the country the user picked
        AppPreferences.getInstance().setCountryCode("91");
        // the system's part for the service the screen starts and binds: one instance for both
        service = Robolectric.buildService(RegistrationService.class);
        shadowOf(FenviMex.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(FenviMex.getInstance(), RegistrationService.class), service.get().onBind(null));
        screen = Robolectric.buildActivity(RegistrationActivity.class).setup();
    }

    void verify(String typed) {
        ((EditText) screen.get().findViewById(R.id.mobileNumber)).setText(typed);
        screen.get().findViewById(R.id.signupButton).performClick();
        Intent started = shadowOf(FenviMex.getInstance()).getNextStartedService();
        if (started != null) {
            service.withIntent(started).create().startCommand(0, 1);
        }
    }

    // the code the server was last asked to send by SMS
    String codeSent() throws Exception {
        Host.runUntil(() -> server.received("/SignupOrSignin") != null
                && !((JSONObject) server.received("/SignupOrSignin")).has("device"));
        return ((JSONObject) server.received("/SignupOrSignin")).getString("mvc");
    }

    void register(String typed) throws Exception {
        verify(typed);
        receiveSms("Your code is " + codeSent() + ".");
        Host.startedActivity(Splash.class);
    }

    // an SMS as the system hands it to the app: a GSM SMS-DELIVER pdu with a UCS-2 text
    static void receiveSms(String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0x00, 0x04, 0x0a, (byte) 0x81, 0x21, 0x43, 0x15, 0x32, 0x54, 0x00, 0x08,
                0x52, 0x21, 0x21, 0x01, 0x00, 0x00, 0x00, (byte) body.length}, 0, 19);
        pdu.write(body, 0, body.length);
        FenviMex.getInstance().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp")
                .setClass(FenviMex.getInstance(), SMSReceiverKitkat.class));
    }

    @Test
    public void theCodeSentBySmsSignsTheNumberUp() throws Exception {
        // a national trunk 0 is dropped after the country code
        register("098765 00001");
        assertEquals(NUMBER, AppPreferences.getInstance().getNumber());
        assertTrue(((JSONObject) server.received("/SignupOrSignin")).has("device"));
        assertTrue(AppPreferences.getInstance().isValid());
        assertTrue(AppPreferences.getInstance().isNumberVerified());
        assertTrue(AppPreferences.getInstance().isFreshRegistration());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void theNumberSignedUpAgainOnThisDeviceIsNoFreshRegistration() throws Exception {
        register("9876500001");
        AppPreferences.getInstance().wipe();
        screen.destroy();
        service.destroy();
        openScreen();
        register("9876500001");
        assertTrue(AppPreferences.getInstance().isValid());
        assertTrue(AppPreferences.getInstance().isIdentified());
        assertFalse(AppPreferences.getInstance().isFreshRegistration());
    }

    @Test
    public void anEmptyNumberIsNotSent() throws Exception {
        verify(" - ");
        Host.step();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.get().getString(R.string.txt_error_no_mobile_number), shadowOf(dialog).getMessage().toString());
        assertNull(server.received("/SignupOrSignin"));
        assertTrue(screen.get().findViewById(R.id.signupButton).isEnabled());
    }

    @Test
    public void anSmsWithAnotherCodeSignsNothingUp() throws Exception {
        verify("9876500001");
        codeSent();
        // codes are four digits from 1000 on
        receiveSms("Your code is 0000.");
        receiveSms("No code here");
        for (int i = 0; i < 50; i++) {
            Host.step();
        }
        assertFalse(((JSONObject) server.received("/SignupOrSignin")).has("device"));
        assertFalse(AppPreferences.getInstance().isNumberVerified());
        assertFalse(AppPreferences.getInstance().isValid());
    }

    @Test
    public void aVerificationPostThatReachesNoServerIsReportedAsAFailure() throws Exception {
        System.setProperty("fenvimex.verify.url", "http://127.0.0.1:9");
        final Boolean[] success = new Boolean[1];
        new VerificationRequest().send(new JSONObject().put("type", "otp"), (type, ok, result) -> success[0] = ok);
        Host.runUntil(() -> success[0] != null);
        assertFalse(success[0]);
    }

    @Test
    public void aSignUpTheServerRefusesWipesTheUser() throws Exception {
        verify("9876500001");
        String code = codeSent();
        // a server that sent no code to the number
        server.stop();
        server = new BackendServer();
        System.setProperty("fenvimex.api.url", server.url());
        receiveSms(code);
        Host.runUntil(() -> AppPreferences.getInstance().getNumber() == null);
        assertFalse(AppPreferences.getInstance().isValid());
        assertEquals(0, Host.started.size());
    }
}
