/*
 * Drives RectangleActivity over the machine link that ShapeTestSupport opens before each test and
 * closes after it. Typed widths and heights must reach the machine as a job of that size, and a
 * missing size is refused with a tip. The force goes out as a machine command. A named shape is
 * saved and later fills the fields again, and thickness entries are accepted only up to a limit.
 */
package com.ixderex.phonecut_t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RectangleActivityTest extends ShapeTestSupport {

    void cutAndCheck(String w, String h) throws Exception {
        RectangleActivity a = open(RectangleActivity.class, 102);
        type(a, R.id.et_width, w);
        type(a, R.id.et_height, h);
        // The width label repeats the typed text exactly, so "75" shows as "W = 75 mm".
        assertEquals("W = " + w + " mm", ((android.widget.TextView) a.findViewById(R.id.tv_width)).getText().toString());
        // The job's measured width and height may differ from the typed values by up to 2.5 mm.
        cutIsSized(a, Double.parseDouble(w), Double.parseDouble(h), 2.5);
    }

    @Test
    public void typedSizesAreCut_40x60() throws Exception {
        cutAndCheck("40", "60");
    }

    @Test
    public void typedSizesAreCut_75x150() throws Exception {
        cutAndCheck("75", "150.5");
    }

    @Test
    public void emptySizeShowsTipAndSendsNothing() throws Exception {
        RectangleActivity a = open(RectangleActivity.class, 102);
        type(a, R.id.et_width, "40");
        cutIsRefused(a, R.string.tip_input_empty);
    }

    @Test
    public void forceIsSentToTheMachine() throws Exception {
        RectangleActivity a = open(RectangleActivity.class, 102);
        click(a, R.id.et_force);
        confirmDialog("150");
        // The force typed into the dialog must arrive at the machine as "THCF150;" within 3
        // seconds.
        assertTrue(machine.waitFor("THCF150;", 3000));
        assertEquals("150", ((EditText) a.findViewById(R.id.et_force)).getText().toString());
    }

    @Test
    public void savedShapeIsListedAndFillsTheFields() throws Exception {
        RectangleActivity a = open(RectangleActivity.class, 102);
        type(a, R.id.et_width, "41");
        type(a, R.id.et_height, "82");
        click(a, R.id.layout_save);
        // reopenAndPick later asserts that the presets list holds only "tab A", and that is what
        // proves this blank name added nothing.
        confirmDialog("  "); // a name of blanks is not saved
        click(a, R.id.layout_save);
        confirmDialog("tab A");
        assertTrue(new String(Files.readAllBytes(new File(a.getFilesDir(), "custom_name").toPath()), "UTF-8").contains("\"tab A\""));

        RectangleActivity b = reopenAndPick(RectangleActivity.class, 102, "tab A");
        // Saved sizes come back in decimal form, so 41 returns as "41.0".
        assertEquals("41.0", ((EditText) b.findViewById(R.id.et_width)).getText().toString());
        assertEquals("82.0", ((EditText) b.findViewById(R.id.et_height)).getText().toString());
    }

    @Test
    public void addedThicknessIsListed() throws Exception {
        RectangleActivity a = open(RectangleActivity.class, 102);
        // The typed 0.5 is listed with two decimals, as "0.50".
        assertEquals("0.50", addThickness(a, "0.5"));
        assertTrue(new String(Files.readAllBytes(new File(a.getFilesDir(), "material_thickness").toPath()), "UTF-8").contains("0.50"));
        click(a, R.id.bt_add_thickness);
        confirmDialog("3");
        assertEquals(a.getString(R.string.over_set_tip) + "(<=2)", lastToast());
        // Only the "0.50" entry is kept. The list started empty because ShapeTestSupport's reset
        // clears it after every test.
        assertEquals(1, AppConfig.materialThicknessList.size());
    }
}
