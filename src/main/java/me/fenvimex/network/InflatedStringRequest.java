/*
 * Volley GET request whose response body is compressed: parseNetworkResponse decompresses it
 * through Compression and turns the bytes into text. Success and failure both go to a single
 * ResultCallback, failures by way of ErrorCallbackAdapter.
 */
package me.fenvimex.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.util.zip.DataFormatException;

import me.fenvimex.engine.Compression;

public class InflatedStringRequest extends Request<String> {

    /**
     * Gets true with the text on success, or false with the error's text on failure.
     */
    public interface ResultCallback {
        public void onResult( Boolean success, String result );
    }

    ResultCallback callback;

    @Override
    protected void deliverResponse(String response) {
        deliverText ( response );
    }

    public InflatedStringRequest(String url, final ResultCallback callback) {
        super(Request.Method.GET, url, new ErrorCallbackAdapter(callback));
        this.callback = callback;
        // This sets a process-wide property, so it affects every HTTP connection opened
        // afterwards, not only this request.
        System.setProperty("http.keepAlive", "false");
        // Ten-minute timeout (600000 ms) with zero retries, so a slow response fails once instead
        // of being sent again.
        setRetryPolicy(new DefaultRetryPolicy(600000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String responseString = null;
        // If the body is missing or cannot be decompressed, the request still succeeds but
        // delivers null, so callers must be ready for a null result alongside success true.
        if(response.data!=null) {
            try {
                byte[] uncompressedData = Compression.decompress(response.data);
                // The bytes are decoded with the platform's default charset.
                responseString = new String(uncompressedData);
            } catch (DataFormatException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Response.success(responseString,HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void deliverText(String resultString) {
        // callback is not checked for null here, so it must be non-null.
        callback.onResult ( true, resultString );
    }
}
