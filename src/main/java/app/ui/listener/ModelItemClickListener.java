/*
 * Opens the model detail screen for a tapped row of the model list. Once a tap is accepted, a
 * paused flag on the activity blocks further taps. A brand name in angle brackets within the row's
 * name is copied into brandName and brandEnName. The brand id, model id, both model names and both
 * brand names go into the Intent extras. Pending batch loading is cancelled before the screen is
 * started.
 */
package app.ui.listener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.config.AppConfig;

import com.ixderex.phonecut_t.ClassifyModelShowActivity;
import com.ixderex.phonecut_t.ModelListViewActivity;

/**
 * 机型列表项点击监听器
 * 点击机型后提取品牌名称并跳转到机型展示页面
 */
public class ModelItemClickListener implements AdapterView.OnItemClickListener {

    private final ModelListViewActivity activity;

    public ModelItemClickListener(ModelListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 防重复点击
        if (!activity.paused) {
            // paused is set here and never cleared in this class, so later taps are ignored until
            // the activity resets it.
            activity.paused = true;

            // 从列表名称中提取 "<" 与 ">" 之间的品牌名
            if (AppConfig.getInstance().useEnglish) {
                // 以英文名称判断是否包含品牌名
                if (activity.displayEnNames.get(position).contains("<") &&
                    activity.displayEnNames.get(position).contains(">")) {
                    // Relies on the display name also having "<" before ">", since its own bracket
                    // positions are used for the cut.
                    int startIdx = activity.displayNames.get(position).indexOf("<");
                    int endIdx = activity.displayNames.get(position).indexOf(">");
                    activity.brandName = activity.displayNames.get(position).substring(startIdx + 1, endIdx);
                    activity.brandEnName = activity.displayEnNames.get(position).substring(
                            activity.displayEnNames.get(position).indexOf("<") + 1,
                            activity.displayEnNames.get(position).indexOf(">"));
                }
            } else {
                // 以中文名称判断是否包含品牌名
                if (activity.displayNames.get(position).contains("<") &&
                    activity.displayNames.get(position).contains(">")) {
                    int startIdx = activity.displayNames.get(position).indexOf("<");
                    int endIdx = activity.displayNames.get(position).indexOf(">");
                    activity.brandName = activity.displayNames.get(position).substring(startIdx + 1, endIdx);
                    activity.brandEnName = activity.displayEnNames.get(position).substring(
                            activity.displayEnNames.get(position).indexOf("<") + 1,
                            activity.displayEnNames.get(position).indexOf(">"));
                }
            }

            // 构建Intent，传递品牌和机型信息
            Bundle data = new Bundle();
            Intent intent = new Intent(activity, ClassifyModelShowActivity.class);

            if (activity.searchMode) {
                // 搜索模式下使用该列表项的品牌ID
                data.putInt("BRAND_ID", activity.displayBrandIds.get(position));
            } else {
                // 非搜索模式使用当前品牌ID
                data.putInt("BRAND_ID", activity.brandId);
            }

            // 传递机型信息
            data.putInt("MODEL_ID", activity.displayIds.get(position));
            data.putString("MODEL_NAME", activity.displayNames.get(position));
            data.putString("MODEL_EN_NAME", activity.displayEnNames.get(position));
            // If no brackets were found, the brand names sent are whatever the activity already
            // held.
            data.putString("BRAND_NAME", activity.brandName);
            data.putString("BRAND_EN_NAME", activity.brandEnName);

            intent.putExtras(data);

            activity.cancelPendingLoad();

            // 启动机型显示页面
            activity.startActivity(intent);
        }
    }
}
