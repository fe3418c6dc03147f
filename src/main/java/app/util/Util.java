/*
 * encode: free-text form fields (name1, country, province, city, street, keyword) before ApiClient
 * adds them to the form; the form body encodes them once more, so the server URL-decodes them twice.
 * closeQuietly: closes a stream at the end of a send or save, whatever happened before.
 */
package app.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Util {

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
