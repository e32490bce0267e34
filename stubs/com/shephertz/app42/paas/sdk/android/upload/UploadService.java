// Stand-in for App42's UploadService (not served in a registry): files are kept in memory by
// name, with their type and description.
package com.shephertz.app42.paas.sdk.android.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class UploadService {
    final Map<String, byte[]> files = new HashMap<String, byte[]>();

    public synchronized void removeFileByName(String name) {
        if (files.remove(name) == null)
            throw new IllegalArgumentException("File by the name '" + name + "' does not exist");
    }

    public synchronized void uploadFile(String name, InputStream content, UploadFileType type, String description)
            throws IOException {
        if (files.containsKey(name))
            throw new IllegalArgumentException("File by the name '" + name + "' already exists");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = content.read(buffer)) != -1)
            bytes.write(buffer, 0, read);
        // Type and description are dropped here; only the bytes are kept.
        files.put(name, bytes.toByteArray());
    }
}
