/*
 * Reads the brands of activity.catId from the local SQLite table cmf_brand, in list_order order,
 * and appends each kept row to four index-aligned lists on activity: ids, names, English names and
 * full image URLs. It then rebuilds pendingImages with one index letter per entry of
 * searchBrandNames and posts a task to activity.handler for all view work. That task, only when
 * names exist, closes the loading dialog, wires the side bar, fills arrayList from the
 * ItemResources arrays chosen by categoryType, adds the header view once, builds and sorts
 * brandItems, and binds the adapter and click listener. Whether or not names exist, it then
 * schedules activity.loadBrands 250 ms later.
 */
package app.ui.listener;

import android.database.Cursor;
import android.util.Log;

import app.adapter.BrandAdapter;
import app.config.AppConfig;
import app.config.DatabaseHelper;
import app.config.ItemResources;
import app.dialog.PinyinComparator;

import app.util.DateUtils;

import com.ixderex.phonecut_t.BrandImageActivity;

import java.util.Collections;
import java.util.HashMap;

public class BrandLoader implements Runnable {
    /**
     * The activity whose fields this runnable reads and fills; the search lists, pendingImages,
     * arrayList, headView and isReady all live on it, so every run works on the same shared state.
     */
    public final BrandImageActivity activity;

    public BrandLoader(BrandImageActivity activity) {
        this.activity = activity;
    }

    /**
     * Never clears the four search lists, so each run appends to whatever they already hold; the
     * database and letter work happen on the thread that calls run, and only the posted task
     * touches views.
     */
    @Override
    public void run() {
        // Declared outside the try so the finally block can close it even when the loop throws.
        Cursor cursor = null;
        try {
            // catId is bound through the ? placeholder as text, and rows with a nonzero
            // delete_time are excluded; if opening the database or the query throws, cursor stays
            // null and the catch below handles it.
            cursor = DatabaseHelper.
                    getInstance(activity.getApplicationContext())
                    .getReadableDatabase()
                    .rawQuery("SELECT id, brand_name, brand_en_name, img_url FROM cmf_brand WHERE delete_time = 0 AND cat_id = ? ORDER BY list_order ASC",
                            new String[]{String.valueOf(activity.catId)});
            // moveToNext starts before the first row, so this visits each row once and adds
            // nothing for an empty result.
            while (cursor.moveToNext()) {

                // brand_name is in the SELECT list, so its index is found, but the value itself
                // may be null for a row.
                String brandName = cursor.getString(cursor.getColumnIndex("brand_name"));

                // Rows with a null name, or a name containing either of the two listed substrings,
                // are skipped whole, so every kept row adds exactly one entry to each of the four
                // lists and a given index means the same brand in all of them.
                if (brandName != null && !brandName.contains("提示") && !brandName.contains("视频")) {
                    // The id comes from the same row, keeping searchBrandIds aligned with the
                    // names at the same index.
                    activity.searchBrandIds.add(cursor.getInt(cursor.getColumnIndex("id")));
                    activity.searchBrandNames.add(brandName);
                    // The English name is stored as read from the row, so an entry here can be
                    // null.
                    activity.searchBrandEnNames.add(cursor.getString(cursor.getColumnIndex("brand_en_name")));
                    String imgUrl = cursor.getString(cursor.getColumnIndex("img_url"));
                    // The URL is uploadUrl with the stored path appended directly, with no
                    // separator added: a prefix P/ and a path x.png give P/x.png.
                    activity.searchBrandImages.add(activity.uploadUrl + imgUrl);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from opening the database, is only logged; rows
            // appended before it stay in the lists and the method goes on to the letters and the
            // UI task as usual.
            Log.e("BrandQuery", "查询失败", e);
        } finally {
            // Closes the cursor on both the normal and the failing path; a null cursor here means
            // the query never returned one.
            if (cursor != null) cursor.close();
        }

        // pendingImages is rebuilt from scratch from all of searchBrandNames, including entries
        // from earlier runs, so afterward it holds exactly one letter per name at the same index.
        activity.pendingImages.clear();

        // 每个品牌名的首字母，非字母开头时取拼音首字母，否则为 "#"
        for (String brandName : activity.searchBrandNames) {
            // Default for names that yield no letter.
            String letter = "#";
            // Null entries still add #, keeping the one-letter-per-name alignment.
            if (brandName == null) {
                activity.pendingImages.add(letter);
                continue;
            }
            // matches needs the whole string to fit, so this only tests that the first character
            // is an ASCII letter; apple gives A, while a name starting with a digit or a CJK
            // character goes to the pinyin branch.
            if (brandName.matches("[A-Za-z].*")) {
                letter = brandName.substring(0, 1).toUpperCase();
            } else {
                // Other names take the first character of DateUtils.getPinyin, uppercased; a
                // returned xyz would give X.
                String pinyin = DateUtils.getPinyin(brandName);
                // A null or empty result falls back to #, so every name still adds one letter.
                if (pinyin == null || pinyin.isEmpty()) {
                    letter = "#";
                } else {
                    letter = pinyin.substring(0, 1).toUpperCase();
                }
            }
            // Appended once per name, in the same order as searchBrandNames.
            activity.pendingImages.add(letter);
        }

        // All view changes are deferred onto the handler's thread; the lists and letters above are
        // complete before this post, so the task reads finished data.
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // With no names, the dialog, side bar, grid and adapter are left untouched, but
                // the delayed loadBrands below still runs.
                if (activity.searchBrandNames != null && activity.searchBrandNames.size() > 0) {
                    // The dialog is cancelled only when it exists and is showing.
                    if (activity.dg_loading != null && activity.dg_loading.isShowing()) {
                        activity.dg_loading.cancel();
                    }
                    if (activity.dg_loading != null && activity.dg_loading.isShowing()) {

                        activity.dg_loading.cancel();
                    }

                    // A new side bar listener replaces any earlier one on each run that finds
                    // names.
                    activity.sideBar.setOnTouchingLetterChangedListener(new BrandSideBarListener(activity));


                    // arrayList is emptied first so it holds only the current category's items,
                    // not items from a previous run.
                    activity.arrayList.clear();
                    // categoryType selects one of twelve array sets, 100 to 111; any other value
                    // leaves arrayList empty and adds no header.
                    switch (AppConfig.getInstance().categoryType) {
                        case 100:
                            // The images array sets the count; the matching zh and en text arrays
                            // are read with the same i, so they must be at least as long or this
                            // throws. Each map carries the two keys ItemImage and ItemText.
                            for (int i = 0; i < ItemResources.images100.length; i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("ItemImage", ItemResources.images100[i]);
                                // useEnglish picks which text array labels each item; the image is
                                // the same either way.
                                if (!AppConfig.getInstance().useEnglish) {
                                    map.put("ItemText", ItemResources.zhTexts100[i]);
                                } else {
                                    map.put("ItemText", ItemResources.enTexts100[i]);
                                }
                                activity.arrayList.add(map);

                            }
                            // isReady makes the header go onto gv_brand at most once for the
                            // activity, however many times this task runs; headView is built only
                            // while still null and then reused.
                            if (!activity.isReady) {
                                // 创建 header 视图
                                if (activity.headView == null) {
                                    // createHotBrandView receives arrayList after it has been
                                    // filled for this category.
                                    activity.headView = activity.createHotBrandView(activity.arrayList);
                                }

                                // 添加到 gridView 顶部
                                activity.gv_brand.addHeaderView(activity.headView);
                                // Set right after adding, so later runs skip this block in every
                                // case of the switch.
                                activity.isReady = true;
                            }
                            break;
                        // Case 101 repeats the steps of case 100 with the images101, zhTexts101
                        // and enTexts101 arrays.
                        case 101:
                            for (int i = 0; i < ItemResources.images101.length; i++) {
                                HashMap<String, String> map = new HashMap<String, String>();

                                map.put("ItemImage", ItemResources.images101[i]);
                                if (!AppConfig.getInstance().useEnglish) {
                                    map.put("ItemText", ItemResources.zhTexts101[i]);
                                } else {
                                    map.put("ItemText", ItemResources.enTexts101[i]);
                                }
                                activity.arrayList.add(map);

                            }
                            // isReady is shared by all cases, so if an earlier run already added a
                            // header, a later change of categoryType adds no second one.
                            if (!activity.isReady) {
                                // 创建 header 视图
                                if (activity.headView == null) {
                                    // Once any case has set headView, it is not rebuilt here, even
                                    // if this category's items differ.
                                    activity.headView = activity.createHotBrandView(activity.arrayList);
                                }

                                // 添加到 gridView 顶部
                                activity.gv_brand.addHeaderView(activity.headView);
                                activity.isReady = true;
                            }
                            break;
                        case 102:
                            for (int i = 0; i < ItemResources.images102.length; i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("ItemImage", ItemResources.images102[i]);

                                if (!AppConfig.getInstance().useEnglish) {
                                    map.put("ItemText", ItemResources.zhTexts102[i]);
                                } else {
                                    map.put("ItemText", ItemResources.enTexts102[i]);
                                }
                                activity.arrayList.add(map);

                            }
                            if (!activity.isReady) {
                                // 创建 header 视图
                                if (activity.headView == null) {
                                    activity.headView = activity.createHotBrandView(activity.arrayList);
                                }

                                // 添加到 gridView 顶部
                                activity.gv_brand.addHeaderView(activity.headView);
                                activity.isReady = true;
                            }
                            break;
                        case 103:
                            for (int i = 0; i < ItemResources.images103.length; i++) {
                                HashMap<String, String> map = new HashMap<String, String>();

                                map.put("ItemImage", ItemResources.images103[i]);
                                if (!AppConfig.getInstance().useEnglish) {
                                    map.put("ItemText", ItemResources.zhTexts103[i]);
                                } else {
                                    map.put("ItemText", ItemResources.enTexts103[i]);
                                }
                                activity.arrayList.add(map);

                            }
                            if (!activity.isReady) {
                                // 创建 header 视图
                                if (activity.headView == null) {
                                    activity.headView = activity.createHotBrandView(activity.arrayList);
                                }

                                // 添加到 gridView 顶部
                                activity.gv_brand.addHeaderView(activity.headView);
                                activity.isReady = true;
                            }
                            break;
                        case 104:
                            for (int i = 0; i < ItemResources.images104.length; i++) {
                                HashMap<String, String> map = new HashMap<String, String>();

                                map.put("ItemImage", ItemResources.images104[i]);
                                if (!AppConfig.getInstance().useEnglish) {
                                    map.put("ItemText", ItemResources.zhTexts104[i]);
                                } else {
                                    map.put("ItemText", ItemResources.enTexts104[i]);
                                }
                                activity.arrayList.add(map);

                            }
                            if (!activity.isReady) {
                                // 创建 header 视图
                                if (activity.headView == null) {
                                    activity.headView = activity.createHotBrandView(activity.arrayList);
                                }

                                // 添加到 gridView 顶部
                                activity.gv_brand.addHeaderView(activity.headView);
                                activity.isReady = true;
                            }
                            break;
                        // Case 105 repeats the same steps with its own three arrays.
                        case 105:
                            for (int i = 0; i < ItemResources.images105.length; i++) {
                                HashMap<String, String> map = new HashMap<String, String>();

                                map.put("ItemImage", ItemResources.images105[i]);
                                if (!AppConfig.getInstance().useEnglish) {
                                    map.put("ItemText", ItemResources.zhTexts105[i]);
                                } else {
                                    map.put("ItemText", ItemResources.enTexts105[i]);
                                }
                                activity.arrayList.add(map);

                            }
                            if (!activity.isReady) {
                                // 创建 header 视图
                                if (activity.headView == null) {
                                    activity.headView = activity.createHotBrandView(activity.arrayList);
                                }

                                // 添加到 gridView 顶部
                                activity.gv_brand.addHeaderView(activity.headView);
                                activity.isReady = true;
                            }
                            break;
                        case 106:
                            for (int i = 0; i < ItemResources.images106.length; i++) {
                                HashMap<String, String> map = new HashMap<String, String>();

                                map.put("ItemImage", ItemResources.images106[i]);
                                if (!AppConfig.getInstance().useEnglish) {
                                    map.put("ItemText", ItemResources.zhTexts106[i]);
                                } else {
                                    map.put("ItemText", ItemResources.enTexts106[i]);
                                }
                                activity.arrayList.add(map);

                            }
                            if (!activity.isReady) {
                                // 创建 header 视图
                                if (activity.headView == null) {
                                    activity.headView = activity.createHotBrandView(activity.arrayList);
                                }

                                // 添加到 gridView 顶部
                                activity.gv_brand.addHeaderView(activity.headView);
                                activity.isReady = true;
                            }
                            break;
                        case 107:
                            for (int i = 0; i < ItemResources.images107.length; i++) {
                                HashMap<String, String> map = new HashMap<String, String>();

                                map.put("ItemImage", ItemResources.images107[i]);
                                if (!AppConfig.getInstance().useEnglish) {
                                    map.put("ItemText", ItemResources.zhTexts107[i]);
                                } else {
                                    map.put("ItemText", ItemResources.enTexts107[i]);
                                }
                                activity.arrayList.add(map);

                            }
                            if (!activity.isReady) {
                                // 创建 header 视图
                                if (activity.headView == null) {
                                    activity.headView = activity.createHotBrandView(activity.arrayList);
                                }

                                // 添加到 gridView 顶部
                                activity.gv_brand.addHeaderView(activity.headView);
                                activity.isReady = true;
                            }
                            break;
                        // Case 108 repeats the same steps with its own three arrays.
                        case 108:
                            for (int i = 0; i < ItemResources.images108.length; i++) {
                                HashMap<String, String> map = new HashMap<String, String>();

                                map.put("ItemImage", ItemResources.images108[i]);
                                if (!AppConfig.getInstance().useEnglish) {
                                    map.put("ItemText", ItemResources.zhTexts108[i]);
                                } else {
                                    map.put("ItemText", ItemResources.enTexts108[i]);
                                }
                                activity.arrayList.add(map);

                            }
                            if (!activity.isReady) {
                                // 创建 header 视图
                                if (activity.headView == null) {
                                    activity.headView = activity.createHotBrandView(activity.arrayList);
                                }

                                // 添加到 gridView 顶部
                                activity.gv_brand.addHeaderView(activity.headView);
                                activity.isReady = true;
                            }
                            break;
                        case 109:
                            for (int i = 0; i < ItemResources.images109.length; i++) {
                                HashMap<String, String> map = new HashMap<String, String>();

                                map.put("ItemImage", ItemResources.images109[i]);
                                if (!AppConfig.getInstance().useEnglish) {
                                    map.put("ItemText", ItemResources.zhTexts109[i]);
                                } else {
                                    map.put("ItemText", ItemResources.enTexts109[i]);
                                }
                                activity.arrayList.add(map);

                            }
                            if (!activity.isReady) {
                                // 创建 header 视图
                                if (activity.headView == null) {
                                    activity.headView = activity.createHotBrandView(activity.arrayList);
                                }

                                // 添加到 gridView 顶部
                                activity.gv_brand.addHeaderView(activity.headView);
                                activity.isReady = true;
                            }
                            break;
                        case 110:
                            for (int i = 0; i < ItemResources.images110.length; i++) {
                                HashMap<String, String> map = new HashMap<String, String>();

                                map.put("ItemImage", ItemResources.images110[i]);
                                if (!AppConfig.getInstance().useEnglish) {
                                    map.put("ItemText", ItemResources.zhTexts110[i]);
                                } else {
                                    map.put("ItemText", ItemResources.enTexts110[i]);
                                }
                                activity.arrayList.add(map);

                            }
                            if (!activity.isReady) {
                                // 创建 header 视图
                                if (activity.headView == null) {
                                    activity.headView = activity.createHotBrandView(activity.arrayList);
                                }

                                // 添加到 gridView 顶部
                                activity.gv_brand.addHeaderView(activity.headView);
                                activity.isReady = true;
                            }
                            break;
                        // Case 111, the last one handled, repeats the same steps with its own
                        // three arrays.
                        case 111:
                            for (int i = 0; i < ItemResources.images111.length; i++) {
                                HashMap<String, String> map = new HashMap<String, String>();

                                map.put("ItemImage", ItemResources.images111[i]);
                                if (!AppConfig.getInstance().useEnglish) {
                                    map.put("ItemText", ItemResources.zhTexts111[i]);
                                } else {
                                    map.put("ItemText", ItemResources.enTexts111[i]);
                                }
                                activity.arrayList.add(map);

                            }
                            if (!activity.isReady) {
                                // 创建 header 视图
                                if (activity.headView == null) {
                                    activity.headView = activity.createHotBrandView(activity.arrayList);
                                }

                                // 添加到 gridView 顶部
                                activity.gv_brand.addHeaderView(activity.headView);
                                activity.isReady = true;
                            }
                            break;
                    }

                    // In English mode the index list and the adapter take searchBrandEnNames;
                    // otherwise they take searchBrandNames, as parseBrandResponse does. Either list
                    // is index-aligned with searchBrandImages, and the same list must go to both calls.
                    if (AppConfig.getInstance().useEnglish) {
                        // 2. 构建字母索引列表
                        activity.brandItems = activity.buildIndexedList(activity.searchBrandEnNames);


                        // 3. 按拼音排序
                        Collections.sort(activity.brandItems, new PinyinComparator());


                        // 4. 初始化 Adapter
                        activity.brandAdapter = new BrandAdapter(activity, activity.brandItems, activity.searchBrandEnNames, activity.searchBrandImages);
                    } else {
                        // 2. 构建字母索引列表
                        activity.brandItems = activity.buildIndexedList(activity.searchBrandNames);


                        // 3. 按拼音排序
                        Collections.sort(activity.brandItems, new PinyinComparator());


                        // 4. 初始化 Adapter
                        activity.brandAdapter = new BrandAdapter(activity,activity.brandItems, activity.searchBrandNames, activity.searchBrandImages);

                    }




                    // 5. 绑定到 GridView
                    BrandAdapter brandAdapter = activity.brandAdapter;
                    // gv_brand now shows brandItems through the new adapter, replacing any adapter
                    // set by an earlier run; any header was already added in the switch above.
                    activity.gv_brand.setAdapter(brandAdapter);


                    // 6. 设置点击事件
                    activity.gv_brand.setOnItemClickListener(new BrandItemClickListener(activity));

                }
                // 延迟 250ms 后调用 loadBrands
                activity.handler.postDelayed(() -> {
                    // Runs on the same handler after this task, after the grid is bound when names
                    // exist, and equally when none were found or the query failed.
                    activity.loadBrands();
                }, 250);
            }
        });

    }
}
