/*
 * Writes one machine command (e.g. "GETVER;", "THCV300;", "@") to the active link: the Bluetooth
 * stream when AppConfig.useBluetooth is set, the Wi-Fi socket otherwise. Run on
 * ExecutorHolder.executor by TipHelper.runTask. No link open = nothing is sent.
 */
package app.link;

import app.config.AppConfig;
import app.config.BluetoothLink;

import java.io.IOException;
import java.io.OutputStream;

public class CommandTask implements Runnable {

    public String command;

    public CommandTask(String command) {
        this.command = command;
    }

    @Override
    public void run() {
        OutputStream output = AppConfig.getInstance().useBluetooth ? BluetoothLink.btOutput : BluetoothLink.socketOutput;
        if (output == null) {
            return;
        }
        try {
            // GBK, as the heartbeat; only USERID:/USERREID: can carry non-ASCII text
            output.write(command.getBytes("GBK"));
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
