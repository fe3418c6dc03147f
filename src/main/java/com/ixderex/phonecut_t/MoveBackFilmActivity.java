/*
 * Shows a film cut outline, lets the user pick a film size, save edits or fetch a background
 * picture, and drives a cutting machine over Bluetooth or Wi-Fi. onCreate picks the outline file
 * from an edited copy, an existing data file or a download, then posts message 7 so
 * MoveBackFilmHandler starts a FileDownloader thread on it. OkHttp callbacks, helper threads and
 * the connection code all report through that one handler, which acts only while resumed is set. A
 * cut press sends GETVER;, and the machine's VER reply records history and requests membrane info;
 * a later 1009 reply starts PltFileExportTask.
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
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DateUtils;
import app.util.StringUtils;
import app.ui.listener.PltFileExportTask;
import app.ui.listener.FileDownloader;
import app.ui.listener.FileSender;
import app.ui.listener.MoveBackFilmListener;
import app.ui.listener.SaveTask;
import app.config.ActivityTracker;
import app.config.AppContextHolder;
import app.config.PltPathParser;
import app.config.BluetoothDisconnectWatcher;
import app.config.BusyFlag;
import app.config.TipHelper;
import app.config.PointDataProcessor;
import app.config.AppInitializer;
import app.config.ApiRequests;
import app.config.ErrorDisplay;
import app.config.AesCrypto;
import app.config.PreferenceHelper;
import app.config.NetInterceptor;
import app.config.SystemTrustManager;
import app.config.DownloadCallback;
import app.config.AppConfig;
import app.dialog.SingleChoiceDialog;
import app.dialog.LoadingDialog;
import app.link.ApiClient;
import app.link.ConnectionHub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ixderex.data.FilesDataInfo;
import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.data.PltDataPoint;
import com.ixderex.data.SpClassPoint;
import com.ixderex.view.CustomMoveView;
import com.ixderex.view.RoundProgressBar;

import me.jessyan.autosize.internal.CustomAdapt;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MoveBackFilmActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    /**
     * The one handler this screen uses; background threads, OkHttp callbacks, ConnectionHub (set
     * in onResume) and the disconnect watcher all post to it. It is created in onCreate before any
     * message is posted.
     */
    public MoveBackFilmActivity.MoveBackFilmHandler handler;
    /**
     * Internal files directory as a string, set in onCreate; it is the base for the history files,
     * the data/ tree, modified_info and the file1 path sent in message 9.
     */
    public String filesDir;
    /**
     * Kept so onDestroy can interrupt them; each new start overwrites the reference, so only the
     * latest thread of each kind is interrupted.
     */
    public Thread sendThread, uploadThread, downloadThread;
    public ApiRequests requester = new ApiRequests();
    public PreferenceHelper prefs = new PreferenceHelper();
    public Dialog loadingDialog;
    /**
     * Set only when the edited copy under data/modified/ exists; message 7 passes it to
     * FileDownloader along with the path.
     */
    public boolean localFileReady = false;
    /**
     * The handler drops every message while this is false: onStop and onDestroy clear it and
     * onResume sets it. It starts true, so messages handled before the first onResume are still
     * processed.
     */
    public boolean resumed = true;
    /**
     * The cut button only proceeds while this is true; otherwise the press is just logged.
     */
    public boolean cutReady = true;//是否可以切割
    public BluetoothDisconnectWatcher disconnectWatcher;

    public SingleChoiceDialog sizePicker;

    /**
     * Outline contours as point lists; computeBounds and flipPoints work on it in place, and
     * message 1039 hands the same list to the view.
     */
    public List<SpClassPoint> resultPoints = new ArrayList<>();
    /**
     * Guards the version request: while busy, another cut press shows a wait toast instead of
     * sending GETVER; again, and each send marks it busy for 5000 ms.
     */
    public BusyFlag timer = new BusyFlag();
    /**
     * url/path pairs for files to fetch; onCreate clears it, queues at most one entry and
     * downloads entry 0.
     */
    public ArrayList<HashMap<String, String>> downloadTasks = new ArrayList<>();
    /**
     * Remaining uses, read from the now_usable preference on each cut press and decremented and
     * written back when a 1009 reply succeeds.
     */
    public int usableCount = 0;
    /**
     * Size id from the intent; it also sets the view size, picks the paper fit in buildCutCommand
     * when sizeIndex is 0, and gives the picker's default row.
     */
    public int selectId = 0;
    /**
     * 0 means no size chosen from the picker; 1 to 5 select fixed cut areas in buildCutCommand,
     * and 5 also adds an extra mirror there.
     */
    public int sizeIndex = 0;
    /**
     * True once a data file exists or a download finished; the save action runs SaveTask only when
     * set and otherwise just closes the screen.
     */
    public boolean hasData = false;

    /**
     * Bounds of the current point set, with -1 in all four meaning no point seen yet; width and
     * height are max minus min, so empty input leaves them at 0 (-1 minus -1).
     */
    public int maxX = -1;
    public int maxY = -1;
    public int minY = -1;
    public int minX = -1;
    public int height = -1;
    public int width = -1;

    public final String spaceSeparator = " ";
    public final String commandEnd = ";";
    public final String lineBreak = "\r\n";

    public LinearLayout backLayout;   // 返回
    public LinearLayout saveLayout;   // 保存
    public Button cutButton;//切割按钮
    public ImageView selectSizeImage;
    public Button okButton;
    public EditText picCodeEdit;
    /**
     * agent comes from the 1043 reply and picCode from the text field on OK; together they build
     * the background image URL and file name.
     */
    public String agent = "";
    public String picCode = "";

    /**
     * Path of the edited copy for this model, built in onCreate; it is also the entry
     * saveModifiedInfo keeps in AppConfig.modifiedInfoList and the path handed to SaveTask.
     */
    public String localPath;

    /**
     * Outline file actually loaded: the edited copy when present, else the file under data/ named
     * by the first files entry.
     */
    public String filePath;
    public CustomMoveView moveView;

    /**
     * Reset to an empty string each time a PltFileExportTask is started.
     */
    public String pendingData;

    /**
     * Record passed in the intent under MEMBRANE_CUT_DATA; its fields feed the file paths, the
     * history entries and the membrane-info request.
     */
    public MembraneDataCutInfo cutInfo;//膜切割信息
    public TipHelper tipHelper;
    public ErrorDisplay errorHandler;

    public String[] fontFiles = new String[]{"Arial bold.ttf", "ARIALNI.ttf", "Song.ttf", "Open Sans.ttf"};

    /**
     * Its width and height become the view's image size when message 1039 lays out the outline.
     */
    public PointDataProcessor scaleInfo = new PointDataProcessor();

    /**
     * Static with a WeakReference so queued messages do not keep a finished activity in memory; a
     * cleared reference or a non-resumed screen turns every message into a no-op.
     */
    @SuppressLint("HandlerLeak")
    public static class MoveBackFilmHandler extends Handler {
        /**
         * Last raw text received in message 6, 1009 or 1043, null included.
         */
        public String lastMessage;
        public WeakReference<MoveBackFilmActivity> activityRef;

        public MoveBackFilmHandler(MoveBackFilmActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) {
                return;
            }
            MoveBackFilmActivity moveBackFilmActivity = activityRef.get();
            // Link state changes are ignored too while not resumed, so AppConfig.bleConnected is
            // only updated here while the screen is active.
            if (moveBackFilmActivity != null && moveBackFilmActivity.resumed) {
                switch (msg.what) {
                    // 0 and 1 report link loss and link up; the shared bleConnected flag set here
                    // is what the cut button checks.
                    case 0:
                        AppConfig.getInstance().bleConnected = false;
                        moveBackFilmActivity.tipHelper.showToast(moveBackFilmActivity.getString(R.string.tip_ble_close));
                        break;
                    case 1:
                        AppConfig.getInstance().bleConnected = true;
                        moveBackFilmActivity.tipHelper.showToast(moveBackFilmActivity.getString(R.string.tip_ble_connected));
                        break;
                    // Machine replies arrive as text; each check below is tested in turn, so one
                    // reply can trigger more than one branch.
                    case 6: {
                        String reply = (String) msg.obj;
                        lastMessage = reply;
                        if (reply == null) {
                            break;
                        }
                        // Converted into message 3 on this same handler.
                        if (reply.equals("BREAK;")) {
                            Message message = new Message();
                            message.what = 3;
                            moveBackFilmActivity.handler.sendMessage(message);
                        }
                        // A version reply answers the GETVER; sent by the cut button. The .T
                        // marker selects the newer protocol, which changes how buildCutCommand
                        // frames data and how OK; is reported.
                        if (reply.contains("VER:")) {
                            if (reply.contains(".T")) {
                                //与硬件通讯兼容处理 是否使用新方式解析压缩数据
                                AppConfig.getInstance().newProtocol = true;
                            } else {
                                AppConfig.getInstance().newProtocol = false;
                            }
                            // Cleared so that, on the older protocol, the first OK; shows
                            // show_state52 and any later one shows cut_complete.
                            AppConfig.getInstance().cutFinished = false;
                            // History labels in Chinese and English, e.g. membrane name Film and
                            // brand Acme give Film<Acme>; the model fields are kept alongside as a
                            // one-line JSON string.
                            String infoStr = moveBackFilmActivity.cutInfo.getMembraneName() + "<" + moveBackFilmActivity.cutInfo.getBrandName() + ">";
                            String infoEnStr = moveBackFilmActivity.cutInfo.getMembraneEnName() + "<" + moveBackFilmActivity.cutInfo.getBrandEnName() + ">";
                            com.alibaba.fastjson.JSONObject info = new com.alibaba.fastjson.JSONObject();
                            info.put("size", moveBackFilmActivity.cutInfo.getModelSize());
                            info.put("x", moveBackFilmActivity.cutInfo.getModelX());
                            info.put("y", moveBackFilmActivity.cutInfo.getModelY());
                            info.put("url", moveBackFilmActivity.cutInfo.getModelUrl());
                            info.put("file_more", moveBackFilmActivity.cutInfo.getModelFileMore());
                            info.put("brand_id", Integer.valueOf(moveBackFilmActivity.cutInfo.getModelBrandId()));
                            info.put("model_id", Integer.valueOf(moveBackFilmActivity.cutInfo.getModelModelId()));
                            info.put("membrane_id", Integer.valueOf(moveBackFilmActivity.cutInfo.getModelMemBraneId()));
                            info.put("select_type", Integer.valueOf(moveBackFilmActivity.cutInfo.getSelectType()));
                            String infoJSONStr = info.toJSONString();
                            try {
                                boolean found = false;
                                // The three lists are parallel: index i in each describes the same
                                // cut, and a match on either the Chinese or the English label
                                // counts as the same record.
                                if ((AppConfig.getInstance().enHistoryInfoList != null) && (AppConfig.getInstance().historyInfoList != null) && (AppConfig.getInstance().productInfoList != null)
                                        && (AppConfig.getInstance().enHistoryInfoList.size() == AppConfig.getInstance().historyInfoList.size())
                                        && (AppConfig.getInstance().historyInfoList.size() == AppConfig.getInstance().productInfoList.size())) {
                                    // 已有相同记录则原位更新
                                    for (int i = 0; i < AppConfig.getInstance().historyInfoList.size(); i++) {
                                        if (AppConfig.getInstance().historyInfoList.get(i).equals(infoStr) || AppConfig.getInstance().enHistoryInfoList.get(i).equals(infoEnStr)) {
                                            AppConfig.getInstance().enHistoryInfoList.set(i, infoEnStr);
                                            AppConfig.getInstance().historyInfoList.set(i, infoStr);
                                            AppConfig.getInstance().productInfoList.set(i, infoJSONStr);
                                            found = true;
                                            break;
                                        }
                                    }
                                } else {
                                    // When the sizes disagree, all three lists are emptied before
                                    // the new entry is added.
                                    AppConfig.getInstance().enHistoryInfoList.clear();
                                    AppConfig.getInstance().historyInfoList.clear();
                                    AppConfig.getInstance().productInfoList.clear();
                                }
                                // New cut: append to all three lists. At exactly 20 entries the
                                // oldest (index 0) is dropped first, so 20 entries become 19 and
                                // then 20 again.
                                if (!found) {
                                    if ((AppConfig.getInstance().enHistoryInfoList != null) && (AppConfig.getInstance().historyInfoList != null) && (AppConfig.getInstance().productInfoList != null)
                                            && (AppConfig.getInstance().enHistoryInfoList.size() == AppConfig.getInstance().historyInfoList.size())
                                            && (AppConfig.getInstance().historyInfoList.size() == AppConfig.getInstance().productInfoList.size())) {
                                        // 切割历史只保留最新的20条
                                        if (AppConfig.getInstance().historyInfoList.size() == 20) {
                                            AppConfig.getInstance().enHistoryInfoList.remove(0);
                                            AppConfig.getInstance().historyInfoList.remove(0);
                                            AppConfig.getInstance().productInfoList.remove(0);
                                        }
                                    }
                                    AppConfig.getInstance().enHistoryInfoList.add(infoEnStr);
                                    AppConfig.getInstance().historyInfoList.add(infoStr);
                                    AppConfig.getInstance().productInfoList.add(infoJSONStr);
                                }
                            } catch (Exception e1) {
                                // Any failure while updating empties all three lists.
                                AppConfig.getInstance().enHistoryInfoList.clear();
                                AppConfig.getInstance().historyInfoList.clear();
                                AppConfig.getInstance().productInfoList.clear();
                            }
                            // 缓存切割历史到文件
                            if (AppConfig.getInstance().historyInfoList != null) {
                                // Each list is written to its own file in filesDir, one entry per
                                // CRLF-terminated line, overwriting the previous file; an empty
                                // list leaves an earlier file as it was.
                                if (AppConfig.getInstance().historyInfoList.size() > 0) {
                                    try {
                                        File infoFile = new File(moveBackFilmActivity.filesDir, "history_info");
                                        FileOutputStream fileOutputStream = new FileOutputStream(infoFile);
                                        OutputStreamWriter outStream = new OutputStreamWriter(fileOutputStream, "UTF-8");
                                        for (int i = 0; i < AppConfig.getInstance().historyInfoList.size(); i++) {
                                            outStream.write(AppConfig.getInstance().historyInfoList.get(i));
                                            outStream.write("\r\n");
                                        }
                                        outStream.flush();
                                        outStream.close();
                                        fileOutputStream.close();
                                    } catch (FileNotFoundException e2) {
                                        e2.printStackTrace();
                                    } catch (IOException e3) {
                                        e3.printStackTrace();
                                    }
                                }
                            }
                            if (AppConfig.getInstance().enHistoryInfoList != null) {
                                if (AppConfig.getInstance().enHistoryInfoList.size() > 0) {
                                    try {
                                        File enInfoFile = new File(moveBackFilmActivity.filesDir, "en_history_info");
                                        FileOutputStream enFileOutStream = new FileOutputStream(enInfoFile);
                                        OutputStreamWriter enOutStream = new OutputStreamWriter(enFileOutStream, "UTF-8");
                                        for (int i = 0; i < AppConfig.getInstance().enHistoryInfoList.size(); i++) {
                                            enOutStream.write(AppConfig.getInstance().enHistoryInfoList.get(i));
                                            enOutStream.write("\r\n");
                                        }
                                        enOutStream.flush();
                                        enOutStream.close();
                                        enFileOutStream.close();
                                    } catch (FileNotFoundException e2) {
                                        e2.printStackTrace();
                                    } catch (IOException e3) {
                                        e3.printStackTrace();
                                    }
                                }
                            }
                            if (AppConfig.getInstance().productInfoList != null) {
                                if (AppConfig.getInstance().productInfoList.size() > 0) {
                                    try {
                                        File proInfoFile = new File(moveBackFilmActivity.filesDir, "product_info");
                                        FileOutputStream proFileOutStream = new FileOutputStream(proInfoFile);
                                        OutputStreamWriter proOutStream = new OutputStreamWriter(proFileOutStream, "UTF-8");
                                        for (int i = 0; i < AppConfig.getInstance().productInfoList.size(); i++) {
                                            proOutStream.write(AppConfig.getInstance().productInfoList.get(i));
                                            proOutStream.write("\r\n");
                                        }
                                        proOutStream.flush();
                                        proOutStream.close();
                                        proFileOutStream.close();
                                    } catch (FileNotFoundException e2) {
                                        e2.printStackTrace();
                                    } catch (IOException e3) {
                                        e3.printStackTrace();
                                    }
                                }
                            }
                            // The dialog stays up until a later message closes it, for example a
                            // 1009 error code, a parse failure, or 1020, 1022 or 1023. The request
                            // carries the saved token and the membrane id.
                            moveBackFilmActivity.loadingDialog = DateUtils.createLoadingDialog(moveBackFilmActivity, moveBackFilmActivity.getString(R.string.show_state35) + "...", true);
                            moveBackFilmActivity.loadingDialog.show();
                            moveBackFilmActivity.requester.getMembraneInfo(moveBackFilmActivity.handler, AppConfig.getInstance().lineType, moveBackFilmActivity.prefs.getPreference(moveBackFilmActivity, "token"), moveBackFilmActivity.cutInfo.getModelMemBraneId());
                        }
                        // A failed cut marks the job finished, so a later old-protocol OK; shows
                        // cut_complete.
                        if (reply.equals("FAIL;")) {
                            AppConfig.getInstance().cutFinished = true;
                            moveBackFilmActivity.tipHelper.showToast(moveBackFilmActivity.getString(R.string.show_state50));
                        }
                        // On the newer protocol every OK; means cut_complete; on the older one the
                        // first OK; after a version reply shows show_state52 and later ones
                        // cut_complete.
                        if (reply.equals("OK;")) {
                            if (AppConfig.getInstance().newProtocol) {
                                moveBackFilmActivity.tipHelper.showToast(moveBackFilmActivity.getString(R.string.cut_complete));
                            } else {
                                if (!AppConfig.getInstance().cutFinished) {
                                    AppConfig.getInstance().cutFinished = true;
                                    moveBackFilmActivity.tipHelper.showToast(moveBackFilmActivity.getString(R.string.show_state52));
                                } else {
                                    moveBackFilmActivity.tipHelper.showToast(moveBackFilmActivity.getString(R.string.cut_complete));
                                }
                            }
                        }
                        break;
                    }
                    // 7 comes from onCreate or a download made without notifyAfter, 1042 from one
                    // made with it; both start FileDownloader on the path in msg.obj with the
                    // localFileReady flag. A null path does nothing.
                    case 7:
                    case 1042: {
                        String path = (String) msg.obj;
                        if (path != null) {
                            boolean ready = moveBackFilmActivity.localFileReady;
                            Thread thread = new Thread(new FileDownloader(moveBackFilmActivity, path, ready));
                            moveBackFilmActivity.downloadThread = thread;
                            thread.start();
                        }
                        break;
                    }
                    // Sends the file at filesDir/file1 on a new thread; FileSender receives the
                    // progress bar and the cancelable dialog.
                    case 9: {
                        String sendPath = StringUtils.concat(new StringBuilder(), moveBackFilmActivity.filesDir, "/file1");
                        View inflate = moveBackFilmActivity.getLayoutInflater().inflate(R.layout.send_file_dialog, null);
                        RoundProgressBar roundProgressBar = (RoundProgressBar) inflate.findViewById(R.id.roundProgressBar2);
                        LoadingDialog sendDialog = new LoadingDialog(moveBackFilmActivity, inflate, R.style.MyDialogOne);
                        sendDialog.setCancelable(true);
                        sendDialog.show();
                        Thread thread = new Thread(new FileSender(moveBackFilmActivity, sendPath, roundProgressBar, sendDialog));
                        moveBackFilmActivity.sendThread = thread;
                        thread.start();
                        break;
                    }
                    // A non-zero code closes the dialog and shows that error; code 0 with data
                    // uses one credit, then either starts the export directly (is_plt 1) or
                    // decrypts data first through handleResponseData. A missing code or is_plt
                    // throws on unboxing and lands in the catch, which shows the server-error
                    // toast.
                    case 1009: {
                        String response = (String) msg.obj;
                        lastMessage = response;
                        if (response != null) {
                            try {
                                com.alibaba.fastjson.JSONObject parseObject = JSON.parseObject(response);
                                int code = parseObject.getInteger("code");
                                if (code != 0) {
                                    if (moveBackFilmActivity.loadingDialog != null && moveBackFilmActivity.loadingDialog.isShowing()) {
                                        moveBackFilmActivity.loadingDialog.cancel();
                                    }
                                    moveBackFilmActivity.errorHandler.showError(code);
                                } else {
                                    String data = parseObject.getString("data");
                                    if (data != null) {
                                        // Pre-decrement: 5 becomes 4, stored as the string 4 under
                                        // now_usable before the export starts.
                                        int remaining = --moveBackFilmActivity.usableCount;
                                        moveBackFilmActivity.prefs.savePreference(moveBackFilmActivity, "now_usable", String.valueOf(remaining));
                                        if (parseObject.getInteger("is_plt").intValue() == 1) {
                                            moveBackFilmActivity.pendingData = "";
                                            Thread thread = new Thread(new PltFileExportTask(moveBackFilmActivity));
                                            moveBackFilmActivity.uploadThread = thread;
                                            thread.start();
                                        } else {
                                            moveBackFilmActivity.handleResponseData(data);
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                                if (moveBackFilmActivity.loadingDialog != null && moveBackFilmActivity.loadingDialog.isShowing()) {
                                    moveBackFilmActivity.loadingDialog.cancel();
                                }
                                moveBackFilmActivity.tipHelper.showToast(moveBackFilmActivity.getString(R.string.error_connt_server));
                            }
                        }
                        break;
                    }
                    // 1020, 1022 and 1023 come from downloadFile and saveResponseToFile: timeout,
                    // any other failure (a non-2xx reply or a file error included) and a refused
                    // connection.
                    case 1020:
                        if (moveBackFilmActivity.loadingDialog != null && moveBackFilmActivity.loadingDialog.isShowing()) {
                            moveBackFilmActivity.loadingDialog.dismiss();
                        }
                        moveBackFilmActivity.tipHelper.showToast(moveBackFilmActivity.getString(R.string.response_timeout));
                        break;
                    case 1022:
                        if (moveBackFilmActivity.loadingDialog != null && moveBackFilmActivity.loadingDialog.isShowing()) {
                            moveBackFilmActivity.loadingDialog.dismiss();
                        }
                        moveBackFilmActivity.tipHelper.showToast(moveBackFilmActivity.getString(R.string.error_networt));
                        break;
                    case 1023:
                        if (moveBackFilmActivity.loadingDialog != null && moveBackFilmActivity.loadingDialog.isShowing()) {
                            moveBackFilmActivity.loadingDialog.dismiss();
                        }
                        moveBackFilmActivity.tipHelper.showToast(moveBackFilmActivity.getString(R.string.error_connt_server));
                        break;
                    // Lays out the outline once the view has been measured; if its width or height
                    // is still 0 nothing is set, though the dialog is still closed.
                    case 1039: {
                        if (moveBackFilmActivity.loadingDialog != null && moveBackFilmActivity.loadingDialog.isShowing()) {
                            moveBackFilmActivity.loadingDialog.cancel();
                        }
                        CustomMoveView customMoveView = moveBackFilmActivity.moveView;
                        List<SpClassPoint> list = moveBackFilmActivity.resultPoints;
                        int imageWidth = moveBackFilmActivity.scaleInfo.width; // 宽
                        int imageHeight = moveBackFilmActivity.scaleInfo.height; // 高

                        if ((customMoveView.viewWidth != 0) && (customMoveView.viewHeight != 0)) {
                            customMoveView.imageWidth = imageWidth;
                            customMoveView.imageHeight = imageHeight;

                            // The content takes at most half the view on each axis and is centred.
                            // Example: view 1000x800 and content 250x100 give scale min(1000/500,
                            // 800/200) = 2, size 500x200, left 250, top 300.
                            customMoveView.scale = Math.min((customMoveView.viewWidth * 1.0f) / (customMoveView.contentWidth * 2), (customMoveView.viewHeight * 1.0f) / (customMoveView.contentHeight * 2));
                            float scaledWidth = customMoveView.contentWidth * customMoveView.scale;
                            float scaledHeight = customMoveView.contentHeight * customMoveView.scale;
                            float left = (customMoveView.viewWidth - scaledWidth) / 2.0f;
                            float top = (customMoveView.viewHeight - scaledHeight) / 2.0f;
                            // Drag limits sit 120 px in from each side and 18% of the height from
                            // top and bottom; a 1000x800 view gives (120, 144, 880, 656).
                            float boundsTop = (float) (customMoveView.viewHeight * 0.18);
                            customMoveView.boundsRect = new RectF(120.0f, boundsTop, customMoveView.viewWidth - 120, customMoveView.viewHeight - boundsTop);
                            float right = scaledWidth + left;
                            float bottom = scaledHeight + top;
                            customMoveView.contentRect = new RectF(left, top, right, bottom);
                            // sizeType 5 puts the strip above the content, stripSize*scale tall;
                            // any other type puts it on the left, and extendedRect then covers
                            // strip plus content.
                            if (customMoveView.sizeType == 5) {
                                RectF rectF = customMoveView.contentRect;
                                customMoveView.stripRect = new RectF(rectF.left, rectF.top - (customMoveView.stripSize * customMoveView.scale), rectF.right, rectF.top);
                            } else {
                                customMoveView.stripRect = new RectF(customMoveView.contentRect.left - (customMoveView.stripSize * customMoveView.scale), customMoveView.contentRect.top, customMoveView.contentRect.left, customMoveView.contentRect.bottom);
                                customMoveView.extendedRect = new RectF(customMoveView.contentRect.left - (customMoveView.stripSize * customMoveView.scale), top, right, bottom);
                            }
                            // The view gets the same list object as resultPoints, so changes
                            // through either reference are seen by both.
                            customMoveView.points = list;
                            customMoveView.invalidate();
                        }
                        break;
                    }
                    // Agent lookup for the background picture: if data has more than one element,
                    // the last one is the agent; otherwise the agent field is used, with two
                    // listed values mapped to an empty agent. A missing data array throws and ends
                    // in the server-error toast.
                    case 1043: {
                        String response = (String) msg.obj;
                        lastMessage = response;
                        if (response != null) {
                            try {
                                com.alibaba.fastjson.JSONObject parseObject = JSON.parseObject(response);
                                int code = parseObject.getInteger("code");
                                if (code != 0) {
                                    if (moveBackFilmActivity.loadingDialog != null && moveBackFilmActivity.loadingDialog.isShowing()) {
                                        moveBackFilmActivity.loadingDialog.cancel();
                                    }
                                    moveBackFilmActivity.errorHandler.showError(code);
                                } else {
                                    JSONArray jsonArray = parseObject.getJSONArray("data");
                                    if (jsonArray.size() > 1) {
                                        moveBackFilmActivity.agent = jsonArray.getString(jsonArray.size() - 1);
                                    } else if (parseObject.getString("agent") != null) {
                                        if (!parseObject.getString("agent").equals("xiao") && !parseObject.getString("agent").equals("yue")) {
                                            moveBackFilmActivity.agent = parseObject.getString("agent");
                                        } else {
                                            moveBackFilmActivity.agent = "";
                                        }
                                    }
                                    // Also runs when neither branch set agent, using the previous
                                    // value, which starts empty.
                                    moveBackFilmActivity.downloadBackImage(moveBackFilmActivity.agent);
                                }
                            } catch (Exception ignored) {
                                if (moveBackFilmActivity.loadingDialog != null && moveBackFilmActivity.loadingDialog.isShowing()) {
                                    moveBackFilmActivity.loadingDialog.cancel();
                                }
                                moveBackFilmActivity.tipHelper.showToast(moveBackFilmActivity.getString(R.string.error_connt_server));
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityTracker.getInstance().addActivity(this);
        // A missing app holder or state -1 sends the user back to SplashActivity; finish() does
        // not end this method, so the rest of setup still runs. State 1 re-applies the app
        // language.
        AppContextHolder appContextHolder = AppContextHolder.instance;
        if (appContextHolder != null) {
            int state = appContextHolder.state;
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
        setContentView(R.layout.activity_backfilm_move);
        // Set before the extras are read, since every path below is built from it.
        filesDir = getFilesDir().toString();
        AppInitializer.getInstance().init(getApplicationContext(), this);

        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        tipHelper = new TipHelper(this);
        // The handler has to exist before any message is posted below and before onResume hands it
        // to ConnectionHub.
        handler = new MoveBackFilmActivity.MoveBackFilmHandler(this);
        errorHandler = new ErrorDisplay(this);


        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        saveLayout = (LinearLayout) findViewById(R.id.layout_save);
        moveView = (CustomMoveView) findViewById(R.id.customImageView);
        cutButton = (Button) findViewById(R.id.bt_cut);
        selectSizeImage = (ImageView) findViewById(R.id.iv_select_size);
        okButton = (Button) findViewById(R.id.bt_ok);
        picCodeEdit = (EditText) findViewById(R.id.ed_pic_code);

        okButton.setOnClickListener(this);
        selectSizeImage.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();

        // Without extras nothing below runs and cutInfo stays null.
        if (extras != null) {
            try {
                selectId = extras.getInt("selectId");
                moveView.setSelectIdWH(selectId);
                final String i = "/modified/";
                cutInfo = (MembraneDataCutInfo) getIntent().getExtras().getSerializable("MEMBRANE_CUT_DATA");
                downloadTasks.clear();
                // Edited copies live under filesDir/data/modified/ in a folder named by the Base64
                // of the brand name.
                String modifiedDir = (filesDir + "/data" + i) + DateUtils.base64Utf8Encode(cutInfo.getBrandName()) + "/";
                // lineType 0, 1 and 2 pick fixed upload hosts; any other value uses the configured
                // server URL plus /upload/.
                String serverUrl = AppConfig.getInstance().lineType == 0 ? "http://mini.vendor-b.example/upload/" : AppConfig.getInstance().lineType == 1 ? "http://eu.vendor-b.example/upload/" : AppConfig.getInstance().lineType == 2 ? "http://eu.vendor-a.example/upload/" : AppConfig.getInstance().getServerUrl() + "/upload/";
                String dataDirPath = filesDir + "/data/";
                // file_more is JSON holding a files array; only its first entry is used.
                List parseArray = JSON.parseArray(JSON.parseObject(cutInfo.getModelFileMore()).getString("files"), FilesDataInfo.class);
                if (parseArray != null && parseArray.size() > 0) {
                    // First choice: the edited copy, named from the Base64 of the file name plus
                    // md.th.
                    localPath = modifiedDir + DateUtils.base64Utf8Encode(((FilesDataInfo) parseArray.get(0)).getName()) + "md.th";
                    if (new File(localPath).exists()) {
                        filePath = localPath;
                        hasData = true;
                        localFileReady = true;
                        loadingDialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state35) + "...", true);
                        loadingDialog.show();
                        Message message = handler.obtainMessage();
                        message.what = 7;
                        message.obj = filePath;
                        handler.sendMessage(message);

                    } else {
                        // Second choice: the stock file at data/ plus the entry's url, checked
                        // first to stay inside data/.
                        filePath = dataDirPath + ((FilesDataInfo) parseArray.get(0)).getUrl();
                        if (!isWithinDir(dataDirPath, filePath)) {
                            // Caught below, where it is only printed: no dialog opens and no file
                            // loads.
                            throw new IOException("File path outside data directory: " + filePath);
                        }
                        if (new File(filePath).exists()) {
                            hasData = true;
                            loadingDialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state35) + "...", true);
                            loadingDialog.show();
                            Message message = handler.obtainMessage();
                            message.what = 7;
                            message.obj = filePath;
                            handler.sendMessage(message);
                        } else {
                            // Third choice: download serverUrl plus url into that same path;
                            // notifyAfter false makes the saved file come back as message 7.
                            Log.e("download init", "---");
                            filePath = ((dataDirPath) + ((FilesDataInfo) parseArray.get(0)).getUrl());
                            HashMap hashMap = new HashMap();
                            hashMap.put("url", (serverUrl + ((FilesDataInfo) parseArray.get(0)).getUrl()));
                            hashMap.put("path", filePath);
                            downloadTasks.add(hashMap);
                            loadingDialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state35) + "...", true);
                            loadingDialog.show();
                            downloadFile(downloadTasks.get(0).get("url"), downloadTasks.get(0).get("path"), false);
                        }
                    }
                }
            } catch (com.alibaba.fastjson.JSONException e2) {
                e2.printStackTrace();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Closes the dialog so its window is not leaked, interrupts the worker threads and drops
     * queued handler messages so none reach this finished screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        resumed = false;
        ActivityTracker.getInstance().removeActivity(this);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        resumed = false;
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
        if (uploadThread != null) {
            uploadThread.interrupt();
            uploadThread = null;
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (sendThread != null) {
            sendThread.interrupt();
            sendThread = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is the Back key; Back always finishes this screen.
        if (keyCode == 4) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any requested orientation is replaced with 1, portrait.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(1);
    }


    /**
     * Fetches url asynchronously and saves it to path through saveResponseToFile. Callbacks run on
     * an OkHttp thread, so results reach the UI only as handler messages; errors while building
     * the call are just printed.
     */
    public final void downloadFile(String url, final String path, final boolean notifyAfter) {
        try {
            OkHttpClient baseClient = new OkHttpClient();
            OkHttpClient.Builder builder = baseClient.newBuilder();
            // 15 s each for connect, read and write; a timeout becomes message 1020.
            builder.connectTimeout(15L, TimeUnit.SECONDS);
            builder.readTimeout(15L, TimeUnit.SECONDS);
            builder.writeTimeout(15L, TimeUnit.SECONDS);
            // TLS uses the socket factory from DateUtils with SystemTrustManager, and
            // NetInterceptor sees each request.
            builder.sslSocketFactory(DateUtils.getSslSocketFactory(), new SystemTrustManager(null));
            builder.addInterceptor(new NetInterceptor());
            OkHttpClient client = builder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.get();
            client.newCall(requestBuilder.build()).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException exc) {
                    // SocketTimeoutException maps to 1020, ConnectException to 1023, anything else
                    // to 1022.
                    if (exc instanceof SocketTimeoutException) {
                        Message message = new Message();
                        message.what = 1020;
                        MoveBackFilmActivity.this.handler.sendMessage(message);
                    } else if (exc instanceof ConnectException) {
                        Message message = new Message();
                        message.what = 1023;
                        MoveBackFilmActivity.this.handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1022;
                        MoveBackFilmActivity.this.handler.sendMessage(message);
                    }
                }

                @Override
                public void onResponse(Call call, Response httpResponse) {
                    MoveBackFilmActivity.saveResponseToFile(MoveBackFilmActivity.this, httpResponse, path, notifyAfter);
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Runs on the OkHttp thread. A non-2xx reply, a file that cannot be opened or a read/write
     * error posts 1022; only the read/write error also deletes the partial file. On success
     * hasData is set and the path is posted as 7, or as 1042 when notifyAfter is set.
     */
    public static void saveResponseToFile(MoveBackFilmActivity moveBackFilmActivity, Response httpResponse, String path, boolean notifyAfter) {
        FileOutputStream fileOutputStream = null;
        if (moveBackFilmActivity == null) {
            throw null;
        }
        if (!httpResponse.isSuccessful()) {
            httpResponse.close();
            moveBackFilmActivity.handler.sendEmptyMessage(1022);
            return;
        }
        InputStream inputStream = httpResponse.body().byteStream();
        // Parent folders are created first, otherwise opening the output file fails.
        moveBackFilmActivity.isFolderExists(path);
        File file = new File(path);
        try {
            fileOutputStream = new FileOutputStream(file);
            // Copies in 2 KB chunks until read returns -1.
            byte[] buffer = new byte[2048];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            inputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            moveBackFilmActivity.handler.sendEmptyMessage(1022);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            moveBackFilmActivity.handler.sendEmptyMessage(1022);
            return;
        } finally {
            // Closes again on every path; after a normal copy the streams were already closed
            // above.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        moveBackFilmActivity.hasData = true;
        Message message = moveBackFilmActivity.handler.obtainMessage();
        if (!notifyAfter) {
            message.what = 7;
            message.obj = path;
            moveBackFilmActivity.handler.sendMessage(message);
        } else {
            message.what = 1042;
            message.obj = path;
            moveBackFilmActivity.handler.sendMessage(message);
        }
    }

    /**
     * Downloads the background picture for picCode on a new thread into the app's external files
     * dir as download/<picCode>.jpg. Both outcomes close the dialog opened by the OK button;
     * failure also shows pic_unexit.
     */
    public final void downloadBackImage(String agent) {
        // With an empty agent the URL ends in backimg/<picCode>.jpg, otherwise in
        // backimg/<agent>/<picCode>.jpg; agent abc and picCode 123 give backimg/abc/123.jpg.
        String imageUrl = agent.equals("") ? StringUtils.concat(StringUtils.builder("http://www.vendor-a.example/upload/backimg/", agent), picCode, ".jpg")
                : StringUtils.concat(new StringBuilder().append("http://www.vendor-a.example/upload/backimg/").append(agent).append("/"), picCode, ".jpg");
        String savePath = StringUtils.concat(new StringBuilder().append(getExternalFilesDir(null).getAbsolutePath())
                .append("/download/"), picCode, ".jpg");
        DownloadCallback callback = new DownloadCallback() {
            @Override
            public void onSuccess(String path) {
                Dialog dialog = MoveBackFilmActivity.this.loadingDialog;
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
            }

            @Override
            public void onFailure(String error) {
                Dialog dialog = MoveBackFilmActivity.this.loadingDialog;
                if (dialog != null && dialog.isShowing()) {
                    MoveBackFilmActivity.this.loadingDialog.cancel();
                }
                MoveBackFilmActivity activity = MoveBackFilmActivity.this;
                activity.tipHelper.showToast(activity.getString(R.string.pic_unexit));
                Log.e("MainActivity", "\u4e0b\u8f7d\u5931\u8d25: " + error);
            }
        };
        new Thread(() -> DateUtils.download(imageUrl, savePath, callback)).start();
    }

    /**
     * Creates the parent folder of path, found by removing its last /-segment: /a/b/c.bin gives
     * /a/b. Errors are only logged and the result is always true.
     */
    public boolean isFolderExists(String path) {
        try {
            String[] split = path.split("/");
            if (split != null && split.length > 0) {
                File file = new File(path.replace("/" + split[split.length - 1], ""));
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        } catch (Exception e) {
            Log.e("isFolderExists==", e.toString());
        }
        return true;
    }

    /**
     * Canonical paths resolve .. and links before the prefix test. The separator suffix stops a
     * sibling such as data2 from matching base data, and the base folder itself does not count as
     * inside.
     */
    private static boolean isWithinDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }


    /**
     * AutoSize design size of 750 dp, applied to the screen height since isBaseOnWidth returns
     * false.
     */
    @Override
    public float getSizeInDp() {
        return 750.0f;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }


    /**
     * ConnectionHub gets this handler only while a Bluetooth or Wi-Fi link is up, so machine
     * replies reach this screen. The disconnect watcher is created and registered once per start
     * and removed in onStop.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
            ConnectionHub.getInstance().handler = handler;
        }
        if (disconnectWatcher == null) {
            disconnectWatcher = new BluetoothDisconnectWatcher(this, handler);
            disconnectWatcher.register();
        }
    }

    /**
     * Unregistering here and nulling the field makes the next onResume register a fresh watcher.
     */
    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        if (disconnectWatcher != null) {
            disconnectWatcher.unregister();
            disconnectWatcher = null;
        }
    }


    /**
     * Returns the decrypted text, or null if decoding or decryption throws; Base64 flag 2 is
     * NO_WRAP. A message shorter than 16 characters throws from substring before the try is
     * reached.
     */
    public static String decryptMessage(MoveBackFilmActivity moveBackFilmActivity, String message) {
        String result = null;
        if (moveBackFilmActivity == null) {
            throw null;
        }
        // 末尾16位为密钥，其余为Base64密文
        String key = message.substring(message.length() - 16, message.length());
        String cipherText = StringUtils.removeTail(message, 16, 0);

        try {
            byte[] decode = Base64.decode(cipherText, 2);
            byte[] block = new byte[16];
            String plain = "";
            // Works in 16-byte blocks, padding a short final block with zeros: 40 bytes give
            // blocks at 0, 16 and 32, the last with 8 data bytes and 8 zeros. Each position is
            // written on every pass, so nothing carries over from the previous block.
            for (int i = 0; i < decode.length; i += 16) {
                for (int i2 = 0; i2 < 16; i2++) {
                    if (decode.length - i < 16) {
                        int index = i + i2;
                        if (index > decode.length - 1) {
                            block[i2] = 0;
                        } else {
                            block[i2] = decode[index];
                        }
                    } else {
                        block[i2] = decode[i + i2];
                    }
                }
                // Each block is decrypted on its own with the same key and the pieces are joined
                // in order.
                plain = plain + AesCrypto.decrypt(key, block);
            }
            result = plain;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("dec error", e.toString());
        }

        return result;
    }

    /**
     * Mirrors resultPoints in place using width and height from the last computeBounds, so that
     * has to run first. flipX 1 maps x to width - x; with x from 0 to 40, 0 becomes 40 and 40
     * becomes 0. flipY does the same for y with height; any other value leaves that axis alone.
     */
    public void flipPoints(int flipX, int flipY) {
        List<SpClassPoint> points = this.resultPoints;
        if (points != null && points.size() > 0) {
            for (int i = 0; i < this.resultPoints.size(); i++) {
                for (int i2 = 0; i2 < this.resultPoints.get(i).getPointList().size(); i2++) {
                    if (flipX == 1) {
                        int newX = width - this.resultPoints.get(i).getPointList().get(i2).getX();
                        this.resultPoints.get(i).getPointList().get(i2).setX(newX);
                    }
                    if (flipY == 1) {
                        int newY = height - this.resultPoints.get(i).getPointList().get(i2).getY();
                        this.resultPoints.get(i).getPointList().get(i2).setY(newY);
                    }
                }
            }
        }
    }

    /**
     * Recomputes the bounds fields from resultPoints. The first point seeds all four values while
     * they are still -1 and later points widen them; with no points, width and height end at 0.
     */
    public static void computeBounds(MoveBackFilmActivity moveBackFilmActivity) {
        moveBackFilmActivity.minX = -1;
        moveBackFilmActivity.minY = -1;
        moveBackFilmActivity.maxY = -1;
        moveBackFilmActivity.maxX = -1;
        moveBackFilmActivity.width = -1;
        moveBackFilmActivity.height = -1;
        List<SpClassPoint> points = moveBackFilmActivity.resultPoints;
        if (points != null && points.size() > 0) {
            for (int i = 0; i < moveBackFilmActivity.resultPoints.size(); i++) {
                for (int i2 = 0; i2 < moveBackFilmActivity.resultPoints.get(i).getPointList().size(); i2++) {
                    int pointX = moveBackFilmActivity.resultPoints.get(i).getPointList().get(i2).getX();
                    int pointY = moveBackFilmActivity.resultPoints.get(i).getPointList().get(i2).getY();
                    if (moveBackFilmActivity.maxX == -1 && moveBackFilmActivity.minX == -1 && moveBackFilmActivity.maxY == -1 && moveBackFilmActivity.minY == -1) {
                        moveBackFilmActivity.minX = pointX;
                        moveBackFilmActivity.maxX = pointX;
                        moveBackFilmActivity.minY = pointY;
                        moveBackFilmActivity.maxY = pointY;
                    } else {
                        moveBackFilmActivity.maxX = Math.max(pointX, moveBackFilmActivity.maxX);
                        moveBackFilmActivity.maxY = Math.max(pointY, moveBackFilmActivity.maxY);
                        moveBackFilmActivity.minX = Math.min(pointX, moveBackFilmActivity.minX);
                        moveBackFilmActivity.minY = Math.min(pointY, moveBackFilmActivity.minY);
                    }
                }
            }
        }
        moveBackFilmActivity.height = moveBackFilmActivity.maxY - moveBackFilmActivity.minY;
        moveBackFilmActivity.width = moveBackFilmActivity.maxX - moveBackFilmActivity.minX;
    }

    /**
     * Decrypts data the same way as decryptMessage and, once every block decrypts, starts
     * PltFileExportTask with pendingData cleared. A decode or decrypt error is logged, no export
     * starts and the loading dialog stays open; a response under 16 characters throws from
     * substring outside the try, which the 1009 handler catches.
     */
    public final void handleResponseData(String response) {
        String key = response.substring(response.length() - 16, response.length());
        String cipherText = StringUtils.removeTail(response, 16, 0);
        try {
            byte[] decode = Base64.decode(cipherText, 2);
            byte[] block = new byte[16];
            String plain = "";
            for (int i = 0; i < decode.length; i += 16) {
                for (int i2 = 0; i2 < 16; i2++) {
                    if (decode.length - i < 16) {
                        int index = i + i2;
                        if (index > decode.length - 1) {
                            block[i2] = 0;
                        } else {
                            block[i2] = decode[index];
                        }
                    } else {
                        block[i2] = decode[i + i2];
                    }
                }
                plain = plain + AesCrypto.decrypt(key, block);
            }
            if (plain != null) {
                this.pendingData = "";
                this.uploadThread = new Thread(new PltFileExportTask(this));
                this.uploadThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("dec error", e.toString());
        }
    }

    /**
     * Fills the bounds fields from the given list rather than resultPoints, with the same -1
     * seeding as computeBounds, then, when flipY is set, maps each y to height - y in place.
     * Example: y from 0 to 30 gives height 30, so 0 becomes 30 and 30 becomes 0. X values are
     * never changed.
     */
    public static void normalizePoints(MoveBackFilmActivity moveBackFilmActivity, boolean flipY, List list) {

        moveBackFilmActivity.minX = -1;
        moveBackFilmActivity.minY = -1;
        moveBackFilmActivity.maxY = -1;
        moveBackFilmActivity.maxX = -1;
        moveBackFilmActivity.width = -1;
        moveBackFilmActivity.height = -1;

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                for (int i2 = 0; i2 < ((SpClassPoint) list.get(i)).getPointList().size(); i2++) {
                    int pointX = ((SpClassPoint) list.get(i)).getPointList().get(i2).getX();
                    int pointY = ((SpClassPoint) list.get(i)).getPointList().get(i2).getY();

                    if (moveBackFilmActivity.maxX != -1 || moveBackFilmActivity.minX != -1 || moveBackFilmActivity.maxY != -1 || moveBackFilmActivity.minY != -1) {
                        moveBackFilmActivity.maxX = Math.max(pointX, moveBackFilmActivity.maxX);
                        moveBackFilmActivity.maxY = Math.max(pointY, moveBackFilmActivity.maxY);
                        moveBackFilmActivity.minX = Math.min(pointX, moveBackFilmActivity.minX);
                        moveBackFilmActivity.minY = Math.min(pointY, moveBackFilmActivity.minY);
                    } else {
                        moveBackFilmActivity.minX = pointX;
                        moveBackFilmActivity.maxX = pointX;
                        moveBackFilmActivity.minY = pointY;
                        moveBackFilmActivity.maxY = pointY;
                    }
                }
            }
        }
        moveBackFilmActivity.height = moveBackFilmActivity.maxY - moveBackFilmActivity.minY;
        moveBackFilmActivity.width = moveBackFilmActivity.maxX - moveBackFilmActivity.minX;
        if (list != null && list.size() > 0) {

            for (int i3 = 0; i3 < list.size(); i3++) {
                for (int i4 = 0; i4 < ((SpClassPoint) list.get(i3)).getPointList().size(); i4++) {
                    if (flipY) {
                        int newY = moveBackFilmActivity.height - ((SpClassPoint) list.get(i3)).getPointList().get(i4).getY();
                        ((SpClassPoint) list.get(i3)).getPointList().get(i4).setY(newY);
                    }
                }
            }
        }
    }

    /**
     * Records or forgets localPath in AppConfig.modifiedInfoList, rewrites modified_info from that
     * list or deletes it when the list is empty, then closes the dialog and finishes the screen.
     * modified true adds the path if absent; false removes its first match.
     */
    public static void saveModifiedInfo(MoveBackFilmActivity moveBackFilmActivity, boolean modified) {
        boolean found = false;
        int i = 0;
        if (moveBackFilmActivity == null) {
            throw null;
        }
        List<String> modifiedFiles = AppConfig.getInstance().modifiedInfoList;
        if (modifiedFiles != null && AppConfig.getInstance().modifiedInfoList.size() > 0 && moveBackFilmActivity.localPath != null) {
            for (int i2 = 0; i2 < AppConfig.getInstance().modifiedInfoList.size(); i2++) {
                if (moveBackFilmActivity.localPath.equals(AppConfig.getInstance().modifiedInfoList.get(i2))) {
                    if (!modified) {
                        AppConfig.getInstance().modifiedInfoList.remove(i2);
                    }
                    found = true;
                    break;
                }
            }
        }
        if (!found && modified && moveBackFilmActivity.localPath != null) {
            AppConfig.getInstance().modifiedInfoList.add(moveBackFilmActivity.localPath);
        }
        // One path per CRLF line, the same layout as the history files.
        if (AppConfig.getInstance().modifiedInfoList == null || AppConfig.getInstance().modifiedInfoList.size() <= 0) {
            moveBackFilmActivity.tipHelper.deleteFile(moveBackFilmActivity.filesDir, "modified_info");
        } else {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(new File(moveBackFilmActivity.filesDir, "modified_info"));
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                while (i < AppConfig.getInstance().modifiedInfoList.size()) {
                    outputStreamWriter.write(AppConfig.getInstance().modifiedInfoList.get(i));
                    outputStreamWriter.write("\r\n");
                    i++;
                }
                outputStreamWriter.flush();
                outputStreamWriter.close();
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e4) {
                e4.printStackTrace();
            }
        }

        if (moveBackFilmActivity.loadingDialog != null && moveBackFilmActivity.loadingDialog.isShowing()) {
            moveBackFilmActivity.loadingDialog.dismiss();
        }
        moveBackFilmActivity.finish();
    }

    /**
     * Builds the machine command for the PLT file at path: parse, bounds, mirroring, orientation,
     * then placement. Returns an empty string if anything throws before the command is built.
     */
    public static String buildCutCommand(MoveBackFilmActivity moveBackFilmActivity, String path) {
        if (moveBackFilmActivity == null) {
            throw null;
        }
        PltPathParser plotPath = new PltPathParser();
        String command = "";
        try {
            plotPath.parse(moveBackFilmActivity.tipHelper.readFile(path));
            plotPath.computeBounds();

            // Mirroring from the global settings comes before the size handling below, which may
            // mirror again.
            if (AppConfig.getInstance().yMirror) {
                plotPath.mirror(0, 1);
            }
            if (AppConfig.getInstance().xMirror) {
                plotPath.mirror(1, 0);
            }
            long first;
            long second;
            // first and second are the extents passed to fitToArea and fitToPaper. Size 5 mirrors
            // again with (1, 0) and passes height first; rotate swaps the axes and passes width
            // first; otherwise height comes first.
            if (moveBackFilmActivity.sizeIndex == 5) {
                plotPath.mirror(1, 0);
                first = plotPath.height;
                second = plotPath.width;
            } else if (AppConfig.getInstance().rotate) {
                first = plotPath.width;
                second = plotPath.height;
                plotPath.swapXY();
            } else {
                first = plotPath.height;
                second = plotPath.width;
            }

            // With centre cutting, sizes 1 to 5 fit into a fixed area, selectId 8 fits into the
            // first custom size, and other selections fit to the paper for selectId; without it
            // the outline is only shifted.
            if (AppConfig.getInstance().centerCut) {
                if (moveBackFilmActivity.sizeIndex != 0) {
                    int areaWidth;
                    int areaHeight;
                    switch (moveBackFilmActivity.sizeIndex) {
                        case 1:
                            areaWidth = 7200;
                            areaHeight = 4120;
                            break;
                        case 2:
                            areaWidth = 7600;
                            areaHeight = 4120;
                            break;
                        case 3:
                            areaWidth = 7600;
                            areaHeight = 5120;
                            break;
                        case 4:
                            areaWidth = 12000;
                            areaHeight = 7320;
                            break;
                        case 5:
                            areaWidth = 8000;
                            areaHeight = 11320;
                            break;
                        default:
                            areaWidth = 0;
                            areaHeight = 0;
                            break;
                    }
                    plotPath.fitToArea(first, second, areaWidth, areaHeight);
                } else if (moveBackFilmActivity.selectId == 8) {
                    // Custom area from the first custom entry's strings times 40, with 680 taken
                    // off the width: wSize 200 and lSize 300 give 7320 by 12000.
                    int customWidth = (Integer.parseInt(AppConfig.getInstance().customSizeList.get(0).get("wSize")) * 40) - 680;
                    plotPath.fitToArea(first, second, customWidth, (Integer.parseInt(AppConfig.getInstance().customSizeList.get(0).get("lSize")) * 40));
                } else {
                    plotPath.fitToPaper(first, second, moveBackFilmActivity.selectId, AppConfig.getInstance().rotate);
                }
            } else {
                plotPath.shiftRight();
            }

            // The older protocol needs a length header: a 1234-character command becomes DSZ:1234;
            // followed by the command.
            command = plotPath.toCommandString(false, AppConfig.getInstance().newProtocol);
            if (!AppConfig.getInstance().newProtocol) {
                command = "DSZ:" + command.length() + ";" + command;
            }
        } catch (Exception ignored) {
        }
        return command;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cut needs cutReady, a live link and a matched machine. It does not send the outline
            // here; it only asks for the version, and the VER reply in message 6 continues the
            // flow.
            case R.id.bt_cut:
                if (cutReady) {
                    if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
                        if (AppConfig.getInstance().machineMatched) {
                            try {
                                // Refreshes usableCount from preferences and warns when 1 to 10
                                // uses remain; an unreadable value leaves the old count.
                                int count = Integer.parseInt(prefs.getPreference(this, "now_usable"));
                                this.usableCount = count;
                                if (count < 11 && count > 0) {
                                    tipHelper.showToast(getString(R.string.consumable_code_tip4));
                                }
                            } catch (Exception ignored) {
                            }

                            // A press while the timer is still busy gets show_state80 instead of a
                            // second GETVER;.
                            if (!this.timer.busy) {
                                tipHelper.runTask("GETVER;");
                                this.timer.setBusyFor(5000L); // 为了获取固件版本号
                            } else {
                                tipHelper.showToast(getString(R.string.show_state80));
                            }
                        } else {
                            tipHelper.showToast(getString(R.string.tip_no_match_machine));
                        }
                    } else {
                        // No link: the toast and the connect dialog follow the transport chosen in
                        // useBluetooth.
                        if (AppConfig.getInstance().useBluetooth) {
                            tipHelper.showToast(getString(R.string.tip_ble_disconnect));
                        } else {
                            tipHelper.showToast(getString(R.string.tip_wifi_disconnect));
                        }
                        tipHelper.showConnectDialog(AppConfig.getInstance().useBluetooth);
                    }
                } else {
                    Log.e("Force set", "setting...");
                }
                break;
            // OK sends request 1043 with the saved user name; the reply sets agent and starts
            // downloadBackImage for the typed code. An empty code only shows a toast.
            case R.id.bt_ok:
                String code = StringUtils.getText(this.picCodeEdit);
                this.picCode = code;
                if (!code.isEmpty()) {
                    Dialog dialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state35) + "...", true);
                    this.loadingDialog = dialog;
                    dialog.show();
                    int serverType = AppConfig.getInstance().lineType;
                    String user = prefs.getPreference(this, "user");
                    try {
                        JSONObject request = new JSONObject();
                        request.put("user", user);
                        ApiClient.sendRequest(this.handler, serverType, 1043, request.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                } else {
                    tipHelper.showToast(getString(R.string.tip_input_empty));
                    break;
                }
            // Offers five film sizes; MoveBackFilmListener receives the choice.
            case R.id.iv_select_size:
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add("120mm*180mm");
                arrayList.add("120mm*190mm");
                arrayList.add("145mm*190mm");
                arrayList.add("200mm*300mm");
                arrayList.add("300mm*200mm");
                SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(this, arrayList);
                String title = this.getString(R.string.select_cut_tip);

                if (singleChoiceDialog.titleView != null && !TextUtils.isEmpty(title)) {
                    singleChoiceDialog.titleView.setText(title);
                    singleChoiceDialog.titleView.setVisibility(View.VISIBLE);
                }

                this.sizePicker = singleChoiceDialog;
                singleChoiceDialog.listener = new MoveBackFilmListener(this);
                this.sizePicker.show();
                // Preselects a row: sizeIndex - 1 if a size was chosen, else selectId - 1 for ids
                // under 4, else row 1. Example: sizeIndex 3 gives row 2; selectId 2 with no size
                // gives row 1.
                if (this.sizeIndex != 0) {
                    this.sizePicker.setSelectedIndex(this.sizeIndex - 1);
                } else if (this.selectId < 4) {
                    this.sizePicker.setSelectedIndex(this.selectId - 1);
                } else {
                    this.sizePicker.setSelectedIndex(1);
                }
                break;
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_save:
                saveLayout.setEnabled(false); // 防止重复执行

                // With data, SaveTask runs on a new thread with the view's current points and
                // localPath behind a loading dialog; without data the screen just closes.
                if (hasData) {
                    List<SpClassPoint> list = moveView.points;
                    String path = this.localPath;
                    this.loadingDialog = DateUtils.createLoadingDialog(this, getString(R.string.tip_resource_loading) + "...", false);
                    this.loadingDialog.show();
                    this.uploadThread = new Thread(new SaveTask(this, path, list));
                    this.uploadThread.start();
                    break;
                }
                finish();
                break;

            default:
                break;
        }
    }
}
