package app.config;

import android.os.Handler;

import app.task.CommandTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCommandSender {

    /**
     * 异步执行
     *
     * @param handler    异步handler
     * @param what       类型码
     * @param parameters what的参数
     */
    public void runAsync(Handler handler, int what, String parameters) {
        // Returns at once; CommandTask reports back through the handler.
        ExecutorHolder.executor.execute(new CommandTask(handler, what, parameters));
    }

    /**
     * 设置设备Id
     *
     * @param handler  异步handler
     * @param deviceId 设备id
     */
    public void sendDeviceId(Handler handler, String deviceId) {
        try {
            // The body is {"deviceId": ...}; if building it fails, the error is only printed and
            // nothing is sent.
            JSONObject json = new JSONObject();
            json.put("deviceId", deviceId);
            runAsync(handler, 1018, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
