/*
 * STAND-IN for the Canon SDK's CLSS exception: a request or reply that cannot be
 * built or parsed.
 */
package jp.co.canon.bsd.ad.sdk.core.clss;

public class CLSS_Exception extends Exception {

    public CLSS_Exception(String message) {
        super(message);
    }
}
