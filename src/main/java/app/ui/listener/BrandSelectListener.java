/*
 * Handles a tap on a model in a list dialog. The tapped index picks matching entries from the
 * shared product, Chinese-name and English-name lists in AppConfig, and these are parsed into a
 * MembraneDataCutInfo. The tapped label's suffix sets the global cut type, and the info is handed
 * to BrandImageActivity.launchCutting. The index must line up across brandItems and all three
 * AppConfig lists, since the same value reads each of them.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.util.Log;

import app.config.AppConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.phonecut_t.BrandImageActivity;

/**
 * 品牌型号选择监听器
 * 处理列表中型号的点击选择，解析型号信息JSON并交给 BrandImageActivity 处理
 */
public class BrandSelectListener implements DialogInterface.OnClickListener {

    private final BrandImageActivity activity;
    /**
     * Labels shown in the dialog, indexed the same way as the AppConfig lists so that which refers
     * to one model everywhere.
     */
    private final String[] brandItems;

    public BrandSelectListener(BrandImageActivity activity, String[] brandItems) {
        this.activity = activity;
        this.brandItems = brandItems;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // 构建选中型号的膜信息
            MembraneDataCutInfo info = new MembraneDataCutInfo();
            Log.e("modelInfo==", AppConfig.getInstance().productInfoList.get(which));
            JSONObject modelJson = JSON.parseObject(AppConfig.getInstance().productInfoList.get(which));
            String rawName = AppConfig.getInstance().historyInfoList.get(which);
            // Names are stored as name<brand>, so "M1<B1>" yields membrane "M1" and brand "B1". A
            // string without '<' or '>' makes substring throw; the final catch absorbs it and
            // nothing is launched.
            info.setMembraneName(rawName.substring(0, rawName.indexOf('<')));
            info.setBrandName(rawName.substring(rawName.indexOf('<') + 1, rawName.indexOf('>')));
            String rawEnName = AppConfig.getInstance().enHistoryInfoList.get(which);
            info.setMembraneEnName(rawEnName.substring(0, rawEnName.indexOf('<')));
            info.setBrandEnName(rawEnName.substring(rawEnName.indexOf('<') + 1, rawEnName.indexOf('>')));
            info.setModelSize(modelJson.getString("size"));
            info.setModelX(modelJson.getString("x"));
            info.setModelY(modelJson.getString("y"));
            info.setModelFileMore(modelJson.getString("file_more"));
            info.setModelUrl(modelJson.getString("url"));
            info.setModelBrandId(modelJson.getInteger("brand_id"));
            info.setModelModelId(modelJson.getInteger("model_id"));
            info.setModelMemBraneId(modelJson.getInteger("membrane_id"));
            // select_type is optional in the model JSON; when it is absent, the current category
            // type from AppConfig is used instead.
            if (modelJson.getInteger("select_type") != null) {
                info.setSelectType(modelJson.getInteger("select_type"));
            } else {
                info.setSelectType(AppConfig.getInstance().categoryType);
            }

            // 根据名称后缀（-A/-B/-C/-D）设置类型
            String sendType = brandItems[which].substring(0, brandItems[which].indexOf("<"));
            if (sendType != null) {
                // The checks use lastIndexOf, so a suffix may appear anywhere in the name. -A and
                // -D both map to cut type 1 and are tested before -B and -C, so a label like
                // "P-B-A" gives 1. A name with none of them also falls back to 1.
                if (sendType.lastIndexOf("-A") != -1 || sendType.lastIndexOf("-D") != -1) {
                    AppConfig.getInstance().cutType = 1;
                } else if (sendType.lastIndexOf("-B") != -1) {
                    AppConfig.getInstance().cutType = 2;
                } else if (sendType.lastIndexOf("-C") != -1) {
                    AppConfig.getInstance().cutType = 3;
                } else {
                    AppConfig.getInstance().cutType = 1;
                }
            } else {
                AppConfig.getInstance().cutType = 1;
            }

            // 中文或英文膜名称含 -DA 时置位
            boolean isTpuMode = (info.getMembraneName() != null && info.getMembraneName().lastIndexOf("-DA") != -1)
                    || (info.getMembraneEnName() != null && info.getMembraneEnName().lastIndexOf("-DA") != -1);

            // The -DA flag is set when either the Chinese or the English membrane name contains
            // -DA, so a match in one language is enough.
            BrandImageActivity.launchCutting(activity, activity, info, isTpuMode);

        } catch (JSONException e) { e.printStackTrace(); } catch (Exception e) { e.printStackTrace(); }
    }
}
