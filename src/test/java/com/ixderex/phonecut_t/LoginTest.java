/*
 * Runs the login screen end to end against a local ApiServer on a free port. Each login test opens
 * the app with LoginScreen.open, types the server's address into the server dialog, fills user and
 * password and clicks login. It then checks either the next started activity or the latest toast,
 * plus what the app saved in its preferences. setUp registers alice/secret1 before every test, so
 * only the typed credentials decide the outcome; the http.proxyHost property is cleared for the
 * test and restored in tearDown.
 */
package com.ixderex.phonecut_t;

import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import app.config.PreferenceHelper;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Login from the start against the API stand-in set as the custom server: the right password lands
 * on ClassifyActivity with the token saved and the line chosen by the line test saved; a wrong one
 * shows the server's error; an empty user is refused by the app. The vendor's fixed hosts are not
 * reachable here (no proxy), so only the custom server (line 3) answers the line test.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * TemporaryFolder gives each test a new data folder for the server and deletes it after the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ApiServer server;
    /**
     * The proxy host that was set before the test, or null, kept so tearDown can put it back.
     */
    String proxyHost;
    /**
     * Reads the preferences the app wrote, using the activity under test as the Context.
     */
    PreferenceHelper prefs = new PreferenceHelper();

    @Before
    public void setUp() throws Exception {
        // clearProperty removes the setting for this test and returns its previous value, which is
        // stored for tearDown.
        proxyHost = System.clearProperty("http.proxyHost");
        // Port 0 lets the server pick a free port; every URL below is built from server.port().
        server = ApiServer.start(0, tmp.newFolder("standin"));
        // The register reply is not checked here, unlike in LoggedInApp.registerAndLogin.
        LoggedInApp.post(server, "name", "register", "user", "alice", "name1", "Alice", "Phone", "13800000000",
                "key", "REGKEY0001", "pass", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
        // Restores the property only when one was set; otherwise it stays cleared.
        if (proxyHost != null) {
            System.setProperty("http.proxyHost", proxyHost);
        }
    }

    /**
     * Returns right after the click without waiting for the server, so each caller waits for its
     * own expected outcome.
     */
    LoginActivity loginAs(String user, String pass) throws Exception {
        LoginActivity login = LoginScreen.open();
        LoginScreen.setServer(login, server);
        assertEquals(3, AppConfig.getInstance().lineType);
        assertEquals("http://127.0.0.1:" + server.port(), prefs.getPreference(login, "server_address"));
        login.userInput.setText(user);
        login.passwordInput.setText(pass);
        login.loginButton.performClick();
        return login;
    }

    @Test
    public void rightPasswordLandsOnMainScreenWithTokenAndLineSaved() throws Exception {
        LoginActivity login = loginAs("alice", "secret1");

        // Waits up to 15 s for ClassifyActivity, skipping component-less starts such as the
        // permission request.
        LoginScreen.nextStarted(ClassifyActivity.class);
        assertTrue(login.isFinishing());
        String token = prefs.getToken(login);
        // The saved token is tested by sending it back in an "account" request; reply code 0 means
        // the server accepted it.
        assertEquals("token not accepted by the server", 0,
                LoggedInApp.post(server, "name", "account", "user", "alice", "token", token).getIntValue("code"));
        assertEquals("alice", prefs.getPreference(login, "user"));
        assertEquals("secret1", prefs.getPreference(login, "pass"));
        // The line is stored as the string "3", while AppConfig holds it as the int 3.
        assertEquals("3", prefs.getPreference(login, "line"));
        assertEquals(3, AppConfig.getInstance().lineType);
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        LoginActivity login = loginAs("alice", "nope");

        LoginScreen.waitForToast(login, R.string.error_incorrect_pass);
        // Drains every started intent and fails on any that names a component, so no screen was
        // opened.
        LoginScreen.assertNothingStarted();
        // The token preference still reads "0", the same value LogoutTest checks after a logout.
        assertEquals("0", prefs.getToken(login));
    }

    @Test
    public void emptyUserIsRefusedByTheApp() throws Exception {
        LoginActivity login = loginAs("", "secret1");

        LoginScreen.waitForToast(login, R.string.tip_user_pass_not_empty);
        LoginScreen.assertNothingStarted();
        assertEquals("0", prefs.getToken(login));
    }

    @Test
    public void noLineAnsweringShowsTheNetworkError() throws Exception {
        LoginActivity login = LoginScreen.open();
        login.findViewById(R.id.bt_input_server).performClick();
        login.serverDialog.editText.setText("http://127.0.0.1:1");
        login.serverDialog.confirmButton.performClick();
        login.userInput.setText("alice");
        login.passwordInput.setText("secret1");
        login.loginButton.performClick();

        String error = login.getString(R.string.error_networt);
        // startsWith lets the toast carry extra text after the error string; String.valueOf turns
        // a missing toast into "null" instead of throwing.
        LoggedInApp.idleUntil("network error toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(error));
        LoginScreen.assertNothingStarted();
        assertEquals("0", prefs.getToken(login));
    }

    @Test
    public void consentLinksOpenTermsAndPrivacyPages() throws Exception {
        LoginActivity login = LoginScreen.open();
        SharedPreferences shared = login.getSharedPreferences("share_data", 0);
        // Agreeing to the consent is stored as a boolean under privacyKey in the "share_data"
        // preferences (mode 0 is MODE_PRIVATE).
        assertTrue(shared.getBoolean(login.privacyKey, false));

        // The latest dialog is still the consent dialog; its tips text must carry exactly two
        // links: the first opens TermsActivity and the second PrivacyPolicyActivity.
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);
        ClickableSpan[] links = ((Spanned) tips.getText()).getSpans(0, tips.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(tips);
        TermsActivity terms = LoginScreen.follow(TermsActivity.class);
        assertEquals(terms.getString(R.string.read_ok), terms.backButton.getText().toString());
        links[1].onClick(tips);
        PrivacyPolicyActivity policy = LoginScreen.follow(PrivacyPolicyActivity.class);
        assertTrue(policy.webView != null);
    }
}
