package com.ixderex.phonecut_t;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.config.PreferenceHelper;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;

/** The password changed on ChangePassActivity is the one the next login needs. */
@RunWith(RobolectricTestRunner.class)
public class ChangePassTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0, tmp.newFolder("standin"));
        // Registers and logs in dave with the old password, and points the app at the server with
        // that login.
        LoggedInApp.pointAppAt(server, "dave", "oldpass", LoggedInApp.registerAndLogin(server, "dave", "oldpass"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void passwordChangeTakesEffectAtNextLogin() throws Exception {
        LoggedInApp.start();
        ChangePassActivity screen = Robolectric.buildActivity(ChangePassActivity.class).setup().get();

        screen.newPassEdit.setText("newpass");
        screen.confirmPassEdit.setText("newpass");
        screen.confirmButton.performClick();
        // The success toast's text; the change is sent to the server asynchronously, so the test
        // waits for this toast.
        String changed = screen.getString(R.string.show_state76);
        LoggedInApp.idleUntil("password changed", () -> changed.equals(ShadowToast.getTextOfLatestToast()));
        // The app stores the new password under the "pass" preference.
        assertEquals("newpass", new PreferenceHelper().getPreference(screen, "pass"));

        assertEquals(8, LoggedInApp.post(server, "name", "timesLogin", "user", "dave", "pass", "oldpass").getIntValue("code"));
        assertEquals(0, LoggedInApp.post(server, "name", "timesLogin", "user", "dave", "pass", "newpass").getIntValue("code"));
    }
}
