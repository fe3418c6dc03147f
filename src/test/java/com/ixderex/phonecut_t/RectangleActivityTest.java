package com.ixderex.phonecut_t;

import static com.ixderex.phonecut_t.ShapeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import app.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.MachineServer;

@RunWith(RobolectricTestRunner.class)
public class RectangleActivityTest {
    MachineServer machine;

    @Before
    public void link() throws Exception {
        machine = connectMachine();
    }

    @After
    public void unlink() throws Exception {
        reset(machine);
    }

    void cutAndCheck(String w, String h) throws Exception {
        RectangleActivity a = open(RectangleActivity.class, 102);
        type(a, R.id.et_width, w);
        type(a, R.id.et_height, h);
        assertEquals("W = " + w + " mm", ((android.widget.TextView) a.findViewById(R.id.tv_width)).getText().toString());
        click(a, R.id.bt_cut);
        String job = awaitJob(machine, 10000);
        assertNotNull("job sent (last tip: " + lastToast() + ")", job);
        double[] size = extent(job);
        assertEquals(Double.parseDouble(w), size[0], 2.5);
        assertEquals(Double.parseDouble(h), size[1], 2.5);
        assertEquals(a.getString(R.string.cut_complete), awaitToast(a.getString(R.string.cut_complete), 3000));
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
        click(a, R.id.bt_cut);
        assertEquals(a.getString(R.string.tip_input_empty), lastToast());
        Thread.sleep(500);
        assertTrue(machine.jobs.isEmpty());
    }

    @Test
    public void forceIsSentToTheMachine() throws Exception {
        RectangleActivity a = open(RectangleActivity.class, 102);
        click(a, R.id.et_force);
        confirmDialog("150");
        assertTrue(machine.waitFor("THCF150;", 3000));
        assertEquals("150", ((EditText) a.findViewById(R.id.et_force)).getText().toString());
    }

    @Test
    public void savedShapeIsListedAndFillsTheFields() throws Exception {
        RectangleActivity a = open(RectangleActivity.class, 102);
        type(a, R.id.et_width, "41");
        type(a, R.id.et_height, "82");
        click(a, R.id.layout_save);
        confirmDialog("tab A");
        assertTrue(new String(Files.readAllBytes(new File(a.getFilesDir(), "custom_name").toPath()), "UTF-8").contains("\"tab A\""));

        RectangleActivity b = open(RectangleActivity.class, 102);
        click(b, R.id.layout_default);
        assertEquals(java.util.Arrays.asList("tab A"), presetNames());
        pickPreset(0);
        assertEquals("41.0", ((EditText) b.findViewById(R.id.et_width)).getText().toString());
        assertEquals("82.0", ((EditText) b.findViewById(R.id.et_height)).getText().toString());
    }

    @Test
    public void addedThicknessIsListed() throws Exception {
        RectangleActivity a = open(RectangleActivity.class, 102);
        click(a, R.id.bt_add_thickness);
        confirmDialog("0.5");
        Spinner spinner = a.findViewById(R.id.sp_thickness);
        assertEquals("0.50", spinner.getSelectedItem());
        assertTrue(new String(Files.readAllBytes(new File(a.getFilesDir(), "material_thickness").toPath()), "UTF-8").contains("0.50"));
        click(a, R.id.bt_add_thickness);
        confirmDialog("3");
        assertEquals(a.getString(R.string.over_set_tip) + "(<=2)", lastToast());
        assertEquals(1, AppConfig.materialThicknessList.size());
    }
}
