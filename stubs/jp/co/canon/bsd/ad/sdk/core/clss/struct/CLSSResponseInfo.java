/*
 * STAND-IN for the Canon SDK's parsed CLSS reply: the operation and the service
 * it answers.
 */
package jp.co.canon.bsd.ad.sdk.core.clss.struct;

public class CLSSResponseInfo {

    public int operationID;

    public int serviceType;
}
