/*
 * Reads and writes UTF-8 text files under a given directory as lists of lines, and reads a string
 * preference with "0" as its fallback. readLines and writeLines use the same one-entry-per-line
 * form, so a list written and read back comes out unchanged unless an entry itself holds a line
 * break.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FileListLoader {

    public List<String> readLines(String directory, String fileName) {
        List<String> list = new ArrayList<>();
        try {
            File file = new File(directory, fileName);
            // A missing path or a directory gives an empty list after a log entry.
            if (file.isFile() && file.exists()) {
                try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
                     BufferedReader br = new BufferedReader(isr)) {
                    String lineTxt;
                    while ((lineTxt = br.readLine()) != null) {
                        // Splitting at the last '<' and joining the two parts rebuilds the whole
                        // line, so "a<b>" is added as "a<b>", the same as the else branch.
                        if(lineTxt.lastIndexOf("<") != -1 && lineTxt.lastIndexOf(">") != -1) {
                            list.add(lineTxt.substring(0, lineTxt.lastIndexOf('<')) + lineTxt.substring(lineTxt.lastIndexOf('<'), lineTxt.length()));
                        }else{
                            list.add(lineTxt);
                        }
                    }
                }
            } else {
                Log.e("Login", "can not find file:" + fileName);
            }
        } catch (Exception e) {
            // A read error is only printed; the lines read before it are still returned.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Rewrites directory/fileName with one entry per line (CRLF), UTF-8, the form readLines reads.
     */
    public static void writeLines(String directory, String fileName, List<String> list) {
        try (FileOutputStream fos = new FileOutputStream(new File(directory, fileName));
             OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8")) {
            for (int i = 0; i < list.size(); i++) {
                osw.write(list.get(i));
                // readLine strips this CRLF, so it adds nothing to the entries read back.
                osw.write("\r\n");
            }
            osw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final String getPreference(Context context, String key) {
        try {
            // The key names both the preference file and the entry inside it; a missing, null or
            // empty value, or any exception, yields "0".
            SharedPreferences preferences = context.getSharedPreferences(key ,Context.MODE_PRIVATE);
            String info = preferences.getString(key, "");
            if(info == null || info.equals("")){
                return "0";
            }
            return info;
        } catch (Exception e){
        }
        return "0";
    }
}
