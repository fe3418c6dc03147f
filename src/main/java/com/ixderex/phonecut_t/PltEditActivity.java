/*
 * Loads a cut outline for the selected membrane model, shows it for editing and hands the edited
 * result to a save task. The file is looked for first in the edited-copy folder, then in the plain
 * data folder, and only if both are missing is it downloaded over HTTP. Network callbacks and the
 * Bluetooth watcher never touch the UI directly: they post numbered messages to MessageHandler,
 * which runs them on the main thread. Message 7 reads the file, decrypting ".ecd" files in 16-byte
 * blocks, parses it into point groups, then fills both the drawing view and the selection grid.
 * Later edits all work on the shared spClassPoints list.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.SelectPartAdapter;
import app.config.ActivityTracker;
import app.config.AesCrypto;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.BluetoothDisconnectWatcher;
import app.config.AppInitializer;
import app.config.NetInterceptor;
import app.config.PointDataProcessor;
import app.config.TipHelper;
import app.dialog.ButtonDialog;
import app.util.StringUtils;
import app.ui.listener.HpglSaveTask;
import app.ui.listener.PltEditListener;
import app.util.DateUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ixderex.data.FilesDataInfo;
import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.data.SpClassPoint;
import com.ixderex.view.DrawPltView;

import me.jessyan.autosize.internal.CustomAdapt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements CustomAdapt so the screen-adaptation library uses the sizing from isBaseOnWidth and
 * getSizeInDp, and handles its own buttons through onClick.
 */
public class PltEditActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {


    /**
     * Turns message codes into UI work on the thread whose looper it was built on, which is the
     * main thread when onCreate builds it.
     */
    @SuppressLint("HandlerLeak")
    public static class MessageHandler extends Handler {
        /**
         * Holds the activity weakly, so a queued message or a pending download callback does not
         * keep a finished activity in memory.
         */
        public WeakReference<PltEditActivity> mActivity;

        public MessageHandler(PltEditActivity activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() == null) {
                return;
            }
            PltEditActivity theActivity = mActivity.get();
            // The active flag is false between onStop and the next onResume and after onDestroy,
            // so results that arrive then are dropped instead of touching views the user cannot
            // see.
            if (theActivity == null || !theActivity.active) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Codes 0 and 1 come from the Bluetooth watcher registered in onResume and
                    // update the app-wide connection flag before the toast is shown.
                    AppConfig.getInstance().bleConnected = false;
                    theActivity.fileHelper.showToast(theActivity.getString(R.string.tip_ble_close));
                    break;

                case 1:
                    AppConfig.getInstance().bleConnected = true;
                    theActivity.fileHelper.showToast(theActivity.getString(R.string.tip_ble_connected));
                    break;
                // Code 7 carries the ready file path in msg.obj and is sent both for files already
                // on disk and after a download completes.
                case 7:
                    if (theActivity.loadingDialog != null && theActivity.loadingDialog.isShowing())
                        theActivity.loadingDialog.dismiss();
                    String filePath  = (String) msg.obj;
                    if (filePath != null && new File(filePath).exists()) {
                        // Clears the old groups first, so a failed parse leaves an empty list and
                        // not a mix of old and new data.
                        theActivity.spClassPoints.clear();
                        if(filePath.endsWith(".ecd")){
                            String fileContent = theActivity.fileHelper.readFile(filePath);
                            // The last 16 characters of an ".ecd" file are the key, and everything
                            // before them is the Base64 ciphertext that removeTail leaves.
                            String key = fileContent.substring(fileContent.length()-16,fileContent.length());
                            String resultStr=null; //解密后的结果
                            String encryptedStr = StringUtils.removeTail(fileContent,16,0);
                            try {
                                byte[] contentBytes = Base64.decode(encryptedStr,Base64.NO_WRAP);
                                byte[] currentPart = new byte[16];
                                String decrypted = "";
                                // Decrypts in 16-byte blocks and joins the text of each block.
                                // With 40 decoded bytes the blocks start at 0, 16 and 32, and the
                                // last one holds 8 real bytes followed by 8 zero bytes.
                                for(int i=0;i<contentBytes.length;i+=16) {
                                    for(int j=0;j<16;j++) {
                                        // Only the final short block takes the zero-padding
                                        // branch. Every position of currentPart is rewritten on
                                        // each pass, so reusing one array leaves no bytes from the
                                        // previous block.
                                        if(contentBytes.length -i <16) {
                                            if(j+i > contentBytes.length-1) {
                                                currentPart[j]=0;
                                            }else {
                                                currentPart[j]=contentBytes[j+i];
                                            }
                                        }else {
                                            currentPart[j]=contentBytes[j+i];
                                        }

                                    }
                                    decrypted += AesCrypto.decrypt(key,currentPart);

                                }
                                resultStr = decrypted;

                            }catch(Exception ex) {
                                ex.printStackTrace();
                                Log.e("dec error", ex.toString());
                            }
                            // The parser keeps the groups in its own pointList, and the activity
                            // takes that same list, so later edits to spClassPoints are edits to
                            // the parser's data.
                            theActivity.pltParser.readTmpPltData(resultStr);
                            theActivity.spClassPoints = theActivity.pltParser.pointList;

                        }else {
                            String fileCtx=theActivity.fileHelper.readFile(filePath);
                            theActivity.pltParser.readTmpPltData(fileCtx);
                            theActivity.spClassPoints = theActivity.pltParser.pointList;
                        }
                        // Layout runs only when at least one group was parsed, so an empty or
                        // unreadable file leaves the view and grid as they were.
                        if (theActivity.spClassPoints != null && theActivity.spClassPoints.size() > 0) {
                            theActivity.pltParser.parseMaxMinAndCenter();
                            // Moves the outline by its own minimum x and y and then mirrors it.
                            // Width and height are read from the parser only after these steps,
                            // because the view and grid are sized from them.
                            theActivity.pltParser.movePltData(theActivity.pltParser.min_x, theActivity.pltParser.min_y);
                            theActivity.pltParser.imageMirror(0,1);

                            theActivity.pltView.setData(theActivity,theActivity.spClassPoints, theActivity.pltParser.width, theActivity.pltParser.height);
                            theActivity.setupGrid(theActivity.spClassPoints, theActivity.pltParser.width,theActivity.pltParser.height);
                        }

                    }
                    break;
                // Codes 1020, 1022 and 1023 all close the loading dialog. They differ only in the
                // message shown: timeout, general network or file error, and connection failure or
                // a non-success HTTP status.
                case 1020:
                    if (theActivity.loadingDialog != null && theActivity.loadingDialog.isShowing())
                        theActivity.loadingDialog.dismiss();
                    theActivity.fileHelper.showToast(theActivity.getString(R.string.response_timeout));
                    break;
                case 1022:
                    if (theActivity.loadingDialog != null && theActivity.loadingDialog.isShowing())
                        theActivity.loadingDialog.dismiss();
                    theActivity.fileHelper.showToast(theActivity.getString(R.string.error_networt));
                    break;
                case 1023:
                    if (theActivity.loadingDialog != null && theActivity.loadingDialog.isShowing())
                        theActivity.loadingDialog.dismiss();
                    theActivity.fileHelper.showToast(theActivity.getString(R.string.error_connt_server));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Gate read by MessageHandler. It is set in onResume and cleared in onStop and onDestroy.
     */
    public boolean active=true;

    /**
     * Download tasks as url/path maps. loadCutData clears it and adds at most one entry, which it
     * then downloads.
     */
    public ArrayList<HashMap<String, String>> fileList=new ArrayList<>();
    public TipHelper fileHelper;

    // 参数
    public MessageHandler handler;
    public String baseDir;
    public Dialog loadingDialog;

    public MembraneDataCutInfo membraneData;
    /**
     * Shared parser for the loaded file. Its width and height are the drawing area used by the
     * view, the grid and addOffsetPoint.
     */
    public PointDataProcessor pltParser=new PointDataProcessor();
    public List<SpClassPoint> spClassPoints=new ArrayList<>();

    /**
     * targetPath is the file actually read, while cachePath is always the edited-copy path, which
     * saving writes to and saveModifiedList records even when the file was read from somewhere
     * else.
     */
    public String targetPath;
    public String cachePath;
    /**
     * Set once a file exists locally, either found on disk or fully downloaded. The save button
     * only starts a save when it is true.
     */
    public boolean fileReady =false;

    // 组件
    public LinearLayout backLayout;
    public LinearLayout saveLayout;

    public DrawPltView pltView;
    public ImageView addButton;

    public GridView pltGridView;
    public SelectPartAdapter gridAdapter;

    public CheckBox selectAllBox;
    /**
     * Tracks the select-all checkbox on its own, and onClick flips it on every tap.
     */
    public boolean allSelected =false;;

    /**
     * Created and registered in onResume and removed in onStop, so at most one receiver is
     * registered while the activity is visible.
     */
    public BluetoothDisconnectWatcher disconnectWatcher;

    /**
     * Separator strings for building plotter text.
     */
    public final String space = " ";
    public final String semicolon = ";";
    public final String lineEnd = "\r\n";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityTracker.getInstance().addActivity(this);
        // A missing app context holder, or state -1, restarts the app at SplashActivity. State 1
        // applies the saved language before the layout is inflated.
        if (null != AppContextHolder.instance) {
            if (AppContextHolder.instance.state == -1) {
                ActivityTracker.getInstance().finishAll();
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            } else if (AppContextHolder.instance.state == 1) {
                DateUtils.initLanguage(this);
            }
        } else {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        setContentView(R.layout.activity_plt_edit);
        // Internal app storage root, under which both the data and edited-copy folders are built.
        baseDir = getFilesDir().toString();
        AppInitializer.getInstance().init(getApplicationContext(), this);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        fileHelper=new TipHelper(this);
        handler = new MessageHandler(this);
        backLayout =(LinearLayout) findViewById(R.id.layout_back);
        saveLayout =(LinearLayout)findViewById(R.id.layout_save);
        selectAllBox=(CheckBox) findViewById(R.id.cb_all);
        pltGridView =(GridView) findViewById(R.id.plt_gridview);
        pltView=(DrawPltView)findViewById(R.id.plt_view);
        addButton=(ImageView)findViewById(R.id.iv_custom_add);
        addButton.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        // The drawing view reports edits through this listener, which gets the activity so it can
        // reach the shared fields.
        pltView.callback=new PltEditListener(this);

        loadCutData();
    }

    /**
     * Reads the serialized model from the intent extras and works only on the first entry of its
     * "files" JSON array. Does nothing when there are no extras or no entries.
     */
    public final void loadCutData() {

        if (getIntent().getExtras() != null) {
            try {
                membraneData = (MembraneDataCutInfo) getIntent().getExtras().getSerializable("MEMBRANE_CUT_DATA");
                fileList.clear();
                // Edited copies live under data/modified, in a folder named by the encoded brand
                // name. The file is named by the encoded entry name plus "md.th".
                String path0 = baseDir+"/data/modified" + "/" + DateUtils.base64Utf8Encode(membraneData.getBrandName()) + "/";
                String tmpBasePath = "";
                // Line types 0 to 2 pick fixed upload hosts, and any other value uses the
                // configured server URL plus "/upload/".
                if (AppConfig.getInstance().lineType == 0) {
                    tmpBasePath = "http://mini.files.example/upload/";
                } else if (AppConfig.getInstance().lineType == 1) {
                    tmpBasePath = "http://eu.files.example/upload/";
                } else if (AppConfig.getInstance().lineType == 2) {
                    tmpBasePath = "http://eu.mirror.example/upload/";
                } else {
                    tmpBasePath = AppConfig.getInstance().getServerUrl()+   "/upload/";
                }
                String llstr = baseDir +"/data/";
                List<FilesDataInfo> entries = JSON.parseArray(JSON.parseObject(membraneData.getModelFileMore()).getString("files"), FilesDataInfo.class);
                if (entries != null && entries.size() > 0) {
                    // Set before any existence check, so later saves always go to the edited-copy
                    // path, even when the outline came from the original file or a download.
                    cachePath = path0+ DateUtils.base64Utf8Encode(entries.get(0).getName()) + "md.th";
                    boolean fileState=new File(cachePath).exists();
                    if(fileState){
                        targetPath = cachePath;
                        fileReady=true;
                        // Parsing is posted as message 7 instead of being called directly. This
                        // lets the loading dialog appear first, and the handler dismisses it when
                        // the message runs.
                        loadingDialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state35) + "...", true);
                        loadingDialog.show();
                        Message msg=handler.obtainMessage();
                        msg.what=7;
                        msg.obj=targetPath;
                        handler.sendMessage(msg);
                        return;
                    }
                    // Second choice: the original file stored under data/ at the entry's relative
                    // URL.
                    targetPath=llstr+entries.get(0).getUrl();
                    fileState=new File(targetPath).exists();
                    if(fileState){
                        fileReady=true;
                        loadingDialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state35) + "...", true);
                        loadingDialog.show();
                        Message msg=handler.obtainMessage();
                        msg.what=7;
                        msg.obj=targetPath;
                        handler.sendMessage(msg);
                        return;
                    }
                    Log.e("download init","---");
                    // Neither copy exists, so the file is downloaded to the original-file path.
                    // Later runs then find it through the second check.
                    targetPath=llstr+entries.get(0).getUrl();
                    HashMap<String, String> taskMap = new HashMap<String, String>();
                    taskMap.put("url", tmpBasePath + entries.get(0).getUrl());
                    taskMap.put("path", targetPath);
                    fileList.add(taskMap);
                    loadingDialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state35) + "...", true);
                    loadingDialog.show();
                    downloadFile(fileList.get(0).get("url"), fileList.get(0).get("path"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing active and removing all queued messages stops late download results from
        // reaching a destroyed activity.
        this.active = false;
        ActivityTracker.getInstance().removeActivity(this);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without saving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.active=true;
        // The null check prevents a second registration when onResume runs again without an onStop
        // in between.
        if (disconnectWatcher == null) {
            disconnectWatcher=new BluetoothDisconnectWatcher(this,handler);
            disconnectWatcher.register();
        }
    }

    @Override
    public void onStop() {
        super.onStop();;
        // Unregisters the watcher and nulls it, so the next onResume creates and registers a new
        // one.
        this.active=false;
        handler.sendEmptyMessage(1025);
        if (disconnectWatcher != null) {
            disconnectWatcher.unregister();
            disconnectWatcher = null;
        }
    }

    /**
     * Ignores the requested value and always forces portrait.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Builds a client with 15-second connect, read and write timeouts plus NetInterceptor, and
     * queues the GET request. The result comes back only as a handler message: 7 on success, or
     * one of the error codes.
     */
    public final void downloadFile(String fileUrl, final String savePath) {
        try {
            OkHttpClient baseClient = new OkHttpClient();
            OkHttpClient.Builder clientBuilder = baseClient.newBuilder();
            clientBuilder.connectTimeout(15L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(15L, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(15L, TimeUnit.SECONDS);
            clientBuilder.addInterceptor(new NetInterceptor());
            OkHttpClient client = clientBuilder.build();
            Request.Builder builder = new Request.Builder();
            builder.url(fileUrl);
            builder.get();
            // OkHttp calls these callbacks on a background thread, which is why they only send
            // messages to the handler.
            client.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Socket timeout maps to 1020 and refused connection to 1023. Any other IO
                    // failure becomes 1022.
                    if (e instanceof SocketTimeoutException) {
                        Message msg = new Message();
                        msg.what = 1020;
                        handler.sendMessage(msg);
                    } else if (e instanceof ConnectException) {
                        Message msg = new Message();
                        msg.what = 1023;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1022;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A non-2xx status is reported as 1023, and the response is closed without
                    // writing any file.
                    if (!response.isSuccessful()) {
                        response.close();
                        handler.sendEmptyMessage(1023);
                        return;
                    }
                    saveResponseAndNotify(PltEditActivity.this, response, savePath);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the OkHttp callback thread. It streams the body to savePath in 2048-byte chunks and,
     * only after the write finishes, marks the file ready and posts message 7 with the path.
     */
    public static void saveResponseAndNotify(final PltEditActivity activity, final Response response, final String savePath) {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;

        is = response.body().byteStream();
        // Creates the parent folders first, because FileOutputStream does not create missing
        // directories.
        activity.ensureParentDir(savePath);
        File file = new File(savePath);
        try {
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            is.close();
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(1022);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            // A read or write error deletes the partly written file, so the next loadCutData
            // downloads again instead of parsing a truncated file.
            file.delete();
            activity.handler.sendEmptyMessage(1022);
            return;
        } finally {
            // Closes the streams on every path, including the early returns from the catch blocks.
            try {
                if (is != null)
                    is.close();
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        activity.fileReady=true;
        Message msg=activity.handler.obtainMessage();
        msg.what=7;
        msg.obj=savePath;
        activity.handler.sendMessage(msg);
    }

    /**
     * Removes "/" plus the last path segment to get the folder, so "/a/data/x/file.plt" gives
     * "/a/data/x", and creates it with any missing parents. Always returns true.
     */
    public boolean ensureParentDir(String folderPath) {
        try{
            String str[]=folderPath.split("/");
            if(str!=null && str.length>0){
                String myfolderPath=folderPath.replace("/"+str[str.length-1],"");
                File myFilePath = new File(myfolderPath);
                if (!myFilePath.exists()) {
                    myFilePath.mkdirs();
                }
            }
        }catch(Exception e){
            Log.e("isFolderExists==", e.toString());
        }
        return true;
    }

    /**
     * Tells the screen-adaptation library to scale against height, using 750 dp from getSizeInDp
     * as the design size.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 750;
    }

    @Override
    public void onClick(View v) {
        int viewId=v.getId();
        switch (viewId){
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_save:
                // Disabling the save button stops repeated taps from starting more save threads
                // while one is running.
                saveLayout.setEnabled(false);
                // With a ready file, saves the points currently held by the drawing view to
                // cachePath on a new thread. Without one there is nothing to save, so the screen
                // just closes.
                if(fileReady){
                    List<SpClassPoint> spClassPoints=pltView.getSpClassPoints();
                    String filePath=cachePath;
                    loadingDialog = DateUtils.createLoadingDialog(this, getString(R.string.tip_resource_loading) + "...", true);
                    loadingDialog.show();
                    uploadThread=new Thread(new HpglSaveTask(this,filePath,spClassPoints));
                    uploadThread.start();
                }else {
                    finish();
                }

                break;
            // Toggles selection of every group and refreshes both the grid and the drawing. The
            // flag and checkbox still flip when the list is empty.
            case R.id.cb_all:
                if(allSelected){
                    allSelected =false;
                    selectAllBox.setChecked(false);
                    if(spClassPoints==null || spClassPoints.size()<=0){
                        return;
                    }else {
                        for(int i=0;i<spClassPoints.size();i++){
                            spClassPoints.get(i).setSelect(false);
                        }
                        gridAdapter.notifyDataSetChanged();
                        pltView.invalidate();
                    }
                }else{
                    allSelected =true;
                    selectAllBox.setChecked(true);
                    if(spClassPoints==null || spClassPoints.size()<=0){
                        return;
                    }else {
                        for(int i=0;i<spClassPoints.size();i++){
                            spClassPoints.get(i).setSelect(true);
                        }
                        gridAdapter.notifyDataSetChanged();
                        pltView.invalidate();
                    }
                }
                break;
            // Offers to add the built-in outline only when groups exist, because addOffsetPoint
            // copies settings from the first group.
            case R.id.iv_custom_add:
                if (null != spClassPoints && spClassPoints.size() > 0) {
                    final ButtonDialog dialog = new ButtonDialog(this);
                    dialog.message = getString(R.string.offset_distance_y);
                    dialog.listener = new ButtonDialog.ButtonDialogListener() {
                        @Override
                        public void cancel() {
                            dialog.dismiss();
                        }
                        @Override
                        public void confirm() {
                            if (null != dialog.getInputText() && dialog.getInputText().length() > 0) {
                                int moveYValue = 0;
                                try {
                                    // The entered distance is multiplied by 40 into plot units, so
                                    // "2.5" gives 100. Text that does not parse leaves the offset
                                    // at 0.
                                    moveYValue = (int) (Float.parseFloat(dialog.getInputText()) * 40.0f);
                                } catch (Exception ee) {
                                }
                                addOffsetPoint(PltEditActivity.this,moveYValue);
                            }
                            dialog.dismiss();
                        }
                    };
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Parses a fixed built-in outline from pen-up/pen-down plotter commands and places it at the
     * bottom centre of the loaded drawing, raised by moveYValue. It is added as a new, unselected
     * group, and the view and grid are rebuilt. Requires spClassPoints to have at least one
     * element.
     */
    public static void addOffsetPoint(PltEditActivity activity,int moveYValue){
        SpClassPoint point=new SpClassPoint();
        point.setSelect(false);
        // The new group takes its type, offsets and zoom factors from the first existing group, so
        // it is drawn at the same scale.
        point.setType(activity.spClassPoints.get(0).getType());
        point.setOffsetX(activity.spClassPoints.get(0).getOffsetX());
        point.setOffsetY(activity.spClassPoints.get(0).getOffsetY());
        point.setZoomNumX(activity.spClassPoints.get(0).getZoomNumX());
        point.setZoomNumY(activity.spClassPoints.get(0).getZoomNumY());
        PointDataProcessor customPltProcessor=new PointDataProcessor();
        // A separate parser is used so the main parser's pointList and size stay unchanged.
        customPltProcessor.readTmpPltData("IN;\n" +
                "VS32,1;\n" +
                "VS32,2;\n" +
                "VS32,3;\n" +
                "VS32,4;\n" +
                "VS32,5;\n" +
                "VS32,6;\n" +
                "VS32,7;\n" +
                "VS32,8;\n" +
                "WU0;\n" +
                "PW0.350,1;\n" +
                "PW0.350,2;\n" +
                "PW0.350,3;\n" +
                "PW0.350,4;\n" +
                "PW0.350,5;\n" +
                "PW0.350,6;\n" +
                "PW0.350,7;\n" +
                "PW0.350,8;\n" +
                "LT;\n" +
                "SP1;\n" +
                "PU-906 1308;\n" +
                "PD-933 1376;\n" +
                "PD-927 1424;\n" +
                "PD-912 1468;\n" +
                "PD-890 1508;\n" +
                "PD-861 1542;\n" +
                "PD-825 1571;\n" +
                "PD-785 1592;\n" +
                "PD-741 1606;\n" +
                "PD-693 1611;\n" +
                "PD-645 1606;\n" +
                "PD-599 1592;\n" +
                "PD-559 1570;\n" +
                "PD-523 1540;\n" +
                "PD-494 1505;\n" +
                "PD-472 1464;\n" +
                "PD-458 1419;\n" +
                "PD-453 1371;\n" +
                "PD-458 1322;\n" +
                "PD-472 1277;\n" +
                "PD-494 1237;\n" +
                "PD-523 1201;\n" +
                "PD-559 1172;\n" +
                "PD-599 1150;\n" +
                "PD-645 1136;\n" +
                "PD-693 1131;\n" +
                "PD-740 1135;\n" +
                "PD-785 1149;\n" +
                "PD-825 1170;\n" +
                "PD-860 1199;\n" +
                "PD-890 1233;\n" +
                "PD-912 1273;\n" +
                "PD-927 1317;\n" +
                "PD-933 1364;\n" +
                "PD-933 1383;\n" +
                "PD-906 1408;\n" +
                "SP0;");
        // The same parse, measure and move steps that message 7 applies to a loaded file, done
        // here without mirroring.
        customPltProcessor.parseMaxMinAndCenter();
        customPltProcessor.movePltData(customPltProcessor.min_x, customPltProcessor.min_y);
        // Centres the shape horizontally. With a drawing 1000 wide and a shape 480 wide, baseX =
        // 500 - 240 = 260.
        int baseX=((activity.pltParser.width/2)-(customPltProcessor.width/2));
        // Places the shape at the bottom, minus moveYValue, using the shape's width as the height
        // term. With a height of 2000, a width of 480 and a move of 100, baseY = 2000 - 480 - 100
        // = 1420.
        int baseY=(activity.pltParser.height-customPltProcessor.width-moveYValue);
        if (null != customPltProcessor.pointList && customPltProcessor.pointList.size() > 0) {
            for (int i = 0; i < customPltProcessor.pointList.size(); i++) {
                for (int j = 0; j < customPltProcessor.pointList.get(i).getPointList().size(); j++) {
                    int orix = customPltProcessor.pointList.get(i).getPointList().get(j).getX();
                    int oriy = customPltProcessor.pointList.get(i).getPointList().get(j).getY();
                    customPltProcessor.pointList.get(i).getPointList().get(j).setX(orix+baseX);
                    customPltProcessor.pointList.get(i).getPointList().get(j).setY(oriy+baseY);
                }
            }
        }
        // Only the first parsed group of the built-in outline becomes the new group's points.
        point.setPointList(customPltProcessor.pointList.get(0).getPointList());
        activity.spClassPoints.add(point);
        activity.pltView.setData(activity, activity.spClassPoints, activity.pltParser.width, activity.pltParser.height);
        activity.setupGrid(activity.spClassPoints, activity.pltParser.width,activity.pltParser.height);
    }

    /**
     * The thread started by the save button. Keeping it in a field keeps a reference to the
     * running save task.
     */
    public Thread uploadThread; // 提交线程

    /**
     * 保存修改标志列表
     *
     * @param isModified 是否修改
     */
    public static void saveModifiedList(PltEditActivity activity,boolean isModified) {
        // Keeps the app-wide list of edited-copy paths in step with this file. isModified adds
        // cachePath if it is absent, and false removes its first match. The list is then written
        // to modified_info, one path per line with CRLF endings, or that file is deleted when the
        // list is empty. Ends by closing the dialog and finishing the activity.
        boolean theFlag = false;
        if (null != AppConfig.getInstance().modifiedInfoList && AppConfig.getInstance().modifiedInfoList.size() > 0 && activity.cachePath!=null) {
            for (int i = 0; i < AppConfig.getInstance().modifiedInfoList.size(); i++) {
                if (activity.cachePath.equals(AppConfig.getInstance().modifiedInfoList.get(i))) {
                    theFlag = true;
                    if (!isModified) {
                        AppConfig.getInstance().modifiedInfoList.remove(i);
                    }
                    break;
                }
            }
        }
        // Adds the path only if it was not already listed, so repeated saves of the same file do
        // not create duplicates.
        if (!theFlag && isModified) {
            if(activity.cachePath!=null){
                AppConfig.getInstance().modifiedInfoList.add(activity.cachePath);
            }

        }
        // 保存修改标志
        if (null != AppConfig.getInstance().modifiedInfoList && AppConfig.getInstance().modifiedInfoList.size() > 0) {
            // The file is rewritten from the start on each call, so it always mirrors the whole
            // in-memory list.
            try {
                File sfile = new File(activity.baseDir, "modified_info");
                FileOutputStream osr = new FileOutputStream(sfile);
                OutputStreamWriter osw = new OutputStreamWriter(osr, "UTF-8");
                try {
                    for (int i = 0; i < AppConfig.getInstance().modifiedInfoList.size(); i++) {
                        osw.write(AppConfig.getInstance().modifiedInfoList.get(i));
                        osw.write("\r\n");
                    }
                    osw.flush();
                } finally {
                    osw.close();
                    osr.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // An empty or missing list removes the file instead of leaving it empty.
            activity.fileHelper.deleteFile(activity.baseDir, "modified_info");
        }
        if(activity.loadingDialog!=null && activity.loadingDialog.isShowing()){
            activity.loadingDialog.cancel();
        }
        // Finishes the activity whatever happened above, including a failed write of the file.
        activity.finish();
    }

    /**
     * Reflects every point across the bounds from updateBounds, so updateBounds must run first. An
     * argument of 1 flips that axis: with boundsWidth 100, x = 30 becomes 70.
     */
    public void mirrorPoints(int b, int b1) {
        if (spClassPoints != null && spClassPoints.size() > 0) {
            for (int i = 0; i < spClassPoints.size(); i++) {
                for(int j=0;j<spClassPoints.get(i).getPointList().size();j++){
                    if (b == 1) {
                        int offsetX =boundsWidth - spClassPoints.get(i).getPointList().get(j).getX();
                        spClassPoints.get(i).getPointList().get(j).setX(offsetX);
                    }
                    if (b1 == 1) {
                        int offsetY =  boundsHeight - spClassPoints.get(i).getPointList().get(j).getY();
                        spClassPoints.get(i).getPointList().get(j).setY(offsetY);
                    }
                }

            }
        }
    }

    /**
     * Bounding-box fields filled by updateBounds. -1 means nothing has been measured yet.
     */
    public int maxX= -1;
    public int maxY= -1;
    public int minY= -1;
    public int minX= -1;
    /**
     * 计算宽与高
     */
    public int boundsWidth = -1;
    public int boundsHeight = -1;

    /**
     * Resets the box, then scans every point of every group. With no points, all values stay -1,
     * so both sizes come out as 0.
     */
    public static void updateBounds(PltEditActivity activity) {
        activity.minX = -1;
        activity.minY = -1;
        activity.maxY = -1;
        activity.maxX = -1;
        activity.boundsWidth = -1;
        activity.boundsHeight = -1;

        if (activity.spClassPoints != null && activity.spClassPoints.size() > 0) {
            // 计算点范围边界
            for (int i = 0; i < activity.spClassPoints.size(); i++) {
                for(int j=0;j<activity.spClassPoints.get(i).getPointList().size();j++){
                    int x=activity.spClassPoints.get(i).getPointList().get(j).getX();
                    int y=activity.spClassPoints.get(i).getPointList().get(j).getY();
                    // The first point seeds all four extremes, and each later point only widens
                    // them.
                    if ((activity.maxX==-1)&&(activity.minX==-1)&&(activity.maxY==-1)&&(activity.minY==-1)) {
                        activity.maxX=x;
                        activity.minX=x;
                        activity.maxY=y;
                        activity.minY=y;
                    }else {
                        activity.maxX=Math.max(x,activity.maxX);
                        activity.maxY=Math.max(y,activity.maxY);
                        activity.minX=Math.min(x,activity.minX);
                        activity.minY=Math.min(y,activity.minY);
                    }
                }
            }
        }
        // For points whose x ranges from 10 to 90, boundsWidth is 80.
        activity.boundsHeight = activity.maxY - activity.minY;
        activity.boundsWidth = activity.maxX - activity.minX;
    }

    /**
     * Converts dp to pixels and rounds to the nearest whole pixel. At density 2.0, 60 dp gives
     * 120.5, which is truncated to 120.
     */
    public static int dipToPx(Context context, float value) {
        final float SCALE = context.getResources().getDisplayMetrics().density;
        return (int) (value * SCALE + 0.5f);
    }

    /**
     * Lays out one column per group in a single row of fixed-width cells. The grid is sized
     * exactly to fit the columns, and a new adapter is built each time, because the group count
     * changes when outlines load or are added.
     */
    public final void setupGrid(final List<SpClassPoint> points, int realWidth, int realHeight) {
        final int gridUnitWidth = dipToPx(this, 60f);
        final int gridUnitHeight = dipToPx(this, 80f);
        final int dividerWidth = dipToPx(this, 10f);
        int numColumns = points.size();
        // The width is columns times cell plus gap. With 3 groups at density 2.0 that is 3 × (120
        // + 20) = 420 px.
        pltGridView.setLayoutParams(new LinearLayout.LayoutParams((numColumns * (gridUnitWidth + dividerWidth)), LinearLayout.LayoutParams.MATCH_PARENT));
        pltGridView.setLayoutParams(new LinearLayout.LayoutParams((numColumns * (gridUnitWidth + dividerWidth)), LinearLayout.LayoutParams.MATCH_PARENT));
        pltGridView.setColumnWidth(gridUnitWidth);
        pltGridView.setHorizontalSpacing(dividerWidth);
        pltGridView.setStretchMode(GridView.NO_STRETCH);
        pltGridView.setNumColumns(numColumns);
        // The adapter gets the drawing's full width and height so it can draw each group to scale
        // inside a cell.
        gridAdapter = new SelectPartAdapter(PltEditActivity.this, points, realWidth, realHeight, gridUnitWidth, gridUnitHeight);
        pltGridView.setAdapter(gridAdapter);
        pltGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Tapping a cell flips that group's selection, then passes the list to the drawing
                // view again and refreshes the grid so both show the change.
                if (points.get(position).getSelect()) {
                    points.get(position).setSelect(false);
                } else {
                    points.get(position).setSelect(true);
                }
                pltView.setData(PltEditActivity.this, points, pltParser.width, pltParser.height);
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

}
