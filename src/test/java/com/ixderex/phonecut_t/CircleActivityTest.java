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
public class CircleActivityTest {
    MachineServer machine;

    @Before
    public void link() throws Exception {
        machine = connectMachine();
    }

    @After
    public void unlink() throws Exception {
        reset(machine);
    }

    void cutAndCheck(String d) throws Exception {
        CircleActivity a = open(CircleActivity.class, 100);
        type(a, R.id.et_diameter, d);
        click(a, R.id.bt_cut);
        String job = awaitJob(machine, 10000);
        assertNotNull("job sent (last tip: " + lastToast() + ")", job);
        double[] size = extent(job);
        assertEquals(Double.parseDouble(d), size[0], 0.5);
        assertEquals(Double.parseDouble(d), size[1], 0.5);
        assertEquals(a.getString(R.string.cut_complete), awaitToast(a.getString(R.string.cut_complete), 3000));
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
        CircleActivity a = open(CircleActivity.class, 100);
        click(a, R.id.bt_cut);
        assertEquals(a.getString(R.string.tip_input_empty), lastToast());
        Thread.sleep(500);
        assertTrue(machine.jobs.isEmpty());
    }

    @Test
    public void savedShapeIsListedAndFillsTheField() throws Exception {
        CircleActivity a = open(CircleActivity.class, 100);
        type(a, R.id.et_diameter, "25");
        click(a, R.id.layout_save);
        confirmDialog("lens");
        CircleActivity b = open(CircleActivity.class, 100);
        click(b, R.id.layout_default);
        assertEquals(Arrays.asList("lens"), presetNames());
        pickPreset(0);
        assertEquals("25.0", ((EditText) b.findViewById(R.id.et_diameter)).getText().toString());
    }

    @Test
    public void addedThicknessIsListed() throws Exception {
        CircleActivity a = open(CircleActivity.class, 100);
        click(a, R.id.bt_add_thickness);
        confirmDialog("1.25");
        assertEquals("1.25", ((Spinner) a.findViewById(R.id.sp_thickness)).getSelectedItem());
    }
}
