package me.fenvimex.ui.apps;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import me.fenvimex2.R;

/**
 * Displays the web page as a modal dialog set the url/title and show
 */
public class WebViewDialog extends DialogFragment {
    /**
     * Argument keys shared by newInstance and onCreate. Changing one without the other drops the
     * value.
     */
    private static final String URL_KEY = "url";
    private static final String TITLE_KEY = "title";
    private String url;
    private String title;

    WebView webView;


    public WebViewDialog() {
        // Default constructor
    }

    /**
     * Creates a new instance of the dialog populating it with the url to
     * show in the web view and the title
     *
     * @param url The url to display in the WebView
     * @param title The title to display at the top of the dialog
     *
     * @return a new instance of the dialog
     */
    public static WebViewDialog newInstance(String url, String title) {
        WebViewDialog fragment = new WebViewDialog();
        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        args.putString(TITLE_KEY, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // url and title stay null when no arguments were given, as when the constructor is used
        // directly.
        if (getArguments() != null) {
            url = getArguments().getString(URL_KEY);
            title = getArguments().getString(TITLE_KEY);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

// Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getActivity());
// Inflate and set the layout for the dialog
// Pass null as the parent view because its going in the dialog layout
        View contentView = inflater.inflate(R.layout.activity_web_view, null);
        builder.setView(contentView);
        TextView titleView = (TextView) contentView.findViewById(R.id.title2);
        titleView.setText(title);
        webView = (WebView) contentView.findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Sends a fixed desktop browser user agent instead of the device default.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64; rv:10.0) Gecko/20100101 Firefox/10.0");
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Always fetches from the network and never serves a cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.loadUrl(url);
        // The Close button only dismisses the dialog.
        builder.setNegativeButton("Close", new WebViewCloseListener(this));
        return builder.create();
    }
}
