/*
 * Filters the model grid as the search text changes. The activity holds full parallel lists
 * (names, English names, ids, urls, and brand ids in search mode) plus normalized name lists. This
 * watcher rebuilds the display lists from them by index and then refreshes the grid. A deletion
 * from the start restores the full lists in onTextChanged, and afterTextChanged then refilters any
 * text that is left.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixderex.phonecut_t.ModelListViewActivity;

/**
 * 模型名称过滤监听
 */
public class ModelListFilterWatcher implements TextWatcher {
    
    public final ModelListViewActivity activity;
    
    public ModelListFilterWatcher(ModelListViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 空实现
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Matches characters removed from position 0 with nothing inserted, which includes
        // clearing the whole query in one edit. Other edits are filtered in afterTextChanged.
        if (start == 0 && before > 0 && count == 0) {
            // 删除操作时恢复完整列表
            if (activity.searchMode) {
                // Brand ids are copied only in search mode, the same as in afterTextChanged, so
                // the display lists stay the same length.
                activity.displayBrandIds.clear();
                activity.displayBrandIds.addAll(activity.brandIds);
            }
            activity.displayUrls.clear();
            activity.displayUrls.addAll(activity.modelUrls);
            activity.displayEnNames.clear();
            activity.displayEnNames.addAll(activity.modelEnNames);
            activity.displayNames.clear();
            activity.displayNames.addAll(activity.modelNames);
            activity.displayIds.clear();
            activity.displayIds.addAll(activity.modelIds);
            // An empty model list skips the grid refresh.
            if (activity.displayNames.size() > 0) {
                activity.refreshGrid();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 内容非空且模型名称列表存在
        if (s.toString().length() > 0 && activity.modelNames != null && activity.modelNames.size() > 0) {
            // The query is lower-cased and stripped of all whitespace, so Pro Max is searched as
            // promax against the normalized lists; empty text skips this whole block.
            String filterText = s.toString().toLowerCase();
            // 去除所有空格
            filterText = filterText.replaceAll("\\s+", "");
            // 清空显示列表
            activity.displayNames.clear();
            activity.displayEnNames.clear();
            activity.displayIds.clear();
            activity.displayUrls.clear();
            if (activity.searchMode) {
                activity.displayBrandIds.clear();
            }
            // 遍历匹配关键字
            for (int i = 0; i < activity.normalizedNames.size(); i++) {
                // normalizedNames and normalizedEnNames are read at the same index i as the model
                // lists, so all of them must be aligned and at least as long as normalizedNames.
                String modelName = activity.normalizedNames.get(i);
                String modelEnName = activity.normalizedEnNames.get(i);
                // 中文名或英文名包含关键字
                if (modelName.contains(filterText) || modelEnName.contains(filterText)) {
                    if (activity.searchMode) {
                        activity.displayBrandIds.add(activity.brandIds.get(i));
                    }
                    activity.displayUrls.add(activity.modelUrls.get(i));
                    activity.displayEnNames.add(activity.modelEnNames.get(i));
                    activity.displayNames.add(activity.modelNames.get(i));
                    activity.displayIds.add(activity.modelIds.get(i));
                }
            }
            // 更新网格
            activity.refreshGrid();
        }
    }
}
