package com.jalletix.appnap;

import android.content.Intent;
import android.view.View;

import me.fenvimex.messaging.PingOOAccessibilityService;

/**
 * Starts the accessibility service with the "fenvimex" extra and the tutorial overlay, then opens
 * the settings screen with request code 2009.
 */
class AccessibilityClickListener implements View.OnClickListener {

    final Screen1 screen;

    AccessibilityClickListener(Screen1 screen1) {
        this.screen = screen1;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(screen, PingOOAccessibilityService.class);
        intent.putExtra("fenvimex", true);
        screen.startService(intent);
        AppNapTutorialService.startTutorial(screen);
        screen.startActivityForResult(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS),2009);
    }
}
