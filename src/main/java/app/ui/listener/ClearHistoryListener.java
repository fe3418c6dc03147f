package app.ui.listener;

import android.content.DialogInterface;

import app.config.AppConfig;

import com.ixderex.phonecut_t.ModelListViewActivity;

/**
 * Clears every stored and in-memory history list, so cleared entries come back neither from
 * files in filesDir nor from the lists held by AppConfig.
 */
public class ClearHistoryListener implements DialogInterface.OnClickListener {
	private final ModelListViewActivity activity;

	public ClearHistoryListener(ModelListViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 清除历史记录相关条目
		this.activity.toaster.deleteFile(this.activity.filesDir, "history_info");

		// 清除英文型号历史记录
		this.activity.toaster.deleteFile(this.activity.filesDir, "en_history_info");

		// Product entries are cleared along with both model histories.
		this.activity.toaster.deleteFile(this.activity.filesDir, "product_info");
		AppConfig.getInstance().historyInfoList.clear();
		AppConfig.getInstance().enHistoryInfoList.clear();
		AppConfig.getInstance().productInfoList.clear();
	}
}
