/*
 * Shows how many records were created on each of the last seven days, as a list, a total and a
 * line chart. loadRecords clears the buffers, shows a loading dialog and asks ApiRequests for page
 * 1, with RecordHandler as the reply target. Each successful page reply (what 1037) is appended by
 * appendRecords and the next page is requested until total_page is reached. RecordCountTask then
 * sorts the records into days, fills dates, labels and counts, and posts what 7. The handler then
 * builds the list, the total and the chart and closes the dialog. Error replies and failures close
 * the dialog and show a message.
 */
package app.ui.listener;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.RecordListAdapter;
import app.config.ApiRequests;
import app.config.AppConfig;
import app.config.ErrorDisplay;
import app.config.PreferenceHelper;
import app.config.TipHelper;

import app.util.DateUtils;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.ixderex.data.RecordInfo;
import com.ixderex.data.RecordListDataInfo;
import com.ixderex.phonecut_t.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DayRecordFragment extends Fragment {
    /**
     * These views are looked up in onCreateView and written only by RecordHandler.
     */
    public View rootView;
    public TipHelper helper;
    public RecordHandler handler;

    public Dialog loadingDialog;
    public ListView modelList;
    public TextView salesText;
    public LineChart chart;

    /**
     * Replaced with a new adapter over dates and counts each time message 7 is handled.
     */
    public RecordListAdapter adapter =null;

    /**
     * yyyy-MM-dd strings from DateUtils.dateAfterDays. Follow-up page requests reuse them, and
     * RecordCountTask overwrites both with each day it counts, after paging has finished.
     */
    @SuppressLint("SimpleDateFormat")
    public String startDate;
    public String endDate;

    /**
     * Three parallel lists (create time, brand name, membrane name), one entry per fetched record;
     * loadRecords starts each load with a fresh instance.
     */
    public RecordListDataInfo records = new RecordListDataInfo();
    /**
     * counts, dates and labels are index-aligned: index 0 is six days ago and index 6 is today,
     * all filled by RecordCountTask.
     */
    public List<Integer> counts=new ArrayList<>();
    public List<String> dates=new ArrayList<>();
    public List<String> labels=new ArrayList<>();

    public PreferenceHelper preferences =new PreferenceHelper();
    public ApiRequests recordLoader =new ApiRequests();

    public ErrorDisplay errorHelper;
    /**
     * 1-based number of the page last requested; set to 1 by loadRecords and raised by the handler
     * before each follow-up request.
     */
    public int page =1;
    public final void loadRecords(){
        // A showing loading dialog serves as the in-progress flag, so a call during a load returns
        // without resetting buffers or paging.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        // The buffers are reset before the request so that a reload from onHiddenChanged does not
        // count old records twice.
        records = new RecordListDataInfo();
        counts.clear();
        dates.clear();
        labels.clear();
        loadingDialog = DateUtils.createLoadingDialog(getActivity(), getString(R.string.tip_resource_loading) + "...", true);
        loadingDialog.show();
        // The request spans DateUtils.dateAfterDays(-7) 00:00:00 through today 23:59:59. The chart only covers
        // DateUtils.dateAfterDays(-6) to DateUtils.dateAfterDays(0).
        startDate = DateUtils.dateAfterDays(-7);
        endDate = DateUtils.dateAfterDays(0);
        page =1;
        // The first page requests 200 items. Follow-up pages in RecordHandler request 200 as well.
        recordLoader.listProductsByDate(handler, AppConfig.getInstance().lineType,preferences.getToken(getActivity()), 200, page, startDate+" 00:00:00", endDate + " 23:59:59");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DateUtils.initLanguage((Context) getActivity());
        rootView =inflater.inflate(R.layout.tab_day, container, false);
        helper=new TipHelper(getActivity());
        // The handler must exist before loadRecords runs, because the request is given it as the
        // reply target.
        handler = new DayRecordFragment.RecordHandler(this);
        errorHelper =new ErrorDisplay(getActivity());
        modelList = (ListView) rootView.findViewById(R.id.model_list);
        chart = (LineChart)rootView.findViewById(R.id.chart);
        salesText=(TextView)rootView.findViewById(R.id.tv_sales);
        loadRecords();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears messages and callbacks already queued for this handler, so pending chart or error
        // updates are dropped after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment is shown again, subject to the loading-dialog guard in
        // loadRecords.
        if (!hidden) {
            loadRecords();
        }
    }

    /**
     * Static, holding the fragment through a WeakReference so queued messages do not keep it
     * alive; any message arriving after the fragment is collected is ignored.
     */
    @SuppressLint("HandlerLeak")
    public static class RecordHandler extends Handler {
        public WeakReference<DayRecordFragment> fragmentRef;

        public RecordHandler(DayRecordFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @SuppressLint({"SimpleDateFormat", "ResourceAsColor"})
        @Override
        public void handleMessage(Message msg) {
            DayRecordFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    // Posted by RecordCountTask once counts, dates and labels are filled.
                    case 7:
                        if(fragment.counts.size()!=0){
                            int sales = 0;
                            for(int i=0;i<fragment.counts.size();i++){
                                sales+=fragment.counts.get(i);
                            }
                            // The total text changes only when the sum is nonzero, so a week with
                            // no records leaves the earlier text; e.g. counts 0,2,0,5,0,0,1 give
                            // sales 8.
                            if(sales!=0){
                                fragment.salesText.setText(fragment.getString(R.string.cut_num)+"("+sales+")");
                            }
                        }
                        fragment.adapter= new RecordListAdapter(fragment.getActivity(),fragment.dates,fragment.counts);
                        fragment.modelList.setAdapter(fragment.adapter);

                        // Entry x values are list indexes 0 to 6, which IndexAxisValueFormatter
                        // maps to the label at the same index.
                        ArrayList<Entry> values = new ArrayList<>();
                        for(int i=0;i<fragment.counts.size();i++){
                            values.add(new Entry(i,fragment.counts.get(i)));
                        }
                        LineDataSet set1;
                            // create a dataset and give it a type
                            set1 = new LineDataSet(values, "");


                            set1.setColor(Color.parseColor("#00AEEF"));
                            set1.setValueTextColor(Color.BLACK);
                            set1.setLineWidth(2f);
                            set1.setCircleColor(Color.BLUE);
                            set1.setCircleRadius(3f);
                            // Point values are hidden; only the line and its 3-unit circles are
                            // drawn.
                            set1.setDrawValues(false);

                            // create a data object with the datasets
                            LineData data = new LineData(set1);

                            // set data
                            fragment.chart.setData(data);

                        //设置x轴数据显示
                        XAxis xAxis = fragment.chart.getXAxis();
                        xAxis.setValueFormatter(new IndexAxisValueFormatter(fragment.labels));
                        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                        //设置x轴上的刻度间距
                        xAxis.setGranularity(1f);
                        // Label count is held to 2 to 25; with the seven dates it stays 7.
                        int labelCount = fragment.dates.size();
                        if(labelCount>25){
                            labelCount = 25;
                        }
                        if (labelCount < 2) {
                            labelCount = 2;
                        }

                        xAxis.setLabelCount(labelCount);

                        xAxis.setTextSize(12f);
                        //设置Y轴数据显示
                        YAxis leftAxis = fragment.chart.getAxisLeft();
                        // The Y range is fixed at 0 to 50 in steps of 10, whatever the counts are.
                        leftAxis.setAxisMinimum(0);
                        leftAxis.setAxisMaximum(50);
                        leftAxis.setGranularity(10f);

                        YAxis rightAxis = fragment.chart.getAxisRight();
                        // Only the left axis is shown; the description and legend are switched off
                        // below.
                        rightAxis.setEnabled(false);

                        Description description = fragment.chart.getDescription();
                        description.setEnabled(false);

                        Legend legend = fragment.chart.getLegend();
                        legend.setEnabled(false);

                        fragment.chart.invalidate();
                        // The dialog is closed only after the chart is built, so it stays up for
                        // the whole load.
                        if(fragment.loadingDialog!=null&&fragment.loadingDialog.isShowing()){
                            fragment.loadingDialog.cancel();
                        }
                        break;
                    // Page reply from listProductsByDate: a JSON string parsed as RecordInfo; a
                    // null obj leaves everything as it is.
                    case 1037:
                        String resultString=(String)msg.obj;
                        if(resultString!=null){
                            try {
                                RecordInfo info= JSON.parseObject(resultString,RecordInfo.class);
                                if(info.getCode()==0){
                                    // total_page 0 means there are no records; counting still
                                    // runs, so the list and chart show seven zero days.
                                    if(info.getPage().getTotal_page()==0){
                                        if(fragment.loadingDialog!=null&&fragment.loadingDialog.isShowing()){
                                            if(fragment.loadingDialog.isShowing()){
                                                fragment.loadingDialog.cancel();
                                            }
                                        }
                                        new RecordCountTask(fragment).execute();
                                        break;
                                    }
                                    // Pages remain: this page is appended and the next is
                                    // requested with the same range and size. E.g. total_page 3
                                    // gives requests for pages 1, 2 and 3, and counting starts
                                    // after the reply for page 3.
                                    if(fragment.page <info.getPage().getTotal_page()){
                                        fragment.page++;
                                        fragment.appendRecords(info);
                                        fragment.recordLoader.listProductsByDate(fragment.handler, AppConfig.getInstance().lineType,fragment.preferences.getToken(fragment.getActivity()), 200, fragment.page,fragment.startDate+" 00:00:00", fragment.endDate + " 23:59:59");
                                        break;
                                    }else{
                                        fragment.appendRecords(info);
                                        new RecordCountTask(fragment).execute();
                                        break;
                                    }
                                }else{
                                    // A nonzero code appends nothing and hands the code to
                                    // ErrorDisplay.
                                    if(fragment.loadingDialog!=null&&fragment.loadingDialog.isShowing()){
                                        fragment.loadingDialog.cancel();
                                    }
                                    fragment.errorHelper.showError(info.getCode());
                                }
                            } catch (Exception e) {
                                // A parse failure, or a missing page or data object, ends the load
                                // with only the dialog closed.
                                e.printStackTrace();
                                if(fragment.loadingDialog!=null&&fragment.loadingDialog.isShowing()){
                                    fragment.loadingDialog.cancel();
                                }
                            }
                        }
                        break;
                    // Failure messages 1020, 1022 and 1023 each close the dialog and show their
                    // own toast; pages already appended stay in records until the next
                    // loadRecords.
                    case 1020:
                        if(fragment.loadingDialog!=null&&fragment.loadingDialog.isShowing()){
                            fragment.loadingDialog.cancel();
                        }
                        fragment.helper.showToast(fragment.getString(R.string.response_timeout));
                        break;
                    case 1022:
                        if(fragment.loadingDialog!=null&&fragment.loadingDialog.isShowing()){fragment.loadingDialog.cancel();
                        }
                        fragment.helper.showToast(fragment.getString(R.string.error_networt));
                        break;
                    case 1023:
                        if(fragment.loadingDialog!=null&&fragment.loadingDialog.isShowing()){
                            fragment.loadingDialog.cancel();
                        }
                        fragment.helper.showToast(fragment.getString(R.string.error_connt_server));
                        break;
                }
            }
        }
    }
    /**
     * Adds one entry per record to each of the three lists, so index j means the same record in
     * all of them. English or local names are chosen by AppConfig.useEnglish at the time of
     * appending. A null info or empty data adds nothing.
     */
    public final void appendRecords(RecordInfo info){
        try {
            if(info!=null&&info.getData().size()>0){
                for(int i=0;i<info.getData().size();i++){
                    records.getRecordCreateTimeList().add(info.getData().get(i).getCreate_time());
                    if(AppConfig.getInstance().useEnglish) {
                        records.getRecordBrandNameList().add(info.getData().get(i).getBrand_en_name());
                        records.getRecordMembraneNameList().add(info.getData().get(i).getMembrane_en_name());
                    }else{
                        records.getRecordBrandNameList().add(info.getData().get(i).getBrand_name());
                        records.getRecordMembraneNameList().add(info.getData().get(i).getMembrane_name());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
