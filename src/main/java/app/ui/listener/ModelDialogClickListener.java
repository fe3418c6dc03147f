/*
 * Dialog item click for ModelListViewActivity. The clicked index picks the same position in
 * AppConfig's productInfoList, historyInfoList and enHistoryInfoList and in modelNames, and these
 * fill a MembraneDataCutInfo. AppConfig.cutType is then set from a suffix in the model name,
 * hydrogel membranes are flagged, and the cutting activity is started with the result.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.util.Log;

import app.config.AppConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.phonecut_t.ModelListViewActivity;

public class ModelDialogClickListener implements DialogInterface.OnClickListener {
    public final ModelListViewActivity activity;
    public final String[] modelNames;

    public ModelDialogClickListener(ModelListViewActivity activity,String []modelNames) {
        this.activity = activity;
        this.modelNames = modelNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            MembraneDataCutInfo grapInfo = new MembraneDataCutInfo();
            Log.e("modelInfo==",AppConfig.getInstance().productInfoList.get(which));
            // productInfoList entries are JSON objects; size, x, y, file_more, url and the three
            // ids are copied over, and select_type is optional.
            JSONObject jsonObject = JSON.parseObject(AppConfig.getInstance().productInfoList.get(which));
            String tempinfo = AppConfig.getInstance().historyInfoList.get(which);
            // History entries have the form name<brand>, e.g. "M1<B2>" gives membrane M1 and brand
            // B2; an entry without '<' makes substring throw, and the catch below takes it.
            grapInfo.setMembraneName(tempinfo.substring(0,tempinfo.indexOf('<')));
            grapInfo.setBrandName(tempinfo.substring(tempinfo.indexOf('<')+1,tempinfo.indexOf('>')));
            String temptInfoEn = AppConfig.getInstance().enHistoryInfoList.get(which);
            grapInfo.setMembraneEnName(temptInfoEn.substring(0,temptInfoEn.indexOf('<')));
            grapInfo.setBrandEnName(temptInfoEn.substring(temptInfoEn.indexOf('<')+1,temptInfoEn.indexOf('>')));
            grapInfo.setModelSize(jsonObject.getString("size"));
            grapInfo.setModelX(jsonObject.getString("x"));
            grapInfo.setModelY(jsonObject.getString("y"));
            grapInfo.setModelFileMore(jsonObject.getString("file_more"));
            grapInfo.setModelUrl(jsonObject.getString("url"));
            grapInfo.setModelBrandId(jsonObject.getInteger("brand_id"));
            grapInfo.setModelModelId(jsonObject.getInteger("model_id"));
            grapInfo.setModelMemBraneId(jsonObject.getInteger("membrane_id"));
            // A missing select_type falls back to AppConfig.categoryType.
            if(jsonObject.getInteger("select_type")!=null){
                grapInfo.setSelectType(jsonObject.getInteger("select_type"));
            }else{
                grapInfo.setSelectType(AppConfig.getInstance().categoryType);
            }

            // The model code is the part of the clicked name before '<'.
            String codeTemp = modelNames[which].substring(0,modelNames[which].indexOf("<"));
            if(codeTemp!=null){
                // Checked in order: -A or -D gives 1, then -B gives 2, then -C gives 3, otherwise
                // 1; a code containing both -B and -D gets 1 because -D is tested first.
                if(codeTemp.lastIndexOf("-A")!=-1||codeTemp.lastIndexOf("-D")!=-1){
                    AppConfig.getInstance().cutType=1;
                }else if(codeTemp.lastIndexOf("-B")!=-1){
                    AppConfig.getInstance().cutType=2;
                }else if(codeTemp.lastIndexOf("-C")!=-1){
                    AppConfig.getInstance().cutType=3;
                }else{
                    AppConfig.getInstance().cutType=1;
                }
            }else{
                AppConfig.getInstance().cutType=1;
            }

            boolean isHydrogel = false;
            // Either the local or the English membrane name containing -DA marks the membrane as
            // hydrogel.
            if((grapInfo.getMembraneName()!=null&&grapInfo.getMembraneName().lastIndexOf("-DA")!=-1)||(grapInfo.getMembraneEnName()!=null&&grapInfo.getMembraneEnName().lastIndexOf("-DA")!=-1)){
                isHydrogel = true;
            }

            ModelListViewActivity.startCuttingActivity(activity,activity,grapInfo, isHydrogel);

        } catch (JSONException e) {
            // An error thrown before startCuttingActivity is printed and no activity is started.
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
