package com.jalletix.ui.countrypicker;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.fenvimex2.R;

/**
 * Reads the country list, a JSON object keyed by ISO country code whose values each hold one
 * entry: the dialling code and the country's name, e.g. {"IN":{"91":"India"}}.
 */
public class CountryCodeLoader {

    public static String readJson(Context context) throws IOException {
        InputStream in = context.getResources().openRawResource(R.raw.country_codes);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 only at the end; a short read just writes fewer bytes.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoded as UTF-8 only after the whole file is read, so a character split across two
            // reads comes out whole.
            return out.toString("UTF-8");
        } finally {
            // Closed also when a read fails; the IOException still goes to the caller.
            in.close();
        }
    }
}
