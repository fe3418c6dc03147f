/*
 * STAND-IN for the cloud print box client. The first commit has no URL or
 * transport for the box, only the calls: DeviceCommandSender.runAsync(handler, what, json) with
 * what 1017 (send the saved JPEG: deviceName, deviceId, deviceKey, filePath, headerStr,
 * isLocaSendPc) and 1018 (set the device id: deviceId). This stand-in logs the request and replies
 * to the handler with Message(what, obj = JSON), off the calling thread. Each box id has its own
 * key (keyOf). 1018 with a set id (not empty, not "0") answers code 0 and that id's deviceKey;
 * 1017 answers code 0 when the id is set, the key is that id's and the JPEG at filePath exists.
 * Anything else answers code 1.
 */
package app.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class CommandTask implements Runnable {

    public Handler handler;
    public int what;
    public String parameters;

    public CommandTask(Handler handler, int what, String parameters) {
        this.handler = handler;
        this.what = what;
        this.parameters = parameters;
    }

    /** The key of a box: the start of the name-based UUID of its id. */
    static String keyOf(String deviceId) {
        return UUID.nameUUIDFromBytes(("box:" + deviceId).getBytes(StandardCharsets.UTF_8)).toString().substring(0, 8);
    }

    @Override
    public void run() {
        Log.i("CloudBoxStandIn", what + " " + parameters);
        if (handler != null) {
            Message msg = new Message();
            msg.what = what;
            org.json.JSONObject reply = new org.json.JSONObject();
            try {
                org.json.JSONObject request = new org.json.JSONObject(parameters);
                String id = request.optString("deviceId");
                boolean ok = id.length() > 0 && !id.equals("0") && (what == 1018
                        || what == 1017 && keyOf(id).equals(request.optString("deviceKey"))
                        && new java.io.File(request.optString("filePath")).isFile());
                reply.put("code", ok ? 0 : 1);
                if (ok && what == 1018) {
                    reply.put("deviceKey", keyOf(id));
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            msg.obj = reply.toString();
            handler.sendMessage(msg);
        }
    }
}
