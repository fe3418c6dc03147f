/*
 * Writes a downloaded category list into the cmf_category table, then has the fragment remove
 * categories that are not in the list. The four lists are parallel: entry i of ids, names, enNames
 * and imageUrls describes one category. Rows are written in transactions of 50. Each row is
 * updated by id and inserted only when no row exists, and list_order is set so that earlier
 * entries rank higher.
 */
package app.ui.listener;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.util.DateUtils;
import app.config.DatabaseHelper;

import java.util.ArrayList;

public class CategorySyncTask implements Runnable {
    public final HomeFragment fragment;
    public final ArrayList ids;
    public final ArrayList names;
    public final ArrayList enNames;
    public final ArrayList imageUrls;

    public CategorySyncTask(HomeFragment fragment, ArrayList ids,
                            ArrayList names, ArrayList enNames, ArrayList imageUrls) {
        this.fragment = fragment;
        this.ids = ids;
        this.names = names;
        this.enNames = enNames;
        this.imageUrls = imageUrls;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();

        HomeFragment fragment = this.fragment;
        SQLiteDatabase db = null;
        try {
            // A failure to open the database is caught by the outer catch and logged, and the
            // finally still logs the total time.
            db = DatabaseHelper.getInstance(fragment.getActivity()).getWritableDatabase();
            try {
                if (!db.isReadOnly()) {
                    // WAL is requested only on a writable handle; if that fails, the failure is
                    // logged and the sync goes on.
                    db.enableWriteAheadLogging();
                }
            } catch (Exception e) {
                Log.e("CatWrite", "WAL开启失败", e);
            }
            // 分批写入（每批50条）
            // 支持null/空集合，视为0条分类
            int total = (ids == null) ? 0 : ids.size();

            // 空数据：直接清理旧分类
            if (total == 0) {
                // An empty or null list still runs the cleanup, with ids passed through unchanged.
                fragment.deleteStaleCategories(db, ids);
                return;
            }

            int batchSize = 50;
            // Every row inserted in this run gets the same creation time.
            Long createTime = HomeFragment.toUnixTime(DateUtils.now());
            long writeStart = System.currentTimeMillis();
            //  全部批次循环：rank=总数 → 1
            for (int batchStart = 0; batchStart < total; batchStart += batchSize) {
                // For 120 ids the batches are 0-50, 50-100 and 100-120.
                int batchEnd = Math.min(batchStart + batchSize, total);
                db.beginTransaction();
                try {
                    for (int i = batchStart; i < batchEnd; i++) {
                        // Entries are cast without checks: ids must hold Integers and the other
                        // lists Strings, and each list must be at least as long as ids, or the
                        // batch fails.
                        int removeId = (int) ids.get(i);
                        String name = (String) names.get(i);
                        String nameEn = (String) enNames.get(i);
                        String imgUrl = (String) imageUrls.get(i);
                        if (imgUrl == null) imgUrl = "";
                        // Every occurrence of the fragment's imageBaseUrl is removed from the
                        // image path before it is stored.
                        if (fragment.imageBaseUrl != null && fragment.imageBaseUrl.length() > 0) {
                            imgUrl = imgUrl.replace(fragment.imageBaseUrl, "");
                        }
                        // For 120 ids, entry 0 gets rank 120 and entry 119 gets rank 1.
                        int rank = total - i; // 越靠前rank越大
                        ContentValues values = new ContentValues();
                        values.put("cat_name", name);
                        values.put("cat_en_name", nameEn);
                        values.put("img_url", imgUrl);
                        values.put("list_order", rank);
                        int rows = db.update("cmf_category", values, "id=?", new String[]{String.valueOf(removeId)});
                        // If no row was updated, the id is new, so a full row is inserted with
                        // create_time and a delete_time of 0.
                        if (rows == 0) {
                            ContentValues insertVal = new ContentValues();
                            insertVal.put("id", removeId);
                            insertVal.put("cat_name", name);
                            insertVal.put("cat_en_name", nameEn);
                            insertVal.put("create_time", createTime);
                            insertVal.put("delete_time", 0);
                            insertVal.put("img_url", imgUrl);
                            insertVal.put("list_order", rank);
                            db.insert("cmf_category", null, insertVal);
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // A failed batch is logged, and endTransaction rolls it back because
                    // setTransactionSuccessful was not reached; later batches are still written
                    // and the cleanup still runs.
                    Log.e("CatWrite", "分类批次写入失败：" + batchStart + "-" + batchEnd, e);
                } finally {
                    db.endTransaction();
                }
                Log.e("CatWrite", "分类写入批次完成：" + batchStart + "-" + batchEnd + "/" + total);
            }
            long writeEnd = System.currentTimeMillis();
            Log.e("CatWrite", "分类全部写入耗时=" + (writeEnd - writeStart) + " ms");
            //  最后统一清理旧分类
            fragment.deleteStaleCategories(db, ids);
        } catch (Exception e) {
            Log.e("CatWrite", "分类数据库同步失败", e);
        } finally {
            long total = System.currentTimeMillis() - start;
            Log.e("CatWrite", "分类数据库同步全部完成，总耗时=" + total + " ms");
        }
    }
}
