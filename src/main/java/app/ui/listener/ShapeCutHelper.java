/*
 * Steps the six shape screens (Circle, Rectangle, RoundedRectangle, Trapezoid, DropShape, Bangs)
 * share: the link messages their handlers show, the checks before a cut, writing the job to file1
 * with the send dialog, their saved shapes (custom_name records of one type) and the material
 * thickness list. Each screen keeps its own sizes, rules, builder and send task.
 */
package app.ui.listener;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.config.AppConfig;
import app.config.BluetoothDisconnectWatcher;
import app.config.FileListLoader;
import app.config.PreferenceHelper;
import app.config.TipHelper;
import app.dialog.LoadingDialog;
import app.link.ConnectionHub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixderex.phonecut_t.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShapeCutHelper {

    /**
     * what 0 / 1: the Bluetooth link went down / up; what 6: the machine's reply (BREAK; OK; FAIL;).
     */
    public static void handleLinkMessage(Activity activity, TipHelper tipHelper, Message msg) {
        switch (msg.what) {
            case 0:
                AppConfig.getInstance().bleConnected = false;
                tipHelper.showToast(activity.getString(R.string.tip_ble_close));
                break;
            case 1:
                AppConfig.getInstance().bleConnected = true;
                tipHelper.showToast(activity.getString(R.string.tip_ble_connected));
                break;
            case 6:
                String reply = (String) msg.obj;
                if ("BREAK;".equals(reply)) {
                    AppConfig.getInstance().wifiConnected = false;
                    tipHelper.showToast(activity.getString(R.string.tip_wifi_close));
                } else if ("OK;".equals(reply)) {
                    tipHelper.showToast(activity.getString(R.string.cut_complete));
                } else if ("FAIL;".equals(reply)) {
                    tipHelper.showToast(activity.getString(R.string.show_state50));
                }
                break;
        }
    }

    /**
     * onResume: the link's replies go to this screen's handler, and a Bluetooth disconnect is watched.
     */
    public static BluetoothDisconnectWatcher attachLink(Activity activity, Handler handler) {
        if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
            ConnectionHub.getInstance().handler = handler;
        }
        BluetoothDisconnectWatcher watcher = new BluetoothDisconnectWatcher(activity, handler);
        watcher.register();
        return watcher;
    }

    /**
     * Checks the link and the machine match (warning when few cuts are left), writes the job to path
     * (files/file1) and shows the send dialog. Returns the dialog, or null when the cut stops here.
     */
    public static LoadingDialog prepareSend(Activity activity, TipHelper tipHelper, PreferenceHelper prefs, String path, String command) {
        if (!tipHelper.machineReady()) {
            return null;
        }
        try {
            int count = Integer.parseInt(prefs.getPreference(activity, "now_usable"));
            if (count < 11 && count > 0) {
                tipHelper.showToast(activity.getString(R.string.consumable_code_tip4));
            }
        } catch (Exception ignored) {
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write(command.getBytes());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        LoadingDialog sendDialog = new LoadingDialog(activity, activity.getLayoutInflater().inflate(R.layout.send_file_dialog, null), R.style.MyDialogOne);
        sendDialog.setCancelable(true);
        sendDialog.show();
        return sendDialog;
    }

    /**
     * Fills presets with the saved shapes of this type (customNameList records) and returns their names.
     */
    public static List<String> loadPresets(List<String> presets, int type) {
        presets.clear();
        List<String> names = new ArrayList<>();
        for (String record : AppConfig.getInstance().customNameList) {
            try {
                JSONObject json = JSON.parseObject(record);
                if (json.getIntValue("type") == type) {
                    presets.add(record);
                    names.add(json.getString("name"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return names;
    }

    /**
     * "Clear" of the presets dialog: drops the saved shapes of this type and rewrites custom_name.
     */
    public static void clearPresets(List<String> presets, int type, String dir, TipHelper tipHelper) {
        List<String> list = AppConfig.getInstance().customNameList;
        for (int i = list.size() - 1; i >= 0; i--) {
            try {
                if (JSON.parseObject(list.get(i)).getIntValue("type") == type) {
                    list.remove(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        presets.clear();
        if (list.size() > 0) {
            FileListLoader.writeLines(dir, "custom_name", list);
        } else {
            tipHelper.deleteFile(dir, "custom_name");
        }
    }

    /**
     * A thickness was added to the list: show it, select it and rewrite material_thickness.
     */
    public static void thicknessAdded(ArrayAdapter<String> adapter, Spinner spinner, String dir) {
        List<String> list = AppConfig.getInstance().materialThicknessList;
        adapter.notifyDataSetChanged();
        spinner.setSelection(list.size() - 1);
        FileListLoader.writeLines(dir, "material_thickness", list);
    }
}
