package me.fenvimex.network;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import me.fenvimex.engine.Compression;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compresses each map entry and sends it as a multipart part whose name and file name both equal
 * the map key.
 */
public class MapUploadRequest extends Request {
    /* INSTANCE VARIABLES */
    MultipartEntityBuilder entityBuilder;
    Map<String, byte[]> fileMap;
    MapUploadCallback callback;

    @Override
    protected void deliverResponse(Object response) {
        notifyListener((String)response);
    }

    public interface MapUploadCallback {
        /**
         * result is true even for empty or uncompressed replies; errorDetails holds the JSON reply
         * text on success.
         */
        public void onResult(Boolean result, String errorDetails);
    }

    public MapUploadRequest(String url, Map<String, byte[]> fileMap, MapUploadCallback callback) {
        super(Method.POST, url, new MapUploadErrorListener(callback));
        this.callback = callback;
        this.fileMap = fileMap;

        // The body is built once, so later changes to the map are not sent.
        buildEntity();
    }

    private void buildEntity() {
        entityBuilder = MultipartEntityBuilder.create();
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        entityBuilder.setLaxMode().setBoundary("xx").setCharset(Charset.forName("UTF-8"));

        // add all files from map
        List<String> keys = new ArrayList<String>(fileMap.keySet());
        byte[] compressedByteBuffer;
        for(String key:keys) {
            try {
                // An entry that fails to compress is skipped, and the request still goes out
                // without it.
                compressedByteBuffer = Compression.compress(fileMap.get(key));
                ByteArrayBody entityNode = new ByteArrayBody(compressedByteBuffer, key);
                entityBuilder.addPart(key, entityNode);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /* Volley overrides */
    @Override
    public String getBodyContentType() {
        String contentTypeString = entityBuilder.build().getContentType().getValue();
        // Logs the content type at error level with an empty tag on every call.
        Log.e("", contentTypeString);
        return contentTypeString;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entityBuilder.build().writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("post error");
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // An empty or missing body yields "{}", which notifyListener treats as a successful JSON
        // reply.
        String responseString = "{}";
        if (response.data != null) {
            if (response.data.length > 0) {
                // Server sends back a compressed byte array. Need to decompress
                try {
                    // Replies are expected compressed, and a failure here yields null, which is
                    // still reported as success.
                    byte[] data = Compression.decompress(response.data);
                    responseString = new String(data);
                } catch (DataFormatException e) {
                    e.printStackTrace();
                    // A null result makes notifyListener report (true, null).
                    responseString = null;
                }catch (IOException e) {
                    e.printStackTrace();
                    responseString = null;
                }
            }
        }

        return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
    }

    /* CALLBACKS */
    protected void notifyListener(String response) {
        if(callback != null) {
            if(response == null) {
                callback.onResult(true, null);
            } else {
                try {
                    // The reply is only checked to be a JSON object, and the raw text is passed
                    // on.
                    JSONObject responseData = new JSONObject(response);
                    callback.onResult(true, response);
                }catch (JSONException ex) {
                    ex.printStackTrace();
                    callback.onResult(false, null);
                }
            }
        }
    }
}
