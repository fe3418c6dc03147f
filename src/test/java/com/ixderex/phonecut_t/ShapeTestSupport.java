package com.ixderex.phonecut_t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.BluetoothLink;
import app.dialog.InputDialog;
import app.dialog.PasswordDialog;
import app.link.ConnectionHub;
import app.link.SocketConnector;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.MachineServer;

/**
 * Shared steps of the shape screen tests (their base class): the machine link around each test, the
 * screen, typing, dialogs, the cut and the job's extent.
 */
abstract class ShapeTestSupport {

    /** Size fields of the notch screens (Bangs, DropShape): H1, W1, R, H2, W2, bottom and top radius. */
    static final int[] NOTCH_FIELDS = {R.id.et_height, R.id.et_width, R.id.et_radius, R.id.et_notch_height,
            R.id.et_notch_width, R.id.et_bottom_radius, R.id.et_top_radius};

    static SocketConnector connector;

    MachineServer machine;

    @Before
    public void link() throws Exception {
        machine = connectMachine();
    }

    @After
    public void unlink() throws Exception {
        reset(machine);
    }

    /** Machine stand-in on 127.0.0.1, linked over Wi-Fi by the app's SocketConnector and marked matched. */
    static MachineServer connectMachine() throws Exception {
        MachineServer machine = MachineServer.start(0);
        AppConfig.useBluetooth = false;
        AppConfig.host = "127.0.0.1";
        AppConfig.port = String.valueOf(machine.port());
        connector = new SocketConnector(new Handler(Looper.getMainLooper()));
        connector.run();
        assertTrue("link up", BluetoothLink.socketOutput != null);
        AppConfig.wifiConnected = true;
        AppConfig.machineMatched = true;
        return machine;
    }

    static void reset(MachineServer machine) throws Exception {
        // The reader of this test's link must not report the closed link to the next test's screen.
        ConnectionHub hub = ConnectionHub.receiver;
        if (hub != null) {
            hub.handler = null;
        }
        if (connector != null && connector.timer != null) {
            connector.timer.cancel();
        }
        if (machine != null) {
            machine.stop();
        }
        if (hub != null) {
            hub.join(3000);
        }
        ConnectionHub.receiver = null;
        if (BluetoothLink.socket != null) {
            BluetoothLink.socket.close();
        }
        BluetoothLink.socket = null;
        BluetoothLink.socketOutput = null;
        BluetoothLink.socketInput = null;
        AppConfig.wifiConnected = false;
        AppConfig.bleConnected = false;
        AppConfig.machineMatched = false;
        AppConfig.customNameList.clear();
        AppConfig.materialThicknessList.clear();
    }

    /** Opens a shape screen as CustomPLT1/2 does (extra SELECD_TYPE), after a normal start. */
    static <T extends Activity> T open(Class<T> screen, int selectedType) {
        AppContextHolder.instance = new AppContextHolder(RuntimeEnvironment.getApplication());
        AppContextHolder.instance.state = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("SELECD_TYPE", selectedType);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // AppInitializer's crash handler ends the process; keep the test JVM's own handler.
        Thread.setDefaultUncaughtExceptionHandler(AppInitializer.getInstance().previousHandler);
        return activity;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the screen and types texts into fields, in order. */
    static <T extends Activity> T openTyped(Class<T> screen, int selectedType, int[] fields, String... texts) {
        T activity = open(screen, selectedType);
        for (int i = 0; i < texts.length; i++) {
            type(activity, fields[i], texts[i]);
        }
        return activity;
    }

    static void assertFields(Activity activity, int[] fields, String... expected) {
        for (int i = 0; i < fields.length; i++) {
            assertEquals(expected[i], ((EditText) activity.findViewById(fields[i])).getText().toString());
        }
    }

    /** Presses Cut and checks the job the machine got (width and height in mm) and the "cut complete" tip. */
    void cutIsSized(Activity activity, double width, double height, double delta) throws Exception {
        click(activity, R.id.bt_cut);
        String job = awaitJob(machine, 10000);
        assertNotNull("job sent (last tip: " + lastToast() + ")", job);
        double[] size = extent(job);
        assertEquals(width, size[0], delta);
        assertEquals(height, size[1], delta);
        assertEquals(activity.getString(R.string.cut_complete), awaitToast(activity.getString(R.string.cut_complete), 3000));
    }

    /** Presses Cut and checks the tip shown and that nothing reached the machine. */
    void cutIsRefused(Activity activity, int tip) throws Exception {
        click(activity, R.id.bt_cut);
        assertEquals(activity.getString(tip), lastToast());
        Thread.sleep(500);
        assertTrue(machine.jobs.isEmpty());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastToast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types text into the dialog opened last (InputDialog or the name dialog) and presses OK. */
    static void confirmDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof InputDialog) {
            ((InputDialog) dialog).editText.setText(text);
            ((InputDialog) dialog).confirmButton.performClick();
        } else {
            ((PasswordDialog) dialog).editText.setText(text);
            ((PasswordDialog) dialog).confirmButton.performClick();
        }
        idle();
    }

    /** Names listed by the presets dialog opened last. */
    static List<String> presetNames() {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return names;
    }

    static void pickPreset(int index) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, index, index);
        idle();
    }

    /** Opens the screen again, checks that its presets dialog lists only name and picks it. */
    static <T extends Activity> T reopenAndPick(Class<T> screen, int selectedType, String name) {
        T activity = open(screen, selectedType);
        click(activity, R.id.layout_default);
        assertEquals(Arrays.asList(name), presetNames());
        pickPreset(0);
        return activity;
    }

    /** Adds a material thickness through its dialog; returns the thickness spinner's selection. */
    static Object addThickness(Activity activity, String value) {
        click(activity, R.id.bt_add_thickness);
        confirmDialog(value);
        return ((Spinner) activity.findViewById(R.id.sp_thickness)).getSelectedItem();
    }

    /** Waits (idling the main looper) until the machine has received a job; returns it, or null. */
    static String awaitJob(MachineServer machine, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            if (!machine.jobs.isEmpty()) {
                Thread.sleep(100);
                idle();
                return machine.jobs.get(0);
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Waits until the machine has answered the job and the app has shown the answer. */
    static String awaitToast(String expected, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (expected.equals(lastToast())) {
                return expected;
            }
            Thread.sleep(50);
        }
        return lastToast();
    }

    /** Width and height in mm of the pen-down points of an HPGL job (units of 1/40 mm). */
    static double[] extent(String hpgl) {
        Matcher m = Pattern.compile("PD(-?\\d+),(-?\\d+)").matcher(hpgl);
        long minX = Long.MAX_VALUE, minY = Long.MAX_VALUE, maxX = Long.MIN_VALUE, maxY = Long.MIN_VALUE;
        int n = 0;
        while (m.find()) {
            long x = Long.parseLong(m.group(1));
            long y = Long.parseLong(m.group(2));
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
            n++;
        }
        assertTrue("pen-down points in " + hpgl, n > 2);
        return new double[]{(maxX - minX) / 40.0, (maxY - minY) / 40.0};
    }
}
