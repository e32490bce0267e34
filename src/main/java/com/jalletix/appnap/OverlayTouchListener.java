package com.jalletix.appnap;

import android.view.MotionEvent;
import android.view.View;

/**
 * Treats any touch on the tutorial overlay as a dismissal and consumes the event.
 */
class OverlayTouchListener implements View.OnTouchListener {

	final AppNapTutorialService service;
	
	OverlayTouchListener(AppNapTutorialService service) {
		this.service = service;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		this.service.hideOverlay();
		return true;
	}

}
