/*
 * Confirmation callback for deleting one favorite. Both buttons close the dialog and clear the
 * activity's loading flag. Confirm removes the item at the given position from the activity's full
 * list, the shared AppConfig collection list and the filtered list, then rewrites or deletes the
 * "collection" file in the data directory. Entries are matched by their toString text, and only
 * the first match in each list is removed. The position indexes filteredList and must still be
 * valid when confirm runs.
 */
package app.ui.listener;

import app.config.AppConfig;
import app.dialog.ConfirmDialog;

import com.ixderex.phonecut_t.CollectionActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 收藏项删除确认回调
 * 执行删除操作：从内存中移除收藏项、更新文件存储，并刷新列表显示
 */
public class CollectionDeleteCallback implements ConfirmDialog.ButtonListener {

    private final CollectionActivity activity;
    private final ConfirmDialog dialog;
    private final int position;

    public CollectionDeleteCallback(CollectionActivity activity,
                                     ConfirmDialog dialog,
                                     int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
        activity.loading = false;
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
        activity.loading = false;

        // 从多选列表中移除
        if (activity.allList.size() > 0) {
            for (int i = 0; i < activity.allList.size(); i++) {
                // filteredList is read here before its own removal at the end, so position still
                // points at the tapped item.
                if (activity.allList.get(i).toString().equals(activity.filteredList.get(position).toString())) {
                    activity.allList.remove(i);
                    break;
                }
            }
        }

        // 从收藏列表中移除
        String item = activity.filteredList.get(position).toString();
        if (AppConfig.getInstance().collectionList.size() > 0) {
            for (int i = 0; i < AppConfig.getInstance().collectionList.size(); i++) {
                if (item.equals(AppConfig.getInstance().collectionList.get(i))) {
                    AppConfig.getInstance().collectionList.remove(i);
                    break;
                }
            }
        }

        // 写回文件
        if (AppConfig.getInstance().collectionList != null && AppConfig.getInstance().collectionList.size() > 0) {
            try {
                File result = new File(activity.dataDir, "collection");
                if (result.exists()) {
                    result.delete();
                }
                FileOutputStream fout = new FileOutputStream(result);
                try {
                    OutputStreamWriter writer = new OutputStreamWriter(fout, "UTF-8");
                    for (int i = 0; i < AppConfig.getInstance().collectionList.size(); i++) {
                        writer.write(AppConfig.getInstance().collectionList.get(i));
                        writer.write("\r\n");
                    }
                    writer.flush();
                    writer.close();
                } finally {
                    // This close runs even if a write throws; on success, closing the writer above
                    // has already closed this stream.
                    fout.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            activity.toastHelper.deleteFile(activity.dataDir, "collection");
        }

        // Removed last so the comparisons above could still read the item; the adapter refresh
        // then shows the shorter list.
        activity.filteredList.remove(position);
        activity.adapter.notifyDataSetChanged();
    }
}
