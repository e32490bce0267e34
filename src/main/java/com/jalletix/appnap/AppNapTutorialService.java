package com.jalletix.appnap;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import me.fenvimex2.R;

/**
 * Service that shows a full-screen tutorial overlay. Any touch on the overlay removes it and stops
 * the service.
 */
public class AppNapTutorialService extends Service {

	
	private WindowManager windowManager;
	private View overlayView;
	static final String ACTION_START = "com.jalletix.napapp.start.window";
	static final String ACTION_STOP = "com.jalletix.napapp.stop.window";
	
	/**
	 * startTutorial and restartTutorial both send the same start action.
	 */
	public static void startTutorial(final Context context) {
		Intent intent = new Intent(context,AppNapTutorialService.class);
		intent.putExtra("ACTION", ACTION_START);
		context.startService(intent);
	}
	
	public static void restartTutorial(final Context context) {
		Intent intent = new Intent(context,AppNapTutorialService.class);
		intent.putExtra("ACTION", ACTION_START);
		context.startService(intent);		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	
	void hideOverlay() {
		// Errors from removeView are ignored; the service stops whether or not removal happened.
		if(windowManager != null && overlayView != null && overlayView.isAttachedToWindow()) {
			try {
				windowManager.removeView(overlayView);
			}catch(Exception e) {
				
			}
		}
		stopSelf();
	}
	
	void showOverlay() {
		if (overlayView != null && overlayView.isAttachedToWindow()) return;
		// The overlay is a TYPE_PHONE window, which needs the system overlay permission.
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		overlayView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.appnap_tutorial2_layout, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT,
				LayoutParams.TYPE_PHONE,
			    LayoutParams.FLAG_LAYOUT_IN_SCREEN |
			    LayoutParams.FLAG_NOT_TOUCH_MODAL |
			    LayoutParams.FLAG_NOT_FOCUSABLE,
			    PixelFormat.TRANSLUCENT);
		
		overlayView.setFocusable(true);
		overlayView.setFocusableInTouchMode(true);
		overlayView.setOnTouchListener(new OverlayTouchListener(this));
		windowManager.addView(overlayView, params);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing "ACTION" extra is ignored. Action matching is
		// case-insensitive.
		if(intent != null) {
			final String action = intent.getStringExtra("ACTION");
			if(action != null) {
				if(ACTION_START.equalsIgnoreCase(action)) {
					showOverlay();
				}else if(ACTION_STOP.equalsIgnoreCase(action)) {
					hideOverlay();
				}
			}
			
		}
		// The service is not restarted after being killed, so the overlay does not come back by
		// itself.
		return START_NOT_STICKY;
	}
}
