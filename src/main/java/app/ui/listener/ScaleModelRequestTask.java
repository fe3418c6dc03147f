/*
 * Runnable that sends the "GETMODEL;" command through the scale activity's utils each time it
 * runs.
 */
package app.ui.listener;

import com.ixderex.phonecut_t.ScaleSetActivity;

/**
 * 发送获取设备型号指令任务
 */
public class ScaleModelRequestTask implements Runnable {

    public final ScaleSetActivity activity;

    public ScaleModelRequestTask(ScaleSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.utils.runTask("GETMODEL;");
    }
}
