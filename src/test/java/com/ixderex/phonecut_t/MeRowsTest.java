/*
 * Clicks each of the seven rows of the Me tab in turn and checks what the click starts. Five rows
 * start an activity, which is then built from the started intent and must stay open. Two rows show
 * a ConfirmDialog with a given message, which is closed through its negative button. On the About
 * screen one more click must reach the instructions screen.
 */
package com.ixderex.phonecut_t;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.dialog.ConfirmDialog;
import app.dialog.MenuItemView;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each row of the Me tab opens its screen (or its confirmation); About opens the instructions. */
@RunWith(RobolectricTestRunner.class)
public class MeRowsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0, tmp.newFolder("standin"));
        LoggedInApp.pointAppAt(server, "bob", "secret2", LoggedInApp.registerAndLogin(server, "bob", "secret2"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachMeRowOpensItsScreen() throws Exception {
        ClassifyActivity main = LoggedInApp.start();
        main.meLayout.performClick();
        StartApp.idle(Duration.ofMillis(200));
        LinearLayout rows = main.meFragment.getView().findViewById(R.id.ll_root);

        // screens and confirmations are read together by row index. A null screen means that row
        // must show the message at the same index, and a 0 message goes with a row that starts a
        // screen; for example, row 2 has no screen and expects clear_cache_tip.
        Class<?>[] screens = {RechargeAccountActivity.class, CutStatisticsActivity.class, null,
                SizeSetActivity.class, ChangePassActivity.class, null, AboutActivity.class};
        int[] confirmations = {0, 0, R.string.clear_cache_tip, 0, 0, R.string.restore_default_tip, 0};
        for (int i = 0; i < 7; i++) {
            ((MenuItemView) rows.getChildAt(i)).clickTarget.performClick();
            StartApp.idle(Duration.ofMillis(100));
            if (screens[i] != null) {
                Activity screen = open(screens[i]);
                if (screen instanceof AboutActivity) {
                    screen.findViewById(R.id.layout_data_details).performClick();
                    open(InstructionsActivity.class);
                }
            } else {
                ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
                assertEquals(main.getString(confirmations[i]), dialog.messageView.getText().toString());
                // The dialog must be closed by the negative button before the next row is clicked,
                // and the assertion proves it is.
                dialog.negativeButton.performClick();
                assertFalse(dialog.isShowing());
            }
        }
    }

    /** The activity the last click started: of the given class, and it comes up. */
    private static Activity open(Class<?> expected) {
        // getNextStartedActivity takes one intent off Robolectric's queue of started activities.
        // Each call therefore checks exactly one start, and a row that started nothing leaves null
        // for the assertion below.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) expected, next).setup().get();
        assertFalse(expected.getSimpleName() + " closed itself", screen.isFinishing());
        return screen;
    }
}
