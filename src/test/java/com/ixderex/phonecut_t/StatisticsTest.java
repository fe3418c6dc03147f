package com.ixderex.phonecut_t;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import app.ui.listener.DayRecordFragment;
import app.ui.listener.RecordRangeFragment;
import app.util.DateUtils;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;

/**
 * Cut statistics show the records the API stand-in holds for the account (1037): none for a new
 * account; its cuts (1009) for an account made paid that has cut.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Assigned at the start of each test; tearDown stops it after each one.
     */
    ApiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newAccountHasNoRecords() throws Exception {
        server = ApiServer.start(0, tmp.newFolder("standin"));
        // The token from registerAndLogin is passed on with the same name and password, so the app
        // starts already logged in.
        LoggedInApp.pointAppAt(server, "erin", "secret5", LoggedInApp.registerAndLogin(server, "erin", "secret5"));
        LoggedInApp.start();
        CutStatisticsActivity stats = Robolectric.buildActivity(CutStatisticsActivity.class).setup().get();

        DayRecordFragment days = (DayRecordFragment) stats.dayFragment;
        // Reading counts before the adapter is set could catch the seven-day load unfinished.
        LoggedInApp.idleUntil("the 7-day list", () -> days.adapter != null);
        // A new account gets one zero per day, seven in all.
        assertEquals(Collections.nCopies(7, 0), days.counts);
        assertEquals(7, days.modelList.getAdapter().getCount());

        stats.layoutMonth.performClick();
        // The short idle lets the month tab's fragment come up before monthFragment is read and
        // its 30-day option clicked.
        StartApp.idle(java.time.Duration.ofMillis(200));
        RecordRangeFragment range = (RecordRangeFragment) stats.monthFragment;
        range.day30Layout.performClick();
        LoggedInApp.idleUntil("the 30-day list", () -> range.modelListAdapter != null);
        assertEquals(0, range.modelList.getAdapter().getCount());
    }

    @Test
    public void cutsOfTheAccountAreCounted() throws Exception {
        server = ApiServer.start(0, tmp.newFolder("standin"));
        String token = LoggedInApp.registerAndLogin(server, "frank", "secret6");
        // The account is made paid before cutting, so the three posts below are accepted.
        server.setCuts("frank", 5); // paid, as only a test may make it
        for (String film : Arrays.asList("10211", "10211", "10111")) { // Nova 5-A twice, Nova 7-A once
            // Each post must answer code 0, so all three cuts are recorded before the app is
            // pointed at the server.
            assertEquals(0, LoggedInApp.post(server, "name", "cut", "token", token, "membrane_id", film).getIntValue("code"));
        }
        LoggedInApp.pointAppAt(server, "frank", "secret6", token);
        LoggedInApp.start();
        CutStatisticsActivity stats = Robolectric.buildActivity(CutStatisticsActivity.class).setup().get();

        DayRecordFragment days = (DayRecordFragment) stats.dayFragment;
        LoggedInApp.idleUntil("the 7-day list", () -> days.adapter != null);
        // All three cuts were made today, and today is the last of the seven entries, so the list
        // ends with 3.
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 3), days.counts);
        // The total label is the cut_num text followed by the count in brackets, "(3)" here.
        assertEquals(stats.getString(R.string.cut_num) + "(3)", days.salesText.getText().toString());
        new File("target/screens").mkdirs();
        StartApp.shoot(stats, new File("target/screens", "statistics-7-days.png"));

        stats.layoutMonth.performClick();
        StartApp.idle(java.time.Duration.ofMillis(200));
        RecordRangeFragment range = (RecordRangeFragment) stats.monthFragment;
        // a start and an end date picked (both pickers open on today) load that range
        for (LinearLayout picker : Arrays.asList(range.startTimeLayout, range.endTimeLayout)) {
            // The adapter is cleared before each pick, so the wait below sees the reload caused by
            // that pick and not the adapter from the earlier load.
            range.modelListAdapter = null;
            picker.performClick();
            // tx_finish confirms the dialog, and that is what loads the range.
            range.datePickerDialog.findViewById(R.id.tx_finish).performClick();
            LoggedInApp.idleUntil("the picked range", () -> range.modelListAdapter != null);
        }
        // Both pickers open on today, so the range is today to today: two cuts of the first film
        // and one of the second.
        assertEquals(Arrays.asList(2, 1), range.cutNumList);
        range.modelListAdapter = null;
        range.day30Layout.performClick();
        LoggedInApp.idleUntil("the 30-day list", () -> range.modelListAdapter != null);
        ListView list = range.modelList;
        assertEquals(2, list.getAdapter().getCount());
        // Here createTime holds the film model names, in the same order as cutNumList.
        assertEquals(Arrays.asList("Nova 5-A", "Nova 7-A"), range.createTime);
        assertEquals(Arrays.asList("Acme", "Bolt"), range.brandNameList);
        assertEquals(Arrays.asList(2, 1), range.cutNumList);
        TextView total = range.tvCutNum;
        assertEquals(stats.getString(R.string.cut_num) + "(3)", total.getText().toString());

        // the pickers opened on 2024-01-31: the day wheel has all 31 days of January, so the 31st
        // is picked; the range 2024-01-31 to 2024-01-31 has no cuts and its total is 0
        for (boolean isStart : new boolean[]{true, false}) {
            range.modelListAdapter = null;
            // Calling showDatePicker directly sets the start date on the first pass and the end
            // date on the second.
            range.showDatePicker(DateUtils.dateToList("2024-01-31"), isStart);
            range.datePickerDialog.findViewById(R.id.tx_finish).performClick();
            LoggedInApp.idleUntil("the picked range", () -> range.modelListAdapter != null);
        }
        assertEquals("2024-01-31", range.startDate);
        assertEquals("2024-01-31", range.endDate);
        // list and total are the views read earlier, so these checks see them updated by the empty
        // range.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(stats.getString(R.string.cut_num) + "(0)", total.getText().toString());
    }
}
