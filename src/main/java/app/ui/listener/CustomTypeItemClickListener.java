/*
 * Opens the picture setup page for a tapped custom type. The tapped position picks an id, an
 * English name and a name from three parallel lists. These are packed into a ModelDataInfo and
 * passed on as a serializable extra.
 */
package app.ui.listener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixderex.data.ModelDataInfo;
import com.ixderex.phonecut_t.CustomTypeNameActivity;
import com.ixderex.phonecut_t.CustomTypePictureActivity;

import java.util.ArrayList;

/**
 * 自定义类型项点击监听器
 */
public class CustomTypeItemClickListener implements AdapterView.OnItemClickListener {
    
    public final CustomTypeNameActivity activity;
    public final ArrayList names;
    
    /**
     * names must be index-aligned with activity.ids and enNames, because one position
     * indexes all three.
     */
    public CustomTypeItemClickListener(CustomTypeNameActivity activity, ArrayList names) {
        this.activity = activity;
        this.names = names;
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // 创建模型数据信息
        ModelDataInfo modelInfo = new ModelDataInfo();
        // 设置ID
        modelInfo.setId(activity.ids.get(position).intValue());
        // 设置英文名称
        modelInfo.setEn_name(activity.enNames.get(position));
        // 设置名称
        modelInfo.setName((String) names.get(position));
        
        // 传递模型编号、名称到下一页面
        Bundle extras = new Bundle();
        // 跳转自定义类型图片设置页面
        Intent intent = new Intent(activity, CustomTypePictureActivity.class);
        // These extra keys must match what the receiving page reads, and the back-to-main flag is
        // always false from this list.
        extras.putBoolean("IS_BACK_MAIN_POSITION", false);
        extras.putSerializable("MODEL_DATA_INFO", modelInfo);
        intent.putExtras(extras);
        activity.startActivity(intent);
        // Finishing removes the name list from the back stack, so leaving the picture page does
        // not come back to this list.
        activity.finish();
    }
}
