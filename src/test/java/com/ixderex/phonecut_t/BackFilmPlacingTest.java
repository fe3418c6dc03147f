/*
 * Drives the placing screen under Robolectric. A click on the back-film screen opens
 * MoveBackFilmActivity with selectId 1. The test then downloads a picture by code through a Java
 * HTTP proxy aimed at ApiServer, switches the sheet size twice through SingleChoiceDialog, moves
 * the pattern and cuts. The content size of moveView is checked after each sheet change. The cut
 * is checked three ways: the bytes written to file1, the job MachineServer received, and the count
 * ApiServer reports afterwards.
 */
package com.ixderex.phonecut_t;

import android.app.Application;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.dialog.SingleChoiceDialog;
import standin.ApiServer;
import standin.MachineServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A back film is placed on a sheet: from the back-film screen to the placing screen, a sheet size
 * chosen, the pattern moved, and the placed job cut by the machine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackFilmPlacingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ApiServer server;
    MachineServer machine;
    Application app;
    MembraneDataCutInfo film;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ApiServer.start(0, tmp.newFolder("standin"));
        FilmCut.freshApp(server, "bob", "secret2");
        film = FilmCut.film(server, FilmCut.token(), 1021, 10211, "Acme");
    }

    @After
    public void tearDown() {
        // Clears the proxy host set during the test, so other tests connect directly. Without a
        // host, Java ignores http.proxyPort.
        System.clearProperty("http.proxyHost");
        FilmCut.tearDown(server, machine);
    }

    @Test
    public void placedBackFilmIsCutOnTheChosenSheet() throws Exception {
        server.setCuts("bob", 2);
        machine = FilmCut.connect();
        BackFilmCuttingActivity back = FilmCut.open(BackFilmCuttingActivity.class, film);
        back.findViewById(R.id.bt_move).performClick();
        Intent next = shadowOf(back).getNextStartedActivity();
        assertEquals(MoveBackFilmActivity.class.getName(), next.getComponent().getClassName());
        // The screen is told which back film to place through this extra.
        assertEquals(1, next.getIntExtra("selectId", 0));

        MoveBackFilmActivity move = Robolectric.buildActivity(MoveBackFilmActivity.class, next).setup().get();
        LoggedInApp.idleUntil("the pattern on the sheet", () -> move.moveView.points != null && move.moveView.contentRect != null);
        // The first sheet is 120 by 180. The 680 comes off the width here, but off the height on
        // the landscape sheet below.
        assertEquals(120 * 40 - 680, move.moveView.contentWidth);
        assertEquals(180 * 40, move.moveView.contentHeight);

        // a picture code: the back image (a fixed host, here the stand-in) lands in download/
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        move.picCodeEdit.setText("A1001");
        move.findViewById(R.id.bt_ok).performClick();
        // The loading dialog closes when the download has finished.
        LoggedInApp.idleUntil("the picture downloaded", () -> !move.loadingDialog.isShowing());
        assertTrue(new File(move.getExternalFilesDir(null), "download/A1001.jpg").isFile());

        // the landscape sheet, 300 x 200 mm, its strip on top
        move.findViewById(R.id.iv_select_size).performClick();
        SingleChoiceDialog landscape = (SingleChoiceDialog) ShadowDialog.getLatestDialog();
        // The dialog index starts at 0 and sizeIndex at 1, so index 4 gives sizeIndex 5, and index
        // 1 below gives 2.
        landscape.setSelectedIndex(4);
        landscape.positiveButton.performClick();
        // Runs the work the OK click posted, so the new sheet size is applied before the asserts.
        ShadowLooper.idleMainLooper();
        assertEquals(5, move.sizeIndex);
        assertEquals(300 * 40, move.moveView.contentWidth);
        assertEquals(200 * 40 - 680, move.moveView.contentHeight);

        // choose the second sheet, 120 x 190 mm
        move.findViewById(R.id.iv_select_size).performClick();
        SingleChoiceDialog sizes = (SingleChoiceDialog) ShadowDialog.getLatestDialog();
        sizes.setSelectedIndex(1);
        sizes.positiveButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, move.sizeIndex);
        assertEquals(190 * 40, move.moveView.contentHeight);
        // Confirming a choice closes the dialog.
        assertFalse(sizes.isShowing());

        // drag the pattern down a little
        int y0 = move.moveView.points.get(0).getPointList().get(0).getY();
        // Moves by 0 across and 10 down. The first point's y grows, so positive values move the
        // pattern down.
        move.moveView.movePoints(0, 10);
        assertTrue(move.moveView.points.get(0).getPointList().get(0).getY() > y0);

        move.findViewById(R.id.bt_cut).performClick();
        LoggedInApp.idleUntil("the placed job at the machine", () -> machine.jobs.size() == 1);
        // The app sent GETVER; to the machine as well as the job.
        assertTrue(machine.received.contains("GETVER;"));
        // file1 in filesDir holds exactly the text the machine got.
        String sent = new String(Files.readAllBytes(new File(move.filesDir, "file1").toPath()), StandardCharsets.UTF_8);
        assertEquals(sent, machine.jobs.get(0));
        assertTrue(sent.startsWith("IN;"));
        // setCuts gave the account 2 and the server now reports 1, so this one cut was counted
        // once.
        assertEquals(1, LoggedInApp.post(server, "name", "account", "user", "bob", "token", FilmCut.token()).getIntValue("data"));
    }
}
