/*
 * Fragment that queries cut records for a date range and shows them in a list with a total count.
 * The range comes from one of the 30, 90 or 365-day buttons or from the bottom-sheet date picker.
 * loadRecords shows a loading dialog and requests page 1 through ApiRequests, and the replies
 * arrive on RecordHandler. Message 1037 pages through the results, appends each page to
 * recordListDataInfo via addRecords, and after the last page starts a RecordStatsLoader thread;
 * message 7 totals cutNumList and rebinds the list adapter. onDestroy interrupts that thread,
 * cancels the dialog and clears queued handler messages.
 */
package app.ui.listener;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.DateUtils;
import app.adapter.RecordListAdapter;
import app.picker.PickerDialog;
import app.picker.PickerCancelListener;
import app.picker.YearMonthScrollListener;
import app.picker.DayScrollListener;
import app.picker.PickerFinishListener;
import app.config.TipHelper;
import app.config.ApiRequests;
import app.config.ErrorDisplay;
import app.config.PreferenceHelper;
import app.config.AppConfig;

import com.alibaba.fastjson.JSON;
import com.ixderex.data.RecordDataInfo;
import com.ixderex.data.RecordInfo;
import com.ixderex.data.RecordListDataInfo;
import com.ixderex.date.LoopView;
import com.ixderex.phonecut_t.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordRangeFragment extends Fragment implements View.OnClickListener {/*该Fragment按日期加载裁切记录及数量统计*/

	public View view;

	public Dialog datePickerDialog;
	public LinearLayout startTimeLayout, endTimeLayout, day90Layout, day30Layout, yearLayout;
	public TextView startTimeText, endTimeText, day90Text, day30Text, yearText, tvCutNum;

	/**
	 * cutNumList, brandNameList and createTime are read by message 7 to total the count and build
	 * the adapter; no method in this class adds to them.
	 */
	public List<Integer> cutNumList = new ArrayList<Integer>();
	public List<String> brandNameList = new ArrayList<String>();
	public List<String> createTime = new ArrayList<String>();

	/**
	 * Accumulates create times, brand names and membrane names across the pages of one query;
	 * loadRecords replaces it, so a new range never mixes with the previous one.
	 */
	public RecordListDataInfo recordListDataInfo = new RecordListDataInfo();

    public PreferenceHelper preferenceHelper = new PreferenceHelper();

	/**
	 * Created in onCreateView and passed to every request, so all replies and error codes for this
	 * fragment arrive through it.
	 */
	public RecordHandler handler;

	/**
	 * 1-based page of the current query; loadRecords resets it to 1 and message 1037 advances it
	 * before each follow-up request.
	 */
	public int pageIndex = 1;
	/**
	 * Kept so onDestroy can interrupt the loader thread started after the last page.
	 */
	public Thread thread;
	public ApiRequests apiRequests = new ApiRequests();
    public RecordListAdapter modelListAdapter;
	public ListView modelList;
    public TipHelper commandSender;
    public ErrorDisplay httpErrorHelper;
    public Dialog progressDialog;
    /**
     * Current range as produced by DateUtils; each request appends 00:00:00 to the start and
     * 23:59:59 to the end, so both boundary days are included whole. A date not picked yet is
     * today, the date both pickers open on.
     */
    public String endDate = DateUtils.dateAfterDays(0), startDate = endDate;

	/**
	 * Holds the fragment only weakly, so a pending reply does not keep a destroyed fragment alive;
	 * handleMessage drops the message once the fragment is gone.
	 */
	@SuppressLint("HandlerLeak")
	public static class RecordHandler extends Handler {
		public WeakReference<RecordRangeFragment> mFragment;

		public RecordHandler(RecordRangeFragment fragment) {
			mFragment = new WeakReference<RecordRangeFragment>(fragment);

		}

		@Override
		public void handleMessage(Message msg) {
			RecordRangeFragment theActivity = mFragment.get();
			if (theActivity == null) {
				return;
			}

			switch (msg.what) {
				// Sums cutNumList and shows the total beside the cut_num label, for example counts
				// 2 and 3 give cut_num(5); an empty list or a zero sum shows cut_num(0).
				// The adapter is then rebuilt from the three lists and the loading dialog closed.
				case 7:
					int cutCount = 0;
					if(theActivity.cutNumList.size()!=0){
						for(int i=0;i<theActivity.cutNumList.size();i++){
							cutCount = cutCount +theActivity.cutNumList.get(i);
						}
					}
					theActivity.tvCutNum.setText(new StringBuilder().append(theActivity.getString(R.string.cut_num)).append("(").append(cutCount).append(")").toString());
					theActivity.modelListAdapter = new RecordListAdapter(theActivity.getActivity(),theActivity.createTime, theActivity.brandNameList, theActivity.cutNumList);
					theActivity.modelList.setAdapter(theActivity.modelListAdapter);
					if (null!=theActivity.progressDialog && theActivity.progressDialog.isShowing()) {
						theActivity.progressDialog.cancel();
					}
					break;
				// Paged reply. With total_page 3, page 1 passes 1<3, so pageIndex becomes 2, the
				// page is appended and page 2 is requested; page 2 likewise requests page 3; page
				// 3 fails 3<3, is appended and the loader thread starts. With total_page 0 nothing
				// is appended, the dialog is closed and the loader starts anyway.
				case 1037:
				    String responseString = (String) msg.obj;
					if (responseString != null) {
						try {
							RecordInfo recordInfo = JSON.parseObject(responseString, RecordInfo.class);
							if (recordInfo.getCode() == 0) {//请求成功
								if (recordInfo.getPage().getTotal_page() == 0) {
									if (theActivity.progressDialog!=null && theActivity.progressDialog.isShowing()) {

										if (null!=theActivity.progressDialog && theActivity.progressDialog.isShowing()) {
											theActivity.progressDialog.cancel();
										}
									}
									theActivity.thread = new Thread(new RecordStatsLoader(theActivity, theActivity.startDate, theActivity.endDate));
									theActivity.thread.start();
								} else if (theActivity.pageIndex<recordInfo.getPage().getTotal_page()) {
									// The increment must come before the request, because the
									// request sends pageIndex as the page to fetch.
									theActivity.pageIndex = theActivity.pageIndex + 1;
									theActivity.addRecords(recordInfo);
									theActivity.apiRequests.listProductsByDate(theActivity.handler, AppConfig.getInstance()
                                            .lineType, theActivity.preferenceHelper.getToken(theActivity.getActivity()), 200, theActivity.pageIndex, theActivity.startDate + " 00:00:00", theActivity.endDate + " 23:59:59");
								} else {
									theActivity.addRecords(recordInfo);
									theActivity.thread = new Thread(new RecordStatsLoader(theActivity, theActivity.startDate, theActivity.endDate));
									theActivity.thread.start();

								}
							} else {
								// A nonzero code closes the dialog and lets ErrorDisplay show the
								// message for that code; no further pages are requested.
								if (null!=theActivity.progressDialog && theActivity.progressDialog.isShowing()) {
									theActivity.progressDialog.cancel();
								}
								theActivity.httpErrorHelper.showError(recordInfo.getCode());
							}

						} catch (Exception e) {
							e.printStackTrace();
							if (null!=theActivity.progressDialog && theActivity.progressDialog.isShowing()) {
								theActivity.progressDialog.cancel();
							}
						}

					}

					break;

				// Codes 1020, 1022 and 1023 each close the loading dialog and toast a timeout,
				// network or server-connection message; no retry is made.
				case 1020:
					if (null!=theActivity.progressDialog && theActivity.progressDialog.isShowing()) {
						theActivity.progressDialog.cancel();
					}
					theActivity.commandSender.showToast(theActivity.getString(R.string.response_timeout));
					break;
				case 1022:
					if (null!=theActivity.progressDialog && theActivity.progressDialog.isShowing()) {
						theActivity.progressDialog.cancel();
					}
					theActivity.commandSender.showToast(theActivity.getString(R.string.error_networt));
					break;
				case 1023:
					if (null!=theActivity.progressDialog && theActivity.progressDialog.isShowing()){
						theActivity.progressDialog.cancel();
					}
					theActivity.commandSender.showToast(theActivity.getString(R.string.error_connt_server));
					break;
				default:
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DateUtils.initLanguage(getActivity());
		view = inflater.inflate(R.layout.tab_mooth, container, false);

		commandSender = new TipHelper(getActivity());
		handler = new RecordHandler(RecordRangeFragment.this);
		httpErrorHelper = new ErrorDisplay(getActivity());

		modelList = (ListView) view.findViewById(R.id.model_list);

		startTimeLayout = (LinearLayout) view.findViewById(R.id.layout_start_time);
		endTimeLayout = (LinearLayout) view.findViewById(R.id.layout_end_time);
		day90Layout = (LinearLayout) view.findViewById(R.id.layout_day90);
		day30Layout = (LinearLayout) view.findViewById(R.id.layout_day30);
		yearLayout = (LinearLayout) view.findViewById(R.id.layout_year);

		startTimeText = (TextView) view.findViewById(R.id.tv_start_time);
		endTimeText = (TextView) view.findViewById(R.id.tv_end_time);
		day90Text = (TextView) view.findViewById(R.id.tv_day90);
		day30Text = (TextView) view.findViewById(R.id.tv_day30);
		yearText = (TextView) view.findViewById(R.id.tv_year);
		tvCutNum = (TextView) view.findViewById(R.id.tv_sales);
		// All five range controls go to the single onClick below, which tells them apart by view
		// id.
		day30Layout.setOnClickListener(this);
		yearLayout.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
		day90Layout.setOnClickListener(this);
		return view;
	}










	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();

	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops the loader thread, closes the dialog, then drops messages already queued so none
		// of them runs against this destroyed fragment.
		if (null!=thread) {
			thread.interrupt();
			thread = null;
		}
		if (null!=progressDialog && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog = null;
		}
		if (null!=handler) {
			handler.removeCallbacksAndMessages(null);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both pickers open on today's date. Choosing a date updates the label text and highlight,
		// sets startDate or endDate and loads that range.
		case R.id.layout_start_time:
			List<Integer> startDateList = DateUtils.dateToList(DateUtils
					.dateAfterDays(0));
			showDatePicker(startDateList, true);
			break;
		case R.id.layout_end_time:
			List<Integer> endDateList = DateUtils.dateToList(DateUtils
					.dateAfterDays(0));
			showDatePicker(endDateList, false);
			break;
		// Each preset restores the custom start and end labels, highlights only its own button,
		// sets endDate to today and startDate 90, 30 or 365 days back, then loads that range.
		case R.id.layout_day90:
			startTimeText.setText(getString(R.string.start_time));
			endTimeText.setText(getString(R.string.end_time));
			day30Text.setTextColor(Color.parseColor("#000000"));
			day90Text.setTextColor(Color.parseColor("#29caf6"));
			yearText.setTextColor(Color.parseColor("#000000"));
			startTimeText.setTextColor(Color.parseColor("#000000"));
			endTimeText.setTextColor(Color.parseColor("#000000"));
			endDate = DateUtils.dateAfterDays(0);
			startDate = DateUtils.dateAfterDays(-90);
			loadRecords(startDate, endDate);
			break;
		case R.id.layout_day30:
			startTimeText.setText(getString(R.string.start_time));
			endTimeText.setText(getString(R.string.end_time));
			day30Text.setTextColor(Color.parseColor("#29caf6"));
			day90Text.setTextColor(Color.parseColor("#000000"));
			yearText.setTextColor(Color.parseColor("#000000"));
			startTimeText.setTextColor(Color.parseColor("#000000"));
			endTimeText.setTextColor(Color.parseColor("#000000"));
			endDate = DateUtils.dateAfterDays(0);
			startDate = DateUtils.dateAfterDays(-30);
			loadRecords(startDate, endDate);
			break;
		case R.id.layout_year:
			startTimeText.setText(getString(R.string.start_time));
			endTimeText.setText(getString(R.string.end_time));
			day30Text.setTextColor(Color.parseColor("#000000"));
			day90Text.setTextColor(Color.parseColor("#000000"));
			yearText.setTextColor(Color.parseColor("#29caf6"));
			startTimeText.setTextColor(Color.parseColor("#000000"));
			endTimeText.setTextColor(Color.parseColor("#000000"));
			endDate = DateUtils.dateAfterDays(0);
			startDate = DateUtils.dateAfterDays(-365);
			loadRecords(startDate, endDate);
			break;
		default:
			break;
		}
	}

	// 加载裁切数据
	public final void loadRecords(String startDate1, String endDate1) {
		// Every query starts with a fresh accumulator and pageIndex 1. The dialog shown here is
		// closed by message 7, by a total_page of 0, by an error code or by a network failure.
		recordListDataInfo = new RecordListDataInfo() ;
		progressDialog = DateUtils.createLoadingDialog(getActivity(),
				getString(R.string.tip_resource_loading) + "...", true);
		progressDialog.show();
		pageIndex = 1 ;
		apiRequests.listProductsByDate(handler, AppConfig.getInstance()
                .lineType, preferenceHelper.getToken(getActivity()), 200, pageIndex, startDate1 + " 00:00:00", endDate1 + " 23:59:59");
	}

	// 展示日期picker
	public final void showDatePicker(List<Integer> dateList,
			final boolean isStart) {
		// 初始化DatePickerDialog
		PickerDialog.Builder builder = new PickerDialog.Builder(getActivity());
		// 设置获取日期回调函数
		builder.params.listener = new PickerDialog.Listener()
		{
			@Override
			public void getTime(Integer year, Integer month, Integer day)
			{
				// Pads month and day to two digits, so month 3 becomes "03" while 11 stays "11",
				// and joins them into a year-month-day label with dashes.
				String finalYear = year.toString();
				String finalMonth;
				String finalDay;
				if (month < 10) {
					finalMonth = "0".concat(month.toString());
				} else {
					finalMonth = month.toString();
				}
				if (day < 10) {
					finalDay = "0".concat(day.toString());
				} else {
					finalDay = day.toString();
				}

				String dateText = finalYear + "-" + finalMonth + "-" + finalDay;

				if (!isStart) {
					endDate = dateText;
					endTimeText.setText(dateText);
					endTimeText.setTextColor(Color.parseColor("#29caf6"));
					startTimeText.setTextColor(Color.parseColor("#000000"));
					day30Text.setTextColor(Color.parseColor("#000000"));
					day90Text.setTextColor(Color.parseColor("#000000"));
					yearText.setTextColor(Color.parseColor("#000000"));
				} else {
					startDate = dateText;
					startTimeText.setText(dateText);
					startTimeText.setTextColor(Color.parseColor("#29caf6"));
					endTimeText.setTextColor(Color.parseColor("#000000"));
					day30Text.setTextColor(Color.parseColor("#000000"));
					day90Text.setTextColor(Color.parseColor("#000000"));
					yearText.setTextColor(Color.parseColor("#000000"));
				}
				loadRecords(startDate, endDate);
			}
		};
		// 获取当前年份
		builder.currentYear = Calendar.getInstance().get(Calendar.YEAR);
		// startYear and startMonth take entries 1 and 2 of today's date list, while the indexes
		// below are one less than entries 0 to 2 of dateList.
		builder.startYear = (Integer) ((ArrayList) DateUtils.dateToList(DateUtils.dateAfterDays(0))).get(1);
		builder.startMonth = (Integer) ((ArrayList) DateUtils.dateToList(DateUtils.dateAfterDays(0))).get(2);
		builder.yearIndex = dateList.get(0) - 1;
		builder.monthIndex = dateList.get(1) - 1;
		builder.dayIndex = dateList.get(2) - 1;

		PickerDialog dialog = new PickerDialog(builder.context,
				builder.params.shadow ? R.style.Theme_Light_NoTitle_Dialog : R.style.Theme_Light_NoTitle_NoShadow_Dialog);
		View pickerView = LayoutInflater.from(builder.context).inflate(R.layout.layout_picker_date, null);
		pickerView.findViewById(R.id.tv_cancel).setOnClickListener(new PickerCancelListener(builder, dialog));
		Calendar calendar = Calendar.getInstance();

		LoopView loopDay = (LoopView) pickerView.findViewById(R.id.loop_day);
		Calendar dayCalendar = Calendar.getInstance();
		dayCalendar.set(dateList.get(0), dateList.get(1) - 1, 1);
		loopDay.setArrayList(PickerDialog.Builder.numberList(1, dayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		// The null checks fall back to the calendar when an index is unset; here all three indexes
		// are always set from dateList above.
		if (builder.dayIndex != null) {
			loopDay.setCurrentItem(builder.dayIndex);
		} else {
			loopDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH));
		}

		// 年份列表从1900开始
		LoopView loopYear = (LoopView) pickerView.findViewById(R.id.loop_year);
		loopYear.setArrayList(PickerDialog.Builder.numberList(1900, 201));
		if (builder.yearIndex != null) {
			// With dateList entry Y, yearIndex is Y-1, so the selected item is Y-1-1900+1 = Y-1900
			// from the start of the list.
			loopYear.setCurrentItem(builder.yearIndex - 1900 + 1);
		} else {
			loopYear.setCurrentItem(2100);
		}
		loopYear.loop = false;

		LoopView loopMonth = (LoopView) pickerView.findViewById(R.id.loop_month);
		loopMonth.setArrayList(PickerDialog.Builder.numberList(1, 12));
		if (builder.monthIndex != null) {
			loopMonth.setCurrentItem(builder.monthIndex);
		} else {
			loopMonth.setCurrentItem(calendar.get(Calendar.MONTH));
		}
		loopMonth.loop = false;

		// Year and month share one scroll listener and the day wheel has its own; each listener
		// gets the builder and all three wheels.
		YearMonthScrollListener yearMonthScrollListener = new YearMonthScrollListener(builder, loopYear, loopMonth, loopDay);
		DayScrollListener dayScrollListener = new DayScrollListener(builder, loopYear, loopMonth, loopDay);
		loopYear.setListener(yearMonthScrollListener);
		loopMonth.setListener(yearMonthScrollListener);
		loopDay.setListener(dayScrollListener);
		pickerView.findViewById(R.id.tx_finish).setOnClickListener(new PickerFinishListener(builder, dialog));

		// 弹窗贴底显示，宽度铺满
		Window window = dialog.getWindow();
		// Removes the decor padding and anchors the dialog to the bottom at full width, with a
		// rising animation.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
		attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(attributes);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.Animation_Bottom_Rising);
		dialog.setContentView(pickerView);
		dialog.setCanceledOnTouchOutside(builder.params.canCancel);
		dialog.setCancelable(builder.params.canCancel);
		// The wheels are stored on builder.params, the same builder handed to the cancel and
		// finish listeners, and the dialog is kept in datePickerDialog.
		PickerDialog.Params params = builder.params;
		params.loopYear = loopYear;
		params.loopMonth = loopMonth;
		params.loopDay = loopDay;
		datePickerDialog = dialog;
		dialog.show();
	}

	/**
	 * For each item, appends its create time plus its brand and membrane names, using the English
	 * names when useEnglishNames is set. A null recordInfo or empty data adds nothing. Any
	 * exception is printed and keeps whatever was appended before it, so the lists can end up with
	 * different lengths.
	 */
	public final void addRecords(RecordInfo recordInfo) {
		try {
			if (recordInfo != null && recordInfo.getData().size() > 0) {

				for (int i = 0; i < recordInfo.getData().size(); i++) {
					recordListDataInfo.getRecordCreateTimeList().add(
							recordInfo.getData().get(i).getCreate_time());

					if (AppConfig.getInstance().useEnglish) {
						recordListDataInfo
								.getRecordBrandNameList()
								.add(recordInfo
										.getData()
										.get(i)
										.getBrand_en_name());
						recordListDataInfo
								.getRecordMembraneNameList()
								.add(recordInfo
										.getData()
										.get(i)
										.getMembrane_en_name());
					} else {
						recordListDataInfo.getRecordBrandNameList().add(
								recordInfo.getData().get(i).getBrand_name());
						recordListDataInfo.getRecordMembraneNameList().add(
								recordInfo.getData().get(i).getMembrane_name());
					}

				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


}
