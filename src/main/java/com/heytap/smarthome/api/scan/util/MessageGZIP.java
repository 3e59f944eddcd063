/*
 * Inflates a gzip byte array wholly in memory, 1 KB at a time, and decodes the collected bytes as
 * UTF-8 text.
 */
package com.heytap.smarthome.api.scan.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Gunzips server data into UTF-8 text. A damaged stream gives the text read up to the damage.
 */
public class MessageGZIP {
    public static String uncompressToString(byte[] bytes) {
        // Null and empty input give null, not an empty string.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            LogUtil.w("MessageGZIP", "uncompress: " + e.getMessage());
        }
        // A multi-byte character cut off at the end of the data decodes as the replacement
        // character instead of failing.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
