package com.ixderex.phonecut_t;

import android.app.Application;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.BluetoothLink;
import app.config.PreferenceHelper;
import app.link.ConnectionHub;
import standin.MachineServer;

/**
 * Shared set-up of the machine tests: a started app (AppContextHolder), a stored user "bob", no
 * link open, and the Wi-Fi connect done as a user does it. Static app state survives between
 * tests in one sandbox, so the link flags and streams are reset here.
 */
public abstract class MachineTestBase {
    Application app;
    MachineServer machine;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.instance = new AppContextHolder(app);
        AppContextHolder.instance.state = 1;
        new PreferenceHelper().savePreference(app, "user", "bob");
        AppConfig c = AppConfig.getInstance();
        c.bleConnected = false;
        c.wifiConnected = false;
        c.machineMatched = false;
        ConnectionHub.receiver = null;
        BluetoothLink.btInput = null;
        BluetoothLink.btOutput = null;
        BluetoothLink.socketInput = null;
        BluetoothLink.socketOutput = null;
    }

    @After
    public void tearDown() {
        ConnectionHub.receiver = null; // ends the reader thread of this test
        if (machine != null) machine.stop();
    }

    static void idleUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Types the address into the Wi-Fi screen and presses OK. */
    static WiFiConnectActivity startWifi(String ip, int port) {
        WiFiConnectActivity wifi = Robolectric.buildActivity(WiFiConnectActivity.class).setup().get();
        ((EditText) wifi.findViewById(R.id.ed_ip)).setText(ip);
        ((EditText) wifi.findViewById(R.id.ed_port)).setText(String.valueOf(port));
        wifi.findViewById(R.id.bt_ok).performClick();
        return wifi;
    }

    /** ... and lets the connect chain run until the screen closes. */
    static WiFiConnectActivity connectWifi(String ip, int port) throws InterruptedException {
        WiFiConnectActivity wifi = startWifi(ip, port);
        idleUntil(wifi::isFinishing, 10000);
        return wifi;
    }
}
