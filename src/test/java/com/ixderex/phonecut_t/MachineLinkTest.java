/*
 * Exercises the app's link to a machine simulated by MachineServer. The Wi-Fi tests start the
 * server on a free port and connect through the inherited connectWifi or startWifi. The Bluetooth
 * test attaches MachineServer to the streams of a Robolectric shadow socket, and the last test
 * feeds bytes straight into BluetoothLink.btInput. Results are read from the AppConfig singleton's
 * flags, from the commands the server recorded in received, and from the latest toast.
 */
package com.ixderex.phonecut_t;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Message;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.util.UUID;

import app.config.AppConfig;
import app.config.BluetoothLink;
import app.link.ConnectionHub;
import standin.MachineServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The machine link: Wi-Fi and Bluetooth connect against the machine stand-in, lost link, reply parsing. */
@RunWith(RobolectricTestRunner.class)
public class MachineLinkTest extends MachineTestBase {
    @Test
    public void wifiConnectReachesMatchedState() throws Exception {
        // Port 0 picks a free port; the machine field is shared with MachineTestBase.
        machine = MachineServer.start(0);
        WiFiConnectActivity wifi = connectWifi("127.0.0.1", machine.port());

        assertTrue(wifi.isFinishing());
        assertTrue(AppConfig.getInstance().wifiConnected);
        assertTrue(AppConfig.getInstance().machineMatched);
        // During the Wi-Fi handshake the app must send a version query, a PSC query and its user
        // id, and the server records each command.
        assertTrue(machine.received.contains("GETVF;"));
        assertTrue(machine.received.contains("GETPSC;"));
        assertTrue(machine.received.contains("USERID:bob;"));
        // The home distance is read back from the machine during connect.
        assertEquals("2.0", AppConfig.getInstance().homeDistance);
    }

    @Test
    public void wrongPortShowsFailureMessage() throws Exception {
        int closedPort;
        // The port is bound and then closed again, so the test knows its number and nothing
        // listens on it when the app connects.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        String failed = app.getString(R.string.tip_wifi_connect_faile);
        WiFiConnectActivity wifi = startWifi("127.0.0.1", closedPort);
        idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 5000);

        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // On failure the Wi-Fi screen stays open and the connected flag stays false.
        assertFalse(wifi.isFinishing());
        assertFalse(AppConfig.getInstance().wifiConnected);
    }

    @Test
    public void bluetoothScreenFindsPairedStandInAndConnects() throws Exception {
        // Without these permissions the app cannot discover or open Bluetooth devices on newer API
        // levels.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("A1-Cutter");
        // Marked as bonded, so the device counts as paired.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // the machine answers on the SPP socket the app will open
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        // The server reads what the app writes to the socket's output and answers through the
        // feeder that backs the socket's input.
        machine = MachineServer.serve(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());
        AppConfig.getInstance().useBluetooth = true; // as the Settings tab's Bluetooth button sets it

        SearchBleActivity ble = Robolectric.buildActivity(SearchBleActivity.class).setup().get();
        // The ACTION_FOUND broadcast simulates discovery; idling the looper delivers it, and the
        // list must then hold exactly this device.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ble.devices.size());

        ListView list = ble.findViewById(R.id.lv_ble);
        // Clicking the first row starts the connection; the screen finishes once the link is
        // matched, and the test waits up to 10 s for that.
        list.performItemClick(null, 0, 0);
        idleUntil(ble::isFinishing, 10000);

        assertTrue(AppConfig.getInstance().bleConnected);
        assertTrue(AppConfig.getInstance().machineMatched);
        // Over Bluetooth the handshake uses GETVER; and GETHOMEDIST;, not the GETVF;/GETPSC; pair
        // seen over Wi-Fi.
        assertTrue(machine.received.contains("GETVER;"));
        assertTrue(machine.received.contains("USERID:bob;"));
        assertTrue(machine.received.contains("GETHOMEDIST;"));
        assertEquals("00:11:22:33:44:55", AppConfig.getInstance().deviceAddress);
        assertTrue(ble.isFinishing());

        // on the main screen, another device's disconnect leaves the link; the machine's ends it
        ClassifyActivity main = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        // A disconnect for a different address must not clear bleConnected.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        ShadowLooper.idleMainLooper();
        assertTrue(AppConfig.getInstance().bleConnected);
        // The same broadcast for the connected device clears the flag and shows the
        // Bluetooth-closed toast.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
        assertFalse(AppConfig.getInstance().bleConnected);
        assertEquals(main.getString(R.string.tip_ble_close), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stoppingTheMachineIsReportedAsLostLink() throws Exception {
        machine = MachineServer.start(0);
        connectWifi("127.0.0.1", machine.port());
        assertTrue(AppConfig.getInstance().wifiConnected);
        ClassifyActivity main = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        // The main screen must have registered its handler with ConnectionHub, otherwise the
        // lost-link message would not reach it.
        assertSame("the main screen hears the machine", main.handler, ConnectionHub.getInstance().handler);

        // Stopping the server drops the Wi-Fi link, which the app reports through the toast
        // awaited below.
        machine.stop();
        String lost = app.getString(R.string.tip_wifi_close);
        idleUntil(() -> lost.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(lost, ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.getInstance().wifiConnected);
    }

    @Test
    public void replyParsingRules() throws Exception {
        // the reader posts each read as what 6, and the end of the stream as "BREAK;"
        AppConfig.getInstance().useBluetooth = true;
        // The reply is GBK-encoded, and the stream ends after it, so the reader posts the reply
        // and then "BREAK;".
        BluetoothLink.btInput = new ByteArrayInputStream("VER:1.2.37.T;".getBytes("GBK"));
        java.util.List<String> posted = new java.util.ArrayList<>();
        ConnectionHub hub = ConnectionHub.getInstance();
        // Replaces the hub's handler with one that only collects what-6 messages, in the order
        // they arrive.
        hub.handler = new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 6) posted.add((String) msg.obj);
            }
        };
        hub.start();
        // ConnectionHub runs as a thread; join waits at most 2000 ms for it to end, and idling
        // then delivers the messages it posted.
        hub.join(2000);
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList("VER:1.2.37.T;", "BREAK;"), posted);

        // the Bluetooth screen's chain: V..F.. versions, PSC match, exact YES/NO, HOMEDIST
        SearchBleActivity ble = Robolectric.buildActivity(SearchBleActivity.class).setup().get();
        AppConfig c = AppConfig.getInstance();
        // For "V2.1F3;" the outer version is the text between V and the semicolon, "2.1F3", and
        // the inner version is the text after F, "3".
        reply(ble, "V2.1F3;");
        assertEquals("2.1F3", c.outerVersion);
        assertEquals("3", c.innerVersion);
        // "PSC:1,ABC;" yields the phone id after the comma, "ABC", and sets phoneIdMatched.
        reply(ble, "PSC:1,ABC;");
        assertEquals("ABC", c.phoneId);
        assertTrue(c.phoneIdMatched);
        // "YES;" with a semicolon leaves machineMatched false; only the bare "YES" sets it.
        reply(ble, "YES;");
        assertFalse("YES must come exactly", c.machineMatched);
        reply(ble, "YES");
        assertTrue(c.machineMatched);
        // "NO" clears machineMatched and shows the no-match toast.
        reply(ble, "NO");
        assertFalse(c.machineMatched);
        assertEquals(app.getString(R.string.tip_no_match_machine), ShadowToast.getTextOfLatestToast());
        reply(ble, "HOMEDIST:2.5;");
        assertEquals("2.5", c.homeDistance);
    }

    /**
     * Calls handleMessage directly, so each reply is handled at once, without the message queue;
     * what 6 is the code the reader posts.
     */
    static void reply(SearchBleActivity ble, String text) {
        Message msg = new Message();
        msg.what = 6;
        msg.obj = text;
        ble.handler.handleMessage(msg);
    }
}
