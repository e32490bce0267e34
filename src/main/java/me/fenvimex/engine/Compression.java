package me.fenvimex.engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib deflate and inflate of the bodies exchanged with the server.
 */
public class Compression {

    public static byte[] compress(byte[] data) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream output = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            output.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        output.close();
        return output.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws DataFormatException, IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream output = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            // a body cut short leaves the inflater waiting for input that never comes
            if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                inflater.end();
                throw new DataFormatException("incomplete deflate data");
            }
            output.write(buffer, 0, count);
        }
        inflater.end();
        output.close();
        return output.toByteArray();
    }
}
