/*
 * Shows a grid of product categories, first from the local cmf_category table and then from a
 * server reply, and opens a follow-up screen when a cell is tapped. onCreateView reads and sorts
 * local rows on AppExecutors' read thread and fills four index-aligned lists (names, enNames, ids,
 * imageUrls) plus a trailing Collection entry. It then returns to the main thread through
 * CategoryHandler to draw the grid and, 250 ms later, send request 1027 with the stored token.
 * CategoryHandler parses the 1027 reply into the server* lists, queues a CategorySyncTask with
 * copies on the write thread, copies the server lists into the local ones when counts or names
 * differ, and redraws. showCategories binds labels and Glide images, and its click listener sets
 * AppConfig.categoryType before starting the matching activity.
 */
package app.ui.listener;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import app.config.AppConfig;
import app.config.AppExecutors;
import app.config.ApiRequests;
import app.config.DatabaseHelper;
import app.config.ErrorDisplay;
import app.config.PreferenceHelper;
import app.config.PreferenceStore;
import app.config.TipHelper;
import app.link.ApiClient;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixderex.data.ClassTypeDataInfo;
import com.ixderex.phonecut_t.BrandImageActivity;
import com.ixderex.phonecut_t.CollectionActivity;
import com.ixderex.phonecut_t.CustomTypeActivity;
import com.ixderex.phonecut_t.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static CategoryHandler reads and rewrites the public list fields below through its weak
 * reference, so they are shared between onCreateView, showCategories and the handler, all of which
 * touch them on the main thread except the initial fill on the read thread.
 */
public class HomeFragment extends Fragment {
    public ErrorDisplay errorReporter;
    public TipHelper toaster;

    public GridView gridView;
    public View rootView;

    public ApiRequests paramBuilder = new ApiRequests();
    public CategoryHandler categoryHandler;

    public Dialog loadingDialog;

    public LinearLayout toolsLayout;

    public PreferenceStore session;

    /**
     * Set on the read thread from AppConfig.lineType: values 0 to 3 pick a base, and any other
     * value leaves it as initialised. It is prefixed to every stored img path, and the handler
     * uses it to decide whether a server path already carries the base.
     */
    public String imageBaseUrl = "";

    //本地品牌缓存列表
    public List<String> names = new ArrayList<>();
    /**
     * Kept index-aligned with names: entry i of names, enNames, ids and imageUrls describes one
     * grid cell, and both the image lookup and the click listener rely on that alignment.
     */
    public List<String> enNames = new ArrayList<>();
    public List<Integer> ids = new ArrayList<>();
    public List<String> imageUrls = new ArrayList<>();

    //从服务器请求得到的品牌列表
    public List<String> serverNames = new ArrayList<>();
    /**
     * Filled only by CategoryHandler from a successful 1027 reply, in server order with 手机壳
     * dropped; these lists are copied into the local ones only when a difference is detected.
     */
    public List<String> serverEnNames = new ArrayList<>();
    public List<Integer> serverIds = new ArrayList<>();
    public List<String> serverImageUrls = new ArrayList<>();
    
    //tool set view
    public FloatingActionButton toolSetButton;
    
    /**
     * Supplies the token that is put into the body of the 1027 request.
     */
    public PreferenceHelper tokenProvider = new PreferenceHelper();
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent view, which is what the InflateParams suppression on this method
        // covers.
        rootView = inflater.inflate(R.layout.tab_home, null);

        errorReporter = new ErrorDisplay(getActivity());

        toaster = new TipHelper(getActivity());

        //grid view
        gridView = rootView.findViewById(R.id.cat_gridview);

        //layout
        toolsLayout = rootView.findViewById(R.id.layout_fab_tool_set);
        //fab
        toolSetButton = rootView.findViewById(R.id.fab_tool_set);
        toolSetButton.setOnClickListener(new ConfirmToolSettingListener(this));
        // Created here on the main thread; the no-argument Handler constructor binds it to this
        // thread's looper, so everything posted to it runs on the UI thread.
        categoryHandler = new CategoryHandler(this);

        session = new PreferenceStore(getActivity());

        // The dialog stays up until the local grid is drawn or CategoryHandler receives any
        // message at all.
        loadingDialog = DateUtils.createLoadingDialog(getActivity(), getString(R.string.tip_resource_loading) + "...", true);
        loadingDialog.show();

        // The fields outlive the view, and onCreateView can run again on the same fragment
        // instance; without clearing, every cell would be appended a second time.
        names.clear();
        enNames.clear();
        ids.clear();
        imageUrls.clear();

        // gridView.post queues the load on the UI queue, and the inner runnable moves the database
        // query onto AppExecutors' read thread so the read does not block drawing.
        gridView.post(() -> AppExecutors.runOnReadThread(() -> {
            SQLiteDatabase db = DatabaseHelper.getInstance(getActivity()).getReadableDatabase();
            Cursor cursor = null;

            ArrayList<ClassTypeDataInfo> classTypeDataInfos = new ArrayList<>();

            try {
                // Reads every column of every row; the filtering on delete_time and cat_name
                // happens in Java below.
                cursor = db.rawQuery("select * from cmf_category", null);

                // The base URL is chosen before the rows are copied because each image path below
                // is prefixed with it.
                switch (AppConfig.getInstance().lineType) {
                    case 0:
                        imageBaseUrl = "http://mini.brandone.example/upload/";
                        break;
                    case 1:
                        imageBaseUrl = "http://eu.brandone.example/upload/";
                        break;
                    case 2:
                        imageBaseUrl = "http://eu.brandtwo.example/upload/";
                        break;
                    case 3:
                        imageBaseUrl = AppConfig.getInstance().getServerUrl() + "/upload/";
                        break;
                }

                // A row is kept only when delete_time equals "0" and cat_name is not 手机壳. A null
                // delete_time or a non-numeric id or list_order throws inside this loop, so
                // nothing reaches names and the grid stays undrawn until the server reply.
                while (cursor.moveToNext()) {
                    String delete_time = cursor.getString(cursor.getColumnIndex("delete_time"));
                    String cat_name = cursor.getString(cursor.getColumnIndex("cat_name"));
                    if (delete_time.equals("0")) {
                        if (!cat_name.equals("手机壳")) {

                            ClassTypeDataInfo info = new ClassTypeDataInfo();
                            info.setName(cursor.getString(cursor.getColumnIndex("cat_name")));
                            info.setEn_name(cursor.getString(cursor.getColumnIndex("cat_en_name")));
                            info.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                            info.setImg(cursor.getString(cursor.getColumnIndex("img_url")));
                            info.setListOrder(Integer.parseInt(cursor.getString(cursor.getColumnIndex("list_order"))));
                            classTypeDataInfos.add(info);
                        }
                    }
                }

                if (classTypeDataInfos.size() > 0) {
                    // Sorted with ListOrderComparator before copying, so grid order follows that
                    // comparator rather than the table's row order.
                    Collections.sort(classTypeDataInfos, new ListOrderComparator(this));
                    for (int i = 0; i < classTypeDataInfos.size(); i++) {
                        if (!classTypeDataInfos.get(i).getName().equals("手机壳")) {
                            names.add(classTypeDataInfos.get(i).getName());
                            enNames.add(classTypeDataInfos.get(i).getEn_name());
                            ids.add(classTypeDataInfos.get(i).getId());
                            // For the 平板 row, one specific stored image path is swapped for
                            // another before prefixing; other rows use img_url as stored. For
                            // example, img "a/b.png" with lineType 3 becomes getServerUrl() +
                            // "/upload/a/b.png".
                            if (classTypeDataInfos.get(i).getName().equals("平板")) { // 平板分类使用替换后的图片路径
                                imageUrls.add(imageBaseUrl + classTypeDataInfos.get(i).getImg().replace("admin/20211130/202111301518544842.png", "admin/20230903/202309031141091507.png"));
                            } else {
                                imageUrls.add(imageBaseUrl + classTypeDataInfos.get(i).getImg());
                            }
                        }
                    }
                    // The Collection cell is appended last, and only when at least one row was
                    // kept. The binder draws a bundled image for it and the click listener opens
                    // CollectionActivity without reading ids, so its empty URL and id 0 are
                    // placeholders in the aligned lists.
                    imageUrls.add("");
                    ids.add(0);
                    names.add("收藏");
                    enNames.add("Collection");
                }
            } catch (Exception e) {
                Log.e("BrandQuery", "查询失败", e);
            } finally {
                if (cursor != null) cursor.close();
            }
            // Back on the main thread. If names is empty, because no row was kept or the query
            // failed, the grid is not drawn and the dialog stays until the handler gets a message.
            categoryHandler.post(() -> {

                if (names != null && names.size() > 0) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                    // Either list may be shown because names and enNames share indices with ids
                    // and imageUrls.
                    if (AppConfig.getInstance().useEnglish) {
                        showCategories(enNames);
                    } else {
                        showCategories(names);
                    }
                }
                // Posted through categoryHandler rather than a plain timer, so onDestroy's
                // removeCallbacksAndMessages cancels the request if it has not fired yet; it runs
                // on the main thread 250 ms after the local grid step.
                categoryHandler.postDelayed(() -> {
                    int serverType = AppConfig.getInstance().lineType;
                    String token = tokenProvider.getToken(getActivity());
                    try {
                        JSONObject params = new JSONObject();
                        params.put("token", token);
                        // The handler is passed along with code 1027, the same what value whose
                        // messages handleMessage parses; a JSONException while building the body
                        // only prints a trace and no request is sent.
                        ApiClient.sendRequest(categoryHandler, serverType, 1027, params.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, 250);
            });
        }));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed request and any queued messages, so none of them run against
        // this fragment after it is destroyed.
        if (categoryHandler != null) {
            categoryHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset so grid taps work again after returning from the activity the last tap started.
        itemClicked = false;
        // The tool panel and its button are shown and enabled only when session.isAutoKnife() is
        // true; checking on every resume lets a changed preference take effect on return.
        if (!session.isAutoKnife()) {
            toolsLayout.setVisibility(View.GONE);
            toolSetButton.setVisibility(View.GONE);
            toolSetButton.setEnabled(false);
        } else {
            toolsLayout.setVisibility(View.VISIBLE);
            toolSetButton.setVisibility(View.VISIBLE);
            toolSetButton.setEnabled(true);
        }
    }

    /**
     * Builds one map per name: ItemText is the localized label for a known Chinese or English
     * name, or the raw name otherwise, and ItemImage is always the raw name, used as the image
     * lookup key. For example, "Tablet" gives ItemText getString(R.string.ipad) and ItemImage
     * "Tablet".
     */
    public final void showCategories(final List<String> categoryNames) {
        ArrayList<HashMap<String, String>> lstImageItem = new ArrayList<>();
        for (int i = 0; i < categoryNames.size(); i++) {
            HashMap<String, String> map = new HashMap<>();
            // Each branch matches both the Chinese and the English form, so the same code handles
            // names and enNames.
            if (categoryNames.get(i).equals("手机") || categoryNames.get(i).equals("Mobile")) {
                map.put("ItemText", getString(R.string.phone));
                map.put("ItemImage", categoryNames.get(i));
            } else if (categoryNames.get(i).equals("平板") || categoryNames.get(i).equals("Tablet")) {
                map.put("ItemText", getString(R.string.ipad));
                map.put("ItemImage", categoryNames.get(i));
            } else if (categoryNames.get(i).equals("手表") || categoryNames.get(i).equals("Watch")) {
                map.put("ItemText", getString(R.string.watch));
                map.put("ItemImage", categoryNames.get(i));
            } else if (categoryNames.get(i).equals("定制") || categoryNames.get(i).equals("Custom")) {
                map.put("ItemText", getString(R.string.custom));
                map.put("ItemImage", categoryNames.get(i));
            } else if (categoryNames.get(i).equals("电子烟") || categoryNames.get(i).equals("E-cigarette")) {
                map.put("ItemText", getString(R.string.e_cigarette));
                map.put("ItemImage", categoryNames.get(i));
            } else if (categoryNames.get(i).equals("电脑") || categoryNames.get(i).equals("Computer")) {
                map.put("ItemText", getString(R.string.computer));
                map.put("ItemImage", categoryNames.get(i));
            } else if (categoryNames.get(i).equals("游戏机") || categoryNames.get(i).equals("Game console")) {
                map.put("ItemText", getString(R.string.psp));
                map.put("ItemImage", categoryNames.get(i));
            } else if (categoryNames.get(i).equals("POS机") || categoryNames.get(i).equals("POS machine")) {
                map.put("ItemText", getString(R.string.pos));
                map.put("ItemImage", categoryNames.get(i));
            } else if (categoryNames.get(i).equals("音响") || categoryNames.get(i).equals("Audio")) {
                map.put("ItemText", getString(R.string.sound));
                map.put("ItemImage", categoryNames.get(i));
            } else if (categoryNames.get(i).equals("耳机") || categoryNames.get(i).equals("Headphone")) {
                map.put("ItemText", getString(R.string.earphone));
                map.put("ItemImage", categoryNames.get(i));
            } else if (categoryNames.get(i).equals("汽车") || categoryNames.get(i).equals("Automobile")) {
                map.put("ItemText", getString(R.string.car));
                map.put("ItemImage", categoryNames.get(i));
            } else if (categoryNames.get(i).equals("相机") || categoryNames.get(i).equals("Camera")) {
                map.put("ItemText", getString(R.string.camera));
                map.put("ItemImage", categoryNames.get(i));
            } else if (categoryNames.get(i).equals("其它") || categoryNames.get(i).equals("Other")) {
                map.put("ItemText", getString(R.string.other));
                map.put("ItemImage", categoryNames.get(i));
            } else if (categoryNames.get(i).equals("精准背膜") || categoryNames.get(i).equals("Precise backing film")) {
                map.put("ItemText", getString(R.string.precise_back_film));
                map.put("ItemImage", categoryNames.get(i));
            } else if (categoryNames.get(i).equals("收藏") || categoryNames.get(i).equals("Collection")) {
                map.put("ItemText", getString(R.string.collection));
                map.put("ItemImage", categoryNames.get(i));
            } else {
                map.put("ItemText", categoryNames.get(i));
                map.put("ItemImage", categoryNames.get(i));
            }
            lstImageItem.add(map);
        }

        // 生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), lstImageItem,
                R.layout.cat_child_grid, new String[]{"ItemImage", "ItemText"},
                new int[]{R.id.ItemImage, R.id.ItemText}
        );

        // Returning true for an ImageView stops SimpleAdapter from binding the image itself;
        // returning false for the text view lets the adapter set ItemText as usual.
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {

                if ((view instanceof ImageView)) {
                    ImageView iv = (ImageView) view;

                    String imageIdentifer = (String) data;
                    String imgUrl = "";
                    // The Collection cell loads a bundled mipmap; on failure the listener sets
                    // no_preview directly, and both callbacks return false so Glide continues its
                    // normal handling.
                    if (imageIdentifer.equals("收藏") || imageIdentifer.equals("Collection")) {
                        FragmentActivity activity = getActivity();
                        Glide.with(activity).asBitmap()
                                .load(Integer.valueOf(R.mipmap.id_new_collection))
                                .apply(new RequestOptions().placeholder(R.mipmap.no_preview))
                                .listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        iv.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.no_preview));
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(iv);
                        return true;
                    } else {
                        // 按分类名查找对应的图片地址
                        for (int i = 0; i < categoryNames.size(); i++) {
                            if (categoryNames.get(i).equals(imageIdentifer)) {
                                imgUrl = imageUrls.get(i);
                                break;
                            }
                        }
                        FragmentActivity activity = getActivity();
                        // DiskCacheStrategy.ALL keeps both the source and the transformed image on
                        // disk, and PREFER_RGB_565 asks for 2 bytes per pixel instead of 4, which
                        // halves memory for opaque category icons.
                        Glide.with(activity)
                                .load(imgUrl)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).format(DecodeFormat.PREFER_RGB_565).placeholder(R.mipmap.no_preview))
                                .into(iv);
                        return true;
                    }
                }
                return false;
            }
        });

        // 添加并且显示
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The first tap sets the flag and later taps are ignored until onResume clears it,
                // so a rapid double tap starts only one activity.
                if (!itemClicked) {
                    itemClicked = true;
                    // Matching is on the localized ItemText, so it works whichever language list
                    // was shown. A name without a known label, and Collection itself, fall through
                    // to the final else and get 113.
                    String clickedItemName = lstImageItem.get(position).get("ItemText");

                    if (clickedItemName.equals(getString(R.string.phone))) {
                        AppConfig.getInstance().categoryType  = 100;
                    } else if (clickedItemName.equals(getString(R.string.precise_back_film))) {
                        AppConfig.getInstance().categoryType  = 114;
                    } else if (clickedItemName.equals(getString(R.string.ipad))) {
                        AppConfig.getInstance().categoryType  = 102;
                    } else if (clickedItemName.equals(getString(R.string.watch))) {
                        AppConfig.getInstance().categoryType  = 101;
                    } else if (clickedItemName.equals(getString(R.string.custom))) {
                        AppConfig.getInstance().categoryType  = 112;
                    } else if (clickedItemName.equals(getString(R.string.e_cigarette))) {
                        AppConfig.getInstance().categoryType  = 107;
                    } else if (clickedItemName.equals(getString(R.string.computer))) {
                        AppConfig.getInstance().categoryType  = 109;
                    } else if (clickedItemName.equals(getString(R.string.psp))) {
                        AppConfig.getInstance().categoryType  = 108;
                    } else if (clickedItemName.equals(getString(R.string.pos))) {
                        AppConfig.getInstance().categoryType  = 106;
                    } else if (clickedItemName.equals(getString(R.string.sound))) {
                        AppConfig.getInstance().categoryType  = 110;
                    } else if (clickedItemName.equals(getString(R.string.earphone))) {
                        AppConfig.getInstance().categoryType  = 111;
                    } else if (clickedItemName.equals(getString(R.string.car))) {
                        AppConfig.getInstance().categoryType  = 104;
                    } else if (clickedItemName.equals(getString(R.string.camera))) {
                        AppConfig.getInstance().categoryType  = 103;
                    } else if (clickedItemName.equals(getString(R.string.other))) {
                        AppConfig.getInstance().categoryType  = 105;
                    } else {
                        AppConfig.getInstance().categoryType  = 113;
                    }
                    // Custom opens CustomTypeActivity and Collection opens CollectionActivity.
                    // Anything else opens BrandImageActivity with CAT_NAME set to the shown label
                    // and CAT_ID taken from ids at the tapped position, which holds only while ids
                    // stays aligned with the displayed list.
                    Intent deviceSelectionIntent;
                    if (clickedItemName.equals(getString(R.string.custom))) {
                        deviceSelectionIntent = new Intent(getActivity(), CustomTypeActivity.class);
                    } else if (clickedItemName.equals(getString(R.string.collection))) {
                        deviceSelectionIntent = new Intent(getActivity(), CollectionActivity.class);
                    } else {
                        Bundle bundle = new Bundle();
                        deviceSelectionIntent = new Intent(getActivity(), BrandImageActivity.class);
                        bundle.putString("CAT_NAME", clickedItemName);
                        bundle.putInt("CAT_ID", ids.get(position));
                        deviceSelectionIntent.putExtras(bundle);
                    }

                    startActivity(deviceSelectionIntent);
                }
            }
        });
    }

    /**
     * Guards the click listener against repeated taps; cleared in onResume.
     */
    public boolean itemClicked = false;

    /**
     * 根据数据库中品牌表的内容来删除无用项目（当前数据库中有，但是服务器没有的数据）
     */
    public final void deleteStaleCategories(SQLiteDatabase db, ArrayList<Integer> serverIds) {
        // Without a database there is nothing to compare, so the method returns before reading
        // anything.
        if (db == null) {
            return;
        }
        
        long start = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            // 1. 将serverIds转换为HashSet
            HashSet<Integer> serverIdSet = new HashSet<>();
            if (serverIds != null) {
                serverIdSet.addAll(serverIds);
            }
            
            // 2. 只查询id列
            ArrayList<Integer> needDelete = new ArrayList<>();
            // Only the id column is read, and ids are compared as ints against the server set.
            cursor = db.rawQuery("SELECT id FROM cmf_category", null);
            while (cursor.moveToNext()) {
                int localId = cursor.getInt(0);
                if (!serverIdSet.contains(localId)) {
                    needDelete.add(localId);
                }
            }
            // Closed and set to null before any write, so the outer finally does not close it a
            // second time.
            cursor.close();
            cursor = null;
            
            if (needDelete.size() == 0) {
                Log.e("CatWrite", "没有需要删除的旧分类");
                return;
            }
            
            // 3. 批量删除（每50条一个事务）
            int batchSize = 50;  // 每批50条
            // Each batch of up to 50 deletes runs in its own transaction; for example, 120 stale
            // ids give batches 0-50, 50-100 and 100-120. A failing batch is logged without
            // setTransactionSuccessful, so endTransaction rolls back that batch only and later
            // batches still run.
            for (int i = 0; i < needDelete.size(); i += batchSize) {
                int end = Math.min(i + batchSize, needDelete.size());
                db.beginTransaction();
                try {
                    for (int j = i; j < end; j++) {
                        db.delete("cmf_category", "id=?", new String[]{String.valueOf(needDelete.get(j))});
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e("CatWrite", "删除分类批次失败：" + i + "-" + end, e);
                } finally {
                    db.endTransaction();
                }
            }
            
            // The count is the number of ids marked for deletion, including any in a batch that
            // was rolled back.
            Log.e("CatWrite", "删除旧分类完成，共删除=" + needDelete.size() + " 条，耗时=" + (System.currentTimeMillis() - start) + " ms");
        } catch (Exception e) {
            Log.e("CatWrite", "删除旧分类失败", e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * 处理服务器返回的品牌列表及请求错误消息
     */
    @SuppressLint("HandlerLeak")
    public static class CategoryHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a destroyed fragment reachable; once it is
         * cleared, handleMessage ignores every message.
         */
        public WeakReference<HomeFragment> fragmentRef = null;
        /**
         * Holds the raw body of the most recent 1027 message, null included.
         */
        public String lastResponse = null;

        public CategoryHandler(HomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragmentRef.get() == null) {
                return;
            }
            HomeFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Any message, success or error, closes the loading dialog before dispatch.
                if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
                    fragment.loadingDialog.cancel();
                }
                switch (msg.what) {
                    case 1027:
                        String result = (String) msg.obj;
                        lastResponse = result;

                        // A null body does nothing beyond closing the dialog.
                        if (result != null) {
                            try {
                                com.alibaba.fastjson.JSONObject jsonObj = JSON.parseObject(result);
                                // A nonzero code is passed to ErrorDisplay.showError and the grid
                                // is left unchanged; a reply with no code throws while unboxing
                                // and ends up in the generic catch.
                                int errcode = jsonObj.getInteger("code");
                                if (errcode != 0) {
                                    fragment.errorReporter.showError(errcode);
                                } else {
                                    List<ClassTypeDataInfo> categories = JSON.parseArray(jsonObj.getString("data"), ClassTypeDataInfo.class);
                                    // 更新品牌信息
                                    fragment.serverNames.clear();
                                    fragment.serverEnNames.clear();
                                    fragment.serverIds.clear();
                                    fragment.serverImageUrls.clear();
                                    // 手机壳 is dropped here just as in the local scan. An image path
                                    // already containing imageBaseUrl is kept as is; otherwise it
                                    // is prefixed. For example, "x.png" becomes imageBaseUrl +
                                    // "x.png".
                                    for (int i = 0; i < categories.size(); i++) {
                                        if (!categories.get(i).getName().equals("手机壳")) {
                                            fragment.serverNames.add(categories.get(i).getName());
                                            fragment.serverEnNames.add(categories.get(i).getEn_name());
                                            fragment.serverIds.add(categories.get(i).getId());
                                            if (categories.get(i).getImg().contains(fragment.imageBaseUrl)) {
                                                fragment.serverImageUrls.add(categories.get(i).getImg());
                                            } else {
                                                fragment.serverImageUrls.add(fragment.imageBaseUrl + categories.get(i).getImg());
                                            }
                                        }
                                    }
                                    // 异步写入数据库
                                    ArrayList<Integer> bgSyncIds = new ArrayList<>(fragment.serverIds);
                                    ArrayList<String> bgSyncNames = new ArrayList<>(fragment.serverNames);
                                    ArrayList<String> bgSyncEnNames = new ArrayList<>(fragment.serverEnNames);
                                    ArrayList<String> bgSyncImageUrls = new ArrayList<>(fragment.serverImageUrls);
                                    CategorySyncTask catSync = new CategorySyncTask(fragment, bgSyncIds, bgSyncNames, bgSyncEnNames, bgSyncImageUrls);
                                    AppExecutors.runOnWriteThread(catSync);

                                    Log.e("cat info", "update success");

                                    // 更新UI
                                    fragment.serverImageUrls.add("");
                                    fragment.serverIds.add(0);
                                    fragment.serverNames.add("收藏");
                                    fragment.serverEnNames.add("Collection");

                                    // The data counts as changed when the sizes differ, or when
                                    // any local name other than 收藏 or 手机壳 is missing from the
                                    // server names. For example, local [A, B, 收藏] against server
                                    // [A, C, 收藏] has equal sizes, but B is not found, so the
                                    // server lists replace the local ones.
                                    boolean categoryChanged = false;
                                    if (fragment.serverIds != null && fragment.ids != null){
                                        if (fragment.serverIds.size() != fragment.ids.size()){
                                            categoryChanged = true;
                                        }
                                        if (!categoryChanged && fragment.serverNames != null && fragment.names != null) {
                                            for (int i = 0; i < fragment.names.size(); i++) {
                                                if (fragment.names.get(i).equals("收藏") || fragment.names.get(i).equals("手机壳")) continue;
                                                boolean nameFound = false;
                                                for (int j = 0; j < fragment.serverNames.size(); j++) {
                                                    if (!fragment.serverNames.get(j).equals("收藏") && !fragment.serverNames.get(j).equals("手机壳")) {
                                                        if (fragment.names.get(i).equals(fragment.serverNames.get(j))) {
                                                            nameFound = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (!nameFound) {
                                                    categoryChanged = true;
                                                    break;
                                                }
                                            }
                                        }
                                        // All four local lists are replaced together, so ids,
                                        // names, enNames and imageUrls stay index-aligned for the
                                        // redraw and the click listener.
                                        if (categoryChanged){
                                            Log.e("cat info", "使用服务器数据");
                                            fragment.ids.clear();
                                            fragment.enNames.clear();
                                            fragment.names.clear();
                                            fragment.imageUrls.clear();
                                            fragment.ids.addAll(fragment.serverIds);
                                            fragment.names.addAll(fragment.serverNames);
                                            fragment.enNames.addAll(fragment.serverEnNames);
                                            fragment.imageUrls.addAll(fragment.serverImageUrls);
                                        }
                                    }

                                    // serverNames always holds at least Collection at this point,
                                    // so every successful reply redraws the grid, using server
                                    // data if a change was found and the local lists otherwise.
                                    if (fragment.serverNames != null && fragment.serverNames.size() > 0) {
                                        if (AppConfig.getInstance().useEnglish) {
                                            fragment.showCategories(fragment.enNames);
                                        } else {
                                            fragment.showCategories(fragment.names);
                                        }
                                    }
                                }
                            } catch (com.alibaba.fastjson.JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Each of these error codes shows its own toast; any other what value only
                    // closes the dialog.
                    case 1023:
                        fragment.toaster.showToast(fragment.getString(R.string.error_connt_server));
                        break;
                    case 1022:
                        fragment.toaster.showToast(fragment.getString(R.string.error_networt));
                        break;
                    case 1020:
                        fragment.toaster.showToast(fragment.getString(R.string.response_timeout));
                        break;
                }
            }
        }
    }


    /** date转时间戳 */
    public static Long toUnixTime(String dateTime) {
        // Parsed in the device's default time zone and locale; the millisecond value is divided by
        // 1000 with integer division, so two times one minute apart on the same day give results
        // 60 apart. A string that does not match the pattern returns null.
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Long timestamp = null;

        try {
            timestamp = format.parse(dateTime).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timestamp;
    }
}
