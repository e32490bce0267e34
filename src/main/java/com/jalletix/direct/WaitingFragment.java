/*
 * Shows a waiting screen while the user hosts a network. newInstance stores the target name under
 * "param1" and onCreate reads it back. onViewCreated shows an animated GIF and a line asking the
 * friend to connect to that name. setupWebView can show the same message as an HTML page in a
 * WebView.
 */
package com.jalletix.direct;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalletix.ui.GifImageView;

import me.fenvimex2.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WaitingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WaitingFragment extends Fragment {
    // the fragment initialization parameter
    private static final String ARG_PARAM1 = "param1";


    /**
     * Stays null when there are no arguments, in which case the text shows "null".
     */
    private String targetName;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment WaitingFragment.
     */
    public static WaitingFragment newInstance(String param1) {
        WaitingFragment fragment = new WaitingFragment();
        Bundle args = new Bundle();
        // The name travels in the arguments bundle, so it survives the fragment being recreated.
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public WaitingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            targetName = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_loading, container, false);
        return view;
    }



    /**
     * Turns off JavaScript, zoom controls and wide viewport, then builds an HTML page. The page
     * has a heading, the target name, the asset GIF at 100x100 pixels and a range note.
     */
    void setupWebView(View view) {
        WebView webView = (WebView) view.findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setDisplayZoomControls(false);
        // This path loads the file from the app's assets folder.
        String imagePath = "file:///android_asset/wifi.gif";
        StringBuilder builder = new StringBuilder("<!DOCTYPE html PUBLIC \"-//WAPFORUM//DTD XHTML Mobile 1.0//EN\" \"http://www.wapforum.org/DTD/xhtml-mobile10.dtd\">\n" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                "<head>\n" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" +
                "<title>Untitled Document</title>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<center>\n");
        builder.append("<h1>Waiting for your friend to join...</h1>\n");
        builder.append("<h2>Ask them to connect to " + targetName);
        builder.append("<center>\n")
                .append("<img src=\"").append(imagePath).
                append("\" width=\"100px\" height=\"100px\"")
                .append("/>\n")
                .append("<h3>Your friend should be in 50 meter range</h3>\n");
        builder.append("</center>\n");
        builder.append("</center>\n");
        builder.append("</body>\n");
        builder.append("</html>\n");

        // The page is passed as raw data with the text/html type and utf-8 encoding.
        webView.loadData(builder.toString(), "text/html", "utf-8");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GifImageView imageView = (GifImageView) view.findViewById(R.id.imageView);
        // Plays the wifi3 raw resource stretched to fill the image view.
        imageView.setGifResource(R.raw.wifi3, GifImageView.ScaleType.STREACH_TO_FIT);
        TextView line2TV = (TextView) view.findViewById(R.id.line2);
        // targetName is read in onCreate, which runs before onViewCreated, so it is already set
        // here.
        line2TV.setText(String.format("Ask them to connect to %s", targetName));
    }
}
