/*
 * Checks the Settings tab and the machine parameter screens against MachineServer over Wi-Fi. Most
 * tests connect with connectWifi, drive buttons and fields, and then either wait with
 * machine.waitFor for the command text the app must send or wait for screen fields filled from
 * machine.values. SettingsFragment is hosted in a bare AppCompatActivity, so it is tested apart
 * from the main screen. The last test needs no machine: it checks the password gates on
 * ParmSet2Activity by reading the intents that activity started.
 */
package com.ixderex.phonecut_t;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import app.config.PreferenceStore;
import app.dialog.ConfirmDialog;
import app.dialog.MenuItemView;
import app.dialog.PasswordDialog;
import app.ui.listener.SettingsFragment;
import standin.MachineServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Settings tab's machine commands, a value read back (LED), restore defaults, and the password-gated screens. */
@RunWith(RobolectricTestRunner.class)
public class MachineSettingsTest extends MachineTestBase {

    @Test
    public void settingsCommandsArriveInProtocolForm() throws Exception {
        machine = MachineServer.start(0);
        connectWifi("127.0.0.1", machine.port());
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SettingsFragment settings = new SettingsFragment();
        // commitNow runs the transaction at once, so rootView and the fragment's fields exist on
        // the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();

        // The clicks map in turn to THCT;, RESET;, HOMEDIST:3.5;, SETPSC:1,30; and THCV followed
        // by the new speed, each awaited below for up to 3 s.
        settings.rootView.findViewById(R.id.bt_test).performClick();
        settings.rootView.findViewById(R.id.bt_reset).performClick();
        settings.homeDistanceEdit.setText("3.5");
        settings.rootView.findViewById(R.id.bt_send).performClick();
        settings.rootView.findViewById(R.id.cb_reaction_open).performClick();
        settings.rootView.findViewById(R.id.bt_speed_add).performClick();
        long t = SystemClock.uptimeMillis();
        // Pressing and holding xAddButton sends THCH1;, and releasing it sends "@".
        settings.xAddButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));

        assertTrue(machine.waitFor("THCT;", 3000));
        assertTrue(machine.waitFor("RESET;", 3000));
        assertTrue(machine.waitFor("HOMEDIST:3.5;", 3000));
        assertTrue(machine.waitFor("SETPSC:1,30;", 3000));
        assertTrue(machine.waitFor("THCV" + settings.speed + ";", 3000));
        assertTrue(machine.waitFor("THCH1;", 3000));
        settings.xAddButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(machine.waitFor("@", 3000));

        // a later read returns the value set, and the LED screen shows what it reads back
        machine.values.put("RGB", "10,20,30");
        // The LED screen reads RGB when it opens; "10,20,30" is split into R:10, G:20 and B:30.
        LedControlActivity led = Robolectric.buildActivity(LedControlActivity.class).setup().get();
        idleUntil(() -> "G:20".contentEquals(((TextView) led.findViewById(R.id.tv_g)).getText()), 5000);
        assertEquals("R:10", ((TextView) led.findViewById(R.id.tv_r)).getText().toString());
        assertEquals("B:30", ((TextView) led.findViewById(R.id.tv_b)).getText().toString());
    }

    @Test
    public void factoryAndScaleScreensShowWhatTheMachineHolds() throws Exception {
        machine = MachineServer.start(0);
        connectWifi("127.0.0.1", machine.port());

        FactorySetActivity factory = Robolectric.buildActivity(FactorySetActivity.class).setup().get();
        // Waits until one field is filled from the machine, then checks the other fields.
        idleUntil(() -> "0.2".equals(factory.offsetXEdit.getText().toString()), 5000);
        assertEquals("0.3", factory.dropDepthEdit.getText().toString());
        assertEquals("0.1", factory.tiltDepthEdit.getText().toString());
        assertEquals("0.1", factory.screwBacklashEdit.getText().toString());
        factory.dropDepthEdit.setText("1.5");
        factory.dropDepthButton.performClick();
        // Example: the typed 1.5 is sent as 1.0, and the server stores that value as ZCOMP.
        assertTrue(machine.waitFor("SETZCOMP:1.0;", 3000)); // clamped to [-1, 1]
        assertEquals("1.0", machine.values.get("ZCOMP"));

        ScaleSetActivity scale = Robolectric.buildActivity(ScaleSetActivity.class).setup().get();
        // Waits until the scale screen has filled its Y field from the machine.
        idleUntil(() -> scale.scaleYEdit.getText().length() > 0, 5000);
        assertEquals(app.getString(R.string.model) + " 180", scale.modelText.getText().toString());
        assertEquals("1.000", scale.scaleXEdit.getText().toString());
        scale.scaleXEdit.setText("0.998");
        scale.setButton.performClick();
        // Setting X sends both factors, with Y unchanged at 1.000.
        assertTrue(machine.waitFor("SETSXY:0.998,1.000;", 3000));
        scale.findViewById(R.id.bt_test_cut).performClick(); // the 100 x 100 mm reference rectangle
        // The test cut is sent as a job; the first recorded job must contain the expected pen-down
        // coordinate.
        assertTrue(machine.waitFor("JOB", 5000));
        assertTrue(machine.jobs.get(0).contains("PD4000,4080;"));
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000); // the send dialog closes
    }

    @Test
    public void aMisplacedMinusIsRefusedAndNothingIsSent() throws Exception {
        machine = MachineServer.start(0);
        connectWifi("127.0.0.1", machine.port());
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SettingsFragment settings = new SettingsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        // "1-2" has a minus that is not at the start, so sending it is refused with the
        // format-error toast.
        settings.homeDistanceEdit.setText("1-2");
        settings.rootView.findViewById(R.id.bt_send).performClick();
        assertEquals(app.getString(R.string.tip_format_wrong), ShadowToast.getTextOfLatestToast());

        FactorySetActivity factory = Robolectric.buildActivity(FactorySetActivity.class).setup().get();
        idleUntil(() -> "0.2".equals(factory.offsetXEdit.getText().toString()), 5000);
        // A lone "-" in either factory field must also be refused.
        factory.dropDepthEdit.setText("-");
        factory.dropDepthButton.performClick();
        factory.offsetXEdit.setText("-");
        factory.offsetXButton.performClick();
        // Gives any command that was wrongly sent time to arrive before received is checked for
        // HOMEDIST, SETZCOMP and SETZTH.
        Thread.sleep(500);
        for (String cmd : machine.received) {
            assertFalse(cmd, cmd.startsWith("HOMEDIST") || cmd.startsWith("SETZCOMP") || cmd.startsWith("SETZTH"));
        }
    }

    @Test
    public void restoreDefaultsSendsAndShowsTheDefaults() throws Exception {
        machine = MachineServer.start(0);
        connectWifi("127.0.0.1", machine.port());
        // A non-default force shows afterwards that the restore put back "300".
        AppConfig.getInstance().aForce = "345";
        ClassifyActivity main = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        main.meLayout.performClick();
        ShadowLooper.idleMainLooper();
        // Row index 5 of ll_root is the restore-defaults entry; the positive button of its confirm
        // dialog starts the restore.
        LinearLayout rows = main.meFragment.getView().findViewById(R.id.ll_root);
        ((MenuItemView) rows.getChildAt(5)).clickTarget.performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        // The restore sends speed 50, and the main screen then finishes itself.
        assertTrue(machine.waitFor("THCV50;", 5000));
        idleUntil(main::isFinishing, 5000);

        // The restarted main screen is built from the intent the old one started, so it sees the
        // restored values.
        ClassifyActivity again = Robolectric.buildActivity(ClassifyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        again.setLayout.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.speed) + "50", again.settingsFragment.speedText.getText().toString());
        assertEquals("300", AppConfig.getInstance().aForce);
    }

    @Test
    public void factoryAndScaleScreensOpenOnlyWithTheirPasswords() throws Exception {
        // The factory entry on ParmSet2Activity appears only when auto-knife is on.
        new PreferenceStore(app).setAutoKnife(true); // the factory entry shows on auto-knife machines
        ParmSet2Activity parm = Robolectric.buildActivity(ParmSet2Activity.class).setup().get();
        for (int id : new int[]{R.id.ed_cs, R.id.ed_ag}) { // the cut widths are typed with decimals
            EditText width = parm.findViewById(id);
            width.getText().clear();
            width.getText().append("0.25");
            assertEquals("0.25", width.getText().toString());
        }

        // Each gate opens only with its own password: 9999 for the factory screen and 8888 for the
        // scale screen. A wrong password starts nothing and shows the wrong-password toast.
        assertNull(enterPassword(parm, R.id.layout_factory_set, "1234"));
        assertEquals(app.getString(R.string.error_incorrect_pass), ShadowToast.getTextOfLatestToast());
        assertEquals(FactorySetActivity.class.getName(), enterPassword(parm, R.id.layout_factory_set, "9999"));
        assertNull(enterPassword(parm, R.id.layout_set_scale, "9999"));
        assertEquals(ScaleSetActivity.class.getName(), enterPassword(parm, R.id.layout_set_scale, "8888"));
    }

    /**
     * Returns the class name of the activity started after the password is confirmed, or null; the
     * looper is idled so the click is fully handled first.
     */
    static String enterPassword(ParmSet2Activity parm, int entry, String password) {
        parm.findViewById(entry).performClick();
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        dialog.editText.setText(password);
        dialog.confirmButton.performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(parm).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
