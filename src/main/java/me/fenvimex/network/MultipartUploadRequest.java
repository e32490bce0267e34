/*
 * Volley POST request that uploads one byte array as a multipart form part named data and reports
 * only whether the server sent a body back. The multipart entity builder is set up once in the
 * constructor and is built into an entity each time Volley asks for the content type or the body.
 * Since the boundary is fixed, the separate builds agree, and the header matches the body.
 */
package me.fenvimex.network;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;

public class MultipartUploadRequest extends Request<String> {

    final Response.Listener<String> listener;
    byte [] payload;
    // unused.
    @SuppressWarnings("unused")
    byte [] emptyBytes = new byte[0];

    MultipartEntityBuilder builder;

    @Override
    protected void deliverResponse(String response) {
        deliverText ( response );
    }

    public MultipartUploadRequest(String url, byte data[], Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, errorListener);

        payload = data;
        // This sets a process-wide property that turns off keep-alive for every HTTP connection
        // opened afterwards.
        System.setProperty("http.keepAlive", "false");
        // Ten-minute timeout with zero retries, so a large upload is never sent a second time.
        setRetryPolicy(new DefaultRetryPolicy(600000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        this.listener = listener;
        this.builder = MultipartEntityBuilder.create();

        // The body is set up in the constructor, after payload and builder are assigned, because
        // it reads both.
        buildBody();
    }

    private void buildBody() {
        // The part is named data and also carries the file name data.
        ByteArrayBody bytesBody = new ByteArrayBody(payload, "data");
        builder.addPart("data", bytesBody);

        // Browser-compatible mode with lax settings; the fixed boundary xx must not occur inside
        // payload, or the parts will not split correctly.
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setLaxMode()
                .setBoundary("xx")
                .setCharset(Charset.forName("UTF-8"));
    }

    @Override
    public String getBodyContentType() {
        // The content type carries the boundary; it is also written to the error log under an
        // empty tag.
        String result = builder.build().getContentType().getValue();
        Log.e("", result);
        return result;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // On an IOException only the bytes written so far are returned, which may be none.
            builder.build().writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("post error");
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The response body is discarded: callers get the string true when any data came back and
        // false when it was null.
        String returnString = ( response.data == null ) ? "false" : "true";
        return Response.success(returnString,HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void deliverText(String s) {
        // With a null listener the result is dropped.
        if (listener != null) {
            listener.onResponse(s);
        }
    }
}
