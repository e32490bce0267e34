package com.jalletix.appnap;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;

import me.fenvimex.util.Logger;
import me.fenvimex2.R;

/**
 * Status screen that reflects whether the accessibility service is enabled.
 */
public class MainActivity extends AppCompatActivity {

	private static final String TAG = MainActivity.class.getSimpleName();
	TextView statusText;
	Button accessibilityButton;
	View dataUsageView;
	Timer timer;
	Handler handler;
	/**
	 * Set to 15 seconds; nothing shown here reads it.
	 */
	final int timeoutMillis = 15000;
    int counter = 0;
    int retryCount = 0;
    int attempts = 0;
    Boolean launched = false;


    public void onLaunchAccessibility(View view) {
        startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    public void onLaunchDataUsage(View view) {
        Intent intent = new Intent();
        // Targets the system Settings data usage screen by explicit component. Nothing opens if that
        // activity does not exist on the device.
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
        intent.putExtra("pkg",getPackageName());
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log(TAG, "No data usage screen");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appnap_main_layout);
        statusText = (TextView) findViewById(R.id.statusText);
        accessibilityButton = (Button) findViewById(R.id.accessibilityButton);
        dataUsageView = findViewById(R.id.dataUsageView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	Logger.log(TAG, "Got new intent");
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	Logger.log(TAG, "onResume");    	
    	if(!Screen1.isAccessibilityServiceEnabled(MainActivity.this)) {
            statusText.setVisibility(View.VISIBLE);
    		accessibilityButton.setEnabled(true);
            dataUsageView.setEnabled(false);
    	}
    	else {
                dataUsageView.setEnabled(true);
    		statusText.setVisibility(View.GONE);
            }
    }
    
    /**
     * Any exception from killProcess is only printed.
     */
    void killProcess(int pid) {
    	try {
    		android.os.Process.killProcess(pid);
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    }

    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus); 
    	Logger.log(TAG, "Activity Focus changed "+hasFocus);
    }

}
