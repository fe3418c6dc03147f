package com.ixderex.phonecut_t;

import android.database.Cursor;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.config.DatabaseHelper;

/**
 * Shared steps of the catalogue tests: pick a tile of the category grid, a cell of the brand grid,
 * and read rows of the local catalogue database.
 */
final class Catalogue {

    private Catalogue() {
    }

    /** From the main screen: waits for the stand-in's categories, taps the one named, brings up its brand screen. */
    static BrandImageActivity openCategory(ClassifyActivity main, String name) throws Exception {
        LoggedInApp.idleUntil("the stand-in's categories", () -> main.homeFragment.names.contains("平板"));
        int position = main.homeFragment.names.indexOf(name);
        main.homeFragment.gridView.performItemClick(null, position, 0);
        return LoggedInApp.follow(BrandImageActivity.class);
    }

    /** Taps the brand cell showing this name (the header rows come first in the grid). */
    static void tapBrand(BrandImageActivity brands, String name) {
        for (int i = 0; i < brands.brandItems.size(); i++) {
            if (brands.brandItems.get(i).first.equals(name)) {
                View cell = brands.brandAdapter.getView(i, null, brands.gv_brand);
                brands.gv_brand.performItemClick(cell, i + brands.gv_brand.getHeaderCellCount(), i);
                return;
            }
        }
        throw new AssertionError("no brand cell " + name);
    }

    static List<String> brandNames(BrandImageActivity brands) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < brands.brandItems.size(); i++) {
            names.add(brands.brandItems.get(i).first);
        }
        return names;
    }

    /** Rows of a query on the app's catalogue database, each row's columns joined with "|". */
    static List<String> rows(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
