/*
 * STAND-IN for the Canon SDK's CLSS reply parser: reads the operation and the
 * service out of a reply; a text without them is a CLSS_Exception.
 */
package jp.co.canon.bsd.ad.sdk.core.clss;

import jp.co.canon.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;

public class CLSSResponseCommon extends CLSSResponseInfo {

    public CLSSResponseCommon(String response) throws CLSS_Exception {
        operationID = number(response, "operation");
        serviceType = number(response, "service");
    }

    static int number(String text, String tag) throws CLSS_Exception {
        int start = text == null ? -1 : text.indexOf("<" + tag + ">");
        int end = text == null ? -1 : text.indexOf("</" + tag + ">");
        if (start < 0 || end < start) {
            throw new CLSS_Exception("no " + tag + " in response");
        }
        try {
            return Integer.parseInt(text.substring(start + tag.length() + 2, end).trim());
        } catch (NumberFormatException e) {
            throw new CLSS_Exception("bad " + tag + " in response");
        }
    }
}
