package me.fenvimex.engine;

import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * HttpStack that performs no request and always returns null.
 */
public class NullHttpStack implements HttpStack {

	@Override
	public HttpResponse performRequest(Request<?> request,
			Map<String, String> additionalHeaders) {
		// Do nothing
		return null;
	}

}
