/*
 * Builds the machine job of a catalogue film after the server granted the cut (1009) on the three
 * film cutting screens. It takes the film's cut file (the user's edited copy when there is one,
 * else the downloaded file, which is fetched first when missing), decodes it when it is an .ecd
 * file, turns the plot into the job with buildCutCommand and writes the job to filesDir/file1.
 * Then it posts what 9 (show the send dialog and stream file1); a failed download posts 1020
 * (timeout), 1023 (no connection) or 1022 (other) instead. Its static members are the parts the
 * three screens share: the film's title, size, files, edited pattern, force and thicknesses.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AesCrypto;
import app.config.AppConfig;
import app.config.FileListLoader;
import app.config.NetInterceptor;
import app.config.PointDataProcessor;
import app.config.PreferenceHelper;
import app.config.PltPathParser;
import app.config.PreferenceStore;
import app.config.TipHelper;
import app.dialog.LoadingDialog;
import app.util.DateUtils;
import app.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.ixderex.data.FilesDataInfo;
import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.phonecut_t.R;
import com.ixderex.view.DrawSmallPltView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FilmCutTask implements Runnable {
    /**
     * Sheet the film lies on for a centred cut (180 x 103 mm in 1/40 mm, the 120*180 sheet of the
     * back-film screen); a film smaller than it is centred, then moved by the hole-site offsets.
     */
    public static final int SHEET_WIDTH = 7200;
    public static final int SHEET_HEIGHT = 4120;

    public final Context context;
    public final Handler handler;
    public final String filePath;
    public final String fileUrl;
    public final String membraneName;
    public final String outPath;

    /**
     * @param filePath     cut file on the device (edited copy or downloaded file)
     * @param fileUrl      where to fetch filePath from when it does not exist yet
     * @param membraneName the film's name; "-B" films take the B Y offset of the hole site
     * @param outPath      the job file (filesDir/file1)
     */
    public FilmCutTask(Context context, Handler handler, String filePath, String fileUrl, String membraneName, String outPath) {
        this.context = context;
        this.handler = handler;
        this.filePath = filePath;
        this.fileUrl = fileUrl;
        this.membraneName = membraneName;
        this.outPath = outPath;
    }

    @Override
    public void run() {
        try {
            if (!new File(filePath).exists()) {
                download(fileUrl, filePath);
            }
            String text = readText(filePath);
            if (filePath.endsWith(".ecd")) {
                text = decode(text);
            }
            String command = buildCutCommand(context, text, membraneName);
            File out = new File(outPath);
            if (out.exists()) {
                out.delete();
            }
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(out), "UTF-8");
            writer.write(command);
            writer.flush();
            writer.close();
            Message message = handler.obtainMessage();
            message.what = 9;
            handler.sendMessage(message);
        } catch (SocketTimeoutException e) {
            handler.sendEmptyMessage(1020);
        } catch (ConnectException e) {
            handler.sendEmptyMessage(1023);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(1022);
        }
    }

    /**
     * GET url into path (parent folders created). A non-2xx answer is an error, so no error page is
     * kept as a cut file.
     */
    public static void download(String url, String path) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .addInterceptor(new NetInterceptor())
                .build();
        Response response = client.newCall(new Request.Builder().url(url).get().build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            File file = new File(path);
            file.getParentFile().mkdirs();
            InputStream in = response.body().byteStream();
            FileOutputStream out = new FileOutputStream(file);
            boolean done = false;
            try {
                byte[] buffer = new byte[2048];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                done = true;
            } finally {
                out.close();
                if (!done) {
                    file.delete();
                }
            }
        } finally {
            response.close();
        }
    }

    public static String readText(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return new String(bytes.toByteArray(), "UTF-8");
    }

    /**
     * The cut file and 1009 data format: the last 16 characters are the AES key, the rest is Base64
     * (NO_WRAP) of 16-byte blocks, each decrypted on its own (AES/CBC/NoPadding, zero IV) and the
     * blocks' texts joined. Returns null when it is not in that form.
     */
    public static String decode(String message) {
        try {
            String key = message.substring(message.length() - 16);
            byte[] data = Base64.decode(StringUtils.removeTail(message, 16, 0), Base64.NO_WRAP);
            byte[] block = new byte[16];
            StringBuilder plain = new StringBuilder();
            for (int i = 0; i < data.length; i += 16) {
                for (int j = 0; j < 16; j++) {
                    block[j] = i + j < data.length ? data[i + j] : 0;
                }
                String part = AesCrypto.decrypt(key, block);
                if (part == null) {
                    return null;
                }
                plain.append(part);
            }
            return plain.toString();
        } catch (Exception e) {
            Log.e("dec error", e.toString());
            return null;
        }
    }

    /**
     * The job for a film plot (1/40 mm): the film is moved to the origin, mirrored as set (yMirror,
     * xMirror), turned when rotate is set, then, with centerCut, centred on the sheet and moved by
     * the hole-site adjustment (HoleSiteAdjustActivity: x/y hole position and clamping offsets, and
     * the A or B Y offset of the film's tab), else moved 3 mm right. The points go out with
     * PltPathParser.toCommandString for the machine's protocol; the old protocol gets the DSZ:<len>;
     * prefix.
     */
    public static String buildCutCommand(Context context, String pltText, String membraneName) {
        PltPathParser plotPath = new PltPathParser();
        plotPath.parse(pltText);
        plotPath.computeBounds();
        plotPath.translate(plotPath.minX, plotPath.minY);
        plotPath.computeBounds();
        if (AppConfig.getInstance().yMirror) {
            plotPath.mirror(0, 1);
        }
        if (AppConfig.getInstance().xMirror) {
            plotPath.mirror(1, 0);
        }
        long first;
        long second;
        if (AppConfig.getInstance().rotate) {
            first = plotPath.width;
            second = plotPath.height;
            plotPath.swapXY();
        } else {
            first = plotPath.height;
            second = plotPath.width;
        }
        if (AppConfig.getInstance().centerCut) {
            PreferenceStore holes = new PreferenceStore(context);
            boolean tabB = membraneName != null && membraneName.lastIndexOf("-B") > membraneName.lastIndexOf("-A");
            int tabOffset = tabB ? holes.getBYOffset() : holes.getAYOffset();
            plotPath.alignToOrigin(first, second, SHEET_WIDTH, SHEET_HEIGHT,
                    holes.getYHolePositionTension() + tabOffset, holes.getXHolePositionTension(),
                    holes.getXClampingOffset(), holes.getYClampingOffset());
        } else {
            plotPath.shiftRight();
        }
        String command = plotPath.toCommandString(false, AppConfig.getInstance().newProtocol);
        if (!AppConfig.getInstance().newProtocol) {
            command = "DSZ:" + command.length() + ";" + command;
        }
        return command;
    }

    /**
     * Puts the film at the end of the cut history (history_info, en_history_info and product_info
     * in dir, one entry per line, newest last, at most 20): an entry with the same name is replaced
     * in place. product_info keeps the film with the server's keys, so the history lists can open
     * it again.
     */
    public static void recordHistory(MembraneDataCutInfo info, String dir) {
        String infoStr = info.getMembraneName() + "<" + info.getBrandName() + ">";
        String infoEnStr = info.getMembraneEnName() + "<" + info.getBrandEnName() + ">";
        com.alibaba.fastjson.JSONObject product = new com.alibaba.fastjson.JSONObject();
        product.put("size", info.getModelSize());
        product.put("x", info.getModelX());
        product.put("y", info.getModelY());
        product.put("url", info.getModelUrl());
        product.put("file_more", info.getModelFileMore());
        product.put("brand_id", info.getModelBrandId());
        product.put("model_id", info.getModelModelId());
        product.put("membrane_id", info.getModelMemBraneId());
        product.put("select_type", info.getSelectType());
        List<String> names = AppConfig.getInstance().historyInfoList;
        List<String> enNames = AppConfig.getInstance().enHistoryInfoList;
        List<String> products = AppConfig.getInstance().productInfoList;
        if (names.size() != enNames.size() || names.size() != products.size()) {
            names.clear();
            enNames.clear();
            products.clear();
        }
        int found = -1;
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(infoStr) || enNames.get(i).equals(infoEnStr)) {
                found = i;
                break;
            }
        }
        if (found >= 0) {
            names.set(found, infoStr);
            enNames.set(found, infoEnStr);
            products.set(found, product.toJSONString());
        } else {
            if (names.size() == 20) {
                names.remove(0);
                enNames.remove(0);
                products.remove(0);
            }
            names.add(infoStr);
            enNames.add(infoEnStr);
            products.add(product.toJSONString());
        }
        FileListLoader.writeLines(dir, "history_info", names);
        FileListLoader.writeLines(dir, "en_history_info", enNames);
        FileListLoader.writeLines(dir, "product_info", products);
    }

    /**
     * Saves the film to the collection (files/collection, one JSON line per film, the lines of
     * AppConfig.collectionList); a film already there is not added twice.
     */
    public static void addToCollection(Activity activity, MembraneDataCutInfo info) {
        if (info == null) {
            return;
        }
        String line = info.toString();
        if (!AppConfig.getInstance().collectionList.contains(line)) {
            AppConfig.getInstance().collectionList.add(line);
            FileListLoader.writeLines(activity.getFilesDir().toString(), "collection", AppConfig.getInstance().collectionList);
        }
        new TipHelper(activity).showToast(activity.getString(R.string.collection_added));
    }

    /**
     * The knife force of the cut type (2: bForce, 3: cForce, else aForce).
     */
    public static String force() {
        if (AppConfig.getInstance().cutType == 2) {
            return AppConfig.getInstance().bForce;
        } else if (AppConfig.getInstance().cutType == 3) {
            return AppConfig.getInstance().cForce;
        }
        return AppConfig.getInstance().aForce;
    }

    /**
     * "<brand> <film>", in English when the app is.
     */
    public static String title(MembraneDataCutInfo info) {
        if (AppConfig.getInstance().useEnglish) {
            return info.getBrandEnName() + " " + info.getMembraneEnName();
        }
        return info.getBrandName() + " " + info.getMembraneName();
    }

    // Cut files come from the film server of the chosen line (line 3: the custom server).
    public static String uploadBase() {
        int line = AppConfig.getInstance().lineType;
        return line == 0 ? "http://mini.files.example/upload/" : line == 1 ? "http://eu.files.example/upload/"
                : line == 2 ? "http://eu.mirror.example/upload/" : AppConfig.getInstance().getServerUrl() + "/upload/";
    }

    // a size in 1/40 mm, 0 when missing, not a number or 176 x 176
    public static double sizeOf(String text, MembraneDataCutInfo info) {
        try {
            if ("176".equals(info.getModelX()) && "176".equals(info.getModelY())) {
                return 0;
            }
            return Double.parseDouble(text) * 40;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Width and height labels: "<x> mm"; none when the size is missing or 176 x 176.
     */
    public static void showSize(MembraneDataCutInfo info, TextView widthLabel, TextView heightLabel) {
        if (sizeOf(info.getModelX(), info) > 0 && sizeOf(info.getModelY(), info) > 0) {
            widthLabel.setText(info.getModelX() + " mm");
            heightLabel.setText(info.getModelY() + " mm");
        } else {
            widthLabel.setText("");
            heightLabel.setText("");
        }
    }

    /**
     * The film's files under dir: {the user's edited copy, the cut file, its URL}; an entry stays
     * null when the film has no file or its file list cannot be read.
     */
    public static String[] cutFiles(MembraneDataCutInfo info, String dir) {
        String[] paths = new String[3];
        try {
            List<FilesDataInfo> files = JSON.parseArray(JSON.parseObject(info.getModelFileMore()).getString("files"), FilesDataInfo.class);
            if (files != null && files.size() > 0) {
                paths[0] = dir + "/data/modified/" + DateUtils.base64Utf8Encode(info.getBrandName()) + "/"
                        + DateUtils.base64Utf8Encode(files.get(0).getName()) + "md.th";
                String dataDirPath = dir + "/data/";
                paths[1] = dataDirPath + files.get(0).getUrl();
                // a file name from the server must stay inside the data folder
                if (!new File(paths[1]).getCanonicalPath().startsWith(new File(dataDirPath).getCanonicalPath() + File.separator)) {
                    paths[1] = null;
                }
                paths[2] = uploadBase() + files.get(0).getUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * An edited copy (saved by PltEditActivity) replaces the picture with its pattern; true when
     * there is one.
     */
    public static boolean showPattern(String path, ImageView picture, DrawSmallPltView patternView, TipHelper tipHelper) {
        if (path == null || !new File(path).exists()) {
            picture.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);
            return false;
        }
        PointDataProcessor pattern = new PointDataProcessor();
        pattern.readTmpPltData(tipHelper.readFile(path));
        pattern.parseMaxMinAndCenter();
        pattern.movePltData(pattern.min_x, pattern.min_y);
        pattern.imageMirror(0, 1);
        patternView.lines = pattern.pointList;
        patternView.dataWidth = pattern.width;
        patternView.dataHeight = pattern.height;
        picture.setVisibility(View.GONE);
        patternView.setVisibility(View.VISIBLE);
        patternView.invalidate();
        return true;
    }

    /**
     * Shows the material thicknesses and saves them to dir/material_thickness, one per line.
     */
    public static void showThickness(TextView thicknessText, TipHelper tipHelper, String dir) {
        List<String> values = AppConfig.getInstance().materialThicknessList;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            text.append(i > 0 ? "  " : "").append(values.get(i));
        }
        thicknessText.setText(text.toString());
        if (values.size() > 0) {
            FileListLoader.writeLines(dir, "material_thickness", values);
        } else {
            tipHelper.deleteFile(dir, "material_thickness");
        }
    }

    /**
     * The paid cuts left (preference "now_usable"; unchanged from count when not a number), with
     * the low-count tip under 11.
     */
    public static int usableCuts(Activity activity, PreferenceHelper prefs, TipHelper tipHelper, int count) {
        try {
            count = Integer.parseInt(prefs.getPreference(activity, "now_usable"));
            if (count < 11 && count > 0) {
                tipHelper.showToast(activity.getString(R.string.consumable_code_tip4));
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * The machine's "VER:" reply before a cut: its protocol (".T": the new one), a cut not finished
     * yet, and the film in the history.
     */
    public static void startCut(String reply, MembraneDataCutInfo info, String dir) {
        //与硬件通讯兼容处理 是否使用新方式解析压缩数据
        AppConfig.getInstance().newProtocol = reply.contains(".T");
        AppConfig.getInstance().cutFinished = false;
        recordHistory(info, dir);
    }

    /**
     * The machine's answer to a cut: "FAIL;", or "OK;" (with the old protocol the first OK is the
     * end of the cut).
     */
    public static void showCutReply(TipHelper tipHelper, String reply) {
        if (reply.equals("FAIL;")) {
            AppConfig.getInstance().cutFinished = true;
            tipHelper.showToast(tipHelper.activity.getString(R.string.show_state50));
        }
        if (reply.equals("OK;")) {
            if (AppConfig.getInstance().newProtocol) {
                tipHelper.showToast(tipHelper.activity.getString(R.string.cut_complete));
            } else if (!AppConfig.getInstance().cutFinished) {
                AppConfig.getInstance().cutFinished = true;
                tipHelper.showToast(tipHelper.activity.getString(R.string.show_state52));
            } else {
                tipHelper.showToast(tipHelper.activity.getString(R.string.cut_complete));
            }
        }
    }

    /**
     * Shows the cancelable send dialog (send_file_dialog; its progress bar is roundProgressBar2).
     */
    public static LoadingDialog showSendDialog(Activity activity) {
        LoadingDialog sendDialog = new LoadingDialog(activity, activity.getLayoutInflater().inflate(R.layout.send_file_dialog, null), R.style.MyDialogOne);
        sendDialog.setCancelable(true);
        sendDialog.show();
        return sendDialog;
    }
}
