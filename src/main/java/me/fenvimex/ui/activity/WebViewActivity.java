package me.fenvimex.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import me.fenvimex2.R;

/**
 * Shows a page of the app's own text; with the extra "copyright" set, the copyright notices.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        TextView titleView = (TextView) findViewById(R.id.title2);
        WebView webView = (WebView) findViewById(R.id.webView);
        if (getIntent().getBooleanExtra("copyright", false)) {
            titleView.setText(R.string.settings_copyright);
            webView.loadDataWithBaseURL(null, getString(R.string.copyright_html), "text/html", "UTF-8", null);
        }
    }
}
