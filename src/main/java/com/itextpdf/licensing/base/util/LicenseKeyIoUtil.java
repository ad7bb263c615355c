package com.itextpdf.licensing.base.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class LicenseKeyIoUtil {

    private LicenseKeyIoUtil() {
    }

    /**
     * Reads the whole stream as UTF-8 text. The stream is not closed.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            result.write(buffer, 0, length);
        }
        return new String(result.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Tells whether the text is a JSON array, by its first character other than whitespace.
     */
    public static boolean isJsonArray(String json) {
        return json != null && json.trim().startsWith("[");
    }
}
