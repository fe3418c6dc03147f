/*
 * Reloads the shared AppConfig lists from files in one directory when run as a Runnable. Eight
 * plain-text files go through FileListLoader.readLines, one list entry per line, and the
 * custom_size file is parsed here into width and length maps. Each list reference on the singleton
 * is replaced with a new list, so code holding an old reference sees only the cleared old list.
 */
package app.config;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Refills the AppConfig lists from files in one directory.
 */
public class DataLoadTask implements Runnable {

    public final FileListLoader loader;
    public final String directory;

    public DataLoadTask(FileListLoader loader, String directory) {
        this.loader = loader;
        this.directory = directory;
    }

    @Override
    public void run() {

        // Clearing first empties the old list objects too, so any other code still holding them
        // sees them empty rather than with their old contents.
        AppConfig.getInstance().modifiedInfoList.clear();
        AppConfig.getInstance().historyInfoList.clear();
        AppConfig.getInstance().enHistoryInfoList.clear();
        AppConfig.getInstance().productInfoList.clear();
        AppConfig.getInstance().customSizeList.clear();
        AppConfig.getInstance().customNameList.clear();
        AppConfig.getInstance().collectionList.clear();
        AppConfig.getInstance().adjustNameList.clear();
        AppConfig.getInstance().materialThicknessList.clear();

        // A missing file yields an empty list rather than null, because readLines logs and returns
        // its empty list.
        AppConfig.getInstance().materialThicknessList = loader.readLines(directory, "material_thickness");
        AppConfig.getInstance().adjustNameList = loader.readLines(directory, "adjust_name");
        AppConfig.getInstance().collectionList = loader.readLines(directory, "collection");
        AppConfig.getInstance().modifiedInfoList = loader.readLines(directory, "modified_info");
        AppConfig.getInstance().customNameList = loader.readLines(directory, "custom_name");
        AppConfig.getInstance().historyInfoList = loader.readLines(directory, "history_info");
        AppConfig.getInstance().enHistoryInfoList = loader.readLines(directory, "en_history_info");
        AppConfig.getInstance().productInfoList = loader.readLines(directory, "product_info");

        // custom_size: each line is "width;length"
        ArrayList<HashMap<String, String>> hashMapList = new ArrayList<>();
        HashMap<String, String> producInfo = new HashMap<>();
        try {
            File file = new File(directory, "custom_size");
            if (file.isFile() && file.exists()) { //判断文件是否存在
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                try {
                    String lineTxt;
                    while ((lineTxt = br.readLine()) != null) {
                        // Width is everything before the last ';' and length everything after, so
                        // "120;300" gives wSize "120" and lSize "300".
                        String wStr = lineTxt.substring(0, lineTxt.lastIndexOf(';'));
                        String h = lineTxt.substring(lineTxt.lastIndexOf(';') + 1, lineTxt.length());
                        HashMap<String, String> item = new HashMap<>();
                        item.put("wSize",wStr);
                        item.put("lSize",h);
                        hashMapList.add(item);
                    }
                } finally {
                    isr.close();
                    br.close();
                }
            } else {
                Log.e("Login", "can not find file:custom_size");
            }
        } catch (Exception e) {
            // Any failure, including a line without ';' where substring(0, -1) throws, stops
            // parsing here; the maps parsed before it are still published below.
            e.printStackTrace();
        }
        // Assigned after the try, so customSizeList is replaced even when the file is missing,
        // with an empty list in that case.
        AppConfig.getInstance().customSizeList = hashMapList;
    }

}
