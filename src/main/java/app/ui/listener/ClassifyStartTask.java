/*
 * Sends two commands through the owner's cacheManager, 1200 ms apart, and records "300" in
 * AppConfig.aForce and "50" in AppConfig.speedValue. It then dismisses the owner's dialog, stops
 * its download thread and opens ClassifyActivity with an "id" extra of 2, finishing the hosting
 * activity.
 */
package app.ui.listener;

import android.content.Intent;
import android.os.Bundle;

import app.config.AppConfig;

import com.ixderex.phonecut_t.ClassifyActivity;

public class ClassifyStartTask implements Runnable {
    public final MeFragment owner;

    public ClassifyStartTask(MeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.cacheManager.runTask("THCF300;");
            AppConfig.getInstance().aForce = "300";
            // The pause separates the two commands. An interrupt here skips the second command and
            // the navigation entirely.
            Thread.sleep(1200);
            owner.cacheManager.runTask("THCV50;");
            AppConfig.getInstance().speedValue = "50";

            if (owner.dialog != null && owner.dialog.isShowing()) {
                owner.dialog.dismiss();
            }
            // The download thread is interrupted and its reference cleared before the screen is
            // left.
            if (owner.downloadThread != null) {
                owner.downloadThread.interrupt();
                owner.downloadThread = null;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("id", 2);

            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(owner.context, ClassifyActivity.class);
            owner.startActivity(intent);
            // Finishing the host activity removes it from the back stack, so going back does not
            // return to it.
            owner.getActivity().finish();


        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
