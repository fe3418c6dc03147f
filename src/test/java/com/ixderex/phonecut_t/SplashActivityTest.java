/*
 * Checks the first launch under Robolectric. Setting up SplashActivity must start LoginActivity
 * within ten seconds, leave a non-empty miniData.db in the app's database folder, and leave a
 * database that DatabaseHelper opens with a cmf_category table.
 */
package com.ixderex.phonecut_t;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import app.config.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void freshInstallUnpacksTheDatabaseAndHandsOnToLogin() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // This gives null when nothing starts in ten seconds, and the next assertion reports that
        // as "splash started nothing".
        Intent next = StartApp.waitForNextActivity(Duration.ofSeconds(10));

        assertNotNull("splash started nothing", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        File db = RuntimeEnvironment.getApplication().getDatabasePath("miniData.db");
        assertTrue("miniData.db not unpacked", db.length() > 0);
        SQLiteDatabase read = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // count(*) gives one row even for an empty table, so moveToFirst checks that the table
        // exists, not that it holds rows.
        try (Cursor c = read.rawQuery("SELECT count(*) FROM cmf_category", null)) {
            assertTrue(c.moveToFirst());
        }
    }
}
