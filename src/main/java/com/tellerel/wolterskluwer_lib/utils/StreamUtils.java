package com.tellerel.wolterskluwer_lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Reads the stream to its end as UTF-8 text. The stream is left open.
     */
    public static String toString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int size;
        while ((size = is.read(buf)) != -1) {
            out.write(buf, 0, size);
        }
        return out.toString("UTF-8");
    }
}
