/*
 * Robolectric tests of the diameter-only shape screen at type 100. A typed diameter must be cut at
 * that size both ways. An empty field must refuse the cut. A saved shape must refill the field
 * when picked again. An added thickness must appear in the list.
 */
package com.ixderex.phonecut_t;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleActivityTest extends ShapeTestSupport {

    /**
     * The diameter is the expected size in both directions, within 0.5: "62.5" expects 62.5 by
     * 62.5.
     */
    void cutAndCheck(String d) throws Exception {
        CircleActivity a = open(CircleActivity.class, 100);
        type(a, R.id.et_diameter, d);
        cutIsSized(a, Double.parseDouble(d), Double.parseDouble(d), 0.5);
    }

    @Test
    public void typedDiameterIsCut_30() throws Exception {
        cutAndCheck("30");
    }

    @Test
    public void typedDiameterIsCut_62_5() throws Exception {
        cutAndCheck("62.5");
    }

    @Test
    public void emptyDiameterShowsTipAndSendsNothing() throws Exception {
        // Nothing is typed, so the diameter is empty and the cut must show tip_input_empty.
        cutIsRefused(open(CircleActivity.class, 100), R.string.tip_input_empty);
    }

    @Test
    public void savedShapeIsListedAndFillsTheField() throws Exception {
        CircleActivity a = open(CircleActivity.class, 100);
        type(a, R.id.et_diameter, "25");
        click(a, R.id.layout_save);
        confirmDialog("  "); // a name of blanks is not saved
        click(a, R.id.layout_save);
        confirmDialog("lens");
        // Only "lens" was saved, so picking it reopens a new screen with that shape.
        CircleActivity b = reopenAndPick(CircleActivity.class, 100, "lens");
        // The stored diameter comes back as a number: "25" is read back as "25.0".
        assertEquals("25.0", ((EditText) b.findViewById(R.id.et_diameter)).getText().toString());
    }

    @Test
    public void addedThicknessIsListed() throws Exception {
        assertEquals("1.25", addThickness(open(CircleActivity.class, 100), "1.25"));
    }
}
