package me.fenvimex.ui.base;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's screens that have a toolbar.
 */
public class BaseActivity extends AppCompatActivity {
}
