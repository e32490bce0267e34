package me.fenvimex.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.DataFormatException;

import me.fenvimex.AppConstants;
import me.fenvimex.engine.Compression;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Uploads one byte array as a single multipart part under the fixed field name "file".
 */
public class FileUploadRequest extends Request {
    /* INSTANCE VARIABLES */
    final String url;
    /**
     * Receives the reply decoded as text; it is called only for successful responses.
     */
    final Response.Listener<String> listener;
    byte[] fileBytes;
    /**
     * The default "file" is replaced by the constructor argument before the entity is built.
     */
    String fileName = "file";

    MultipartEntityBuilder entityBuilder;

    @Override
    protected void deliverResponse(Object response) {
        // parseNetworkResponse only ever returns a Response<String>, so this cast holds.
        notifyListener((String)response);
    }

    public FileUploadRequest(String url, String fileName, byte[] fileBytes, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.url = url;
        // Turns off HTTP keep-alive for the whole process, not just this request.
        System.setProperty("http.keepAlive", "false");
        // Allows a 600000 ms (ten minute) timeout with zero retries, so a failed upload is never
        // resent.
        this.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.fileBytes = fileBytes;
        this.listener = listener;
        // The builder must exist before buildEntity runs on the next lines.
        entityBuilder = MultipartEntityBuilder.create();
        // Must be set before buildEntity, since the part takes the file name at the moment it is
        // added.
        this.fileName = fileName;
        buildEntity();
    }

    /* INTERNAL METHODS */
    private void buildEntity() {
        // The part name is always "file".
        entityBuilder.addBinaryBody("file", fileBytes, ContentType.TEXT_PLAIN, fileName);
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The fixed boundary "xx" must not appear inside the payload, or the server will split the
        // body wrongly.
        entityBuilder.setLaxMode().setBoundary("xx").setCharset(Charset.forName("UTF-8"));
    }

    /* CALLBACKS */
    protected void notifyListener(String response) {
        listener.onResponse(response);
    }

    /* Volley overrides */
    @Override
    public String getBodyContentType() {
        // Rebuilds the entity on each call, so the header and the body both carry the same
        // boundary.
        return entityBuilder.build().getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // A fresh entity is built from the same builder, so body and content type share the
            // boundary "xx".
            entityBuilder.build().writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("post error");
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // This check guards only the debug decompress; the decode below still reads response.data.
        if (response.data != null) {
            if (AppConstants.IS_DEBUG_BUILD) {
                try {
                    // Only debug builds try to decompress, and the result is discarded; the reply
                    // below is always decoded raw.
                    Compression.decompress(response.data);
                } catch (DataFormatException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Decodes with the platform default charset, and null data would throw here.
        String responseString = new String(response.data);
        // Cache entries follow whatever cache headers the server sent.
        return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
    }
}
