package com.jalletix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Toast;

/**
 * Short toasts, with a plain text or with a layout of their own.
 */
public class ToastHelper {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int layoutRes) {
        Toast toast = new Toast(context);
        // Inflated without a parent, so the layout params of the layout's root are not applied.
        toast.setView(LayoutInflater.from(context).inflate(layoutRes, null));
        // Layout toasts stay up longer than the plain ones from show().
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
