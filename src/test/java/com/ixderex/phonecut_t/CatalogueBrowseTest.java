package com.ixderex.phonecut_t;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.ixderex.data.MembraneDataCutInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import app.config.AppConfig;
import app.config.DatabaseHelper;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browse path from the start, logged in, on a fresh install: category → brand (A–Z) → model →
 * film, and the film's tap starts the cutting screen of its tab with that film; the Custom and
 * Collection tiles, the A–Z side bar, the password-gated brand and the cut history. PNGs in
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogueBrowseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The helper is a static singleton; closing and dropping it keeps the previous test's open
        // database from being reused here.
        if (DatabaseHelper.instance != null) {
            DatabaseHelper.instance.close();
            DatabaseHelper.instance = null;
        }
        AppConfig.useEnglish = true; // an English-language device: English names are shown
        // Port 0 lets the server take any free port; server.port() later gives the real one.
        server = ApiServer.start(0, tmp.newFolder("standin"));
        // The same credentials are used to register, to log in, and to point the app at the server
        // with that login's result.
        LoggedInApp.pointAppAt(server, "bob", "secret2", LoggedInApp.registerAndLogin(server, "bob", "secret2"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void categoryBrandModelFilmStartsTheCuttingScreenWithThatFilm() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        ClassifyActivity main = LoggedInApp.start();
        // Categories arrive from the server asynchronously, so the test waits for one known name
        // before reading the list.
        LoggedInApp.idleUntil("the stand-in's categories", () -> main.homeFragment.names.contains("平板"));
        // 手机壳 is hidden, Collection is always last
        assertEquals(Arrays.asList("手机", "平板", "定制", "收藏"), main.homeFragment.names);
        assertEquals(4, main.homeFragment.gridView.getAdapter().getCount());
        StartApp.shoot(main, new File(dir, "catalogue-1-categories.png"));
        // tapTile resets itemClicked after each tap, so the second tile's tap is not ignored.
        assertEquals(CustomTypeActivity.class.getName(), tapTile(main, "定制").getComponent().getClassName());
        assertEquals(CollectionActivity.class.getName(), tapTile(main, "收藏").getComponent().getClassName());

        BrandImageActivity brands = Catalogue.openCategory(main, "手机");
        // Opening 手机 sets the global category type to 100 and the brand screen's category id to 1.
        assertEquals(100, AppConfig.categoryType);
        assertEquals(1, brands.catId);
        LoggedInApp.idleUntil("the brands of 手机", () -> brands.brandItems != null && brands.brandItems.size() == 12);
        // A–Z, whatever the server order, by English name; the 视频 brand is hidden
        assertEquals(Arrays.asList("Acme", "Bolt", "Corex", "DIY 1", "Echo", "Flux", "Giga", "Halo", "Ion", "Juno", "Kilo", "Lumo"),
                Catalogue.brandNames(brands));
        // One side-bar letter per first letter of the sorted English names, here A to L.
        assertEquals(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L"), brands.sideBar.letters);
        StartApp.shoot(brands, new File(dir, "catalogue-2-brands.png"));

        // Acme is brand 102, which the model screen must receive.
        Catalogue.tapBrand(brands, "Acme");
        ModelListViewActivity models = LoggedInApp.follow(ModelListViewActivity.class);
        assertEquals(102, models.brandId);
        LoggedInApp.idleUntil("the models of Acme", () -> models.displayNames.size() == 2);
        assertEquals(Arrays.asList("Acme Nova 5", "Acme Mini"), models.displayNames);
        assertEquals(2, models.gridView.getAdapter().getCount());
        StartApp.shoot(models, new File(dir, "catalogue-3-models.png"));

        // Position 0 is the first model shown, Acme Nova 5, whose id is 1021.
        models.gridView.performItemClick(null, 0, 0);
        ClassifyModelShowActivity films = LoggedInApp.follow(ClassifyModelShowActivity.class);
        assertEquals(1021, films.modelId);
        LoggedInApp.idleUntil("the films of Acme Nova 5", () -> films.adapter != null && films.adapter.getCount() == 1);
        // tab A
        assertEquals(Arrays.asList("Nova 5-A"), films.modelNames);
        String picture = films.modelImgUrls.get(0);
        assertEquals("http://127.0.0.1:" + server.port() + "/upload/catalog/film/10211.png", picture);
        // A real HTTP request checks that the server serves that picture.
        assertEquals(200, ((HttpURLConnection) new URL(picture).openConnection()).getResponseCode());
        StartApp.shoot(films, new File(dir, "catalogue-4-films.png"));

        // Tab A films go to OtherFilmCuttingActivity, with the film passed as the
        // MEMBRANE_CUT_DATA extra.
        MembraneDataCutInfo film = tapFilm(films, 0, OtherFilmCuttingActivity.class);
        assertEquals("Nova 5-A", film.getMembraneName());
        assertEquals("Acme", film.getBrandName());
        assertEquals(10211, film.getModelMemBraneId());
        assertEquals("71.5", film.getModelX());
        assertEquals("152.3", film.getModelY());
        assertEquals(picture, film.getModelUrl());
        assertTrue(film.getModelFileMore().contains("catalog/plt/10211.ecd"));

        films.isClick = false; // as onResume does when the user comes back
        // Tab C lists Nova 5-C and sends it to TearingFoilCuttingActivity; tab B below sends Nova
        // 5-B to BackFilmCuttingActivity.
        films.btnC.performClick();
        assertEquals(Arrays.asList("Nova 5-C"), films.modelNames);
        assertEquals("Nova 5-C", tapFilm(films, 0, TearingFoilCuttingActivity.class).getMembraneName());

        films.isClick = false;
        films.btnB.performClick();
        assertEquals(Arrays.asList("Nova 5-B"), films.modelNames);
        assertEquals("Nova 5-B", tapFilm(films, 0, BackFilmCuttingActivity.class).getMembraneName());
    }

    @Test
    public void theSideBarJumpsToALetterOnTheNextVisit() throws Exception {
        ClassifyActivity main = LoggedInApp.start();
        BrandImageActivity first = Catalogue.openCategory(main, "手机");
        // The first visit must have saved all 12 brands before it is closed, because the second
        // visit reads them from the database.
        LoggedInApp.idleUntil("the brands saved", () -> Catalogue.rows("SELECT id FROM cmf_brand WHERE cat_id = 1").size() == 12);
        first.finish();

        // the second visit builds the grid from the database, with the letter listener
        main.homeFragment.itemClicked = false;
        BrandImageActivity brands = Catalogue.openCategory(main, "手机");
        LoggedInApp.idleUntil("the brands from the database", () -> brands.brandItems != null && brands.brandItems.size() == 12);
        // At 720 by 300 only the top of the grid fits, so a jump to L has to scroll.
        View root = brands.getWindow().getDecorView();
        layout(root, 300);
        assertEquals(0, brands.gv_brand.getFirstVisiblePosition());
        // The side-bar listener is called directly, as a touch on the letter L would call it.
        brands.sideBar.listener.onTouchingLetterChanged("L");
        layout(root, 300);
        // Grid positions count the header cells first, so a brand's index is shifted by the header
        // count.
        int lumo = Catalogue.brandNames(brands).indexOf("Lumo") + brands.gv_brand.getHeaderCellCount();
        assertTrue("Lumo not scrolled into view", brands.gv_brand.getFirstVisiblePosition() > 0
                && brands.gv_brand.getLastVisiblePosition() >= lumo);
    }

    @Test
    public void thePasswordGatedBrandOpensWithItsPassword() throws Exception {
        BrandImageActivity brands = Catalogue.openCategory(LoggedInApp.start(), "手机");
        LoggedInApp.idleUntil("the brands of 手机", () -> brands.brandItems != null && brands.brandItems.size() == 12);
        Catalogue.tapBrand(brands, "DIY 1");
        // DIY 1 is gated: a tap shows the password dialog instead of starting the model screen.
        assertTrue(brands.pass_dialog.isShowing());
        brands.pass_dialog.editText.setText("123456");
        brands.pass_dialog.confirmButton.performClick();
        assertEquals(brands.getString(R.string.error_incorrect_pass), ShadowToast.getTextOfLatestToast());
        // With a wrong password, no screen may start within 300 ms.
        assertNull(StartApp.waitForNextActivity(Duration.ofMillis(300)));

        Catalogue.tapBrand(brands, "DIY 1"); // the grid answers again after a wrong password
        brands.pass_dialog.cancelButton.performClick();
        Catalogue.tapBrand(brands, "DIY 1"); // and after Cancel
        assertTrue(brands.pass_dialog.isShowing());
        brands.pass_dialog.editText.setText("000001");
        // 000001 opens the gated brand, whose id is 104.
        brands.pass_dialog.confirmButton.performClick();
        ModelListViewActivity models = LoggedInApp.follow(ModelListViewActivity.class);
        assertEquals(104, models.brandId);
        LoggedInApp.idleUntil("the models of DIY 1", () -> models.displayNames.size() == 1);
    }

    @Test
    public void aFilmFromTheHistoryStartsItsCuttingScreen() throws Exception {
        BrandImageActivity brands = Catalogue.openCategory(LoggedInApp.start(), "手机");
        // what a cut leaves in the three history lists
        AppConfig.historyInfoList.clear();
        AppConfig.enHistoryInfoList.clear();
        AppConfig.productInfoList.clear();
        // The history entry is the film name followed by the brand in angle brackets, as a cut
        // leaves it.
        AppConfig.historyInfoList.add("Nova 5-C<Acme>");
        AppConfig.enHistoryInfoList.add("Nova 5-C<Acme>");
        // The product entry is JSON with the film's size, coordinates, files, picture and ids;
        // membrane_id 10213 is the tab C film.
        AppConfig.productInfoList.add("{\"size\":\"70.0*150.0\",\"x\":\"70.0\",\"y\":\"150.0\","
                + "\"file_more\":\"{\\\"files\\\":[]}\",\"url\":\"u\",\"brand_id\":102,\"model_id\":1021,\"membrane_id\":10213}");
        brands.bt_record.performClick();
        AlertDialog history = ShadowAlertDialog.getLatestAlertDialog();
        // Taps the only history row. Its film must start the tab C cutting screen with the name
        // and brand from that row.
        shadowOf(history).clickOnItem(0);
        Intent next = StartApp.waitForNextActivity(Duration.ofSeconds(5));
        assertNotNull(next);
        assertEquals(TearingFoilCuttingActivity.class.getName(), next.getComponent().getClassName());
        MembraneDataCutInfo film = (MembraneDataCutInfo) next.getSerializableExtra("MEMBRANE_CUT_DATA");
        assertEquals("Nova 5-C", film.getMembraneName());
        assertEquals("Acme", film.getBrandName());
        assertEquals(10213, film.getModelMemBraneId());
    }

    /** Taps a tile of the category grid; returns the screen it starts. */
    static Intent tapTile(ClassifyActivity main, String name) throws Exception {
        // Category positions match indexes in names, so the tile is found by its name.
        main.homeFragment.gridView.performItemClick(null, main.homeFragment.names.indexOf(name), 0);
        Intent next = StartApp.waitForNextActivity(Duration.ofSeconds(5));
        assertNotNull(next);
        main.homeFragment.itemClicked = false; // as onResume does when the user comes back
        return next;
    }

    /**
     * Measures the window exactly at 720 wide and the given height and lays it out, so the grid
     * can report which positions are visible.
     */
    static void layout(View root, int height) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, height);
    }

    /** Taps a film cell; returns the film handed to the cutting screen, after checking which screen. */
    static MembraneDataCutInfo tapFilm(ClassifyModelShowActivity films, int position, Class<?> screen) throws Exception {
        films.gridView.performItemClick(null, position, 0);
        // The test fails if no screen starts within 5 s, or if it is not the expected cutting
        // screen.
        Intent next = StartApp.waitForNextActivity(Duration.ofSeconds(5));
        assertNotNull("no cutting screen started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return (MembraneDataCutInfo) next.getSerializableExtra("MEMBRANE_CUT_DATA");
    }
}
