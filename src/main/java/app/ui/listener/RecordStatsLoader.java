/*
 * Counts records whose date falls in the range startTime to endTime, grouped by membrane name and
 * brand name, and writes the groups, most frequent first, into three index-aligned lists on owner.
 * The record lists on owner.recordListDataInfo are read at the same index, so they must be equally
 * long. Whatever happens, the finally block drops owner.thread, cancels the progress dialog and
 * sends message 7 to owner.handler.
 */
package app.ui.listener;

import android.os.Message;
import android.util.Log;

import app.model.RecordCount;

import app.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;

public class RecordStatsLoader implements Runnable {
    public final String startTime;
    public final String endTime;



    public final RecordRangeFragment owner;

    public RecordStatsLoader(RecordRangeFragment owner, String startTime, String endTime) {
        this.owner = owner;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        try {
            Log.e("startTimeStr==", startTime);
            Log.e("endTimeStr==", endTime);

            owner.createTime.clear();
            owner.cutNumList.clear();
            owner.brandNameList.clear();

            LinkedHashMap<String, RecordCount> countMap = new LinkedHashMap<>();

            // The early return still runs the finally block, so message 7 is sent with the three
            // lists just cleared and empty.
            if (owner.recordListDataInfo == null || owner.recordListDataInfo.getRecordBrandNameList().size() <= 0) {
                return;
            }

            // Dates are parsed as yyyy-MM-dd; a bad range or record date throws ParseException,
            // and since results are written only at the end, the lists then stay empty.
            Date startTimeStr = new SimpleDateFormat("yyyy-MM-dd").parse(startTime);
            Date endTimeStr = new SimpleDateFormat("yyyy-MM-dd").parse(endTime);

            for (int i = 0; i < owner.recordListDataInfo.getRecordBrandNameList().size(); i++) {
                String temp = owner.recordListDataInfo.getRecordCreateTimeList().get(i);
                Date datatempTime = new SimpleDateFormat("yyyy-MM-dd").parse(temp);

                if (DateUtils.isBetween(datatempTime, startTimeStr, endTimeStr)) {
                    String membraneName = owner.recordListDataInfo.getRecordMembraneNameList().get(i);
                    String brand_name = owner.recordListDataInfo.getRecordBrandNameList().get(i);
                    // Pairs join with |, so membrane M and brand B share the key M|B; the
                    // LinkedHashMap keeps groups in first-seen order.
                    String key = membraneName + "|" + brand_name;

                    RecordCount recordCount = countMap.get(key);
                    if (recordCount != null) {
                        recordCount.count++;
                    } else {
                        recordCount = new RecordCount(membraneName, brand_name);
                        countMap.put(key, recordCount);
                    }
                }
            }

            // 转成 List 并按次数降序排序
            ArrayList<RecordCount> countList = new ArrayList<>(countMap.values());
            // Collections.sort is stable, so equal counts keep first-seen order: counts A=2, B=5,
            // C=2 come out B, A, C.
            Collections.sort(countList, new Comparator<RecordCount>() {
                @Override
                public int compare(RecordCount o1, RecordCount o2) {
                    return Integer.compare(o2.count, o1.count);
                }
            });

            // 映射回最终结果集
            owner.createTime.clear();
            owner.brandNameList.clear();
            owner.cutNumList.clear();

            for (RecordCount rc : countList) {
                // createTime receives the membrane name of each group, not a date.
                owner.createTime.add(rc.membraneName);
                owner.brandNameList.add(rc.brandName);
                owner.cutNumList.add(rc.count);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            if (owner.thread != null) {
                owner.thread.interrupt();
                owner.thread = null;
            }
            if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
                owner.progressDialog.cancel();
            }
            Message uiTask = new Message();
            uiTask.what = 7;
            owner.handler.sendMessage(uiTask);
        }
    }

}
