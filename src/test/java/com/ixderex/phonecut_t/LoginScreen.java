package com.ixderex.phonecut_t;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import app.dialog.PrivacyDialog;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of LoginTest and RegisterTest, as a new user takes them: the start through
 * SplashActivity to the login screen, the first-run privacy consent, and the custom server typed
 * into the server dialog. The main looper is idled while OkHttp's threads work.
 */
final class LoginScreen {

    private LoginScreen() {
    }

    /** Starts the app and follows it to the login screen; agrees to the privacy consent. */
    static LoginActivity open() throws Exception {
        // Static app state survives between tests in one sandbox; a fresh process is logged out.
        AppConfig.getInstance().loggedIn = false;
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = follow(LoginActivity.class);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue("privacy consent not shown", consent instanceof PrivacyDialog && consent.isShowing());
        consent.findViewById(R.id.btn_enter).performClick();
        return login;
    }

    /** The server button: types the stand-in's address and confirms (line 3). */
    static void setServer(LoginActivity login, ApiServer server) {
        login.findViewById(R.id.bt_input_server).performClick();
        login.serverDialog.editText.setText("http://127.0.0.1:" + server.port());
        login.serverDialog.confirmButton.performClick();
    }

    /**
     * Waits for the next activity the app starts (skipping the permission request, which has no
     * component), checks its class and brings it up.
     */
    static <T extends Activity> T follow(Class<T> expected) throws Exception {
        Intent next = nextStarted(expected);
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static Intent nextStarted(Class<? extends Activity> expected) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            StartApp.idle(java.time.Duration.ofMillis(100));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                next = null;
            }
            Thread.sleep(20);
        }
        assertNotNull("no activity started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Asserts that the app started no screen (the permission request has no component). */
    static void assertNothingStarted() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNull("unexpected start of " + next.getComponent(), next.getComponent());
        }
    }

    /** Idles until the latest toast shows the string resId. */
    static void waitForToast(Activity activity, int resId) throws InterruptedException {
        final String text = activity.getString(resId);
        LoggedInApp.idleUntil("toast \"" + text + "\" (last: " + ShadowToast.getTextOfLatestToast() + ")",
                () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
