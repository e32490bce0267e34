package me.fenvimex.network;

import android.os.Environment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the response body into the public Downloads folder, named after the last path segment of
 * the URL.
 */
public class FileDownloadRequest extends Request {
    /* INSTANCE VARIABLES */
    String url;
    DownloadCallback callback;

    @Override
    protected void deliverResponse(Object response) {
        // Success is already reported from parseNetworkResponse, so this hook does nothing by
        // default.
        onDownloadComplete((String)response);
    }

    public interface DownloadCallback {
        void onResult(Boolean result, String filePath);
    }

    public FileDownloadRequest(String url, final DownloadCallback callback) {
        // Network failures reach the callback as (false, null) through the error listener.
        super(Method.GET, url, new DownloadErrorListener(callback));
        this.url = url;
        this.callback = callback;
    }

    /* Volley overrides */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Runs on a Volley worker thread, so the success callback fires off the main thread, and
        // with null data no callback fires at all.
        if (response.data != null) {
            int lastPathPart = url.lastIndexOf("/");
            // Everything after the last slash, query string included, becomes the file name, for
            // example ".../a/b.apk?x=1" gives "b.apk?x=1".
            String fileName = url.substring(lastPathPart + 1, url.length());
            String filePath = saveToDownloads(response.data, fileName);
            if (callback != null) {
                callback.onResult(filePath != null, filePath);
            }
        }
        // The parsed result is always null, because the path has already been delivered.
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }

    /* CALLBACKS */
    protected void onDownloadComplete(String filePath) {
        // NO-OP
    }

    /* INTERNAL HELPERS */
    String saveToDownloads(byte[] bytes, String fileName) {
        // Save to downloads
        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // An existing file of the same name is overwritten.
        File targetFile = new File(downloadsDirectory, fileName);

        // Create file
        if(targetFile.exists() == false) {
            try {
                targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A write failure is printed and gives null instead of the path.
        try {
            FileOutputStream fos = new FileOutputStream(targetFile);
            try {
                fos.write(bytes, 0, bytes.length);
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return targetFile.getAbsolutePath();
    }
}
