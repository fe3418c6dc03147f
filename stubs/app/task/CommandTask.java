/*
 * STAND-IN for the cloud print box client (outside.md C.5). The first commit has no URL or
 * transport for the box, only the calls: DeviceCommandSender.runAsync(handler, what, json) with
 * what 1017 (send the saved JPEG: deviceName, deviceId, deviceKey, filePath, headerStr,
 * isLocaSendPc) and 1018 (set the device id). This stand-in logs the request and replies to the
 * handler with Message(what, obj = a success JSON string), off the calling thread.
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
            msg.obj = "{\"code\":0,\"msg\":\"ok\"}";
            handler.sendMessage(msg);
        }
    }
}
