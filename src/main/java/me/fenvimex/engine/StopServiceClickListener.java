/*
 * A click handler that shuts down the CustomWindow service. It clears the window's active flag,
 * records the service as inactive through the static setter, and then stops the service.
 */
package me.fenvimex.engine;

import android.content.Context;
import android.view.View;

class StopServiceClickListener implements View.OnClickListener {
    final CustomWindow window;

    StopServiceClickListener(CustomWindow owner) {
        window = owner;
    }

    @Override
    public void onClick(View v) {
        window.getSharedPreferences(window.getPackageName(), Context.MODE_PRIVATE);

        window.setActive(false);
        CustomWindow.setServiceActive(window.getApplicationContext(), false);
        window.stopSelf();
    }
}
