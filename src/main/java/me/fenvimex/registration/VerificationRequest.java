/*
 * Builds a JSON verification request stamped with the local time and an app version, and POSTs it
 * as one form field named json. Each send method stores the callback and request type, attaches
 * the service object, then runs the POST off the UI thread. The two send overloads use an
 * AsyncTask whose result arrives on the UI thread. sendViaHandler uses a plain thread that posts
 * the result to a caller-supplied Handler. Both paths report the type, whether any response body
 * arrived, and a JSON object with the service request id and the raw bytes.
 */
package me.fenvimex.registration;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class VerificationRequest extends RequestParams {
	private static final String TAG = VerificationRequest.class.getCanonicalName();
	/**
	 * Shared by all instances. Only SendTask increments it, once per run before the network call,
	 * so failed attempts count too.
	 */
	static int requestCount = 0;
	private String requestId = null;
	/**
	 * Set by every send method. cancelRequest and the result paths call it only when it is
	 * non-null.
	 */
	VerificationCallback callback = null;
	/**
	 * Set only by the two send overloads. sendViaHandler runs a plain thread and does not touch
	 * it.
	 */
	private SendTask sendTask = null;
	/**
	 * Read with optString, so a service object without a type gives an empty string.
	 */
	String requestType = null;
	private JSONObject service = null;

	// The setting fenvimex.verify.url points the requests at another server, such as a local one.
	static String otpUrl() {
		// The path is appended to whatever base the property holds, so a base ending in a slash
		// yields a double slash.
		return System.getProperty("fenvimex.verify.url", "https://verify.example") + "/VerificationOTPApi";
	}

	public VerificationRequest() {
		super();

		try {
			// Local time in the device's default time zone, to the second. It is taken when the
			// object is built, not when it is sent.
			put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
			// A JSONException from either put is printed, and the object is still returned without
			// that field.
			put("appversion", "1.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Cancels the AsyncTask if one was started. It then reports failure with a null result to any
     * callback, whether or not the task had already finished.
     */
    public void cancelRequest() {
        if (null != sendTask) {
            sendTask.cancel(true);
        }
        if (callback != null) {
            this.callback.onResult(requestType, false, null);
        }
    }

    /**
     * No service request id is given here, and JSONObject.put with a null value removes the key.
     * The result therefore holds only the result entry.
     */
    public void send(JSONObject service, VerificationCallback callback) {
        this.callback = callback;
        this.requestType = service.optString("type");
        try {
            put("service", service);
            Log.d(TAG, toString());
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        // An AsyncTask can run only once, so each send makes a new task and replaces the previous
        // one in sendTask.
        sendTask = new SendTask(null);
        sendTask.execute();
    }

    public void send(String serviceRequestId, JSONObject service, VerificationCallback callback) {
        this.callback = callback;
        this.requestType = service.optString("type");
        try {
            put("service", service);
            Log.d(TAG, toString());
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        sendTask = new SendTask(serviceRequestId);
        sendTask.execute();
    }

    /**
     * The callback runs on the looper of h, not necessarily the main thread. h must be non-null
     * because deliver posts to it unconditionally.
     */
    public void sendViaHandler(Handler h, String serviceRequestId, JSONObject service,
                               VerificationCallback callback) {
        this.callback = callback;
        this.requestType = service.optString("type");
        try {
            put("service", service);
            Log.d(TAG, toString());
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        SendRunnable runnable = new SendRunnable(h, serviceRequestId);
        new Thread(runnable).start();
    }

    class SendRunnable implements Runnable {

        final String serviceRequestId;
        // outer request, read by ResponseDelivery
        final VerificationRequest owner = VerificationRequest.this;

        public SendRunnable(Handler handler, String serviceRequestId) {
            this.serviceRequestId = serviceRequestId;
            this.handler = handler;
        }
        private final Handler handler;

        @Override
        public void run() {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(otpUrl());
            VerificationRequest.this.requestId = String.valueOf(UUID.randomUUID());
            byte resultBytes[] = null;
            try {
                List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>(1);
                pairs.add(new BasicNameValuePair("json", VerificationRequest.this.toString()));
                // UrlEncodedFormEntity without a charset encodes the form as ISO-8859-1.
                httppost.setEntity(new UrlEncodedFormEntity(pairs));

                Log.d(TAG, "\n\nREQUEST " + VerificationRequest.this.toString());
                Log.d(TAG, "URI -> " + httppost.getURI().toString());
                HttpResponse response = httpclient.execute(httppost);
                // The reader uses the platform default charset, and readLine drops line breaks, so
                // a body of a, newline, b becomes ab.
                BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer();
                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                Log.d(TAG, "Response: " + sb.toString());
                // getBytes uses the platform default charset. An empty reply gives a zero-length
                // array, which still reports success.
                resultBytes = String.valueOf(sb).getBytes();
            } catch (UnsupportedEncodingException exp) {
                Log.e(TAG, exp.getMessage());
                if (callback != null) {
                    callback.onResult(requestType, false, null);
                }
            } catch (ClientProtocolException exp) {
                exp.printStackTrace();
            } catch (IOException exp) {
                exp.printStackTrace();
            }

            // Reached on every path; a network failure arrives as a null result, reported as a
            // failure.
            deliver(resultBytes);

        }

        /**
         * Handler.post returns false if the looper has quit, and then the callback is never
         * called.
         */
        void deliver(byte[] resultBytes) {
            handler.post(new ResponseDelivery(this, resultBytes));
        }

    }

    class SendTask extends AsyncTask<Void, Void, byte[]> {
        private final String serviceRequestId;

        public SendTask(String serviceRequestId) {
            this.serviceRequestId = serviceRequestId;
        }

        @Override
        protected byte[] doInBackground(Void... params) {
            requestCount++;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(otpUrl());
            VerificationRequest.this.requestId = String.valueOf(UUID.randomUUID());
            byte resultBytes[] = null;
            // Same request building and reply reading as SendRunnable.run.
            try {
                List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>(1);
                pairs.add(new BasicNameValuePair("json", VerificationRequest.this.toString()));
                httppost.setEntity(new UrlEncodedFormEntity(pairs));

                Log.d(TAG, "\n\nREQUEST " + VerificationRequest.this.toString());
                Log.d(TAG, "URI -> " + httppost.getURI().toString());
                HttpResponse response = httpclient.execute(httppost);
                BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer();
                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                Log.d(TAG, "Response: " + sb.toString());
                resultBytes = String.valueOf(sb).getBytes();
            } catch (UnsupportedEncodingException exp) {
                // This callback call runs on the background thread, not the UI thread.
                Log.e(TAG, exp.getMessage());
                if (callback != null) {
                    callback.onResult(VerificationRequest.this.requestType, false, null);
                }
            } catch (ClientProtocolException exp) {
                exp.printStackTrace();
            } catch (IOException exp) {
                exp.printStackTrace();
            }
            // Null after any caught failure, which deliverResult reports as success false.
            return resultBytes;
        }

        @Override
        protected void onPostExecute(byte[] resultBytes) {
            super.onPostExecute(resultBytes);
            deliverResult(resultBytes);
        }

        protected void deliverResult(byte[] resultBytes) {
            JSONObject result = new JSONObject();
            try {
                result.put("service_request_id", this.serviceRequestId);
                // The byte array is stored as the value object itself, so a reader must cast it
                // back to byte[].
                result.put("result", resultBytes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                // Success depends only on whether a body was read, not on the HTTP status. For
                // example, an error status with a non-empty body still reports true.
                callback.onResult(VerificationRequest.this.requestType, resultBytes != null, result);
            }
        }
    }
}
