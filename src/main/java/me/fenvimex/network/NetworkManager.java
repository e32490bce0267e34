package me.fenvimex.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalletix.network.ConnectivityMonitor;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.fenvimex.engine.ServerApi;
import me.fenvimex.prefs.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of the one Volley queue; init must run before getInstance is used.
 */
public class NetworkManager {
    /* CONSTANTS */
    static final String TAG = NetworkManager.class.getSimpleName();

    /* STATIC VARIABLES */
    private static NetworkManager instance = null;

    /* INTERFACES */
    public interface ErrorCallback {
        void onResult(Boolean result, String errorDetails);
    }

    public interface UploadCallback {
        public void onResult(Boolean result, String errorDetails);
    }

    public interface MessageCallback {
        public void onResult(Boolean result, String response);
    }

    public interface TextResultCallback {
        public void onResult(Boolean result, String response);
    }

    public interface JsonResultCallback {
        public void onResult(Boolean result, JSONObject response);
    }

    public interface ItemCallback {
        public void onResult(Boolean result, String response);
    }

    public interface StatusCallback {
        void onResult(Boolean result, String errorDetails);
    }

    public interface ProgressCallback {
        public void onResult(Boolean result, String percentage);
    }

    public interface StringCallback {
        public void onResult(Boolean result, String errorDetails);
    }

    public interface JsonCallback {
        public void onResult(Boolean result, JSONObject jsonData);
    }

    public interface ServerCallback {
        void onResult(Boolean success, String result);
    }

    /* INSTANCE VARIABLES */
    Context context;
    RequestQueue requestQueue;
    final int maxRetries = 3;
    ArrayList<ItemCallback> callbacks = new ArrayList<ItemCallback>();
    /**
     * The zero timeout is passed to Volley as the socket timeout; only putJson uses this policy.
     */
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    /* INSTANCE METHODS */
    private NetworkManager() {
        // NO-OP
    }

    public static void init(Context c) {
        if(instance == null) {
            instance = new NetworkManager();
            // The context is kept for the manager's lifetime, so an application context avoids
            // holding an activity.
            instance.context = c;

            // Use HttpURLConnection as the HTTP client
            HurlStack hurlStack = new HurlStack();

            // Instantiate the RequestQueue
            instance.requestQueue = Volley.newRequestQueue(instance.context, hurlStack);
        }
    }

    public static NetworkManager getInstance() { return instance; }

    /* INTERFACE METHODS */
    public void addRequest(Request<?> request) {
        // Throws a NullPointerException if init has not been called.
        requestQueue.add(request);
    }

    /* PUBLIC DATA ACCESS METHODS */

    /**
     * HTTP-POST file via byte array upload (multipart)
     * @param url endpoint url
     * @param fileName file name to be used in multipart request
     * @param fileBytes file as byte array
     * @param listener upload listener
     */
    public void uploadBytes(String url, String fileName, byte[] fileBytes, UploadCallback listener) {
        Request request = new FileUploadRequest(url, fileName, fileBytes, new UploadSuccessListener(this, listener), new UploadErrorListener(this, listener));
        addRequest(request);
    }

    public void requestText(String url, InflatedStringRequest.ResultCallback listener) {
        Request request = new InflatedStringRequest(url, listener);
        addRequest(request);
    }

    public void getString(String url, final ServerCallback callback) {
        Request request = new StringRequest(Request.Method.GET, url, new FileSuccessAdapter(this, callback),
                new FileFailureAdapter(this, callback));
        // A 300000 ms (five minute) timeout with zero retries; the backoff multiplier has no
        // effect without retries.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addRequest(request);
    }

    public void postForm(String url, Map<String, String> params, StringCallback callback) {
        // Fails fast with an empty detail string when preferences are invalid or the device is
        // offline, and nothing is queued.
        if (!AppPreferences.getInstance().isValid()) {
            if (callback != null) {
                callback.onResult(false, "");
            }
            return;
        }
        if (!ConnectivityMonitor.isConnected()) {
            if (callback != null) {
                callback.onResult(false, "");
            }
            return;
        }
        PostRequest request = new PostRequest(this, Request.Method.POST, url, new ResultSuccessAdapter(this, callback),
                new ResultFailureAdapter(this, callback), params);
        System.setProperty("http.keepAlive", "false");
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addRequest(request);

    }

    public void postData(String url, Map<String, String> params, StringCallback callback) {
        PostRequest request = new PostRequest(this, Request.Method.POST, url, new StatusSuccessAdapter(this, callback),
                new StatusFailureAdapter(this, callback), params);
        // Disables keep-alive process-wide, as the other POST helpers do.
        System.setProperty("http.keepAlive", "false");
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addRequest(request);
    }

    public void postPlain(String url, Map<String, String> params, StringCallback callback) {
        PostRequest request = new PostRequest(this, Request.Method.POST, url, new PostSuccessListener(this, callback),
                new PostErrorListener(this, callback), params);
        System.setProperty("http.keepAlive", "false");
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addRequest(request);
    }

    public void putForm(String url, Map<String, String> params, StringCallback callback) {
        // Despite the method name, this sends a POST.
        PostRequest request = new PostRequest(this, Request.Method.POST, url, new GetSuccessListener(this, callback),
                new GetErrorListener(this, callback), params);
        System.setProperty("http.keepAlive", "false");
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addRequest(request);
    }

    public void putJson(String url, Map<String, String> params, StringCallback callback) {
        // Despite the method name, this sends a POST.
        PostRequest request = new PostRequest(this, Request.Method.POST, url, new DeleteSuccessListener(this, callback),
                new DeleteErrorListener(this, callback), params);
        System.setProperty("http.keepAlive", "false");
        request.setRetryPolicy(retryPolicy);
        addRequest(request);
    }

    public void reportPackages(ArrayList<String> apps, StringCallback callback) {
        Map<String,String> params = new HashMap<String,String>();
        JSONObject data = new JSONObject();
        try {
            // If a put throws, the partial object is still sent.
            data.put("who", AppPreferences.getInstance().getNumber());
            JSONArray apps_list = new JSONArray();
            for(String app:apps) {
                apps_list.put(app);
            }
            data.put("package", apps_list);
        }catch(JSONException e1) {
            e1.printStackTrace();
        }
        params.put("data", data.toString());
        postForm(ApiUrls.getAppDetailUrl(), params, callback);
    }

    public void uploadFiles(Map<String, byte[]> files, final ServerApi.SyncCallback callback) {
        MapUploadRequest request = new MapUploadRequest(ApiUrls.uploadMyAppsUrl(), files, new EngineUploadListener(this, callback));
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addRequest(request);
    }

    public void uploadMapBody(String url, Map<String, byte[]> files, final StringCallback callback) {
        MapUploadRequest request = new MapUploadRequest(url, files, new MapUploadForwarder(this, callback));
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addRequest(request);
    }

    public void uploadMapForm(String url, Map<String, byte[]> files, final StringCallback callback) {
        MapUploadRequest request = new MapUploadRequest(url, files, new MapUploadRetryForwarder(this, callback));
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addRequest(request);
    }

    public void uploadMapFiles(String url, Map<String, byte[]> files, final StringCallback callback) {
        MapUploadRequest request = new MapUploadRequest(url, files, new ResultAdapter(this, callback));
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addRequest(request);
    }

    public void uploadMapWithJson(String url, Map<String, byte[]> files, final JsonResultCallback callback) {
        MapUploadRequest request = new MapUploadRequest(url, files, new JsonResultAdapter(this, callback));
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addRequest(request);
    }

    public void downloadMusic(String url, final String recipient) {
        String decodedURL = null;
        try {
            // On a decoding failure decodedURL stays null, and the substring call below would
            // throw.
            decodedURL = URLDecoder.decode(url.split("\\?")[0], "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String filename= decodedURL.substring(decodedURL.lastIndexOf("/")+1);
        File musicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        String fullFileName = musicDirectory.toString()+"/"+filename;
        // Rejects names that resolve outside the Music folder, for example via "../" segments,
        // without notifying anyone.
        if (!isInsideDirectory(musicDirectory, new File(fullFileName))) {
            return;
        }

        Map<String,String> params = new HashMap<String, String>();
        // The file is written under the decoded name, while the request uses the original encoded
        // URL.
        BinaryRequest request = new BinaryRequest(url, fullFileName, params, new SongDownloadListener(this, fullFileName, recipient), new VolleyErrorLogger(this));
        System.setProperty("http.keepAlive", "false");
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addRequest(request);
    }

    public void downloadFile(String url, final String recipient, final String filename) {
        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String fullFileName = downloadsDirectory.toString()+"/"+filename;
        // A filename that resolves outside Downloads is dropped silently, with no callback.
        if (!isInsideDirectory(downloadsDirectory, new File(fullFileName))) {
            return;
        }
        Map<String,String> params = new HashMap<String, String>();
        BinaryRequest request = new BinaryRequest(url, fullFileName, params, new AppDownloadListener(this, fullFileName, recipient, filename), new VolleyErrorReporter(this));
        System.setProperty("http.keepAlive", "false");
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addRequest(request);
    }

    private static boolean isInsideDirectory(File directory, File file) {
        try {
            // The trailing separator stops a sibling such as "Download2" from passing as inside
            // "Download".
            String base = directory.getCanonicalPath() + File.separator;
            // Canonical paths resolve ".." segments and symlinks before the comparison.
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public static void installApk(Context c, File file) {
        Intent installIntent = new Intent();
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // The flag is needed so a non-activity context can start the installer.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(installIntent);
    }
}
