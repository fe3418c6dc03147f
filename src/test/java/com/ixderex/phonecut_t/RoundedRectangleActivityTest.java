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
public class RoundedRectangleActivityTest {
    MachineServer machine;

    @Before
    public void link() throws Exception {
        machine = connectMachine();
    }

    @After
    public void unlink() throws Exception {
        reset(machine);
    }

    void cutAndCheck(String w, String h, String r) throws Exception {
        RoundedRectangleActivity a = open(RoundedRectangleActivity.class, 100);
        type(a, R.id.et_width, w);
        type(a, R.id.et_height, h);
        type(a, R.id.et_radius, r);
        click(a, R.id.bt_cut);
        String job = awaitJob(machine, 10000);
        assertNotNull("job sent (last tip: " + lastToast() + ")", job);
        double[] size = extent(job);
        assertEquals(Double.parseDouble(w), size[0], 2.5);
        assertEquals(Double.parseDouble(h), size[1], 2.5);
        assertEquals(a.getString(R.string.cut_complete), awaitToast(a.getString(R.string.cut_complete), 3000));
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
        click(a, R.id.bt_cut);
        assertEquals(a.getString(R.string.tip_input_empty), lastToast());
        Thread.sleep(500);
        assertTrue(machine.jobs.isEmpty());
    }

    @Test
    public void savedShapeIsListedAndFillsTheFields() throws Exception {
        RoundedRectangleActivity a = open(RoundedRectangleActivity.class, 100);
        type(a, R.id.et_width, "71");
        type(a, R.id.et_height, "151");
        type(a, R.id.et_radius, "9");
        click(a, R.id.layout_save);
        confirmDialog("phone X");
        RoundedRectangleActivity b = open(RoundedRectangleActivity.class, 100);
        click(b, R.id.layout_default);
        assertEquals(Arrays.asList("phone X"), presetNames());
        pickPreset(0);
        assertEquals("71.0", ((EditText) b.findViewById(R.id.et_width)).getText().toString());
        assertEquals("151.0", ((EditText) b.findViewById(R.id.et_height)).getText().toString());
        assertEquals("9.0", ((EditText) b.findViewById(R.id.et_radius)).getText().toString());
    }

    @Test
    public void addedThicknessIsListed() throws Exception {
        RoundedRectangleActivity a = open(RoundedRectangleActivity.class, 100);
        click(a, R.id.bt_add_thickness);
        confirmDialog("0.3");
        assertEquals("0.30", ((Spinner) a.findViewById(R.id.sp_thickness)).getSelectedItem());
    }
}
