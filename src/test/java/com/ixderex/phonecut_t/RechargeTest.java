/*
 * Logs in a fresh account and sends two recharge keys from RechargeAccountActivity. The app stops
 * a 17-character key with a tip. An 18-character key reaches the local ApiServer, whose refusal
 * shows as a toast while the stored usable count stays "0".
 */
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
import static org.junit.Assert.assertNull;

/** A recharge key of the wrong length is refused by the app; an 18-character one goes to the billing stand-in, which refuses it. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0, tmp.newFolder("standin"));
        LoggedInApp.pointAppAt(server, "carol", "secret3", LoggedInApp.registerAndLogin(server, "carol", "secret3"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wrongLengthRefusedAndWellFormedKeyAnsweredUnpaid() throws Exception {
        LoggedInApp.start();
        RechargeAccountActivity recharge = Robolectric.buildActivity(RechargeAccountActivity.class).setup().get();

        recharge.codeInput.setText("12345678901234567");
        recharge.okButton.performClick();
        assertEquals(recharge.getString(R.string.consumable_code_tip1), ShadowToast.getTextOfLatestToast());
        // A progress dialog that is still null is taken as proof that no request went out.
        assertNull("a 17-character key must not be sent", recharge.progressDialog);

        recharge.codeInput.setText("ABCDEFGHJKLMNPQRST");
        recharge.okButton.performClick();
        String refused = recharge.getString(R.string.consumable_code_tip8);
        // The answer arrives later, so the test idles until the latest toast is the refusal text.
        LoggedInApp.idleUntil("the stand-in's answer", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // A refused key must leave the stored usable count at "0".
        assertEquals("0", new PreferenceHelper().getUsableCount(recharge));
    }
}
