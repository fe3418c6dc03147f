/*
 * Checks TrapezoidActivity, opened with 102 through the ShapeTestSupport helpers. Typed top,
 * bottom and height sizes must become a sized cut. An empty field must be refused with a tip. A
 * saved shape must fill the fields again when picked, and an added thickness must be listed.
 */
package com.ixderex.phonecut_t;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrapezoidActivityTest extends ShapeTestSupport {

    void cutAndCheck(String top, String bottom, String h) throws Exception {
        TrapezoidActivity a = open(TrapezoidActivity.class, 102);
        type(a, R.id.et_top, top);
        type(a, R.id.et_bottom, bottom);
        type(a, R.id.et_height, h);
        // The cut's width is the larger of top and bottom. For 20, 40, 30 that checks 40 by 30,
        // and for 90, 60, 45 it checks 90 by 45.
        cutIsSized(a, Math.max(Double.parseDouble(top), Double.parseDouble(bottom)), Double.parseDouble(h), 2.5);
    }

    @Test
    public void typedSizesAreCut_20_40_30() throws Exception {
        cutAndCheck("20", "40", "30");
    }

    @Test
    public void typedSizesAreCut_90_60_45() throws Exception {
        cutAndCheck("90", "60", "45");
    }

    @Test
    public void emptySizeShowsTipAndSendsNothing() throws Exception {
        TrapezoidActivity a = open(TrapezoidActivity.class, 102);
        type(a, R.id.et_top, "20");
        type(a, R.id.et_height, "30");
        // The bottom field is left empty, so the cut must show tip_input_empty and send nothing.
        cutIsRefused(a, R.string.tip_input_empty);
    }

    @Test
    public void savedShapeIsListedAndFillsTheFields() throws Exception {
        TrapezoidActivity a = open(TrapezoidActivity.class, 102);
        type(a, R.id.et_top, "21");
        type(a, R.id.et_bottom, "41");
        type(a, R.id.et_height, "31");
        click(a, R.id.layout_save);
        confirmDialog("  "); // a name of blanks is not saved
        // The name of blanks was not saved, so the dialog is opened again for a real name.
        click(a, R.id.layout_save);
        confirmDialog("camera");
        TrapezoidActivity b = reopenAndPick(TrapezoidActivity.class, 102, "camera");
        // Picked values come back written as doubles, so a typed 21 reads "21.0".
        assertEquals("21.0", ((EditText) b.findViewById(R.id.et_top)).getText().toString());
        assertEquals("41.0", ((EditText) b.findViewById(R.id.et_bottom)).getText().toString());
        assertEquals("31.0", ((EditText) b.findViewById(R.id.et_height)).getText().toString());
    }

    @Test
    public void addedThicknessIsListed() throws Exception {
        // A typed 2 is listed with two decimals, as "2.00".
        assertEquals("2.00", addThickness(open(TrapezoidActivity.class, 102), "2"));
    }
}
