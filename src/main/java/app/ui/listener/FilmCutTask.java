/*
 * Builds the machine job of a catalogue film after the server granted the cut (1009) on the three
 * film cutting screens. It takes the film's cut file (the user's edited copy when there is one,
 * else the downloaded file, which is fetched first when missing), decodes it when it is an .ecd
 * file, turns the plot into the job with buildCutCommand and writes the job to filesDir/file1.
 * Then it posts what 9 (show the send dialog and stream file1); a failed download posts 1020
 * (timeout), 1023 (no connection) or 1022 (other) instead.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import app.config.AesCrypto;
import app.config.AppConfig;
import app.config.NetInterceptor;
import app.config.PlotPath2;
import app.config.PreferenceStore;
import app.config.TipHelper;
import app.util.StringUtils;

import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.phonecut_t.R;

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
            byte[] buffer = new byte[2048];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            out.close();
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
     * PlotPath2.toCommandString for the machine's protocol; the old protocol gets the DSZ:<len>;
     * prefix.
     */
    public static String buildCutCommand(Context context, String pltText, String membraneName) {
        PlotPath2 plotPath = new PlotPath2();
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
        writeLines(dir, "history_info", names);
        writeLines(dir, "en_history_info", enNames);
        writeLines(dir, "product_info", products);
    }

    /**
     * Rewrites dir/name with one UTF-8 line (CRLF) per entry.
     */
    public static void writeLines(String dir, String name, List<String> lines) {
        try {
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(dir, name)), "UTF-8");
            for (int i = 0; i < lines.size(); i++) {
                writer.write(lines.get(i));
                writer.write("\r\n");
            }
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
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
            writeLines(activity.getFilesDir().toString(), "collection", AppConfig.getInstance().collectionList);
        }
        new TipHelper(activity).showToast(activity.getString(R.string.collection_added));
    }
}
