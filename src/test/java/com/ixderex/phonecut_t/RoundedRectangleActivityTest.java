/*
 * Drives RoundedRectangleActivity over the machine link that ShapeTestSupport sets up. Typed
 * width, height and radius must give a job of the typed width and height, and an empty radius is
 * refused with a tip. A named preset fills all three fields again, and an added thickness is
 * listed with two decimals.
 */
package com.ixderex.phonecut_t;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundedRectangleActivityTest extends ShapeTestSupport {

    void cutAndCheck(String w, String h, String r) throws Exception {
        RoundedRectangleActivity a = open(RoundedRectangleActivity.class, 100);
        type(a, R.id.et_width, w);
        type(a, R.id.et_height, h);
        type(a, R.id.et_radius, r);
        // Only width and height are measured from the job, within 2.5 mm; the radius is not
        // checked.
        cutIsSized(a, Double.parseDouble(w), Double.parseDouble(h), 2.5);
    }

    @Test
    public void typedSizesAreCut_70x150() throws Exception {
        cutAndCheck("70", "150", "8");
    }

    @Test
    public void typedSizesAreCut_160x240() throws Exception {
        cutAndCheck("160", "240", "12");
    }

    @Test
    public void emptySizeShowsTipAndSendsNothing() throws Exception {
        RoundedRectangleActivity a = open(RoundedRectangleActivity.class, 100);
        type(a, R.id.et_width, "70");
        type(a, R.id.et_height, "150");
        // Width and height are typed but the radius is left empty, and that alone must bring
        // tip_input_empty.
        cutIsRefused(a, R.string.tip_input_empty);
    }

    @Test
    public void savedShapeIsListedAndFillsTheFields() throws Exception {
        RoundedRectangleActivity a = open(RoundedRectangleActivity.class, 100);
        type(a, R.id.et_width, "71");
        type(a, R.id.et_height, "151");
        type(a, R.id.et_radius, "9");
        click(a, R.id.layout_save);
        confirmDialog("phone X");
        RoundedRectangleActivity b = reopenAndPick(RoundedRectangleActivity.class, 100, "phone X");
        assertEquals("71.0", ((EditText) b.findViewById(R.id.et_width)).getText().toString());
        assertEquals("151.0", ((EditText) b.findViewById(R.id.et_height)).getText().toString());
        assertEquals("9.0", ((EditText) b.findViewById(R.id.et_radius)).getText().toString());
    }

    @Test
    public void addedThicknessIsListed() throws Exception {
        // A typed "0.3" shows in the thickness spinner as "0.30".
        assertEquals("0.30", addThickness(open(RoundedRectangleActivity.class, 100), "0.3"));
    }
}
