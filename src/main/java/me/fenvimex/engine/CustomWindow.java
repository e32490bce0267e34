package me.fenvimex.engine;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import me.fenvimex2.R;

/**
 * A small window over other apps, shown for a while each time the service starts; its button stops
 * the service and clears the stored flag that lets the window be shown.
 */
public class CustomWindow extends Service {

    // the flag in the package-named preferences
    private static final String KEY_SERVICE_ACTIVE = "CUSTOM_WINDOW_ACTIVE";
    // how long the window stays up before WindowRefreshTask takes it down
    private static final long SHOW_TIME = 10 * 1000;

    private final Handler handler = new Handler();
    private WindowManager windowManager;
    private View windowView;

    public static void setServiceActive(Context context, boolean active) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_SERVICE_ACTIVE, active).commit();
    }

    /**
     * Shows the window, if the service is marked active, or takes it down.
     */
    public static void refresh(Context context, boolean show) {
        Intent intent = new Intent(context, CustomWindow.class);
        if (!show) {
            context.stopService(intent);
        } else if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean(KEY_SERVICE_ACTIVE, false)) {
            context.startService(intent);
        }
    }

    /**
     * Puts the window up or takes it down.
     */
    void setActive(boolean active) {
        if (active && windowView == null) {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowView = LayoutInflater.from(this).inflate(R.layout.custom_window, null);
            windowView.findViewById(R.id.stopButton).setOnClickListener(new StopServiceClickListener(this));
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    type, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.END;
            windowManager.addView(windowView, params);
        } else if (!active && windowView != null) {
            windowManager.removeView(windowView);
            windowView = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setActive(true);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new WindowRefreshTask(this), SHOW_TIME);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        setActive(false);
        super.onDestroy();
    }
}
