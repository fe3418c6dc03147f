/*
 * STAND-IN for the Canon SDK's CLSS request builder. A request is an XML text
 * naming the operation (1 GetCapability, 3 GetConfiguration) and the service; the stand-in printer
 * (ChmpSocket) answers it with the same operation and service.
 */
package jp.co.canon.bsd.ad.sdk.core.clss;

public class CLSSMakeCommand {

    public String getGetCapability(int service) throws CLSS_Exception {
        return request(1, service);
    }

    public String getGetConfigration(int service) throws CLSS_Exception {
        return request(3, service);
    }

    static String request(int operation, int service) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><cmd><operation>" + operation
                + "</operation><service>" + service + "</service></cmd>";
    }
}
