package com.ixderex.phonecut_t;

import static com.ixderex.phonecut_t.ShapeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.MachineServer;

@RunWith(RobolectricTestRunner.class)
public class DropShapeActivityTest {
    MachineServer machine;

    @Before
    public void link() throws Exception {
        machine = connectMachine();
    }

    @After
    public void unlink() throws Exception {
        reset(machine);
    }

    static final int[] FIELDS = {R.id.et_height, R.id.et_width, R.id.et_radius, R.id.et_notch_height,
            R.id.et_notch_width, R.id.et_bottom_radius, R.id.et_top_radius};

    static DropShapeActivity typed(String... sizes) {
        DropShapeActivity a = open(DropShapeActivity.class, 100);
        for (int i = 0; i < sizes.length; i++) {
            type(a, FIELDS[i], sizes[i]);
        }
        return a;
    }

    void cutAndCheck(String... sizes) throws Exception {
        DropShapeActivity a = typed(sizes);
        click(a, R.id.bt_cut);
        String job = awaitJob(machine, 10000);
        assertNotNull("job sent (last tip: " + lastToast() + ")", job);
        double[] size = extent(job);
        assertEquals(Double.parseDouble(sizes[1]), size[0], 2.5);
        assertEquals(Double.parseDouble(sizes[0]), size[1], 2.5);
        assertEquals(a.getString(R.string.cut_complete), awaitToast(a.getString(R.string.cut_complete), 3000));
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
        DropShapeActivity a = typed("150", "70", "8", "5", "20", "2");
        click(a, R.id.bt_cut);
        assertEquals(a.getString(R.string.tip_input_empty), lastToast());
        Thread.sleep(500);
        assertTrue(machine.jobs.isEmpty());
    }

    @Test
    public void rejectedSizeShowsTipAndSendsNothing() throws Exception {
        // H1 below twice the corner radius (RadiusTextWatcher's rule)
        DropShapeActivity a = typed("12", "70", "8", "5", "20", "2", "1");
        click(a, R.id.bt_cut);
        assertEquals(a.getString(R.string.custom_tip2), lastToast());
        Thread.sleep(500);
        assertTrue(machine.jobs.isEmpty());
    }

    @Test
    public void savedShapeIsListedAndFillsTheFields() throws Exception {
        DropShapeActivity a = typed("151", "71", "9", "5", "21", "2", "1");
        click(a, R.id.layout_save);
        confirmDialog("screen 1");
        DropShapeActivity b = open(DropShapeActivity.class, 100);
        click(b, R.id.layout_default);
        assertEquals(Arrays.asList("screen 1"), presetNames());
        pickPreset(0);
        String[] expected = {"151.0", "71.0", "9.0", "5.0", "21.0", "2.0", "1.0"};
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(expected[i], ((EditText) b.findViewById(FIELDS[i])).getText().toString());
        }
    }

    @Test
    public void addedThicknessIsListed() throws Exception {
        DropShapeActivity a = open(DropShapeActivity.class, 100);
        click(a, R.id.bt_add_thickness);
        confirmDialog("0.75");
        assertEquals("0.75", ((Spinner) a.findViewById(R.id.sp_thickness)).getSelectedItem());
    }
}
