/*
 * Edits a back-film cut pattern on screen and saves the edited copy. onCreate reads a
 * MembraneDataCutInfo from the intent and finds its first plot file in one of three ways: an
 * edited copy, an earlier download, or a fresh download. It then posts the path to
 * ActivityHandler, which starts FileLoadTask on a background thread. ActivityHandler runs on the
 * main thread and is the hub for the download callbacks and helper tasks: by message code it draws
 * points, opens a part-selection dialog, adds boxes or reports errors. Saving maps the boxes back
 * to data coordinates, merges the selected shapes into points, and runs HpglExportTask.
 * saveModifiedInfo then records the edited path in a persisted list and closes the screen.
 */
package com.ixderex.phonecut_t;

import android.view.Window;
import android.view.WindowManager;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DateUtils;
import app.config.ActivityTracker;
import app.config.AesCrypto;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.NetInterceptor;
import app.config.PointDataProcessor;
import app.config.TipHelper;
import app.dialog.FontInputDialog;
import app.dialog.SelectPartDialog;
import app.ui.listener.CustomBackFilmCallback;
import app.ui.listener.FileLoadTask;
import app.ui.listener.HpglExportTask;
import app.ui.listener.SelectPartHolder;
import app.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ixderex.data.CustomDataTypeInfo;
import com.ixderex.data.FilesDataInfo;
import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.data.PltDataPoint;
import com.ixderex.data.SpClassPoint;
import com.ixderex.view.CustomView;

import me.jessyan.autosize.internal.CustomAdapt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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

public class CustomBackFilmActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    public final String spaceSeparator=" ";
    public final String semicolonSeparator=";";
    public final String lineSeparator="\r\n";
    public LinearLayout backLayout;
    public LinearLayout saveLayout;
    public LinearLayout galleryLayout;
    public LinearLayout textLayout;
    public CustomView customView;
    public TipHelper tipHelper;
    public ArrayList<Character> charBuffer = new ArrayList();

    /**
     * Gates ActivityHandler: while false, incoming messages are dropped rather than queued. It
     * starts true, onResume sets it true, and onStop and onDestroy set it false.
     */
    public boolean isResumed=true;
    /**
     * Path of the edited copy of the first file, files/data/modified/<encoded brand>/<encoded
     * name>md.th. Saving exports to this path, and saveModifiedInfo stores it in the modified
     * list.
     */
    public String localFilePath;
    public MembraneDataCutInfo cutData;
    public Thread workerThread;
    /**
     * Set once the base file or a shape file is on disk or has downloaded. The save button exports
     * only when this is true; otherwise it just closes the screen.
     */
    public boolean isFileReady=false;
    /**
     * Pending downloads as maps with "url" and "path" keys. Each new download clears the list
     * first, and only entry 0 is ever fetched.
     */
    public ArrayList<HashMap<String, String>> downloadTasks=new ArrayList<HashMap<String, String>>();
    public ActivityHandler messageHandler;
    public String filesPath;
    public Dialog progressDialog;
    public BluetoothDisconnectWatcher connectionMonitor;
    public Thread saveThread;
    public Thread cutThread;
    /**
     * Bounds of points, with -1 meaning not yet computed. computeBounds fills them, and
     * mirrorPoints reads boundsWidth and boundsHeight.
     */
    public int maxX=-1,maxY=-1,minY=-1,minX=-1,boundsHeight=-1,boundsWidth=-1;
    public ImageView rotateImageView;
    /**
     * Local file of the last custom shape that onResume took from AppConfig.customDataList.
     */
    public String localPath;

    /**
     * Static handler that keeps the activity only through a weak reference, so queued messages do
     * not keep a destroyed activity reachable. It is created in onCreate without an explicit
     * Looper, so messages are handled on the main thread.
     */
    @SuppressLint("HandlerLeak")
    public static class ActivityHandler extends Handler {
        public WeakReference<CustomBackFilmActivity> activityRef;

        public ActivityHandler(CustomBackFilmActivity mainActivity) {
            this.activityRef = new WeakReference(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Late results, such as a download finishing after onStop, are discarded here instead
            // of touching a stopped or collected activity.
            if (this.activityRef.get() != null) {
                CustomBackFilmActivity mainActivity = this.activityRef.get();
                if (mainActivity != null && mainActivity.isResumed) {
                    switch (msg.what) {
                        // Codes 0 and 1 set the shared AppConfig.bleConnected flag to false or
                        // true and toast the change; the BluetoothDisconnectWatcher created in
                        // onResume is given this handler.
                        case 0:
                            if (AppConfig.getInstance() == null) {
                                throw null;
                            }
                            AppConfig.bleConnected = false;
                            mainActivity.tipHelper.showToast(mainActivity.getString(R.string.tip_ble_close));
                            return;
                        case 1:
                            if (AppConfig.getInstance() == null) {
                                throw null;
                            }
                            AppConfig.bleConnected = true;
                            mainActivity.tipHelper.showToast(mainActivity.getString(R.string.tip_ble_connected));
                            return;
                        // Code 7 loads the base file with FileLoadTask flagged false, while code
                        // 1042 loads a shape file flagged true. Both threads go into saveThread so
                        // that onDestroy can interrupt them.
                        case 7:
                            String path = (String) msg.obj;
                            if (path != null) {
                                mainActivity.saveThread=new Thread(new FileLoadTask(mainActivity, path,false));
                                mainActivity.saveThread.start();
                            }
                            return;
                        // Codes 1020, 1022 and 1023 come from the download path: timeout, general
                        // failure (including a non-success response or a write error), and
                        // connection failure. Each one closes the loading dialog before showing
                        // its toast.
                        case 1020:
                            if (mainActivity.progressDialog != null && mainActivity.progressDialog.isShowing()) {
                                mainActivity.progressDialog.dismiss();
                            }
                            mainActivity.tipHelper.showToast(mainActivity.getString(R.string.response_timeout));
                            return;
                        case 1022:
                            if (mainActivity.progressDialog != null && mainActivity.progressDialog.isShowing()) {
                                mainActivity.progressDialog.dismiss();
                            }
                            mainActivity.tipHelper.showToast(mainActivity.getString(R.string.error_networt));
                            return;
                        case 1023:
                            if (mainActivity.progressDialog != null && mainActivity.progressDialog.isShowing()) {
                                mainActivity.progressDialog.dismiss();
                            }
                            mainActivity.tipHelper.showToast(mainActivity.getString(R.string.error_connt_server));
                            return;
                        // Opens a SelectPartDialog over targetPoints and targetSize; the
                        // SelectPartHolder listener gets the same dialog and dimensions.
                        case 1040:
                            List<SpClassPoint> list7 = mainActivity.targetPoints;
                            PointDataProcessor pointData7 = mainActivity.targetSize;
                            final int width7 = pointData7.width;
                            final int height7 = pointData7.height;
                            final SelectPartDialog selectDialog = new SelectPartDialog(mainActivity,list7, width7,height7);
                            selectDialog.listener = new SelectPartHolder(mainActivity,selectDialog,width7,height7);
                            selectDialog.show();
                            return;
                        // Adds targetPoints to the view as a new box directly, with no dialog.
                        case 1041:
                            CustomView customView7=mainActivity.customView;
                            List<SpClassPoint> list8 = mainActivity.targetPoints;
                            PointDataProcessor pointData8 = mainActivity.targetSize;
                            final int width8 = pointData8.width;
                            final int height8 = pointData8.height;
                            customView7.addBox(list8, width8,height8);
                            return;
                        case 1042:
                            String path1 = (String) msg.obj;
                            if (path1 != null) {
                                mainActivity.saveThread=new Thread(new FileLoadTask(mainActivity, path1,true));
                                mainActivity.saveThread.start();
                            }
                            return;
                        // Shows the loaded base shapes from points and sourceSize, after closing
                        // the loading dialog.
                        case 1039:
                            if (mainActivity.progressDialog != null && mainActivity.progressDialog.isShowing()) {
                                mainActivity.progressDialog.dismiss();
                            }
                            CustomView customView8=mainActivity.customView;
                            List<SpClassPoint> list10 = mainActivity.points;
                            PointDataProcessor pointData10 = mainActivity.sourceSize;
                            final int width10 = pointData10.width;
                            final int height10 = pointData10.height;

                            int _viewWidth=customView8.viewWidth;
                            int _viewHeight=customView8.viewHeight;
                            // When the view has not been measured yet (a size of 0), the points
                            // are not handed to it at all. The dialog above is still dismissed.
                            if(_viewWidth!=0 && _viewHeight!=0){
                                customView8.dataWidth=width10;
                                customView8.dataHeight=height10;
                                // Fits the longer data side into the view with a margin factor of
                                // 1.6. For example, 1000x2000 data in a 1080x1920 view gives scale
                                // 1920/(2000*1.6) = 0.6.
                                if(width10<height10){
                                    customView8.scale=(float)(_viewHeight/(height10*1.6));
                                }else{
                                    customView8.scale=(float)(_viewWidth/(width10*1.6));
                                }
                                customView8.points=list10;
                                customView8.invalidate();
                            }
                            return;
                        default:
                    }
                }
            }
        }
    }

    /**
     * Sets up the window and views, then finds or downloads the pattern file named in the intent.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActivityTracker.getInstance().addActivity(this);
        // A missing holder or a state of -1 restarts at SplashActivity after closing every tracked
        // activity. Execution still continues below, because finish() does not return early.
        AppContextHolder holder = AppContextHolder.instance;
        if (holder != null) {
            int state = holder.state;
            if (state == -1) {
                ActivityTracker.getInstance().finishAll();
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            } else if (state == 1) {
                DateUtils.initLanguage(this);
            }
        } else {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        // Keeps the screen on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_backfilm_personalize);
        filesPath=getFilesDir().toString();
        AppInitializer.getInstance().init(getApplicationContext(), this);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        tipHelper = new TipHelper(this);
        // Must exist before any message is posted further down in this method.
        messageHandler=new ActivityHandler(this);
        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        saveLayout = (LinearLayout) findViewById(R.id.layout_save);
        galleryLayout = (LinearLayout) findViewById(R.id.layout_photo_gallery);
        textLayout = (LinearLayout) findViewById(R.id.layout_text);
        customView = (CustomView) findViewById(R.id.customImageView);
        rotateImageView=(ImageView)findViewById(R.id.iv_rotate);
        rotateImageView.setOnClickListener(this);
        textLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        try {
            if (getIntent().getExtras() != null) {
                // If the extras lack this key, cutData is null and the resulting exception is
                // caught by the generic catch at the end, leaving the editor empty.
                cutData=(MembraneDataCutInfo)getIntent().getExtras().getSerializable("MEMBRANE_CUT_DATA");
                downloadTasks.clear();
                String _modifiedStr=filesPath + "/data/modified/" + DateUtils.base64Utf8Encode(cutData.getBrandName()) + "/";
                String _localAddress = "";
                if (AppConfig.getInstance() == null) {
                    throw null;
                }
                // Picks the download base from AppConfig.lineType: 0, 1 and 2 map to fixed hosts,
                // and any other value uses the configured server URL plus /upload/.
                if (AppConfig.lineType == 0) {
                    _localAddress = "http://main.vendor-one.example/upload/";
                } else {
                    if (AppConfig.getInstance() == null) {
                        throw null;
                    }
                    if (AppConfig.lineType == 1) {
                        _localAddress = "http://europe.vendor-one.example/upload/";
                    } else {
                        if (AppConfig.getInstance() == null) {
                            throw null;
                        }
                        if (AppConfig.lineType == 2) {
                            _localAddress = "http://europe.vendor-two.example/upload/";
                        } else {
                            _localAddress = AppConfig.getInstance().getServerUrl() + "/upload/";
                        }
                    }
                }
                String _localSavePath = filesPath + "/data/";
                String fileMoreInfoStr = cutData.getModelFileMore();
                // modelFileMore holds JSON with a "files" array; only its first entry is used. An
                // empty or missing array leaves the editor with nothing loaded.
                String jsonStr = JSON.parseObject(fileMoreInfoStr).getString("files");
                List<FilesDataInfo> resultFileList = JSON.parseArray(jsonStr, FilesDataInfo.class);
                if (resultFileList != null && resultFileList.size() > 0) {
                    // Lookup order: the edited copy first, then a previous download at
                    // files/data/<url>, otherwise download to that same path. The first two post
                    // code 7 at once.
                    localFilePath = _modifiedStr + DateUtils.base64Utf8Encode(resultFileList.get(0).getName()) + "md.th";
                    if (new File(localFilePath).exists()) {
                        filePath=localFilePath;
                        isFileReady=true;
                        String _title=getString(R.string.show_state35) + "...";
                        progressDialog = DateUtils.// 正在加载请稍后
                                createLoadingDialog(CustomBackFilmActivity.this, _title, true);
                        progressDialog.show();
                        Message msg=messageHandler.obtainMessage();
                        msg.what=7;
                        msg.obj=filePath;
                        messageHandler.sendMessage(msg);

                    }else{
                        // Unedited file: both this check and the download fallback use the same
                        // target path.
                        filePath = _localSavePath + resultFileList.get(0).getUrl();
                        if(new File(filePath).exists()){
                            isFileReady=true;
                            String _title=getString(R.string.show_state35) + "...";
                            progressDialog = DateUtils.
                                    // 正在加载请稍后
                                    createLoadingDialog(CustomBackFilmActivity.this, _title, true);
                            progressDialog.show();
                            Message msg=messageHandler.obtainMessage();
                            msg.what=7;
                            msg.obj=filePath;
                            messageHandler.sendMessage(msg);
                        }else{
                            Log.e("download init","---");
                            filePath = _localSavePath + resultFileList.get(0).getUrl();
                            HashMap<String, String> downloadTask=new HashMap<String, String>();
                            downloadTask.put("url",_localAddress+resultFileList.get(0).getUrl());
                            downloadTask.put("path",filePath);
                            downloadTasks.add(downloadTask);
                            progressDialog = DateUtils.
                                    // 正在加载请稍后
                                    createLoadingDialog(CustomBackFilmActivity.this, getString(R.string.show_state35) + "...", true);
                            progressDialog.show();
                            // The false flag makes a successful download post code 7, so the file
                            // loads as the base pattern.
                            downloadFile(downloadTasks.get(0).get("url"), downloadTasks.get(0).get("path"),false);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops helper threads and drops queued messages, so no handler work runs after destruction.
     * It also clears the shared customDataList, so another instance does not pick up this screen's
     * shapes.
     */
    public void onDestroy() {
        super.onDestroy();
        isResumed=false;
        ActivityTracker.getInstance().removeActivity(this);
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog=null;
        }
        isResumed=false;
        if(saveThread!=null){
            saveThread.interrupt();
            saveThread=null;
        }
        if(cutThread!=null){
            cutThread.interrupt();
            cutThread=null;
        }
        if(messageHandler!=null){
            messageHandler.removeCallbacksAndMessages(null);
        }
        AppConfig _config = AppConfig.getInstance();
        if (_config == null) {
            throw null;
        }
        _config.customDataList.clear();
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key code 4 closes the screen and consumes the event; every other key goes to the default
        // handling.
        if (keyCode == 4) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onStop() {
        super.onStop();
        isResumed=false;
        if (connectionMonitor != null) {
            connectionMonitor.unregister();
            connectionMonitor = null;
        }
    }

    /**
     * Registers the watcher, then takes at most one not-yet-added entry from
     * AppConfig.customDataList and loads it, or downloads it first.
     */
    public void onResume() {
        super.onResume();
        isResumed=true;
        if (connectionMonitor == null) {
            connectionMonitor = new BluetoothDisconnectWatcher(this,messageHandler);
            connectionMonitor.register();
        }
        if (AppConfig.getInstance() == null) {
            throw null;
        }
        if(AppConfig.customDataList!=null) {
            if (AppConfig.getInstance() == null) {
                throw null;
            }
            if(AppConfig.customDataList.size()>0){
                if (AppConfig.getInstance() == null) {
                    throw null;
                }
                for(CustomDataTypeInfo modelInfo:AppConfig.customDataList){
                    // The entry is marked added before loading, so a later resume skips it even if
                    // its download fails.
                    if(!modelInfo.isAdd()){
                        modelInfo.setAdd(true);
                        downloadTasks.clear();
                        localPath=modelInfo.getLocalPath();
                        if(new File(localPath).exists()){
                            isFileReady=true;
                            String _title=getString(R.string.show_state35) + "...";
                            progressDialog = DateUtils.
                                    // 正在加载请稍后
                                    createLoadingDialog(CustomBackFilmActivity.this, _title, true);
                            progressDialog.show();
                            Message msg=messageHandler.obtainMessage();
                            msg.what=1042;
                            msg.obj=localPath;
                            messageHandler.sendMessage(msg);
                        }else{
                            Log.e("download init","---");
                            localPath=modelInfo.getLocalPath();
                            HashMap<String, String> downloadTask=new HashMap<String, String>();
                            downloadTask.put("url",modelInfo.getUrlPath());
                            downloadTask.put("path",localPath);
                            downloadTasks.add(downloadTask);
                            progressDialog = DateUtils.
                                    // 正在加载请稍后
                                    createLoadingDialog(CustomBackFilmActivity.this, getString(R.string.show_state35) + "...", true);
                            progressDialog.show();
                            // The true flag makes a successful download post code 1042, so the
                            // file is loaded as an added shape.
                            downloadFile(downloadTasks.get(0).get("url"), downloadTasks.get(0).get("path"), true);
                        }
                        // Only one entry is handled per resume; any remaining entries wait for the
                        // next onResume.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Ignores the argument and always requests orientation value 1.
     */
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(1);
    }

    /**
     * Fetches fileUrl asynchronously with a new OkHttp client (15-second connect, read and write
     * timeouts, plus NetInterceptor). The callbacks run on an OkHttp thread and report back only
     * through messageHandler.
     */
    public final void downloadFile(String fileUrl,final String savePath,final boolean down) {
        try{
            OkHttpClient httpClient = (new OkHttpClient()).newBuilder().connectTimeout(15L, TimeUnit.SECONDS).readTimeout(15L, TimeUnit.SECONDS).writeTimeout(15L, TimeUnit.SECONDS).addInterceptor(new NetInterceptor()).build();
            Request.Builder builder = new Request.Builder();
            builder.url(fileUrl);
            builder.get();
            httpClient.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call httpCall, IOException e) {
                    // Maps the exception type to a handler code: a timeout posts 1020, a refused
                    // connection posts 1023, and anything else posts 1022.
                    if (e instanceof SocketTimeoutException) {
                        Message msg = new Message();
                        msg.what = 1020;
                        messageHandler.sendMessage(msg);
                    } else if (e instanceof ConnectException) {
                        Message msg = new Message();
                        msg.what = 1023;
                        messageHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1022;
                        messageHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onResponse(Call httpCall, Response httpResponse) {
                    // Writes the body on the OkHttp callback thread, keeping disk work off the
                    // main thread.
                    writeResponseToFile(CustomBackFilmActivity.this, httpResponse, savePath,down);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Streams a successful response body to savePath in 2048-byte chunks. It then sets isFileReady
     * and posts code 1042 if down is true, or code 7 if it is false. A non-success status posts
     * 1022 without creating a file; a write error deletes the partial file and posts 1022.
     */
    public static void writeResponseToFile(CustomBackFilmActivity curApp, Response response, final String savePath,final boolean down) {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        boolean writeFailed = false;
        if (curApp == null) {
            throw null;
        }
        if (!response.isSuccessful()) {
            response.close();
            curApp.messageHandler.sendEmptyMessage(1022);
            return;
        }
        is = response.body().byteStream();
        // Creates the parent directories of savePath, since the path can point into folders that
        // do not exist yet.
        curApp.ensureFolderExists(savePath);
        File file = new File(savePath);
        try {
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            is.close();
            fos.flush();
            // 下载完成
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            writeFailed = true;
        } catch (IOException e) {
            e.printStackTrace();
            writeFailed = true;
        } finally {
            // Closes the streams on the error paths too; the success path has already closed them
            // above.
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (writeFailed) {
            file.delete();
            curApp.messageHandler.sendEmptyMessage(1022);
            return;
        }
        // Set here on the callback thread before the message is posted, so save sees the flag once
        // the file has loaded.
        curApp.isFileReady=true;
        Message msg=curApp.messageHandler.obtainMessage();
        if(!down){
            msg.what=7;
            msg.obj=savePath;
            curApp.messageHandler.sendMessage(msg);
        }else {
            msg.what=1042;
            msg.obj=savePath;
            curApp.messageHandler.sendMessage(msg);
        }
    }

    /**
     * Creates the parent directory of a file path. For example, ".../files/data/a/b.plt" splits
     * with last segment "b.plt"; removing "/b.plt" leaves ".../files/data/a", which mkdirs
     * creates. It always returns true, and failures are only logged.
     */
    public boolean ensureFolderExists(String param1) {
        try {
            String[] arrayOfString = param1.split("/");
            if (arrayOfString != null && arrayOfString.length > 0) {
                param1 = param1.replace("/" + arrayOfString[arrayOfString.length-1], "");
                File file = new File(param1);
                if (!file.exists())
                    file.mkdirs();
            }
        } catch (Exception exception) {
            Log.e("isFolderExists==", exception.toString());
        }
        return true;
    }

    public void onClick(View view) {
        switch (view.getId()){
            // 选中图形旋转90度
            case R.id.iv_rotate:
                // Each tap adds 90 to the selected box's angle without wrapping, so four taps give
                // 360; update() then recomputes the box before the redraw.
                CustomView.PlotBox selected = customView.selected;
                if (selected != null) {
                    selected.angle += 90.0f;
                    selected.update();
                    customView.invalidate();
                }
                break;
            case R.id.layout_back:
                finish();
                break;
            // 进入文件选择
            case R.id.layout_photo_gallery:
                // 进入自定义文件夹页面
                Intent selectActivity = new Intent(CustomBackFilmActivity.this, CustomTypeNameActivity.class);
                startActivity(selectActivity);
                break;
            // 保存文件
            case R.id.layout_save:
                // 停止保存按钮可用
                saveLayout.setEnabled(false);
                // 文件已经选择
                if(isFileReady){
                    // newList is the same list object as customView.points, so the shapes added
                    // below go straight into the list the view draws.
                    List<SpClassPoint> newList = customView.points;
                    if (customView.boxes != null && customView.boxes.size() != 0) {
                        for (CustomView.PlotBox plotBox : customView.boxes) {
                            ArrayList<Object> _spClassPointList = new ArrayList();
                            RectF bounds = plotBox.bounds;
                            List<SpClassPoint> transformedPoints = plotBox.transformedPoints;
                            // dx and dy are the shift from the transformed shape's own centre to
                            // the box's current centre, which applies the user's drag to every
                            // point.
                            RectF boundsPoints = plotBox.boundsOf(transformedPoints);
                            float dx = bounds.centerX() - boundsPoints.centerX();
                            float dy = bounds.centerY() - boundsPoints.centerY();
                            for (SpClassPoint spClassPoint : transformedPoints) {
                                List<PltDataPoint> _pltdataPointList = new ArrayList<>();
                                for (PltDataPoint _pltdataPoint : spClassPoint.getPointList()) {
                                    PltDataPoint _dataPoint=new PltDataPoint();
                                    float x3 = _pltdataPoint.getX() + dx;
                                    float y3 = _pltdataPoint.getY() + dy;
                                    int _viewWidth=customView.viewWidth;
                                    float _dataWidth=customView.dataWidth;
                                    float _scale=customView.scale;
                                    // Inverts the view mapping: screen = data * scale + offset,
                                    // where centerOffset supplies the offset. For example, with
                                    // scale 0.5 and offset 40, a screen x of 140 becomes (140 -
                                    // 40) / 0.5 = 200, cast to int.
                                    float x4 = StringUtils.centerOffset(_dataWidth,_scale,(float)_viewWidth,2.0f);
                                    int _viewHeight=customView.viewHeight;
                                    float _dataHeight=customView.dataHeight;
                                    float y4 = StringUtils.centerOffset(_dataHeight,_scale,(float)_viewHeight,2.0f);
                                    _dataPoint.setX((int)((x3 - x4) / _scale));
                                    _dataPoint.setY((int)((y3 - y4) / _scale));
                                    // The getPD value is copied unchanged; only the coordinates
                                    // are transformed.
                                    _dataPoint.setPD(_pltdataPoint.getPD());
                                    _pltdataPointList.add(_dataPoint);
                                }
                                SpClassPoint _spClassPoint=new SpClassPoint();
                                _spClassPoint.setPointList(_pltdataPointList);
                                _spClassPoint.setSelect(spClassPoint.getSelect());
                                _spClassPoint.setType(spClassPoint.getType());
                                _spClassPointList.add(_spClassPoint);
                            }
                            // Only sub-shapes whose select flag is true are merged; the rest of
                            // the box is dropped from the export.
                            for(int j = 0; j < _spClassPointList.size(); j++){
                                if(((SpClassPoint)_spClassPointList.get(j)).getSelect()){
                                    newList.add((SpClassPoint) _spClassPointList.get(j));
                                }
                            }
                        }
                        newList = customView.points;
                    } else {
                        newList = customView.points;
                    }
                    // 保存文件
                    String _filePath=localFilePath;
                    progressDialog = DateUtils.createLoadingDialog(CustomBackFilmActivity.this, getString(R.string.tip_resource_loading) + "...", false);
                    progressDialog.show();
                    // The export runs on cutThread, which onDestroy interrupts if the screen
                    // closes first.
                    cutThread = new Thread(new HpglExportTask(this, _filePath,newList));
                    cutThread.start();
                }else{
                    // With no file loaded there is nothing to export, so save simply closes the
                    // screen.
                    finish();
                }
                break;
            // 添加文字
            case R.id.layout_text:
                // The text-input dialog reports back through a CustomBackFilmCallback that holds
                // both this activity and the dialog.
                final FontInputDialog fontInputDialog = new FontInputDialog(this);
                CustomBackFilmCallback listener=new CustomBackFilmCallback(this,fontInputDialog);
                fontInputDialog.listener = listener;
                fontInputDialog.show();
                break;
        }
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        // Design size in dp, used together with the height-based adaptation above.
        return 750;
    }

    /**
     * Adds (isAdd true) or removes (isAdd false) localFilePath in AppConfig.modifiedInfoList. It
     * then rewrites files/modified_info with one path per line ending in "\r\n", or deletes that
     * file when the list is null or empty, and finally closes the dialog and the screen. For
     * example, with the list [a, b], path b and isAdd false, the file ends up holding just
     * "a\r\n".
     */
    public static void saveModifiedInfo(CustomBackFilmActivity curActivity, boolean isAdd) {
        boolean isContain=false;
        if (curActivity == null) {
            throw null;
        }
        if (AppConfig.getInstance() == null) {
            throw null;
        }
        List<String> modifiedList = AppConfig.modifiedInfoList;
        if (modifiedList != null) {
            if (AppConfig.getInstance() == null) {
                throw null;
            }
            if (AppConfig.modifiedInfoList.size() > 0&&curActivity.localFilePath!=null) {
                // Linear search that stops at the first match, so only the first occurrence is
                // removed.
                for(int i=0;;i++){
                    if (AppConfig.getInstance() == null) {
                        throw null;
                    }
                    if(i<AppConfig.modifiedInfoList.size()){
                        if(curActivity.localFilePath.equals(AppConfig.modifiedInfoList.get(i))){
                            // 包含
                            isContain=true;
                            if(!isAdd) {
                                if (AppConfig.getInstance() == null) {
                                    throw null;
                                }
                                AppConfig.modifiedInfoList.remove(i);
                            }
                            break;
                        }
                    }else {
                        break;
                    }
                }
            }
        }
        // 添加
        if(!isContain && isAdd && curActivity.localFilePath!=null){
            if (AppConfig.getInstance() == null) {
                throw null;
            }
            AppConfig.modifiedInfoList.add(curActivity.localFilePath);
        }
        if (AppConfig.getInstance() == null) {
            throw null;
        }
        List<String> modifiedList2 = AppConfig.modifiedInfoList;
        if (modifiedList2 != null) {
            if (AppConfig.getInstance() == null) {
                throw null;
            }
            if (AppConfig.modifiedInfoList.size() > 0) {
                try {
                    File fileName = new File(curActivity.filesPath, "modified_info");
                    FileOutputStream fileOutputStream = new FileOutputStream(fileName);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                    // Writes every entry, then flushes and closes both streams before leaving the
                    // loop.
                    for(int j=0;;j++){
                        if (AppConfig.getInstance() == null) {
                            throw null;
                        }
                        if(j<AppConfig.modifiedInfoList.size()){
                            if (AppConfig.getInstance() == null) {
                                throw null;
                            }
                            outputStreamWriter.write(AppConfig.modifiedInfoList.get(j));
                            outputStreamWriter.write("\r\n");
                        }else{
                            outputStreamWriter.flush();
                            outputStreamWriter.close();
                            fileOutputStream.close();
                            break;
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // An empty list means no file is kept, rather than an empty one.
                curActivity.tipHelper.deleteFile(curActivity.filesPath, "modified_info");
            }
        } else {
            curActivity.tipHelper.deleteFile(curActivity.filesPath, "modified_info");
        }
        if (curActivity.progressDialog != null && curActivity.progressDialog.isShowing()) {
            curActivity.progressDialog.dismiss();
        }
        // Runs even when writing failed, since IO errors above are only printed.
        curActivity.finish();
    }
    /**
     * Base shapes in data coordinates: code 1039 draws them, and save merges the selected box
     * shapes into them.
     */
    public List<SpClassPoint> points=new ArrayList<>();
    /**
     * Width and height of the base data; code 1039 uses them to compute the view scale.
     */
    public PointDataProcessor sourceSize=new PointDataProcessor();
    /**
     * Shape waiting to be placed, with targetSize as its dimensions; codes 1040 and 1041 read both
     * fields.
     */
    public List<SpClassPoint> targetPoints=new ArrayList<>();
    public PointDataProcessor targetSize=new PointDataProcessor();
    public String[] fontFiles=new String[]{"Arial bold.ttf","ARIALNI.ttf","Song.ttf","Open Sans.ttf"};
    /**
     * Base file path chosen in onCreate and posted with code 7.
     */
    public String filePath;

    /**
     * A flag of 1 mirrors that axis using the bounds from computeBounds, so call computeBounds
     * first. For example, with boundsWidth 100, x 30 becomes 70. The points are changed in place.
     */
    public void mirrorPoints(int width, int height){
        if(points!=null && points.size()>0){
            for(int i=0;i<points.size();i++) {
                for (int j = 0; j < points.get(i).getPointList().size(); j++) {
                    // 宽度镜像
                    if (width == 1) {
                        int pointX = boundsWidth - points.get(i).getPointList().get(j).getX();
                        points.get(i).getPointList().get(j).setX(pointX);
                    }
                    // 高度镜像
                    if (height == 1) {
                        int pointY = boundsHeight - points.get(i).getPointList().get(j).getY();
                        points.get(i).getPointList().get(j).setY(pointY);
                    }
                }
            }
        }
    }

    // 计算所有点的最大最小x、y值及宽高
    public static void computeBounds(CustomBackFilmActivity curApp){
        // The fields are reset to -1 first. The first point seeds all four extremes, detected by
        // all four still being -1, and later points widen them.
        curApp.minX=-1;
        curApp.minY=-1;
        curApp.maxY=-1;
        curApp.maxX=-1;
        curApp.boundsWidth=-1;
        curApp.boundsHeight=-1;
        List<SpClassPoint> _pointList=curApp.points;
        if(_pointList!=null && _pointList.size()>0){
            for(int i=0;i<curApp.points.size();i++){
                for(int j=0;j<curApp.points.get(i).getPointList().size();j++){
                    int x=curApp.points.get(i).getPointList().get(j).getX();
                    int y=curApp.points.get(i).getPointList().get(j).getY();
                    if(curApp.maxX==-1 && curApp.minX==-1 && curApp.maxY==-1 && curApp.minY==-1){
                        curApp.minX=x;
                        curApp.maxX=x;
                        curApp.minY=y;
                        curApp.maxY=y;
                    }else{
                        curApp.maxX=Math.max(x,curApp.maxX);
                        curApp.maxY=Math.max(y,curApp.maxY);
                        curApp.minX=Math.min(x,curApp.minX);
                        curApp.minY=Math.min(y,curApp.minY);
                    }
                }
            }
        }
        // With no points every extreme stays -1, so the width and height both come out as 0.
        curApp.boundsHeight=curApp.maxY-curApp.minY;
        curApp.boundsWidth=curApp.maxX-curApp.minX;
    }

    /**
     * The last 16 characters of encryptedData are the key, and the rest is Base64. The decoded
     * bytes are split into 16-byte blocks; each block goes through AesCrypto.decrypt with that
     * key, and the results are concatenated. For example, 40 bytes give blocks at 0, 16 and 32,
     * and the last one is 8 data bytes plus 8 zeros. The method returns null if any step inside
     * the try fails.
     */
    public static String decryptString(CustomBackFilmActivity curApp,String encryptedData){
        String decrypted = null;
        if (curApp == null) {
            throw null;
        }
        // Input shorter than 16 characters throws here, outside the try, instead of returning
        // null.
        String key=encryptedData.substring(encryptedData.length()-16,encryptedData.length());
        byte[] encrypted;
        String needEnc=StringUtils.removeTail(encryptedData,16,0);
        try {
            encrypted= Base64.decode(needEnc,Base64.NO_WRAP);
            // One buffer is reused for every block; each pass overwrites all 16 entries,
            // zero-filling past the end of the data.
            byte[] _subArray = new byte[16];
            String map = "";
            for(int i=0;i<encrypted.length;){
                for(int j=0;j<16;j++){
                    if(encrypted.length-i<16){
                        if((j+i)>encrypted.length-1){
                            _subArray[j]=0;
                        }else{
                            _subArray[j]=encrypted[i+j];
                        }
                    }else{
                        _subArray[j]=encrypted[i+j];
                    }
                }
                i+=16;
                String _result=AesCrypto.decrypt(key,_subArray);
                map+=_result;
            }
            decrypted = map;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("dec error",e.toString());
        }
        return decrypted;
    }
}
