/*
 * Runs each print screen under Robolectric against ApiServer, with Java's proxy properties sending
 * the fixed hosts to it. setUp writes a 300 x 600 PNG filled with BLUE. pick returns that file's
 * Uri as the picker result. assertPage decodes the page JPEG a screen produced, checks its pixel
 * size and samples it for that blue. AppConfig fields are static and are set by the screens, so
 * each test sets the ones it depends on before opening a screen.
 */
package com.ixderex.phonecut_t;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import com.epson.isv.eprinterdriver.Ctrl.EPSetting;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import app.config.AppConfig;
import app.config.PreferenceHelper;
import app.dialog.PopupDialog;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A back-film picture for each printer kind: a photo (a PNG made here) picked on the print screen,
 * composed on the page with the model's outline size, and handed on as that screen does it. Also
 * a template from the gallery, and a pick that brings no photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackFilmPrintTest {
    /**
     * Its red, green and blue are 0x20, 0x40 and 0xC0, the values that assertPage looks for.
     */
    static final int BLUE = 0xFF2040C0;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ApiServer server;
    Application app;
    MembraneDataCutInfo film; // Nova 5-A, 71.5 x 152.3 mm
    File photo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ApiServer.start(0, tmp.newFolder("standin"));
        FilmCut.freshApp(server, "bob", "secret2");
        film = FilmCut.film(server, FilmCut.token(), 1021, 10211, "Acme");
        // printIp is set by choosing a printer and selectedImage by the gallery, so both start
        // empty here.
        AppConfig.printIp = "";
        AppConfig.selectedImage = null;
        photo = tmp.newFile("photo.png");
        // A 1:2 photo, filled with one colour so any pixel in the picture area should be BLUE.
        Bitmap bitmap = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the fixed hosts (the :9012 picture lists, the UV printer) reach the API stand-in
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // The proxy properties are cleared first, so later tests do not send requests to a stopped
        // server.
        server.stop();
    }

    /** The print screen for the film, measured. */
    <T extends Activity> T open(Class<T> screen) throws Exception {
        T activity = FilmCut.open(screen, film);
        // The screens size the picture from this view, so nothing is checked until it has a
        // height.
        LoggedInApp.idleUntil("the picture area measured", () -> activity.findViewById(R.id.iv_photo).getHeight() > 0);
        return activity;
    }

    /** Picks the photo in the system picker. */
    void pick(Activity screen) {
        screen.findViewById(R.id.bt_photo).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // Takes the request the photo button made with startActivityForResult and checks that it
        // asks for content.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // Answers as a picker would, with the PNG's file Uri as the data.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Removes the queued picker start, so the next started activity read later is the next
        // screen, not the picker.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the picker
    }

    /** The page: its size, and the photo in its picture area. */
    static void assertPage(byte[] jpeg, int width, int height) {
        Bitmap page = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(width, page.getWidth());
        assertEquals(height, page.getHeight());
        // (600, 1000) lies inside both page sizes used here, 1417 x 2126 and 1476 x 2244, where
        // the photo is expected.
        int pixel = page.getPixel(600, 1000);
        // A tolerance of 30 per channel allows for JPEG loss. The message shows the sampled pixel
        // in hex.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 0x20) < 30
                && Math.abs(Color.green(pixel) - 0x40) < 30 && Math.abs(Color.blue(pixel) - 0xC0) < 30);
    }

    void toast(int message) throws Exception {
        String text = app.getString(message);
        // Waits until the latest toast carries exactly this string resource's text.
        LoggedInApp.idleUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void canonPrinterPrintsThePicture() throws Exception {
        CustomPicCanonActivity canon = open(CustomPicCanonActivity.class);
        LoggedInApp.idleUntil("the model's outline", () -> canon.previewBitmap != null);
        // The preview height follows the film's 152.3 mm height over 169, within 2 px. For
        // example, viewHeight 1000 gives about 901.
        assertEquals(canon.viewHeight * 152.3f / 169f, canon.previewHeight, 2f);
        pick(canon);
        LoggedInApp.idleUntil("the photo", () -> canon.scaledBitmap != null);
        // The photo is scaled to the page height of 2126, the page asserted below.
        assertEquals(2126, canon.scaledBitmap.getHeight());

        canon.findViewById(R.id.bt_search).performClick();
        LoggedInApp.idleUntil("the printers found", () -> canon.deviceDialog != null && canon.deviceDialog.isShowing());
        // Choosing the first printer found stores its address in the static AppConfig.printIp.
        shadowOf(canon.deviceDialog).clickOnItem(0);
        assertEquals("127.0.0.1", AppConfig.printIp);
        assertEquals("IP:127.0.0.1   120mm*180mm", canon.ipText.getText().toString());

        canon.findViewById(R.id.bt_send_file).performClick();
        // The send button stays disabled while the job runs and is enabled again when the job is
        // done, which is what the wait uses.
        assertTrue(!canon.findViewById(R.id.bt_send_file).isEnabled());
        LoggedInApp.idleUntil("the job printed", () -> canon.findViewById(R.id.bt_send_file).isEnabled());
        // The printer got exactly one page.
        assertEquals(1, canon.selectedDevice.device.received.size());
        assertPage(canon.selectedDevice.device.received.get(0), 1417, 2126);
        assertEquals(0, canon.lastState.state); // the printer is idle again
    }

    @Test
    public void epsonPrinterPrintsThePicture() throws Exception {
        CustomPicEsponActivity epson = open(CustomPicEsponActivity.class);
        pick(epson);
        LoggedInApp.idleUntil("the photo", () -> epson.scaledBitmap != null);
        assertEquals(2126, epson.scaledBitmap.getHeight());
        epson.findViewById(R.id.bt_print).performClick(); // no printer searched yet: a tip, and the screen stays
        toast(R.string.show_result_tip7);
        assertFalse(epson.isFinishing());

        epson.findViewById(R.id.bt_search).performClick();
        LoggedInApp.idleUntil("the printers found", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The size reads 180mm*120mm here but 120mm*180mm on the first printer screen.
        assertEquals("Epson SureColor (stand-in) 180mm*120mm", epson.sizeText.getText().toString());

        epson.findViewById(R.id.bt_print).performClick();
        toast(R.string.tip_successful_operation);
        assertEquals(1, epson.selectedPrinter.received.size());
        // The path this screen printed from is the one handed to the EPSetting singleton.
        assertEquals(epson.printImagePath, EPSetting.instance().temporaryImageFilePath);
        assertPage(epson.selectedPrinter.received.get(0), 1417, 2126);
    }

    @Test
    public void printServerPictureGoesToTheUploadPage() throws Exception {
        AppConfig.host = "10.0.0.8"; // the print server, pref "ip"
        CustomPicPrintServerActivity server = open(CustomPicPrintServerActivity.class);
        LoggedInApp.idleUntil("the model's outline", () -> server.previewBitmap != null);
        pick(server);
        LoggedInApp.idleUntil("the photo", () -> server.printBitmap != null);

        server.findViewById(R.id.bt_print).performClick();
        // The picture is saved in the background before the upload page opens, so the test waits
        // up to 15 s for the next screen.
        Intent next = StartApp.waitForNextActivity(java.time.Duration.ofSeconds(15));
        assertEquals(UploadPictureWebActivity.class.getName(), next.getComponent().getClassName());
        // The composed page is left as svae_img.jpg in the screen's image directory.
        assertPage(Files.readAllBytes(new File(server.getImageDir(server), "svae_img.jpg").toPath()), 1417, 2126);
        UploadPictureWebActivity upload = Robolectric.buildActivity(UploadPictureWebActivity.class, next).setup().get();
        // The upload URL is built from AppConfig.host with port 8081 and path /en.
        assertEquals("http://10.0.0.8:8081/en", shadowOf(upload.webView).getLastLoadedUrl());
    }

    @Test
    public void cloudBoxGetsThePicture() throws Exception {
        AppConfig.deviceName = "box-1";
        AppConfig.deviceId = "0"; // no box set yet
        AppConfig.deviceKey = "0";
        CustomPicCloudBoxActivity box = open(CustomPicCloudBoxActivity.class);
        pick(box);
        LoggedInApp.idleUntil("the photo", () -> box.cutBitmap != null);
        box.findViewById(R.id.bt_print).performClick();
        // With device id "0", printing only shows the same tip as a printer screen with no printer
        // chosen.
        toast(R.string.show_result_tip7);

        box.findViewById(R.id.tv_device_id).performClick();
        PopupDialog id = (PopupDialog) ShadowDialog.getLatestDialog();
        id.editText.setText("B1");
        // Confirming stores B1 in the preferences under deviceID and in AppConfig.deviceId, and
        // the key is stored too.
        id.confirmButton.performClick();
        PreferenceHelper prefs = new PreferenceHelper();
        LoggedInApp.idleUntil("the box set", () -> "B1".equals(prefs.getPreference(app, "deviceID")));
        assertEquals("B1", AppConfig.deviceId);
        assertEquals(AppConfig.deviceKey, prefs.getPreference(app, "deviceKey"));
        // Clears earlier toasts so the wait below can only match a toast from this print.
        ShadowToast.reset();
        box.findViewById(R.id.bt_print).performClick();
        toast(R.string.tip_successful_operation);
        // The cloud box screen saves its page as svae_img.jpg in its save directory.
        assertEquals(new File(box.getSaveDir(box), "svae_img.jpg").getPath(), box.savePath);
        assertPage(Files.readAllBytes(new File(box.savePath).toPath()), 1417, 2126);
    }

    @Test
    public void uvPrinterGetsTheOrder() throws Exception {
        CustomPicUvActivity uv = open(CustomPicUvActivity.class);
        uv.findViewById(R.id.bt_print).performClick(); // no printer address yet: a tip
        toast(R.string.tip_auto_check_ip);
        uv.ipLabel.performClick();
        PopupDialog ip = (PopupDialog) ShadowDialog.getLatestDialog();
        ip.editText.setText("192.168.1.50");
        ip.confirmButton.performClick();
        // The label shows the typed address and a 190mm*120mm size.
        assertEquals("IP:192.168.1.50   190mm*120mm", uv.ipLabel.getText().toString());
        pick(uv);
        LoggedInApp.idleUntil("the photo", () -> uv.scaledBitmap != null);
        // This screen scales to 2244 rather than 2126, giving a 1476 x 2244 page.
        assertEquals(2244, uv.scaledBitmap.getHeight());

        uv.findViewById(R.id.bt_print).performClick();
        toast(R.string.tip_successful_operation);
        // The print posted one order to ApiServer. It carries the type, the image name and the
        // path where the uploaded file was stored.
        assertEquals(1, this.server.orders.size());
        Map<String, String> order = this.server.orders.get(0);
        assertEquals("1", order.get("type"));
        assertEquals("save.jpg", order.get("imageName"));
        byte[] jpeg = Files.readAllBytes(new File(order.get("file")).toPath());
        assertPage(jpeg, 1476, 2244);
        // JFIF density: dots per inch, 300 x 300
        String head = new String(jpeg, 0, 20, "ISO-8859-1");
        // In the JFIF header, the 4 letters and a zero byte come before 2 version bytes. The units
        // byte is therefore at +7, and the big-endian X density is at +8 and +9.
        int jfif = head.indexOf("JFIF");
        assertEquals(1, jpeg[jfif + 7]);
        // For example, bytes 0x01 and 0x2C give 256 + 44 = 300.
        assertEquals(300, ((jpeg[jfif + 8] & 0xFF) << 8) | (jpeg[jfif + 9] & 0xFF));
    }

    @Test
    public void galleryTemplateFillsThePicture() throws Exception {
        // The screen is built with a controller so it can be paused and resumed after the gallery
        // returns.
        ActivityController<CustomPicCanonActivity> controller = Robolectric.buildActivity(CustomPicCanonActivity.class,
                new Intent(app, CustomPicCanonActivity.class).putExtra("MEMBRANE_CUT_DATA", film)).setup();
        CustomPicCanonActivity canon = controller.get();
        LoggedInApp.idleUntil("the picture area measured", () -> canon.targetHeight > 0);
        canon.findViewById(R.id.bt_template).performClick();
        Intent next = shadowOf(canon).getNextStartedActivity();
        assertEquals(PhotoGalleryActivity.class.getName(), next.getComponent().getClassName());

        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, next).setup().get();
        LoggedInApp.idleUntil("the categories", () -> gallery.modelList.getAdapter() != null);
        assertEquals("Scenery", gallery.modelList.getAdapter().getItem(0));
        ListView categories = gallery.modelList;
        categories.performItemClick(null, 0, 0);
        next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SeriesImagesActivity.class.getName(), next.getComponent().getClassName());
        // Clicking the first category passes its id 1 and page 0 as a query string.
        assertEquals("cate_id=1&pages=0", next.getStringExtra("URL_PATH"));

        SeriesImagesActivity series = Robolectric.buildActivity(SeriesImagesActivity.class, next).setup().get();
        LoggedInApp.idleUntil("the pictures", () -> series.seriesGrid.getAdapter() != null);
        GridView pictures = series.seriesGrid;
        assertEquals(2, pictures.getAdapter().getCount());
        pictures.performItemClick(null, 0, 0);
        // Choosing a picture finishes the series screen and stores its URL in
        // AppConfig.selectedImage.
        assertTrue(series.isFinishing());
        assertTrue(AppConfig.selectedImage.endsWith("/upload/catalog/pic/101.png"));

        // The template is loaded only after the screen is resumed, so the resume stands for coming
        // back from the gallery.
        controller.pause().resume();
        LoggedInApp.idleUntil("the template in the picture", () -> canon.scaledBitmap != null);
        assertEquals(2126, canon.scaledBitmap.getHeight());
        // Samples the middle column at row 1000 for the template's colour instead of the photo's
        // blue.
        assertEquals(0xFF3366CC, canon.scaledBitmap.getPixel(canon.scaledBitmap.getWidth() / 2, 1000));
    }

    @Test
    public void pickingNoPhotoShowsTheMessage() throws Exception {
        CustomPicCanonActivity canon = open(CustomPicCanonActivity.class);
        canon.findViewById(R.id.bt_photo).performClick();
        ShadowActivity shadow = shadowOf(canon);
        // The result is RESULT_OK but its Intent has no data Uri.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("data null!", ShadowToast.getTextOfLatestToast());

        // the same on the print server's upload page
        UploadPictureWebActivity upload = Robolectric.buildActivity(UploadPictureWebActivity.class).setup().get();
        // Request code 2 is the code openChooser in ProgressWebView uses for the picker.
        upload.onActivityResult(2, Activity.RESULT_OK, new Intent());
        assertEquals("data null!", ShadowToast.getTextOfLatestToast());
    }
}
