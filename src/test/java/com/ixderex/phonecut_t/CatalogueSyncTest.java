package com.ixderex.phonecut_t;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.config.AppConfig;
import app.config.DatabaseHelper;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The rules the browse path rests on: each list is fetched page by page until total_page, then
 * saved to the local database in the server's order (list_order = count - index), with the
 * image base stripped, and rows the server no longer has are deleted; offline, the database is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueSyncTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Drops the static database helper left by an earlier test.
        if (DatabaseHelper.instance != null) {
            DatabaseHelper.instance.close();
            DatabaseHelper.instance = null;
        }
        AppConfig.useEnglish = true;
        server = ApiServer.start(0, tmp.newFolder("standin"));
        LoggedInApp.pointAppAt(server, "dave", "secret4", LoggedInApp.registerAndLogin(server, "dave", "secret4"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void insert(String sql) {
        // Runs the statement on the app's own writable database, so the seeded rows are the ones
        // the screens read.
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL(sql);
    }

    @Test
    public void categoriesAreSyncedAndShownFromTheDatabaseOffline() throws Exception {
        // Category 9 is not on the server, so the sync must delete it; the wait below ends only
        // when the ids are exactly 1, 2 and 3.
        insert("INSERT INTO cmf_category (id, cat_name, cat_en_name, img_url, list_order, delete_time) VALUES (9, '旧分类', 'Old', 'x.png', 99, 0)");
        ClassifyActivity main = LoggedInApp.start();
        LoggedInApp.idleUntil("the categories saved",
                () -> Catalogue.rows("SELECT id FROM cmf_category").equals(Arrays.asList("1", "2", "3")));
        // list_order is count minus index in the server's order: with 3 categories, 手机 at index 0
        // gets 3 and 定制 at index 2 gets 1. img_url keeps only the relative path, without the
        // server base.
        assertEquals(Arrays.asList("1|手机|3|catalog/category/1.png", "2|平板|2|catalog/category/2.png", "3|定制|1|catalog/category/3.png"),
                Catalogue.rows("SELECT id, cat_name, list_order, img_url FROM cmf_category ORDER BY list_order DESC"));

        // Port 1 on the local host has no server, so requests fail and the screen must fall back
        // to the database.
        AppConfig.serverAddress = "http://127.0.0.1:1"; // no server there
        ClassifyActivity offline = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        // Four names: the three saved categories plus the Collection tile, which is always
        // appended.
        LoggedInApp.idleUntil("the categories from the database", () -> offline.homeFragment.names.size() == 4);
        assertEquals(Arrays.asList("手机", "平板", "定制", "收藏"), offline.homeFragment.names);
    }

    @Test
    public void brandsArePagedAndStaleOnesDeleted() throws Exception {
        // Brand 999 is not on the server, so the sync must delete it.
        insert("INSERT INTO cmf_brand (id, cat_id, brand_name, brand_en_name, img_url, list_order, delete_time) VALUES (999, 1, 'Gone', 'Gone', 'x.png', 0, 0)");
        BrandImageActivity brands = Catalogue.openCategory(LoggedInApp.start(), "手机");
        // With 5 per page, 12 brands need ceil(12/5) = 3 pages, so pageNo must end at 3.
        brands.pageSize = 5; // 12 brands: 3 pages
        LoggedInApp.idleUntil("the brands saved", () -> !Catalogue.rows("SELECT id FROM cmf_brand WHERE cat_id = 1").contains("999"));
        assertEquals(3, brands.pageNo);
        // Brand 101, first of 12 in the server's order, gets list_order 12 - 0 = 12; brand 112
        // gets 1.
        assertEquals(Arrays.asList("101|12|catalog/brand/101.png", "102|11|catalog/brand/102.png", "103|10|catalog/brand/103.png",
                "104|9|catalog/brand/104.png", "105|8|catalog/brand/105.png", "106|7|catalog/brand/106.png",
                "107|6|catalog/brand/107.png", "108|5|catalog/brand/108.png", "109|4|catalog/brand/109.png",
                "110|3|catalog/brand/110.png", "111|2|catalog/brand/111.png", "112|1|catalog/brand/112.png"),
                Catalogue.rows("SELECT id, list_order, img_url FROM cmf_brand WHERE cat_id = 1 ORDER BY list_order DESC"));
        // the grid showed the database's brand first, then the server's list
        assertEquals(12, brands.brandItems.size());
        // The deleted brand must not stay in the grid either.
        assertFalse(Catalogue.brandNames(brands).contains("Gone"));
    }

    @Test
    public void modelsAndFilmsArePagedAndSaved() throws Exception {
        insert("INSERT INTO cmf_membrane (id, model_id, membrane_name, star, list_order, delete_time) VALUES (999, 1021, 'Gone-A', 0, 0, 0)");
        // a film already saved with a stale size gets the server's size
        insert("INSERT INTO cmf_membrane (id, model_id, membrane_name, size, f_x, f_y, star, list_order, delete_time) VALUES (10211, 1021, 'Nova 5-A', '70.0*150.0', '70.0', '150.0', 5, 4, 0)");
        BrandImageActivity brands = Catalogue.openCategory(LoggedInApp.start(), "手机");
        LoggedInApp.idleUntil("the brands of 手机", () -> brands.brandItems != null && brands.brandItems.size() == 12);
        Catalogue.tapBrand(brands, "Acme");
        ModelListViewActivity models = LoggedInApp.follow(ModelListViewActivity.class);
        // With 1 per page, 2 models need 2 pages, so page must end at 2.
        models.pageSize = 1; // 2 models: 2 pages
        LoggedInApp.idleUntil("the models saved", () -> Catalogue.rows("SELECT id FROM cmf_brand_model WHERE brand_id = 102").size() == 2);
        assertEquals(2, models.page);
        // Model pictures are saved inside the more column as JSON with a relative path.
        assertEquals(Arrays.asList("1021|Acme Nova 5|2|{\"model_image\":\"catalog/model/1021.png\"}", "1022|Acme Mini|1|{\"model_image\":\"catalog/model/1022.png\"}"),
                Catalogue.rows("SELECT id, model_name, list_order, more FROM cmf_brand_model WHERE brand_id = 102 ORDER BY list_order DESC"));

        models.gridView.performItemClick(null, 0, 0);
        ClassifyModelShowActivity films = LoggedInApp.follow(ClassifyModelShowActivity.class);
        // With 1 per page, 4 films need 4 pages, so page must end at 4.
        films.pageSize = 1; // 4 films: 4 pages
        LoggedInApp.idleUntil("the films saved", () -> !Catalogue.rows("SELECT id FROM cmf_membrane WHERE model_id = 1021").contains("999"));
        assertEquals(4, films.page);
        // Film 10211 was seeded as 70.0*150.0 and must now hold the server's 71.5*152.3. The list
        // orders run from 4 down to 1, and more keeps the cutting file paths without the server
        // base.
        assertEquals(Arrays.asList(
                "10211|Nova 5-A|4|catalog/film/10211.png|71.5*152.3|71.5|152.3|5|{\"files\":[{\"name\":\"nova5-a\",\"url\":\"catalog/plt/10211.ecd\"}]}",
                "10212|Nova 5-B|3|catalog/film/10212.png|73.0*154.0|73.0|154.0|4|{\"files\":[{\"name\":\"nova5-b\",\"url\":\"catalog/plt/10212.ecd\"}]}",
                "10213|Nova 5-C|2|catalog/film/10213.png|70.0*150.0|70.0|150.0|3|{\"files\":[{\"name\":\"nova5-c\",\"url\":\"catalog/plt/10213.ecd\"}]}",
                "10214|Nova 5-DA|1|catalog/film/10214.png|71.5*152.3|71.5|152.3|5|{\"files\":[{\"name\":\"nova5-da\",\"url\":\"catalog/plt/10214.ecd\"}]}"),
                Catalogue.rows("SELECT id, membrane_name, list_order, img_url, size, f_x, f_y, star, more FROM cmf_membrane WHERE model_id = 1021 ORDER BY list_order DESC"));
        // Of the four saved films, the opening tab shows only Nova 5-A.
        assertEquals(Arrays.asList("Nova 5-A"), films.modelNames);
    }
}
