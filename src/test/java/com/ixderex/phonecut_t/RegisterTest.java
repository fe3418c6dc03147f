/*
 * Opens the login screen pointed at a local ApiServer and registers accounts through
 * RegisterActivity. The app refuses a first try without a registration code. The code is then
 * filled in from CaptureActivity's result, and the account registers and is stored in the
 * preferences. A second account registers with a typed code. Registering the first user again
 * shows the server's error, and that user's first password still logs in.
 */
package com.ixderex.phonecut_t;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.PreferenceHelper;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering from the login screen against the API stand-in set as the custom server: two
 * accounts register (the code of the first one comes from the QR scan screen), the same user a
 * second time shows the server's error, and an empty field is refused by the app.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ApiServer server;
    LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0, tmp.newFolder("standin"));
        login = LoginScreen.open();
        LoginScreen.setServer(login, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    RegisterActivity openRegister() throws Exception {
        login.registerButton.performClick();
        return LoginScreen.follow(RegisterActivity.class);
    }

    /**
     * The name is derived from the user and the phone is fixed. The password is typed the same in
     * both fields, so only the user and the key decide the outcome.
     */
    void fill(RegisterActivity reg, String user, String key, String pass) {
        reg.etUser.setText(user);
        reg.etName.setText("Name of " + user);
        reg.etPhone.setText("13800000000");
        reg.etKey.setText(key);
        reg.etPass.setText(pass);
        reg.etPassConfirm.setText(pass);
    }

    @Test
    public void twoAccountsRegisterAndTheSameUserAgainShowsTheServersError() throws Exception {
        RegisterActivity reg = openRegister();
        fill(reg, "carol", "", "pw-carol");
        reg.btnRegister.performClick();
        LoginScreen.waitForToast(reg, R.string.show_state71);
        // The screen stays open after the refusal, so the same RegisterActivity is reused below.
        assertFalse(reg.isFinishing());

        // the registration code from the scan screen
        reg.btnScan.performClick();
        Intent scan = LoginScreen.nextStarted(CaptureActivity.class);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        capture.codeInput.setText("QR-CODE-0001");
        capture.okButton.performClick();
        // Passing the same scan intent lets Robolectric match this result to the request that
        // started the scan. The capture screen's result intent carries the typed code.
        shadowOf(reg).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("QR-CODE-0001", reg.etKey.getText().toString());

        reg.btnRegister.performClick();
        // The screen finishing marks a successful registration.
        LoggedInApp.idleUntil("carol registered", reg::isFinishing);
        assertEquals(reg.getString(R.string.show_state69), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        PreferenceHelper prefs = new PreferenceHelper();
        assertEquals("carol", prefs.getPreference(reg, "user"));
        assertEquals("pw-carol", prefs.getPreference(reg, "pass"));

        RegisterActivity second = openRegister();
        fill(second, "dave", "KEY-0002", "pw-dave");
        second.btnRegister.performClick();
        LoggedInApp.idleUntil("dave registered", second::isFinishing);
        // A login post for the second account that answers code 0 shows the account exists on the
        // server.
        assertEquals(0, LoggedInApp.post(server, "name", "timesLogin", "user", "dave", "pass", "pw-dave").getIntValue("code"));

        RegisterActivity again = openRegister();
        fill(again, "carol", "KEY-0003", "other");
        again.btnRegister.performClick();
        LoginScreen.waitForToast(again, R.string.error_account_exit);
        assertFalse(again.isFinishing());
        // The first user's original password still logs in, so the refused duplicate registration
        // changed nothing on the server.
        assertTrue(LoggedInApp.post(server, "name", "timesLogin", "user", "carol", "pass", "pw-carol").getIntValue("code") == 0);
    }
}
