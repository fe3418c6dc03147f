/*
 * Discards the saved edits of the file being edited once the user confirms. It deletes the edited
 * copy at cachePath and drops that path from the shared AppConfig modifiedFiles list. It then
 * rewrites or deletes the modified_info record in baseDir to match, and finally reloads the cut
 * data. The activity is reached through the view's callback cast to PltEditListener, and its
 * selection state is reset first.
 */
package app.dialog;

import app.config.AppConfig;
import app.ui.listener.PltEditListener;

import com.ixderex.phonecut_t.PltEditActivity;
import com.ixderex.view.DrawPltView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class ClearModifiedListener implements ConfirmDialog.ButtonListener {

    public final DrawPltView view;

    public final ConfirmDialog dialog;

    public ClearModifiedListener(DrawPltView view, ConfirmDialog dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
        if (view.callback != null) {
            PltEditListener listener = (PltEditListener) view.callback;
            PltEditActivity activity = listener.activity;
            activity.allSelected = false;
            activity.selectAllBox.setChecked(false);
            //清除当前文件编辑过的保存纪录
            try {
                if (activity.cachePath != null) {
                    File file = new File(activity.cachePath);
                    if (file.exists()) {
                        // The result of delete is not checked, and the path is removed from the
                        // record either way.
                        file.delete();
                    }
                    if (AppConfig.getInstance().modifiedInfoList != null
                            && AppConfig.getInstance().modifiedInfoList.size() > 0) {
                        // Only the first matching path is removed, and break stops the loop before
                        // it reads indexes shifted by that removal.
                        for (int i = 0; i < AppConfig.getInstance().modifiedInfoList.size(); i++) {
                            if (activity.cachePath.equals(AppConfig.getInstance().modifiedInfoList.get(i))) {
                                AppConfig.getInstance().modifiedInfoList.remove(i);
                                break;
                            }
                        }
                    }
                }
                if (AppConfig.getInstance().modifiedInfoList != null
                        && AppConfig.getInstance().modifiedInfoList.size() > 0) {
                    // 把剩余的修改记录重新写入文件
                    try {
                        // The record is rewritten in full in UTF-8, one path per line with CRLF
                        // endings. For example, two paths a and b produce a\r\nb\r\n.
                        File file = new File(activity.baseDir, "modified_info");
                        FileOutputStream stream = new FileOutputStream(file);
                        try {
                            OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
                            for (int i = 0; i < AppConfig.getInstance().modifiedInfoList.size(); i++) {
                                writer.write(AppConfig.getInstance().modifiedInfoList.get(i));
                                writer.write("\r\n");
                            }
                            writer.flush();
                            writer.close();
                        } finally {
                            stream.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // When no paths remain, the record file is deleted rather than left empty.
                    activity.fileHelper.deleteFile(activity.baseDir, "modified_info");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cut data is reloaded even if the file work above threw, because the outer catch only
            // logs.
            activity.loadCutData();
        }

    }
}
