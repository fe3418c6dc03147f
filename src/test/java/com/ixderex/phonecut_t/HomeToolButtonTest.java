/*
 * Connects to a local machine server over Wi-Fi through MachineTestBase.connectWifi, then confirms
 * the Home tab's tool-setting dialog through ConnectDialogListener and waits up to 3 seconds for
 * the machine to receive "ZMTT;".
 */
package com.ixderex.phonecut_t;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.TipHelper;
import app.dialog.ConfirmDialog;
import app.ui.listener.ConnectDialogListener;
import app.ui.listener.HomeFragment;
import standin.MachineServer;

import static org.junit.Assert.assertTrue;

/** The Home tab's tool-setting button, confirmed, sends the knife alignment command. */
@RunWith(RobolectricTestRunner.class)
public class HomeToolButtonTest extends MachineTestBase {

    @Test
    public void toolSettingSendsKnifeAlignment() throws Exception {
        machine = MachineServer.start(0);
        connectWifi("127.0.0.1", machine.port());
        // A plain host activity supplies the context; the fragment is never attached, only given a
        // TipHelper on the host.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // the Home tab's tool-setting button, confirmed: knife alignment
        HomeFragment home = new HomeFragment();
        home.toaster = new TipHelper(host);
        new ConnectDialogListener(home, new ConfirmDialog(host)).onConfirm();
        // waitFor gives the command up to 3000 ms to arrive over the socket.
        assertTrue(machine.waitFor("ZMTT;", 3000));
    }
}
