/*
 * Three action callbacks, each given the affected view and an int request.
 */
package me.fenvimex.util;

import android.view.View;

public interface ViewActionListener {
    public void onPrimaryAction(View view, int actionRequest);
    public void onSecondaryAction(View view, int actionRequest);
    public void onTertiaryAction(View view, int actionRequest);
}
