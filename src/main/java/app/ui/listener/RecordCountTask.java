/*
 * Background step of DayRecordFragment's load. It rebuilds labels, dates and counts for the seven
 * days from six days ago through today, counting the fetched records whose create time falls on
 * each day. It then posts message 7 so the fragment's handler draws the list and chart. It writes
 * the fragment's lists and its startDate and endDate directly.
 */
package app.ui.listener;

import android.os.AsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.DateUtils;

public class RecordCountTask extends AsyncTask<Void,Void,Void> {
    public final DayRecordFragment fragment;

    public RecordCountTask(DayRecordFragment fragment) {
        this.fragment =fragment;
    }

    @Override
    public Void doInBackground(Void... parms) {
        // All three lists are cleared and refilled together, so index 0 is six days ago and index
        // 6 is today in each.
        fragment.dates.clear();
        fragment.labels.clear();
        fragment.counts.clear();
        fragment.labels.add(DateUtils.dayLabel(-6));
        fragment.labels.add(DateUtils.dayLabel(-5));
        fragment.labels.add(DateUtils.dayLabel(-4));
        fragment.labels.add(DateUtils.dayLabel(-3));
        fragment.labels.add(DateUtils.dayLabel(-2));
        fragment.labels.add(DateUtils.dayLabel(-1));
        fragment.labels.add(DateUtils.dayLabel(0));

        fragment.dates.add(DateUtils.dateAfterDays(-6));
        fragment.dates.add(DateUtils.dateAfterDays(-5));
        fragment.dates.add(DateUtils.dateAfterDays(-4));
        fragment.dates.add(DateUtils.dateAfterDays(-3));
        fragment.dates.add(DateUtils.dateAfterDays(-2));
        fragment.dates.add(DateUtils.dateAfterDays(-1));
        fragment.dates.add(DateUtils.dateAfterDays(0));
        fragment.counts.clear();
        // No records gives seven zeros, which keeps counts the same length as dates.
        if(fragment.records == null || fragment.records.getRecordBrandNameList().size()<=0){
            for(int i=-6;i<1;i++){
                fragment.counts.add(0);
            }
        }else {
            for(int i=-6;i<1;i++){
                try {
                    // Start and end are the same day, so each pass counts the records that DateUtils.isBetween
                    // places on day i.
                    fragment.endDate = DateUtils.dateAfterDays(i);
                    fragment.startDate = DateUtils.dateAfterDays(i);
                    Date start = new SimpleDateFormat("yyyy-MM-dd").parse(fragment.startDate);
                    Date end = new SimpleDateFormat("yyyy-MM-dd").parse(fragment.endDate);
                    int count = 0;
                    for (int j = 0; j < fragment.records.getRecordBrandNameList().size(); j++) {
                        Date time;
                        try {
                            // parse reads only the leading yyyy-MM-dd and ignores any trailing
                            // time text, so each record resolves to midnight of its day; a create
                            // time that cannot be parsed is skipped and counted on no day.
                            time = new SimpleDateFormat("yyyy-MM-dd").parse(fragment.records.getRecordCreateTimeList().get(j));
                        } catch (ParseException pe) {
                            pe.printStackTrace();
                            continue;
                        }
                        if (DateUtils.isBetween(time, start, end)) {
                            count++;
                        }
                    }
                    fragment.counts.add(count);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // A parse failure counts the day as 0 so counts stay aligned with dates.
                    fragment.counts.add(0);
                }
            }
        }
        // Sent from the background thread; the handler was created in onCreateView, so message 7
        // is handled on that thread's looper.
        fragment.handler.sendEmptyMessage(7);
        return null;
    }

    @Override
    public void onPostExecute(Void v) {

    }
}
