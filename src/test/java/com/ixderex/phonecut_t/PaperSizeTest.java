/*
 * Adds a 210 by 297 mm paper size through SizeDialog on SizeSetActivity and checks that it is
 * listed eighth. It then starts the app again, opens a new SizeSetActivity and checks that the
 * entry is still there.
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
import org.robolectric.shadows.ShadowDialog;

import app.dialog.SizeDialog;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;

/** A paper size added on SizeSetActivity is listed, and is listed again after the app restarts. */
@RunWith(RobolectricTestRunner.class)
public class PaperSizeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0, tmp.newFolder("standin"));
        LoggedInApp.pointAppAt(server, "gina", "secret7", LoggedInApp.registerAndLogin(server, "gina", "secret7"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addedPaperSizeSurvivesRestart() throws Exception {
        LoggedInApp.start();
        SizeSetActivity sizes = Robolectric.buildActivity(SizeSetActivity.class).setup().get();
        // Seven sizes are listed before the addition, so the new one lands at index 7.
        assertEquals(7, sizes.sizeList.getAdapter().getCount());

        sizes.addButton.performClick();
        // The dialog opened by the add button is the latest dialog Robolectric recorded.
        SizeDialog dialog = (SizeDialog) ShadowDialog.getLatestDialog();
        dialog.widthInput.setText("210");
        dialog.lengthInput.setText("297");
        dialog.confirmButton.performClick();
        assertEquals(8, sizes.sizeList.getAdapter().getCount());
        // The typed width 210 and length 297 come back as the text "W:210 L:297 mm".
        assertEquals("W:210 L:297 mm", sizes.sizeList.getAdapter().getItem(7));

        // Restart: the splash screen reloads the saved lists from the files, then the size screen again.
        LoggedInApp.start();
        // This is a new activity instance, so the list is built again instead of being taken from
        // the first screen.
        SizeSetActivity again = Robolectric.buildActivity(SizeSetActivity.class).setup().get();
        assertEquals(8, again.sizeList.getAdapter().getCount());
        assertEquals("W:210 L:297 mm", again.sizeList.getAdapter().getItem(7));
    }
}
