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
public class TrapezoidActivityTest {
    MachineServer machine;

    @Before
    public void link() throws Exception {
        machine = connectMachine();
    }

    @After
    public void unlink() throws Exception {
        reset(machine);
    }

    void cutAndCheck(String top, String bottom, String h) throws Exception {
        TrapezoidActivity a = open(TrapezoidActivity.class, 102);
        type(a, R.id.et_top, top);
        type(a, R.id.et_bottom, bottom);
        type(a, R.id.et_height, h);
        click(a, R.id.bt_cut);
        String job = awaitJob(machine, 10000);
        assertNotNull("job sent (last tip: " + lastToast() + ")", job);
        double[] size = extent(job);
        assertEquals(Math.max(Double.parseDouble(top), Double.parseDouble(bottom)), size[0], 2.5);
        assertEquals(Double.parseDouble(h), size[1], 2.5);
        assertEquals(a.getString(R.string.cut_complete), awaitToast(a.getString(R.string.cut_complete), 3000));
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
        click(a, R.id.bt_cut);
        assertEquals(a.getString(R.string.tip_input_empty), lastToast());
        Thread.sleep(500);
        assertTrue(machine.jobs.isEmpty());
    }

    @Test
    public void savedShapeIsListedAndFillsTheFields() throws Exception {
        TrapezoidActivity a = open(TrapezoidActivity.class, 102);
        type(a, R.id.et_top, "21");
        type(a, R.id.et_bottom, "41");
        type(a, R.id.et_height, "31");
        click(a, R.id.layout_save);
        confirmDialog("camera");
        TrapezoidActivity b = open(TrapezoidActivity.class, 102);
        click(b, R.id.layout_default);
        assertEquals(Arrays.asList("camera"), presetNames());
        pickPreset(0);
        assertEquals("21.0", ((EditText) b.findViewById(R.id.et_top)).getText().toString());
        assertEquals("41.0", ((EditText) b.findViewById(R.id.et_bottom)).getText().toString());
        assertEquals("31.0", ((EditText) b.findViewById(R.id.et_height)).getText().toString());
    }

    @Test
    public void addedThicknessIsListed() throws Exception {
        TrapezoidActivity a = open(TrapezoidActivity.class, 102);
        click(a, R.id.bt_add_thickness);
        confirmDialog("2");
        assertEquals("2.00", ((Spinner) a.findViewById(R.id.sp_thickness)).getSelectedItem());
    }
}
