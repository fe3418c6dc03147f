/*
 * Runs the personalise flow end to end under Robolectric. It opens the personalise screen from the
 * back-film cutting screen, adds typed text through the font dialog, and adds a searched pattern
 * through the type-name, picture and part-selection screens. It then saves and cuts. Each step
 * waits with LoggedInApp.idleUntil until background work shows up in the activity's fields. The
 * end compares the job that MachineServer received with the plain film's expected job by counting
 * "U" pen-up separators.
 */
package com.ixderex.phonecut_t;

import android.content.Intent;

import com.ixderex.data.MembraneDataCutInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.dialog.FontInputDialog;
import app.dialog.SelectPartDialog;
import standin.ApiServer;
import standin.MachineServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Text typed on the personalise screen is added to the back film and changes the path cut. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackFilmPersonaliseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ApiServer server;
    MachineServer machine;
    MembraneDataCutInfo film;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0, tmp.newFolder("standin"));
        FilmCut.freshApp(server, "bob", "secret2");
        film = FilmCut.film(server, FilmCut.token(), 1021, 10211, "Acme");
    }

    @After
    public void tearDown() {
        FilmCut.tearDown(server, machine);
    }

    @Test
    public void typedTextIsCutWithTheBackFilm() throws Exception {
        server.setCuts("bob", 1);
        machine = FilmCut.connect();
        BackFilmCuttingActivity back = FilmCut.open(BackFilmCuttingActivity.class, film);
        back.findViewById(R.id.bt_personalize).performClick();
        Intent next = shadowOf(back).getNextStartedActivity();
        assertEquals(CustomBackFilmActivity.class.getName(), next.getComponent().getClassName());
        // The controller is kept because the screen is paused and resumed later, after the pattern
        // screens built separately below.
        ActivityController<CustomBackFilmActivity> controller = Robolectric.buildActivity(CustomBackFilmActivity.class, next).setup();
        CustomBackFilmActivity personalise = controller.get();
        // Waits until the film outline has loaded. Its part count is kept to check that saving
        // added the new parts.
        LoggedInApp.idleUntil("the back film shown", () -> personalise.customView.points != null && personalise.customView.points.size() > 0);
        int filmParts = personalise.customView.points.size();

        personalise.findViewById(R.id.layout_text).performClick();
        FontInputDialog text = (FontInputDialog) ShadowDialog.getLatestDialog();
        assertTrue(text.fontNames.contains("Arial bold"));
        text.inputText.setText("HI");
        text.okButton.performClick();
        // One box on the view means the typed text was placed.
        LoggedInApp.idleUntil("the text on the film", () -> personalise.customView.boxes.size() == 1);
        int textParts = personalise.targetPoints.size();
        assertTrue(textParts >= 2); // H and I

        // a pattern of the pattern brand (519), found by a search, goes onto the film
        personalise.findViewById(R.id.layout_photo_gallery).performClick();
        CustomTypeNameActivity types = Robolectric.buildActivity(CustomTypeNameActivity.class, shadowOf(personalise).getNextStartedActivity()).setup().get();
        // Waits until one pattern model is listed and its loading dialog has closed, before
        // searching.
        LoggedInApp.idleUntil("the pattern models", () -> types.ids.size() == 1 && !types.dialog.isShowing());
        types.searchText.setText("shapes");
        types.searchButton.performClick();
        LoggedInApp.idleUntil("the search", () -> !types.dialog.isShowing());
        assertEquals(1, types.listView.getAdapter().getCount());
        // No item view is needed; only position 0 is clicked.
        types.listView.performItemClick(null, 0, 0);
        CustomTypePictureActivity patterns = Robolectric.buildActivity(CustomTypePictureActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
        LoggedInApp.idleUntil("the patterns", () -> patterns.gridView.getAdapter() != null && patterns.gridView.getAdapter().getCount() == 3);
        patterns.gridView.performItemClick(null, 2, 0); // the two diamonds
        // Pausing and resuming stands for returning from the picture screen. Only after this does
        // the part-selection dialog appear.
        controller.pause().resume();
        LoggedInApp.idleUntil("the pattern's parts", () -> ShadowDialog.getLatestDialog() instanceof SelectPartDialog);
        SelectPartDialog parts = (SelectPartDialog) ShadowDialog.getLatestDialog();
        parts.selectAllBox.performClick();
        assertTrue(parts.items.get(0).getSelect() && parts.items.get(1).getSelect());
        // one part deselected by hand, then the box again: it is unchecked and clears every part
        parts.gridView.performItemClick(null, 0, 0);
        parts.selectAllBox.performClick();
        assertFalse(parts.selectAllBox.isChecked());
        assertFalse(parts.items.get(0).getSelect() || parts.items.get(1).getSelect());
        // A third click checks the box again, so every part is selected when the dialog is
        // confirmed.
        parts.selectAllBox.performClick();
        parts.negativeButton.performClick(); // OK
        // A second box means the pattern joined the text on the film.
        LoggedInApp.idleUntil("the pattern on the film", () -> personalise.customView.boxes.size() == 2);
        assertEquals(2, personalise.targetPoints.size());

        personalise.findViewById(R.id.layout_save).performClick();
        // Saving finishes the screen, so isFinishing marks when the save is done.
        LoggedInApp.idleUntil("the personalised film saved", personalise::isFinishing);
        assertTrue(new File(personalise.localFilePath).exists());
        // The saved film has more outline parts than the film had when it opened.
        assertTrue(personalise.customView.points.size() > filmParts);

        // The cut is pressed on the back-film screen opened first, not on the personalise screen.
        FilmCut.pressCut(back);
        LoggedInApp.idleUntil("the job at the machine", () -> machine.jobs.size() == 1);
        String plain = FilmCut.expectedJob(FilmCut.plainPlot(10211), "Nova 5-A");
        String job = machine.jobs.get(0);
        assertNotEquals(plain, job);
        // a pen-up more than the plain film for each of the text's strokes and the two diamonds
        assertEquals(plain.split("U").length + textParts + 2, job.split("U").length);
    }
}
