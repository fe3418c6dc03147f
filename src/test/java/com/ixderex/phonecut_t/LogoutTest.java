/*
 * Checks that logging out from the Me tab ends on LoginActivity with the logged-in flag cleared
 * and the saved token reset. Before the app is started, setUp registers and logs in hank on a
 * local ApiServer and writes the server address, credentials and token into the preferences, so
 * the splash screen leads straight to the main screen.
 */
package com.ixderex.phonecut_t;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.config.AppConfig;
import app.config.PreferenceHelper;
import app.dialog.ConfirmDialog;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Logging out from the Me tab forgets the token and returns to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0, tmp.newFolder("standin"));
        // registerAndLogin runs first, as an argument, so pointAppAt gets a token the server has
        // accepted.
        LoggedInApp.pointAppAt(server, "hank", "secret8", LoggedInApp.registerAndLogin(server, "hank", "secret8"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        ClassifyActivity main = LoggedInApp.start();
        main.meLayout.performClick();
        // Lets the tab switch finish so meFragment and its button are ready before they are used.
        StartApp.idle(Duration.ofMillis(200));

        main.meFragment.loginButton.performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.tip_log_out), dialog.messageView.getText().toString());
        // Only the positive button of the confirm dialog starts the logout.
        dialog.positiveButton.performClick();

        // Waits up to 5 s for the started intent; it must name LoginActivity.
        Intent next = StartApp.waitForNextActivity(Duration.ofSeconds(5));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(AppConfig.getInstance().loggedIn);
        assertEquals("0", new PreferenceHelper().getToken(main));
    }
}
