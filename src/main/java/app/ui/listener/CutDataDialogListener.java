/*
 * Handles the two buttons of a ModifyDialog on TearingFoilCuttingActivity. Modify hands the
 * activity's cutData to PltEditActivity as a serializable extra. Clear data resets the model size
 * fields from cutData and deletes the current edited file. It then drops that path from the shared
 * modifiedInfoList in AppConfig, rewrites or deletes the modified_info file in the work directory
 * to match the list, and reloads the preview from the model URL.
 */
package app.ui.listener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.config.AppConfig;
import app.dialog.ModifyDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.ixderex.phonecut_t.PltEditActivity;
import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.TearingFoilCuttingActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class CutDataDialogListener implements ModifyDialog.ModifyDialogListener {
    public final TearingFoilCuttingActivity activity;
    public final ModifyDialog dialog;

    public CutDataDialogListener(TearingFoilCuttingActivity activity, ModifyDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // app.dialog.ModifyDialog.ModifyDialogListener
    public void onModify() {
        this.dialog.dismiss();
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this.activity, PltEditActivity.class);
        // The key must match what PltEditActivity reads, and cutData must be Serializable for
        // putSerializable.
        bundle.putSerializable("MEMBRANE_CUT_DATA", this.activity.cutData);
        intent.putExtras(bundle);
        this.activity.startActivity(intent);
    }

    @Override // app.dialog.ModifyDialog.ModifyDialogListener
    public void onClearData() {
        this.dialog.dismiss();
        this.activity.isModified = false;
        this.activity.previewImage.setVisibility(View.VISIBLE);
        this.activity.loadingView.setVisibility(View.GONE);
        try {
            // Sizes are shown only when X and Y are both present, neither is the text "null", and
            // they are not both "176"; a pair where just one is "176" still passes. For example, X
            // "70" and Y "150" give modelWidth 2800 and modelHeight 6000.
            if (this.activity.cutData.getModelX() != null && this.activity.cutData.getModelY() != null && !this.activity.cutData.getModelX().equals("null") && !this.activity.cutData.getModelY().equals("null") && (!this.activity.cutData.getModelX().equals("176") || !this.activity.cutData.getModelY().equals("176"))) {
                // Non-numeric text makes parseDouble throw; the catch below then clears the sizes
                // the same way as the else branch.
                this.activity.modelWidth = Double.parseDouble(this.activity.cutData.getModelX()) * 40.0d;
                this.activity.modelHeight = Double.parseDouble(this.activity.cutData.getModelY()) * 40.0d;
                TextView textView = this.activity.widthText;
                textView.setText(this.activity.cutData.getModelX() + " mm");
                TextView textView2 = this.activity.heightText;
                textView2.setText(this.activity.cutData.getModelY() + " mm");
            } else {
                this.activity.modelWidth = 0.0d;
                this.activity.modelHeight = 0.0d;
                this.activity.widthText.setText("");
                this.activity.heightText.setText("");
            }
        } catch (Exception e) {
            this.activity.modelWidth = 0.0d;
            this.activity.modelHeight = 0.0d;
            this.activity.widthText.setText("");
            this.activity.heightText.setText("");
        }
        this.activity.previewImage.setVisibility(View.VISIBLE);
        this.activity.loadingView.setVisibility(View.GONE);
        try {
            // With no current path the list stays as it is, but modified_info is still rewritten
            // or deleted below.
            if (this.activity.currentFilePath != null) {
                File file = new File(this.activity.currentFilePath);
                if (file.exists()) {
                    // The result of delete is ignored, so the list is updated even if the file
                    // remains.
                    file.delete();
                }
                if (AppConfig.getInstance().modifiedInfoList != null && AppConfig.getInstance().modifiedInfoList.size() > 0) {
                    for (int index = 0; index < AppConfig.getInstance().modifiedInfoList.size(); index++) {
                        // Only the first matching entry is removed; the break also stops the loop
                        // before removal can shift later indexes.
                        if (this.activity.currentFilePath.equals(AppConfig.getInstance().modifiedInfoList.get(index))) {
                            AppConfig.getInstance().modifiedInfoList.remove(index);
                            break;
                        }
                    }
                }
            }
            // A null or empty list deletes modified_info rather than writing an empty file.
            if (AppConfig.getInstance().modifiedInfoList == null || AppConfig.getInstance().modifiedInfoList.size() <= 0) {
                this.activity.tipHelper.deleteFile(this.activity.workDir, "modified_info");
            } else {
                try {
                    File file2 = new File(this.activity.workDir, "modified_info");
                    // The stream truncates the file, so it ends up holding exactly the current
                    // list: one path per line, CRLF endings, UTF-8.
                    FileOutputStream fos = new FileOutputStream(file2);
                    OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                    for (int j = 0; j < AppConfig.getInstance().modifiedInfoList.size(); j++) {
                        osw.write(AppConfig.getInstance().modifiedInfoList.get(j));
                        osw.write("\r\n");
                    }
                    osw.flush();
                    osw.close();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        // Runs even if the file steps above failed; no_preview2 is shown until the image loads.
        Glide.with(this.activity.context).load(this.activity.cutData.getModelUrl()).apply(new RequestOptions().placeholder(R.mipmap.no_preview2)).into(this.activity.previewImage);
    }
}
