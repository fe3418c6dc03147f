/*
 * Logs a freshly registered account into the app against a local ApiServer, starts
 * ClassifyActivity and walks its bottom bar from Home to Settings to Me. After each click it
 * checks which fragment is visible and that a key view of that fragment exists. It writes one PNG
 * per tab under target/screens. The server starts before each test and stops after it.
 */
package com.ixderex.phonecut_t;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.dialog.MenuItemView;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** After login the main screen shows Home, and its bar switches to Settings and Me. PNGs in target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The server gets a new folder from the TemporaryFolder rule, which removes it after the
        // test, so each test has its own data folder.
        server = ApiServer.start(0, tmp.newFolder("standin"));
        // registerAndLogin's result is passed to pointAppAt together with the same user and
        // password.
        LoggedInApp.pointAppAt(server, "alice", "secret1", LoggedInApp.registerAndLogin(server, "alice", "secret1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mainScreenShowsItsThreeTabs() throws Exception {
        ClassifyActivity main = LoggedInApp.start();
        File dir = new File("target/screens");
        dir.mkdirs();

        // Index 0 is the Home tab, the one shown right after start.
        assertEquals(0, main.tabIndex);
        assertTrue(main.homeFragment.isVisible());
        assertNotNull(main.homeFragment.getView().findViewById(R.id.cat_gridview));
        StartApp.shoot(main, new File(dir, "main-home.png"));

        main.setLayout.performClick();
        // The 200 ms idle lets the main looper run the work queued by the click before visibility
        // is checked.
        StartApp.idle(java.time.Duration.ofMillis(200));
        assertTrue(main.settingsFragment.isVisible());
        assertFalse(main.homeFragment.isVisible());
        assertNotNull(main.settingsFragment.getView().findViewById(R.id.bt_ble));
        StartApp.shoot(main, new File(dir, "main-settings.png"));

        main.meLayout.performClick();
        StartApp.idle(java.time.Duration.ofMillis(200));
        assertTrue(main.meFragment.isVisible());
        assertFalse(main.settingsFragment.isVisible());
        TextView account = main.meFragment.getView().findViewById(R.id.tv_account);
        // Only the end of the text is compared, so any label in front of the user name may change.
        assertTrue(account.getText().toString().endsWith("alice"));
        LinearLayout rows = main.meFragment.getView().findViewById(R.id.ll_root);
        // There are seven rows, and the seventh, at index 6, must carry the About title, so adding
        // or reordering rows breaks these two checks.
        assertEquals(7, rows.getChildCount());
        assertEquals(main.getString(R.string.about), ((MenuItemView) rows.getChildAt(6)).titleView.getText().toString());
        StartApp.shoot(main, new File(dir, "main-me.png"));
    }
}
