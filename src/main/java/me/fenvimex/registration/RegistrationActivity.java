package me.fenvimex.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;

import me.fenvimex.HomePagerAdapter;
import me.fenvimex.engine.ServerApi;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.ui.activity.Splash;
import me.fenvimex.ui.activity.TourBottomFragment;
import me.fenvimex.ui.activity.TourTopFragment;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

/**
 * The sign-up screen: a tour above the country and mobile number entry. Verify sends the number a
 * code by SMS and leaves RegistrationService waiting for it; once the number is signed up the app
 * starts again from the splash screen.
 */
public class RegistrationActivity extends FragmentActivity {

    // the tour has one image and one text page for each of tour_1..4
    private static final int TOUR_PAGES = 4;
    // the timeout error shows if the number is not signed up this long after Verify
    private static final long VERIFY_TIMEOUT = 2 * 60 * 1000;

    /**
     * Package-visible so the listeners and runnables in this package can reach them.
     */
    ViewPager pager;
    ViewPager pagerOverlay;
    TextView signupButton;
    private TextView countryView;
    private TextView countryCodeView;
    private EditText numberView;

    RegistrationService registrationService;
    /**
     * unbindService throws if the service is not bound, so every unbind is guarded by this flag.
     */
    boolean serviceBound = false;
    private final RegistrationServiceConnection connection = new RegistrationServiceConnection(this);
    private final VerificationReceiver receiver = new VerificationReceiver();
    private Timer timer;

    /**
     * Follows the verification: the code arrived by SMS, then the number was signed up.
     */
    class VerificationReceiver extends BroadcastReceiver {
        /**
         * Lets the text runnables, which live in other files, reach the activity's button and
         * resources.
         */
        final RegistrationActivity owner = RegistrationActivity.this;

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with verified false is ignored; the timeout is what re-enables the
            // button.
            if (RegistrationService.VERIFIED_ACTION.equals(intent.getAction())) {
                if (intent.getBooleanExtra("verified", false)) {
                    owner.runOnUiThread(new SignedUpTextRunnable(this));
                    FenviMexUtils.startActivityWithData(owner, Splash.class, null);
                    owner.finish();
                }
            } else {
                owner.runOnUiThread(new SigningUpTextRunnable(this));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        pager = (ViewPager) findViewById(R.id.pager);
        pagerOverlay = (ViewPager) findViewById(R.id.pagerOverlay);
        HomePagerAdapter images = new HomePagerAdapter(getSupportFragmentManager());
        HomePagerAdapter texts = new HomePagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < TOUR_PAGES; i++) {
            images.addFragment(TourTopFragment.newInstance(i), null);
            texts.addFragment(TourBottomFragment.newInstance(i), null);
        }
        pager.setAdapter(images);
        pagerOverlay.setAdapter(texts);
        PageChangeListener pageListener = new PageChangeListener(this);
        pager.setOnPageChangeListener(pageListener);
        pagerOverlay.setOnPageChangeListener(pageListener);

        View root = findViewById(R.id.registrationRoot);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this, root));
        findViewById(R.id.placeholderBackground).setOnTouchListener(new TouchBlockListener(this));
        findViewById(R.id.terms).setOnClickListener(new TermsClickListener(this));

        countryView = (TextView) findViewById(R.id.country);
        countryView.setOnClickListener(new CountryPickerNewTaskListener(this));
        countryCodeView = (TextView) findViewById(R.id.countryCode);
        countryCodeView.setOnClickListener(new CountryPickerClearTaskListener(this));
        numberView = (EditText) findViewById(R.id.mobileNumber);
        signupButton = (TextView) findViewById(R.id.signupButton);
        signupButton.setOnClickListener(new VerifyClickListener(this));

        // The code broadcast only changes the button text here; RegistrationService does the
        // actual sign-up.
        IntentFilter filter = new IntentFilter("registration-data");
        filter.addAction(RegistrationService.VERIFIED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the country picker may have changed the country
        AppPreferences prefs = AppPreferences.getOrCreate(this);
        String name = prefs.getCountryName();
        String code = prefs.getCountryCode();
        // A null name or code means no country has been picked yet, so the prompt shows and the
        // code reads just "+".
        countryView.setText(name != null ? name : getString(R.string.txt_choose_country));
        countryCodeView.setText(code != null ? "+" + code : "+");
    }

    @Override
    protected void onDestroy() {
        // Cancelled so the timeout task cannot call showTimeoutError after this activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (serviceBound) {
            unbindService(connection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    /**
     * Stores the number in the international form the contact lists use, with a new code that the
     * server sends to it by SMS, and starts waiting for that SMS.
     */
    void onClickVerify(View v) {
        // With country code "49", the input "(030) 123-45" becomes "03012345" here and then
        // "493012345" below.
        String digits = numberView.getText().toString().replaceAll("[^0-9]", "");
        if (digits.length() == 0) {
            runOnUiThread(new MobileNumberErrorRunnable(this));
            return;
        }
        AppPreferences prefs = AppPreferences.getInstance();
        String code = prefs.getCountryCode();
        // a national trunk 0 is dropped after the country code
        String number = code == null ? digits : code + digits.replaceFirst("^0+", "");
        prefs.setNumber(number);
        // A new value is drawn on every Verify and replaces the previous one.
        prefs.setMvc(String.valueOf(FenviMexUtils.randomInRange(1000, 9999)));

        // Disabled so a second tap cannot start another bind and timer; only showTimeoutError
        // turns it back on.
        signupButton.setEnabled(false);
        signupButton.setText(R.string.signup_button_text2);

        Intent service = new Intent(this, RegistrationService.class);
        // Started as well as bound, so the service keeps waiting after onDestroy unbinds; only
        // showTimeoutError stops it.
        startService(service);
        bindService(service, connection, Context.BIND_AUTO_CREATE);
        ServerApi.getInstance().requestVerificationCode(number, false, new FirstRequestResponseListener(this));

        timer = new Timer();
        timer.schedule(new VerifyTimeoutTask(this), VERIFY_TIMEOUT);
    }

    /**
     * Stops waiting for the SMS and lets the user try again.
     */
    void showTimeoutError() {
        // Unbinding alone would leave the started service running, so it is also told to stop.
        if (serviceBound) {
            unbindService(connection);
            serviceBound = false;
            registrationService.stopSelf();
        }
        signupButton.setEnabled(true);
        signupButton.setText(R.string.signup_button_text1);
        FenviMexUtils.showUiDialog(this, getString(R.string.txt_error_timeout));
    }
}
