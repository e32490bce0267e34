package com.jalletix.appnap;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalletix.ui.ToastHelper;

import me.fenvimex.Home;
import me.fenvimex.FenviMex;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex.messaging.PingOOAccessibilityService;
import me.fenvimex2.R;

/**
 * Tutorial screen asking the user to turn on the accessibility service. When the service is
 * already enabled, it jumps straight to Home.
 */
public class AppNapSettingsTutorial extends Activity {
	
	int code = 8213;
	Boolean fromHome = false;
	ImageView markerImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    //Remove title bar
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    //Remove notification bar
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                          WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    this.setContentView(R.layout.appnap_tutorial1_layout);
	    
	    markerImage = (ImageView) findViewById(R.id.markerImage);
	    FenviMexUtils.trackPageView("AccessibilityAccess");
	    
	    Intent i = getIntent();
	    if(i != null) {
	    	// Defaults to false when the launching intent has no "home" extra.
	    	fromHome = i.getBooleanExtra("home",false);
	    }
	    
	    // On API level 21 and above, a different marker image is shown.
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				markerImage.setImageResource(R.drawable.lollipop_marker);
		}
	    
	    // Here fromHome is overwritten with the saved value from earlier visits, replacing the
	    // intent extra.
	    if(Screen1.isAccessibilityServiceEnabled(AppNapSettingsTutorial.this)) {
	    	SharedPreferences preferences = getSharedPreferences(this.getPackageName(),MODE_PRIVATE);
	    	fromHome = preferences.getBoolean("FromHome",false);
	    	Intent intent = new Intent(AppNapSettingsTutorial.this,Home.class);
			// Clears the task so Home becomes the only activity and this tutorial is not returned
			// to.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
	    }
	}	

	/**
	 * Left empty so the back key cannot leave this screen.
	 */
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * Starts the accessibility service with the "fenvimex" extra, then opens the system
	 * accessibility settings with a guiding toast.
	 */
	public void onClickProceed(View v) {
		  FenviMex.mixpanel.track("AccessibilityClick");
		  FenviMex.mixpanel.flush();
	      Intent intent = new Intent(this,PingOOAccessibilityService.class);
	      intent.putExtra("fenvimex", true);
      	  startService(intent); 
	      startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));	      
	      ToastHelper.showToast(this, R.layout.accessibility_toast);
	}

	  /**
	   * Runs when the user comes back from settings. If the service is now enabled, it moves on to
	   * Home.
	   */
	  @Override
	  protected void onResume() {
	    super.onResume();
		if(Screen1.isAccessibilityServiceEnabled(AppNapSettingsTutorial.this)) {
			SharedPreferences preferences = getSharedPreferences(this.getPackageName(),MODE_PRIVATE);
			fromHome = preferences.getBoolean("FromHome",false);
			Intent intent = new Intent(AppNapSettingsTutorial.this,Home.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
	      }
	}

	/**
	 * Saves fromHome on each pause, so the enabled-branch checks can read it back.
	 */
	@Override
   protected void onPause() {
        super.onPause();
        SharedPreferences preferences = getSharedPreferences(this.getPackageName(),MODE_PRIVATE);
    	preferences.edit().putBoolean("FromHome",fromHome).commit();
    }
	
}
