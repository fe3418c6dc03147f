package com.ixderex.phonecut_t;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import standin.ApiServer;
import standin.MachineServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. Robolectric stands in for the device: this starts
 * SplashActivity, runs the main looper, follows every activity the app starts, prints each
 * screen's class and writes a PNG of each screen to target/screens/.
 * It also starts the stand-ins on this machine (the API server, the cutting machine on Wi-Fi and on
 * a bonded Bluetooth device's serial socket) and
 * points the app's own settings at them: the custom server line (prefs "line" = 3,
 * "server_address"), the machine's IP and port, and the JVM's http proxy for the hosts the code
 * names itself.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        ApiServer api = ApiServer.start(0, new File("target/standin-data"));
        MachineServer machine = MachineServer.start(0);
        System.out.println("API stand-in on 127.0.0.1:" + api.port() + ", machine stand-in on 127.0.0.1:" + machine.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.port()));
        setting("line", "3");
        setting("server_address", "127.0.0.1:" + api.port());
        setting("ip", "127.0.0.1");
        setting("port", String.valueOf(machine.port()));
        pairBluetoothMachine();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int n = 1; screen != null && n <= 10; n++) {
            System.out.println("screen " + n + ": " + screen.getClass().getName());
            idle(Duration.ofMillis(500));
            shoot(screen, new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"));
            Intent next = waitForNextActivity(Duration.ofSeconds(15));
            while (next != null && next.getComponent() == null) {
                System.out.println("started (outside the app): " + next);
                next = waitForNextActivity(Duration.ofSeconds(5));
            }
            if (next == null) {
                break;
            }
            System.out.println("started: " + next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(cls, next).setup().get();
        }
    }

    /**
     * The device's part for the Bluetooth path: Bluetooth on, a bonded machine whose serial socket's
     * streams the machine stand-in serves.
     */
    static MachineServer pairBluetoothMachine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("A1-Cutter");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        return MachineServer.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
    }

    /** Writes a setting the way the app stores it: a preference file named by its key. */
    static void setting(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** Runs the main looper while the app's own threads work, until it starts another activity. */
    static Intent waitForNextActivity(Duration limit) throws InterruptedException {
        long end = System.currentTimeMillis() + limit.toMillis();
        while (System.currentTimeMillis() < end) {
            idle(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void idle(Duration d) {
        ShadowLooper.idleMainLooper(d.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static void shoot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  png: " + file);
    }
}
