/*
 * Drives DropShapeActivity through the ShapeTestSupport helpers: typed notch sizes are cut and the
 * cut's size checked, an empty or rejected field shows its tip and sends nothing, a saved shape
 * comes back in the list and refills the fields, and an added thickness is listed.
 */
package com.ixderex.phonecut_t;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DropShapeActivityTest extends ShapeTestSupport {

    /**
     * Opens the screen with select type 100 and types the sizes into NOTCH_FIELDS in order; fewer
     * sizes leave the later fields empty.
     */
    static DropShapeActivity typed(String... sizes) {
        return openTyped(DropShapeActivity.class, 100, NOTCH_FIELDS, sizes);
    }

    void cutAndCheck(String... sizes) throws Exception {
        // Passes the second typed size, then the first, matching the 70x150 order of the test
        // names, with a tolerance of 2.5.
        cutIsSized(typed(sizes), Double.parseDouble(sizes[1]), Double.parseDouble(sizes[0]), 2.5);
    }

    @Test
    public void typedSizesAreCut_70x150() throws Exception {
        cutAndCheck("150", "70", "8", "5", "20", "2", "1");
    }

    @Test
    public void typedSizesAreCut_75x160() throws Exception {
        cutAndCheck("160", "75", "10", "6", "30", "3", "2");
    }

    @Test
    public void emptySizeShowsTipAndSendsNothing() throws Exception {
        // Only six sizes are given, so the seventh field stays empty.
        cutIsRefused(typed("150", "70", "8", "5", "20", "2"), R.string.tip_input_empty);
    }

    @Test
    public void rejectedSizeShowsTipAndSendsNothing() throws Exception {
        // H1 below twice the corner radius (RadiusTextWatcher's rule)
        cutIsRefused(typed("12", "70", "8", "5", "20", "2", "1"), R.string.custom_tip2);
    }

    @Test
    public void savedShapeIsListedAndFillsTheFields() throws Exception {
        // The saved shape is named "screen 1" in the confirm dialog and picked by that name after
        // reopening; the fields come back formatted as doubles, so "151" reads "151.0".
        DropShapeActivity a = typed("151", "71", "9", "5", "21", "2", "1");
        click(a, R.id.layout_save);
        confirmDialog("screen 1");
        DropShapeActivity b = reopenAndPick(DropShapeActivity.class, 100, "screen 1");
        assertFields(b, NOTCH_FIELDS, "151.0", "71.0", "9.0", "5.0", "21.0", "2.0", "1.0");
    }

    @Test
    public void addedThicknessIsListed() throws Exception {
        assertEquals("0.75", addThickness(open(DropShapeActivity.class, 100), "0.75"));
    }
}
