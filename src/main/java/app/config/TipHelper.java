/*
 * Bundles Activity-bound helpers: chunked error logging, toasts, keyboard hiding, and a confirm
 * dialog that opens the Bluetooth or Wi-Fi connection screen. It also covers file and preference
 * access, a version check and a capped, de-duplicated list. runTask and runHandlerTask hand
 * CommandTask and SocketConnector jobs to the shared pool in ExecutorHolder, so those jobs run off
 * the calling thread.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.dialog.ConfirmDialog;
import app.link.CommandTask;
import app.link.SocketConnector;

import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.SearchBleActivity;
import com.ixderex.phonecut_t.WiFiConnectActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TipHelper {
    /**
     * Context for toasts, dialogs, string lookups, the input service and screen launches; the UI
     * methods need it set.
     */
    public Activity activity;

    public TipHelper(Activity a){
        activity=a;
    }

    public void logLong(String tag, String msg) {
        //日志的最大长度
        int max_str_length = 2001 - tag.length();
        // Splits into chunks of 2001 minus the tag length. With tag "Cut", a 5000-character
        // message logs 1998, 1998 and 1004 characters, and an empty message still logs once.
        while (msg.length() > max_str_length) {
            Log.e(tag, msg.substring(0, max_str_length));
            msg = msg.substring(max_str_length);
        }
        //剩余部分
        Log.e(tag, msg);
    }

    public void runTask(String command){
        ExecutorHolder.executor.execute(new CommandTask(command));
    }

    public void showToast(final String info){
        Toast.makeText(activity,info,Toast.LENGTH_SHORT).show();
    }

    public void deleteFile(String path, String filename){
        File file = new File(path, filename);
        // Deletes only an existing regular file; a missing path or a directory is just logged.
        if (file.isFile() && file.exists()) {
            file.delete();
        }else{
            Log.e("Login", "can not find file");
        }
    }

    public void runHandlerTask(Handler handler){
        ExecutorHolder.executor.execute(new SocketConnector(handler));
    }

    public void showConnectDialog(final boolean bluetooth){
        final ConfirmDialog dialog=new ConfirmDialog(activity);
        dialog.message=activity.getString(R.string.show_state81);
        dialog.title=activity.getString(R.string.tip);
        dialog.listener=new ConfirmDialog.ButtonListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                dialog.dismiss();
                if (bluetooth){
                    Intent it2 = new Intent(activity, SearchBleActivity.class);
                    activity.startActivity(it2);
                }else{
                    Intent it1 = new Intent(activity, WiFiConnectActivity.class);
                    activity.startActivity(it1);
                }
            }
        };
        dialog.show();
    }

    /**
     * The toast of a link or network what code of the cutting and print screens: 0/1 Bluetooth
     * closed/connected, 3 Wi-Fi closed (each also sets AppConfig), 1020 timeout, 1022 no network,
     * 1023 server unreachable.
     */
    public void showLinkState(int what){
        switch (what) {
            case 0:
                AppConfig.getInstance().bleConnected = false;
                showToast(activity.getString(R.string.tip_ble_close));
                break;
            case 1:
                AppConfig.getInstance().bleConnected = true;
                showToast(activity.getString(R.string.tip_ble_connected));
                break;
            case 3:
                AppConfig.getInstance().wifiConnected = false;
                showToast(activity.getString(R.string.tip_wifi_close));
                break;
            case 1020:
                showToast(activity.getString(R.string.response_timeout));
                break;
            case 1022:
                showToast(activity.getString(R.string.error_networt));
                break;
            case 1023:
                showToast(activity.getString(R.string.error_connt_server));
                break;
            default:
                break;
        }
    }

    /**
     * True when a machine is connected and matched; otherwise tells why and, with no link, offers
     * the connection screen.
     */
    public boolean machineReady(){
        if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
            if (AppConfig.getInstance().machineMatched) {
                return true;
            }
            showToast(activity.getString(R.string.tip_no_match_machine));
        } else {
            if (AppConfig.getInstance().useBluetooth) {
                showToast(activity.getString(R.string.tip_ble_disconnect));
            } else {
                showToast(activity.getString(R.string.tip_wifi_disconnect));
            }
            showConnectDialog(AppConfig.getInstance().useBluetooth);
        }
        return false;
    }

    public void hideKeyboard(){
        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null before the window's view exists, and then nothing is hidden.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            im.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 与当前版本号比较，判断是否需要更新
     * @param mVersion_code
     * @param mContext
     * @return
     */
    public boolean isUpdateNeeded(int mVersion_code, Context mContext) {
        // Returns true only when the installed versionCode is below mVersion_code. If the package
        // lookup fails, v stays 0, so any positive code reports an update.
        boolean flag = false;
        Log.e("获取到的版本号：", "" + mVersion_code);
        int v = 0;
        try {
            v = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            Log.e("当前版本号：", String.valueOf(v));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 版本判断
        if (v < mVersion_code) {
            flag = true;
        }
        return flag;
    }

    public void savePreference(Context mContext, String key, String value){
        // The key names both the preference file and the entry inside it; commit writes
        // synchronously, and its result is ignored.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(key, Context.MODE_APPEND).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public List<String> dedupeList(List<String> list) {
        List<String> listTemp = new ArrayList<>();
        List<String> added = new ArrayList<>();
        String deltemp;
        added.clear();
        listTemp.clear();
        if (list != null) {
            // Pre-fills placeholders for at most 20 slots, because the j == 19 break caps the list
            // there.
            for (int j = 0; j < list.size(); j++) {
                listTemp.add("1");
                if (j == 19) {
                    break;
                }
            }
            deltemp = null;
            for (int i = 0; i < list.size(); i++) {
                // Lists longer than 20 are rotated, with slot 0 taking the last element and each
                // later slot the previous element, so a0..a21 becomes a21, a0, ..., a18. Shorter
                // lists are copied as they are.
                if (list.size() > 20) {
                    if (i == 0) {
                        deltemp = list.get(i); // 字符串第一个
                        listTemp.set(i, list.get(list.size() - 1)); // 第一个字符串的值等于最后一个字符串的值
                    } else {
                        listTemp.set(i, deltemp); // 总是由上一个值填写
                        deltemp = list.get(i); // 保存当前值，填写下一个字符串
                    }
                    if (i == 19) {
                        break;
                    }
                } else {
                    listTemp.set(i, list.get(i));
                }
            }
        } else {
             new ArrayList();
        }

// 删除重复字符串
        if (!listTemp.isEmpty()) {
            for (String item : listTemp) {
                if (!added.contains(item)) {
                    added.add(item);
                }
            }
        }
        return added;
    }

    public String readFile(String path) {
        File file = new File(path);
        // Returns null when the path does not exist; otherwise returns the text decoded as UTF-8
        // in 2048-character reads.
        if (file.exists()) { // 判断文件是否存在
            //输入流，读取文件内容
            InputStream in = null;
            StringBuffer sb = new StringBuffer();

            byte[] b = new byte[2048];
            int len = 0;
            // If opening or reading fails, the error is printed and whatever was read so far,
            // possibly nothing, is returned.
            try {
                in = new FileInputStream(path);
                InputStreamReader reader = new InputStreamReader(in, "utf-8");
                char[] c = new char[2048];
                while ((len = reader.read(c)) != -1) {
                    sb.append(c, 0, len);
                }
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return sb.toString();
        } else {
            return null;
        }
    }
}
