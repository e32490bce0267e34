/*
 * Volley request that fetches a URL as raw bytes and passes the body unchanged to a byte-array
 * listener, such as the download listeners. It keeps the response headers in a public field for
 * callers to read after parsing, and its responses are not cached.
 */
package me.fenvimex.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class BinaryRequest extends Request<byte[]> {
    private Response.Listener<byte[]> listener;
    private Map<String, String> requestParams;
    /**
     * Set during parsing on Volley's network thread; it stays null until a response arrives.
     */
    public Map<String, String> responseHeaders;

    @Override
    protected void deliverResponse(byte[] response) {
        deliverBytes(response);
    }

    public BinaryRequest(String url, String method, Map<String, String> requestParams,
                         Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.requestParams = requestParams;
        // With caching off, every download goes to the network.
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return requestParams;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        responseHeaders = response.headers;
        return Response.success(response.data,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * With a null listener the bytes are dropped without notice.
     */
    protected void deliverBytes(byte[] bytes) {
        if (listener != null) {
            listener.onResponse(bytes);
        }
    }
}
