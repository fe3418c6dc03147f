/*
 * Encodes free-text form fields (name1, country, province, city, street, keyword) before ApiClient
 * adds them to the form; the form body encodes them once more, so the server URL-decodes them twice.
 */
package app.util;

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
}
