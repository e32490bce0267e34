package me.fenvimex.network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A string request that sends params as its form; the manager that queues it is passed in
 * but not kept.
 */
class PostRequest extends StringRequest {
    private final Map<String, String> params;

    PostRequest(NetworkManager manager, int method, String url, Response.Listener listener,
                Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map as the body for POST and PUT; null or empty sends no body.
        return params;
    }
}
