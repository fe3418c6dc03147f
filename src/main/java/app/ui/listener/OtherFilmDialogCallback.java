/*
 * Handles the modify dialog of OtherFilmCuttingActivity. onModify sends the activity's
 * membraneData to PltEditActivity under MEMBRANE_CUT_DATA. onClearData drops the user's edit: it
 * restores the model size and labels from membraneData and deletes the modified file. It then
 * removes that file's path from AppConfig.modifiedInfoList and rewrites or deletes the modified_info
 * list in dataDir to match. Finally it reloads the original preview from the model URL.
 */
package app.ui.listener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.config.AppConfig;
import app.dialog.ModifyDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.ixderex.phonecut_t.OtherFilmCuttingActivity;
import com.ixderex.phonecut_t.PltEditActivity;
import com.ixderex.phonecut_t.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class OtherFilmDialogCallback implements ModifyDialog.ModifyDialogListener {
    public final OtherFilmCuttingActivity activity;
    public final ModifyDialog dialog;

    public OtherFilmDialogCallback(OtherFilmCuttingActivity activity, ModifyDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onModify() {
        // The dialog closes before the editor starts.
        dialog.dismiss();
        Bundle modifyBundle = new Bundle();
        Intent modifyIntent = new Intent(activity, PltEditActivity.class);
        modifyBundle.putSerializable("MEMBRANE_CUT_DATA", activity.membraneData);
        modifyIntent.putExtras(modifyBundle);
        activity.startActivity(modifyIntent);
    }

    @Override
    public void onClearData() {
        dialog.dismiss();
        // Clearing returns to the unmodified state: the flag drops and the original preview
        // replaces the modified one.
        activity.modified = false;
        activity.previewImage.setVisibility(View.VISIBLE);
        activity.modifiedPreview.setVisibility(View.GONE);
        try {
            if (activity.membraneData.getModelX() != null && activity.membraneData.getModelY() != null && (
                    !activity.membraneData.getModelX().equals("null") && !activity.membraneData.getModelY().equals("null"))) {
                // A size of 176 by 176 is treated like no size: both dimensions and both labels
                // are cleared.
                if (activity.membraneData.getModelX().equals("176") && activity.membraneData.getModelY().equals("176")) {
                    activity.modelWidth = 0;
                    activity.modelHeight = 0;
                    activity.widthLabel.setText("");
                    activity.heightLabel.setText("");
                } else {
                    // Other sizes are multiplied by 40, e.g. ModelX "50" gives modelWidth 2000.0,
                    // while the labels show the raw text followed by " mm".
                    activity.modelWidth = Double.parseDouble(activity.membraneData.getModelX()) * 40;
                    activity.modelHeight = Double.parseDouble(activity.membraneData.getModelY()) * 40;
                    activity.widthLabel.setText(activity.membraneData.getModelX() + " mm");
                    activity.heightLabel.setText(activity.membraneData.getModelY() + " mm");
                }
            } else {
                activity.modelWidth = 0;
                activity.modelHeight = 0;
                activity.widthLabel.setText("");
                activity.heightLabel.setText("");
            }
        } catch (Exception ee) {
            // Any parse failure, such as non-numeric text, clears the size exactly as a missing
            // one does.
            activity.modelWidth = 0;
            activity.modelHeight = 0;
            activity.widthLabel.setText("");
            activity.heightLabel.setText("");
        }
        activity.previewImage.setVisibility(View.VISIBLE);
        activity.modifiedPreview.setVisibility(View.GONE);

        try {
            // The edited file is deleted from disk, and only its first matching entry is dropped
            // from modifiedFiles; break ends the loop right after remove, so the shifted indexes
            // are never used.
            if (activity.modifiedFilePath != null) {
                File file = new File(activity.modifiedFilePath);
                if (file.exists()) {
                    file.delete();
                }
                if (AppConfig.getInstance().modifiedInfoList != null && AppConfig.getInstance().modifiedInfoList.size() > 0) {
                    for (int i = 0; i < AppConfig.getInstance().modifiedInfoList.size(); i++) {
                        if (activity.modifiedFilePath.equals(AppConfig.getInstance().modifiedInfoList.get(i))) {
                            AppConfig.getInstance().modifiedInfoList.remove(i);
                            break;
                        }
                    }
                }
            }
            // Rewrite the list of remaining modified files, or remove it when empty
            if (AppConfig.getInstance().modifiedInfoList != null && AppConfig.getInstance().modifiedInfoList.size() > 0) {
                // Each remaining path is written in UTF-8 as one line ending in CRLF, replacing
                // the whole modified_info file in dataDir.
                try {
                    File file = new File(activity.dataDir, "modified_info");
                    FileOutputStream outputStream = new FileOutputStream(file);
                    try {
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
                        for (int i = 0; i < AppConfig.getInstance().modifiedInfoList.size(); i++) {
                            outputStreamWriter.write(AppConfig.getInstance().modifiedInfoList.get(i));
                            outputStreamWriter.write("\r\n");
                        }
                        outputStreamWriter.flush();
                        outputStreamWriter.close();
                    } finally {
                        outputStream.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // With no modified files left, modified_info is removed rather than left empty.
                activity.tipHelper.deleteFile(activity.dataDir, "modified_info");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The chain starting from Glide.with(appContext) is given membraneData's model URL and
        // R.mipmap.no_preview2, and ends on previewImage.
        Glide.
                with(activity.appContext)
                .load(activity.membraneData.getModelUrl())
                .apply(new RequestOptions().placeholder(R.mipmap.no_preview2))
                .into(activity.previewImage);
    }
}
