/*
 * Checks three rules the film cut depends on: the coded cut file that the local API server serves
 * and FilmCutTask.decode reverses, the text of the cut job under the new and old protocols, and
 * the chunked framing OtherFilmSendTask writes to the Wi-Fi socket. The first test round-trips a
 * plot through ApiServer.encode and decode, then fetches a catalogue file and a cut reply over
 * HTTP. The second turns AppConfig's transform flags off and compares buildCutCommand output with
 * literal jobs. The third swaps BluetoothLink.socketOutput for a recording stream and inspects
 * each write. AppConfig and BluetoothLink hold static state shared across tests, so each test sets
 * the flags it relies on.
 */
package com.ixderex.phonecut_t;

import android.app.Application;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.BluetoothLink;
import app.dialog.LoadingDialog;
import app.ui.listener.FilmCutTask;
import app.ui.listener.OtherFilmSendTask;
import com.ixderex.view.RoundProgressBar;
import standin.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the film cut rests on: the coded cut file, the job's path format, the framing on the wire. */
@RunWith(RobolectricTestRunner.class)
public class CutRulesTest {
    /**
     * Gives each test a fresh directory for the server's files and the job file; JUnit deletes it
     * after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theStandInsCodedFilesDecodeToTheCatalogue() throws Exception {
        String plot = "IN;SP1;PU0,0;PD400,0;SP0@@@@@@@";
        // The coded text is a Base64 body followed by a 16-character key, so the assertion strips
        // the last 16 characters before decoding the body.
        String coded = ApiServer.encode(plot);
        // Base64 of whole 16-byte blocks, then the 16-character key
        assertEquals(0, android.util.Base64.decode(coded.substring(0, coded.length() - 16), android.util.Base64.NO_WRAP).length % 16);
        // The decoded text comes back padded with zero characters to a multiple of 16; a
        // 31-character plot like this one decodes to at least 32 characters.
        String plain = FilmCutTask.decode(coded);
        assertEquals(0, plain.length() % 16);
        // The zero padding is stripped before comparing, so only the plot's own characters must
        // match.
        assertEquals(plot, plain.replace("\0", ""));

        // Port 0 lets the system choose a free port, which server.port() then reports for the URLs
        // below.
        ApiServer server = ApiServer.start(0, tmp.newFolder("standin"));
        try {
            // Catalogue files are served under /upload/ plus the relative path; read() collects
            // the whole body as UTF-8 and closes the stream.
            String file = read(new URL("http://127.0.0.1:" + server.port() + "/upload/catalog/plt/10211.ecd").openStream());
            // FilmCut.plainPlot reads the uncoded .plt of the same film, so this proves the served
            // .ecd is exactly that plot, coded.
            assertEquals(FilmCut.plainPlot(10211), FilmCutTask.decode(file).replace("\0", ""));
            // the 1009 data is the film's cut-file entry in the same form
            String token = LoggedInApp.registerAndLogin(server, "ann", "pw1");
            // One cut lets the first cut request succeed and leaves none for the second.
            server.setCuts("ann", 1);
            JSONObject cut = LoggedInApp.post(server, "name", "cut", "token", token, "membrane_id", "10211");
            assertEquals(0, cut.getIntValue("code"));
            // The reply's data field is coded like the cut file; once decoded and unpadded it is
            // JSON whose url is the path that is fetched under /upload/ above.
            JSONObject entry = JSON.parseObject(FilmCutTask.decode(cut.getString("data")).replace("\0", ""));
            assertEquals("catalog/plt/10211.ecd", entry.getString("url"));
            // With no cuts left the same request is answered with code 18 instead of 0.
            assertEquals(18, LoggedInApp.post(server, "name", "cut", "token", token, "membrane_id", "10211").getIntValue("code"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void theJobIsUpDownPointsYFirstWithTheOldProtocolsDigitSwapAndSize() {
        // Centering, rotation and both mirrors are turned off so the job's points are the plot's
        // points, moved only by the fixed offset.
        AppConfig c = AppConfig.getInstance();
        c.centerCut = false;
        c.rotate = false;
        c.xMirror = false;
        c.yMirror = false;
        String plot = "IN;SP1;PU0,0;PD400,0;PD400,300;SP0@@@@@@@";
        Application app = RuntimeEnvironment.getApplication();

        // Trace: PD400,300 becomes D300,520, with y=300 first and x=400+120; the SP pen selections
        // produce no point.
        c.newProtocol = true;
        // moved 3 mm (120) right, each point "U|D<y>,<x>;", closing pen-up at the height
        assertEquals("IN;U0,120;D0,120;D0,520;D300,520;U300,0;", FilmCutTask.buildCutCommand(app, plot, "X-A"));

        // Trace with the swap: D0,520 becomes D0,720 (5 to 7 after the comma), D300,520 becomes
        // D700,720 and the closing U300,0 becomes U700,0; U0,120 has no digit to swap.
        c.newProtocol = false;
        // first digit after U/D: 3<->7, 4<->5; first digit after ',': 5<->7, 4<->6
        String body = "XSR;IN;U0,120;D0,120;D0,720;D700,720;U700,0;";
        // The old-protocol job is the body prefixed by "DSZ:", its length and ";"; here the body
        // is 44 characters, giving "DSZ:44;".
        assertEquals("DSZ:" + body.length() + ";" + body, FilmCutTask.buildCutCommand(app, plot, "X-A"));
        // Puts back the values FilmCut.freshApp sets, because the AppConfig singleton outlives
        // this test.
        c.centerCut = true;
        c.rotate = true;
        c.yMirror = true;
    }

    @Test
    public void theJobGoesOutInChunksOf256WithHeaderAndEndMark() throws Exception {
        // Sets up the context holder the same way FilmCut.freshApp does, before the screen is
        // built.
        AppContextHolder.instance = new AppContextHolder(RuntimeEnvironment.getApplication());
        AppContextHolder.instance.state = 1;
        OtherFilmCuttingActivity screen = Robolectric.buildActivity(OtherFilmCuttingActivity.class).setup().get();
        // 600 bytes of repeating digits make the reassembled order checkable and split into 256 +
        // 256 + 88.
        byte[] job = new byte[600];
        for (int i = 0; i < job.length; i++) {
            job[i] = (byte) ('0' + i % 10);
        }
        File file = tmp.newFile("file1");
        Files.write(file.toPath(), job);
        List<byte[]> writes = new ArrayList<>();
        AppConfig c = AppConfig.getInstance();
        // With Wi-Fi marked connected and Bluetooth off, the task writes to
        // BluetoothLink.socketOutput, as the writes below show.
        c.wifiConnected = true;
        c.useBluetooth = false;
        // Every write call is recorded as one array, so the count and sizes reveal the chunking;
        // the array form copies the slice because the caller may reuse its buffer.
        BluetoothLink.socketOutput = new OutputStream() {
            @Override
            public void write(int b) {
                writes.add(new byte[]{(byte) b});
            }

            @Override
            public void write(byte[] b, int off, int len) {
                byte[] copy = new byte[len];
                System.arraycopy(b, off, copy, 0, len);
                writes.add(copy);
            }
        };
        RoundProgressBar progress = new RoundProgressBar(screen);
        try {
            c.encodeEnabled = false;
            // run() is called on the test thread, so every write has happened when it returns.
            new OtherFilmSendTask(screen, file.getPath(), progress, new LoadingDialog(screen, new View(screen), R.style.MyDialogOne)).run();
            assertEquals(4, writes.size());
            ByteArrayOutputStream sent = new ByteArrayOutputStream();
            // Without encoding, the first three writes together must be the file byte for byte.
            for (int i = 0; i < 3; i++) {
                sent.write(writes.get(i));
            }
            assertArrayEquals(job, sent.toByteArray());
            assertEquals(256, writes.get(0).length);
            // The last chunk is the remainder: 600 - 2 * 256 = 88.
            assertEquals(88, writes.get(2).length);
            assertEquals("@", new String(writes.get(3), StandardCharsets.US_ASCII));
            // The progress bar's maximum is the file size and it ends full.
            assertEquals(600, progress.max);
            assertEquals(600, progress.progress);

            writes.clear();
            // With encoding on, the same chunks follow one extra header write, making five writes.
            c.encodeEnabled = true;
            new OtherFilmSendTask(screen, file.getPath(), progress, new LoadingDialog(screen, new View(screen), R.style.MyDialogOne)).run();
            assertEquals(5, writes.size());
            // The header is a fixed ASCII text ending in ';', sent as its own write before any
            // file data.
            assertEquals("TID18871034;", new String(writes.get(0), StandardCharsets.US_ASCII));
            assertEquals(256, writes.get(1).length);
            assertEquals(256, writes.get(2).length);
            assertEquals(88, writes.get(3).length);
            assertEquals("@", new String(writes.get(4), StandardCharsets.US_ASCII));
        } finally {
            // Restored in finally so the static link and config do not leak into later tests, even
            // after a failure.
            c.encodeEnabled = false;
            c.wifiConnected = false;
            BluetoothLink.socketOutput = null;
        }
        // Running the task directly, without starting it on a thread, leaves the screen's
        // sendThread unset.
        assertTrue(screen.sendThread == null);
    }

    /**
     * Reads until read() returns 0 or -1, closes the stream, and decodes the bytes as UTF-8.
     */
    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
