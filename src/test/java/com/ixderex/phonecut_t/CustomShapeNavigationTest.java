/*
 * Robolectric tests of the custom-shape navigation. The test taps a device entry on
 * CustomTypeActivity, checks the picker and device type it starts, then taps each shape entry and
 * checks that the right screen starts. Each started intent is built into a real activity, so its
 * extras are read as the app would read them. A shared holder is reset before each test.
 */
package com.ixderex.phonecut_t;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.config.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home's Custom tile opens CustomTypeActivity: device type, then shape picker, then the shape screen. */
@RunWith(RobolectricTestRunner.class)
public class CustomShapeNavigationTest {

    /**
     * Each test gets a new static holder with state set to 1, so nothing carries over from another
     * test.
     */
    @Before
    public void started() {
        AppContextHolder.instance = new AppContextHolder(RuntimeEnvironment.getApplication());
        AppContextHolder.instance.state = 1;
    }

    static Intent clickAndNext(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Robolectric records started intents; this takes the next one, or null if the click
        // started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    static Activity start(Intent intent) {
        try {
            // Builds whichever activity the intent names, with that intent, through setup (create,
            // start and resume).
            return (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The entries and screens arrays are read in pairs, so screens needs at least as many items as
     * entries. All taps go to the same picker, and each takes the next recorded intent. Every
     * intent must carry the device type as SELECD_TYPE, and each shape screen must still be
     * running after setup.
     */
    void reaches(int deviceEntry, Class<?> picker, int type, int[] entries, Class<?>[] screens) {
        Activity types = Robolectric.buildActivity(CustomTypeActivity.class).setup().get();
        Intent toPicker = clickAndNext(types, deviceEntry);
        assertEquals(picker.getName(), toPicker.getComponent().getClassName());
        assertEquals(type, toPicker.getExtras().getInt("SELECD_TYPE"));
        Activity pickerScreen = start(toPicker);
        for (int i = 0; i < entries.length; i++) {
            Intent toShape = clickAndNext(pickerScreen, entries[i]);
            assertEquals(screens[i].getName(), toShape.getComponent().getClassName());
            assertEquals(type, toShape.getExtras().getInt("SELECD_TYPE"));
            Activity shape = start(toShape);
            assertEquals(false, shape.isFinishing());
        }
    }

    @Test
    public void tabletReachesAllSixShapes() {
        // The tablet entry sends type 102 to CustomPLT1Activity, which reaches all six shape
        // screens.
        reaches(R.id.tv_ipad, CustomPLT1Activity.class, 102,
                new int[]{R.id.layout_rounded_rectangle, R.id.layout_rectangle, R.id.layout_circle, R.id.layout_trapezoid, R.id.layout_drop_shape, R.id.layout_bangs},
                new Class<?>[]{RoundedRectangleActivity.class, RectangleActivity.class, CircleActivity.class, TrapezoidActivity.class, DropShapeActivity.class, BangsActivity.class});
    }

    @Test
    public void phoneHasNoTrapezoid() {
        reaches(R.id.tv_phone, CustomPLT1Activity.class, 100,
                new int[]{R.id.layout_rounded_rectangle, R.id.layout_rectangle, R.id.layout_circle, R.id.layout_drop_shape, R.id.layout_bangs},
                new Class<?>[]{RoundedRectangleActivity.class, RectangleActivity.class, CircleActivity.class, DropShapeActivity.class, BangsActivity.class});
        // The picker is built directly with type 100 to check that its trapezoid entry is disabled
        // for phones.
        Activity picker = start(new Intent(RuntimeEnvironment.getApplication(), CustomPLT1Activity.class).putExtra("SELECD_TYPE", 100));
        assertEquals(false, picker.findViewById(R.id.layout_trapezoid).isEnabled());
    }

    @Test
    public void computerReachesFourShapes() {
        // The computer entry sends type 109 to CustomPLT2Activity, which has no circle or
        // trapezoid.
        reaches(R.id.tv_computer, CustomPLT2Activity.class, 109,
                new int[]{R.id.layout_rounded_rectangle, R.id.layout_rectangle, R.id.layout_drop_shape, R.id.layout_bangs},
                new Class<?>[]{RoundedRectangleActivity.class, RectangleActivity.class, DropShapeActivity.class, BangsActivity.class});
    }
}
