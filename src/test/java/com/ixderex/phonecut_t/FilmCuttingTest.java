/*
 * Each test starts a local API server, builds a fresh app for user bob through FilmCut, and loads
 * film 10211 of model 1021 as novaA; it then drives the cutting screen, the pattern editor, the
 * hole-site screen or the collection and checks what reaches the machine server over Wi-Fi. Jobs
 * are compared with FilmCut.expectedJob on the catalogue's plain plot, so they follow
 * buildCutCommand with the AppConfig flags freshApp sets. Remaining cuts are read through the
 * server's account call and the now_usable preference. tearDown stops both servers; machine stays
 * null in tests that never connect.
 */
package com.ixderex.phonecut_t;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.data.MembraneDataCutInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.config.AppConfig;
import app.config.PreferenceHelper;
import app.dialog.ButtonDialog;
import app.dialog.ConfirmDialog;
import app.dialog.PasswordDialog;
import app.ui.listener.FilmCutTask;
import standin.ApiServer;
import standin.MachineServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Cutting a catalogue film, one test per job: without a machine, unpaid, paid, after editing the
 * pattern, after adjusting the hole site, and from the collection. The API stand-in serves the
 * film and its coded cut file, the machine stand-in (Wi-Fi) receives the job.
 */
@RunWith(RobolectricTestRunner.class)
public class FilmCuttingTest {
    /**
     * A fresh folder per test keeps each server's files apart.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ApiServer server;
    MachineServer machine;
    Application app;
    /**
     * The film as the film screen fills it, with brand Acme, handed to each screen in its intent.
     */
    MembraneDataCutInfo novaA;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ApiServer.start(0, tmp.newFolder("standin"));
        // freshApp registers and logs in bob and saves the token that FilmCut.token() reads back.
        FilmCut.freshApp(server, "bob", "secret2");
        novaA = FilmCut.film(server, FilmCut.token(), 1021, 10211, "Acme");
    }

    @After
    public void tearDown() {
        FilmCut.tearDown(server, machine);
    }

    /**
     * The account call answers with the remaining cut count in its data field.
     */
    int cutsLeft() throws Exception {
        return LoggedInApp.post(server, "name", "account", "user", "bob", "token", FilmCut.token()).getIntValue("data");
    }

    @Test
    public void cutWithoutMachineAsksToConnect() {
        // No machine is connected, since freshApp leaves wifiConnected false.
        OtherFilmCuttingActivity screen = FilmCut.open(OtherFilmCuttingActivity.class, novaA);
        screen.findViewById(R.id.bt_cut).performClick();

        assertEquals(app.getString(R.string.tip_wifi_disconnect), ShadowToast.getTextOfLatestToast());
        ConfirmDialog prompt = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.show_state81), prompt.message);
        // Confirming the prompt must start the Wi-Fi connect screen.
        prompt.positiveButton.performClick();
        Intent next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(WiFiConnectActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unpaidAccountGetsTheNoCutsMessageAndNothingIsSent() throws Exception {
        // bob has no cuts set on the server here, so the cut must be refused after the machine is
        // matched.
        machine = FilmCut.connect();
        OtherFilmCuttingActivity screen = FilmCut.open(OtherFilmCuttingActivity.class, novaA);
        FilmCut.pressCut(screen);

        String noCuts = app.getString(R.string.error_insufficient_downloads);
        // Idles until the toast appears, since the refusal arrives after a server round trip.
        LoggedInApp.idleUntil("the no-cuts message", () -> noCuts.equals(ShadowToast.getTextOfLatestToast()));
        // The screen still asked the machine for its version before the refusal.
        assertTrue(machine.received.contains("GETVER;"));
        // An extra 800 ms gives any late job the chance to arrive before asserting that none did.
        StartApp.idle(Duration.ofMillis(800));
        assertTrue(machine.jobs.isEmpty());
        // No job file was written to the screen's data directory.
        assertFalse(new File(screen.dataDir, "file1").exists());
        assertEquals(0, cutsLeft());
    }

    @Test
    public void paidCutSendsTheFilmToTheMachineAndUsesOneCut() throws Exception {
        // Server and local preference both start at 3 so the two counts can be checked in step
        // after one cut.
        server.setCuts("bob", 3);
        new PreferenceHelper().savePreference(app, "now_usable", "3");
        machine = FilmCut.connect();
        OtherFilmCuttingActivity screen = FilmCut.open(OtherFilmCuttingActivity.class, novaA);
        FilmCut.pressCut(screen);

        LoggedInApp.idleUntil("the job at the machine", () -> machine.jobs.size() == 1);
        // The machine received exactly the job built from the catalogue plot and the film name.
        assertEquals(FilmCut.expectedJob(FilmCut.plainPlot(10211), "Nova 5-A"), machine.jobs.get(0));
        assertTrue(machine.jobs.get(0).startsWith("IN;U"));
        String complete = app.getString(R.string.cut_complete);
        LoggedInApp.idleUntil("cut complete", () -> complete.equals(ShadowToast.getTextOfLatestToast()));
        // One cut is used: 3 becomes 2 on the server and in the preference.
        assertEquals(2, cutsLeft());
        assertEquals("2", new PreferenceHelper().getPreference(app, "now_usable"));
        // the downloaded cut file is the coded one; the history has the film
        assertTrue(new File(screen.dataDir, "data/catalog/plt/10211.ecd").exists());
        // The history entry is the film name followed by the brand in angle brackets.
        assertEquals("Nova 5-A<Acme>", AppConfig.getInstance().historyInfoList.get(0));
    }

    @Test
    public void theEditedPatternIsWhatIsCut() throws Exception {
        server.setCuts("bob", 1);
        PltEditActivity edit = FilmCut.open(PltEditActivity.class, novaA);
        // The editor loads the pattern asynchronously; the film has three parts.
        LoggedInApp.idleUntil("the pattern in the editor", () -> edit.spClassPoints != null && edit.spClassPoints.size() == 3);
        // Layout gives the editor's delete and zoom rectangles real coordinates for the taps
        // below.
        FilmCut.layout(edit);
        // select the earpiece slot (third part) in the part grid and delete it
        edit.pltGridView.performItemClick(null, 2, 2);
        assertTrue(edit.spClassPoints.get(2).getSelect());
        FilmCut.tap(edit.pltView, edit.pltView.deleteRect.centerX(), edit.pltView.deleteRect.centerY());
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        assertEquals(2, edit.spClassPoints.size());
        // Saving writes the edited plot to cachePath and records it in modifiedInfoList, which the
        // cutting screen then shows as modified.
        edit.findViewById(R.id.layout_save).performClick();
        LoggedInApp.idleUntil("the edit saved", edit::isFinishing);
        assertTrue(new File(edit.cachePath).exists());
        assertTrue(AppConfig.getInstance().modifiedInfoList.contains(edit.cachePath));

        machine = FilmCut.connect();
        OtherFilmCuttingActivity screen = FilmCut.open(OtherFilmCuttingActivity.class, novaA);
        assertTrue(screen.modified);
        assertEquals(View.VISIBLE, screen.modifiedPreview.getVisibility());
        FilmCut.pressCut(screen);
        LoggedInApp.idleUntil("the job at the machine", () -> machine.jobs.size() == 1);
        String job = machine.jobs.get(0);
        // The job is built from the edited file's text, not from the catalogue plot.
        assertEquals(FilmCut.expectedJob(FilmCutTask.readText(edit.cachePath), "Nova 5-A"), job);
        String original = FilmCut.expectedJob(FilmCut.plainPlot(10211), "Nova 5-A");
        assertNotEquals(original, job);
        // the outline and the camera hole are still there, the slot is not: fewer points
        assertTrue(job.split(";").length < original.split(";").length);
        // Splitting on "U" gives one piece before the first U plus one per U; two parts and the
        // closing pen-up make three U, so 4 - 2 = 2.
        assertEquals(2, job.split("U").length - 2); // two parts + the closing pen-up
    }

    @Test
    public void aPartZoomedFlatCanBeZoomedAgain() throws Exception {
        PltEditActivity edit = FilmCut.open(PltEditActivity.class, novaA);
        LoggedInApp.idleUntil("the pattern in the editor", () -> edit.spClassPoints != null && edit.spClassPoints.size() == 3);
        FilmCut.layout(edit);
        // the earpiece slot (third part) is 2 mm high: shrinking its height by 2 mm leaves a horizontal line
        edit.pltGridView.performItemClick(null, 2, 2);
        zoomHeight(edit, false, "2");
        // computeRange sets rangeX and rangeY to the part's extent; after the shrink its height is
        // 0 and its width stays 800.
        edit.pltView.computeRange(edit.spClassPoints.get(2).getPointList());
        assertEquals(0, edit.pltView.rangeY);
        assertEquals(800, edit.pltView.rangeX);
        // zooming the line's height again leaves it as it is
        zoomHeight(edit, true, "1");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        edit.pltView.computeRange(edit.spClassPoints.get(2).getPointList());
        assertEquals(0, edit.pltView.rangeY);
        assertEquals(800, edit.pltView.rangeX);
    }

    /** Taps the zoom-in or zoom-out button of the editor, picks "up and down" and confirms the typed mm. */
    static void zoomHeight(PltEditActivity edit, boolean zoomIn, String mm) {
        // The right rectangle zooms in, the left zooms out.
        android.graphics.RectF button = zoomIn ? edit.pltView.zoomRectRight : edit.pltView.zoomRectLeft;
        FilmCut.tap(edit.pltView, button.centerX(), button.centerY());
        // The first dialog picks the direction; bt_up_down chooses height, after which the latest
        // dialog is the ButtonDialog with the mm field.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_up_down).performClick();
        ButtonDialog zoom = (ButtonDialog) ShadowDialog.getLatestDialog();
        zoom.editText.setText(mm);
        zoom.positiveButton.performClick();
    }

    @Test
    public void theHoleSiteAdjustmentMovesTheCut() throws Exception {
        server.setCuts("bob", 1);
        // The new protocol writes plain y,x numbers without the digit swap, so the offsets can be
        // compared arithmetically.
        AppConfig.getInstance().newProtocol = true; // the machine stand-in answers VER:1.2.37.T
        // The baseline job is built before any adjustment is made.
        String before = FilmCut.expectedJob(FilmCut.plainPlot(10211), "Nova 5-A");
        machine = FilmCut.connect();
        OtherFilmCuttingActivity screen = FilmCut.open(OtherFilmCuttingActivity.class, novaA);

        // wrong password: stays here
        screen.findViewById(R.id.bt_hole_site).performClick();
        PasswordDialog password = (PasswordDialog) ShadowDialog.getLatestDialog();
        password.editText.setText("1111");
        // A wrong password shows the incorrect-password toast and opens nothing.
        password.confirmButton.performClick();
        assertEquals(app.getString(R.string.error_incorrect_pass), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.bt_hole_site).performClick();
        password = (PasswordDialog) ShadowDialog.getLatestDialog();
        password.editText.setText(OtherFilmCuttingActivity.HOLE_SITE_PASSWORD);
        password.confirmButton.performClick();
        Intent next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(HoleSiteAdjustActivity.class.getName(), next.getComponent().getClassName());
        // Builds the screen the cutting screen started, from its intent.
        HoleSiteAdjustActivity holes = Robolectric.buildActivity(HoleSiteAdjustActivity.class, next).setup().get();
        for (int i = 0; i < 5; i++) {
            // Five taps of 0.05 mm give 0.25 mm, which at 120 units per 3 mm is 10 units on x; the
            // single Y tap of 0.05 mm is 2 units.
            holes.findViewById(R.id.bt_x1_add).performClick(); // X hole +0.05 mm each
        }
        holes.findViewById(R.id.bt_a_y_offset_add).performClick(); // A Y offset +0.05 mm
        assertEquals("0.25", holes.x1Text.getText().toString());
        // Pressed before cutting; the next job carries the offsets.
        holes.findViewById(R.id.layout_left).performClick();

        FilmCut.pressCut(screen);
        LoggedInApp.idleUntil("the job at the machine", () -> machine.jobs.size() == 1);
        String[] moved = machine.jobs.get(0).split(";");
        String[] plain = before.split(";");
        // Only coordinates move, so the command count stays the same.
        assertEquals(plain.length, moved.length);
        // every point: y (first) + 2 for the A offset, x + 10 for the X hole; not the closing pen-up
        for (int i = 1; i < plain.length - 1; i++) {
            int[] a = point(plain[i]);
            int[] b = point(moved[i]);
            assertEquals(plain[i], a[0] + 2, b[0]);
            assertEquals(plain[i], a[1] + 10, b[1]);
        }
    }

    /**
     * Drops the leading U or D and returns {y, x}; "D0,520" gives {0, 520}.
     */
    static int[] point(String token) {
        String[] yx = token.substring(1).split(",");
        return new int[]{Integer.parseInt(yx[0]), Integer.parseInt(yx[1])};
    }

    @Test
    public void aFilmSavedToTheCollectionIsListedAndCutsFromThere() throws Exception {
        server.setCuts("bob", 1);
        OtherFilmCuttingActivity screen = FilmCut.open(OtherFilmCuttingActivity.class, novaA);
        // Collecting writes a collection file into the screen's data directory.
        screen.findViewById(R.id.iv_collect).performClick();
        assertEquals(app.getString(R.string.collection_added), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(screen.dataDir, "collection").exists());
        screen.finish();

        machine = FilmCut.connect();
        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        // The collection loads asynchronously, so the test idles until the film is listed.
        LoggedInApp.idleUntil("the collection listed", () -> collection.filteredList.size() == 1);
        assertEquals("Nova 5-A", collection.filteredList.get(0).getMembraneName());
        // Layout gives the RecyclerView a child cell to tap.
        FilmCut.layout(collection);
        RecyclerView list = collection.recyclerView;
        View cell = list.getChildAt(0);
        assertNotNull(cell);
        // Tapping the middle of the first cell must start the cutting screen for that film.
        FilmCut.tap(list, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        Intent next = org.robolectric.Shadows.shadowOf(collection).getNextStartedActivity();
        assertEquals(OtherFilmCuttingActivity.class.getName(), next.getComponent().getClassName());
        OtherFilmCuttingActivity again = Robolectric.buildActivity(OtherFilmCuttingActivity.class, next).setup().get();
        // The film id survives the trip through the collection and the intent.
        assertEquals(10211, again.membraneData.getModelMemBraneId());

        FilmCut.pressCut(again);
        LoggedInApp.idleUntil("the job at the machine", () -> machine.jobs.size() == 1);
        assertEquals(FilmCut.expectedJob(FilmCut.plainPlot(10211), "Nova 5-A"), machine.jobs.get(0));
    }
}
