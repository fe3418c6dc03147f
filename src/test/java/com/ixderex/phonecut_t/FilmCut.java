package com.ixderex.phonecut_t;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixderex.data.MembraneDataCutInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.BluetoothLink;
import app.config.PreferenceHelper;
import app.dialog.ConfirmDialog;
import app.link.ConnectionHub;
import standin.ApiServer;
import standin.MachineServer;

/**
 * Shared steps of the film cutting tests: a fresh app state pointed at the API stand-in (custom
 * server line 3, as SplashActivity loads it from the prefs), the film as the catalogue hands it to
 * the cutting screen, the Wi-Fi link to the machine stand-in, pressing cut, and waiting for the job.
 */
final class FilmCut {

    private FilmCut() {
    }

    /** Registers and logs in user, points the app at the stand-in; what SplashActivity leaves in AppConfig. */
    static void freshApp(ApiServer server, String user, String pass) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.instance = new AppContextHolder(app);
        AppContextHolder.instance.state = 1;
        LoggedInApp.pointAppAt(server, user, pass, LoggedInApp.registerAndLogin(server, user, pass));
        AppConfig c = AppConfig.getInstance();
        AppConfig.lineType = 3;
        AppConfig.serverAddress = "http://127.0.0.1:" + server.port();
        c.bleConnected = false;
        c.wifiConnected = false;
        c.machineMatched = false;
        c.newProtocol = false;
        c.useBluetooth = false;
        c.encodeEnabled = false;
        c.cutType = 1;
        c.centerCut = true;
        c.rotate = true;
        c.xMirror = false;
        c.yMirror = true;
        c.collectionTab = 1;
        c.collectionList.clear();
        c.modifiedInfoList.clear();
        c.historyInfoList.clear();
        c.enHistoryInfoList.clear();
        c.productInfoList.clear();
        c.materialThicknessList.clear();
        ConnectionHub.receiver = null;
        BluetoothLink.btInput = null;
        BluetoothLink.btOutput = null;
        BluetoothLink.socketInput = null;
        BluetoothLink.socketOutput = null;
    }

    static void tearDown(ApiServer server, MachineServer machine) {
        ConnectionHub.receiver = null;
        if (machine != null) {
            machine.stop();
        }
        server.stop();
    }

    /** A film of a model as the film screen (ClassifyModelShowActivity) fills it from 1034. */
    static MembraneDataCutInfo film(ApiServer server, String token, int modelId, int filmId, String brand) throws Exception {
        JSONObject reply = LoggedInApp.post(server, "name", "getMembraneList", "token", token,
                "model_id", String.valueOf(modelId), "page_size", "50", "page", "1");
        JSONArray rows = reply.getJSONArray("data");
        for (int i = 0; i < rows.size(); i++) {
            JSONObject r = rows.getJSONObject(i);
            if (r.getIntValue("id") == filmId) {
                MembraneDataCutInfo info = new MembraneDataCutInfo();
                info.setBrandName(brand);
                info.setBrandEnName(brand);
                info.setMembraneName(r.getString("name"));
                info.setMembraneEnName(r.getString("en_name"));
                info.setModelMemBraneId(filmId);
                info.setModelSize(r.getString("size"));
                info.setModelX(r.getString("x"));
                info.setModelY(r.getString("y"));
                info.setModelUrl(r.getString("img"));
                info.setModelFileMore(r.getString("more"));
                info.setModelStart(r.getIntValue("star"));
                info.setSelectType(100);
                return info;
            }
        }
        throw new AssertionError("no film " + filmId + " in " + reply);
    }

    static String token() {
        return new PreferenceHelper().getPreference(RuntimeEnvironment.getApplication(), "token");
    }

    static <T extends Activity> T open(Class<T> screen, MembraneDataCutInfo film) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("MEMBRANE_CUT_DATA", film);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The machine stand-in on 127.0.0.1, connected through the Wi-Fi screen (matched). */
    static MachineServer connect() throws Exception {
        MachineServer machine = MachineServer.start(0);
        MachineLinkTest.connectWifi("127.0.0.1", machine.port());
        if (!AppConfig.getInstance().machineMatched) {
            throw new AssertionError("machine not matched");
        }
        return machine;
    }

    /** Presses cut and confirms the cut dialog when the screen asks. */
    static void pressCut(Activity screen) {
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.bt_cut).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != before && dialog instanceof ConfirmDialog && dialog.isShowing()) {
            ((ConfirmDialog) dialog).positiveButton.performClick();
        }
    }

    /** The job the machine gets for this plain plot, built with the screen's rules. */
    static String expectedJob(String plot, String filmName) {
        return app.ui.listener.FilmCutTask.buildCutCommand(RuntimeEnvironment.getApplication(), plot, filmName);
    }

    /** The catalogue's plain plot of a film (the stand-in serves it coded). */
    static String plainPlot(int filmId) throws Exception {
        return new String(Files.readAllBytes(new File("stubs/standin/catalog/plt/" + filmId + ".plt").toPath()), StandardCharsets.UTF_8);
    }

    /** A tap (down + up) at x, y of the view. */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Measures and lays out a screen at 720 x 1280. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }
}
