package com.ixderex.phonecut_t;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.AppConfig;
import app.config.DatabaseHelper;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Keyword search: in a category it finds models across brands (1035), in a brand only that brand's (1036). */
@RunWith(RobolectricTestRunner.class)
public class CatalogueSearchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ApiServer server;
    BrandImageActivity brands;

    @Before
    public void setUp() throws Exception {
        // Drops the static database helper left by an earlier test.
        if (DatabaseHelper.instance != null) {
            DatabaseHelper.instance.close();
            DatabaseHelper.instance = null;
        }
        AppConfig.useEnglish = true;
        server = ApiServer.start(0, tmp.newFolder("standin"));
        LoggedInApp.pointAppAt(server, "carol", "secret3", LoggedInApp.registerAndLogin(server, "carol", "secret3"));
        // Every test starts on the 手机 brand screen; setUp waits until all 12 brands are shown, so
        // taps and searches below find the grid filled.
        brands = Catalogue.openCategory(LoggedInApp.start(), "手机");
        LoggedInApp.idleUntil("the brands of 手机", () -> brands.brandItems != null && brands.brandItems.size() == 12);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aKeywordFindsModelsAcrossBrands() throws Exception {
        // Upper-case NOVA still finds both Nova models, so the match ignores case.
        brands.et_search.setText("NOVA");
        brands.bt_search.performClick();
        ModelListViewActivity hits = LoggedInApp.follow(ModelListViewActivity.class);
        assertTrue(hits.searchMode);
        // Hits are shown as model name followed by brand in angle brackets, with each hit's own
        // brand id kept in a parallel list.
        assertEquals(Arrays.asList("Bolt Nova 7<Bolt>", "Acme Nova 5<Acme>"), hits.displayEnNames);
        assertEquals(Arrays.asList(101, 102), hits.displayBrandIds);
        assertEquals(2, hits.gridView.getAdapter().getCount());

        // a hit opens its model with its own brand
        hits.gridView.performItemClick(null, 1, 0);
        Intent films = StartApp.waitForNextActivity(Duration.ofSeconds(5));
        assertNotNull(films);
        assertEquals(ClassifyModelShowActivity.class.getName(), films.getComponent().getClassName());
        assertEquals(1021, films.getIntExtra("MODEL_ID", 0));
        assertEquals(102, films.getIntExtra("BRAND_ID", 0));
        assertEquals("Acme", films.getStringExtra("BRAND_EN_NAME"));
    }

    @Test
    public void aKeywordThatMatchesNothingShowsTheEmptyResult() throws Exception {
        brands.et_search.setText("zzz");
        brands.bt_search.performClick();
        ModelListViewActivity hits = LoggedInApp.follow(ModelListViewActivity.class);
        // No hits leaves the grid empty and shows the search_empty toast.
        assertEquals(0, hits.gridView.getAdapter().getCount());
        assertEquals(hits.getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKeywordInABrandFindsOnlyThatBrandsModels() throws Exception {
        Catalogue.tapBrand(brands, "Acme");
        ModelListViewActivity models = LoggedInApp.follow(ModelListViewActivity.class);
        LoggedInApp.idleUntil("the models of Acme", () -> models.displayNames.size() == 2);
        models.searchText.setText("nova");
        models.searchButton.performClick();
        // The reply is read from the handler's last raw response; waiting for "model_id" skips
        // replies that carry no models.
        LoggedInApp.idleUntil("the search reply", () -> models.handler.lastResponse.contains("model_id"));
        // The reply may name brand 102 only: Bolt's Nova 7 under brand 101 must not be sent back.
        assertTrue(models.handler.lastResponse.contains("\"brand_id\":102"));
        assertFalse(models.handler.lastResponse.contains("\"brand_id\":101"));
        assertEquals(Arrays.asList("Acme Nova 5"), models.displayEnNames);
        assertEquals(1, models.gridView.getAdapter().getCount());
    }

    @Test
    public void clearingTheTypedFilterAtOnceShowsTheWholeListAgain() throws Exception {
        Catalogue.tapBrand(brands, "Acme");
        ModelListViewActivity models = LoggedInApp.follow(ModelListViewActivity.class);
        LoggedInApp.idleUntil("the models of Acme", () -> models.displayNames.size() == 2);
        // A copy of the full list, taken before filtering, to compare the restored list with.
        List<String> all = new ArrayList<>(models.displayEnNames);
        // Setting the text alone filters: "mini" leaves Acme Mini, with no button press.
        models.searchText.setText("mini");
        assertEquals(Arrays.asList("Acme Mini"), models.displayEnNames);
        assertEquals(1, models.gridView.getAdapter().getCount());
        // Clearing the text must bring back both models at once.
        models.searchText.setText("");
        assertEquals(all, models.displayEnNames);
        assertEquals(2, models.gridView.getAdapter().getCount());
    }
}
