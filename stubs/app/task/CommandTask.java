/*
 * STAND-IN for the cloud print box client (outside.md C.5). The first commit has no URL or
 * transport for the box, only the calls: DeviceCommandSender.runAsync(handler, what, json) with
 * what 1017 (send the saved JPEG: deviceName, deviceId, deviceKey, filePath, headerStr,
 * isLocaSendPc) and 1018 (set the device id). This stand-in logs the request and replies to the
 * handler with Message(what, obj = JSON code 0), off the calling thread, when the request names a
 * device id and, for 1017, the JPEG at filePath exists; otherwise code 1.
 */
package app.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class CommandTask implements Runnable {

    public Handler handler;
    public int what;
    public String parameters;

    public CommandTask(Handler handler, int what, String parameters) {
        this.handler = handler;
        this.what = what;
        this.parameters = parameters;
    }

    @Override
    public void run() {
        Log.i("CloudBoxStandIn", what + " " + parameters);
        if (handler != null) {
            Message msg = new Message();
            msg.what = what;
            boolean ok = false;
            try {
                org.json.JSONObject request = new org.json.JSONObject(parameters);
                ok = request.optString("deviceId").length() > 0
                        && (what != 1017 || new java.io.File(request.optString("filePath")).isFile());
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            msg.obj = "{\"code\":" + (ok ? 0 : 1) + "}";
            handler.sendMessage(msg);
        }
    }
}
