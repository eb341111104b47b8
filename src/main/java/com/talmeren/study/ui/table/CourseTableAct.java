/*
 * Shows a week-by-section timetable of the user's courses. On creation and on each new intent, the
 * week list is fetched and loaded into the spinner, the week matching the server's current week of
 * year is preselected, and its courses are requested. The server reply is parsed in resolveData.
 * Courses are grouped by section number, padded so sections 1 to 12 always have a row, and sorted
 * into listData. CourseAdapter then draws one row per section with a button per weekday. The
 * weekday header dates are recomputed from the first course's date, or from the week's first day
 * when the week is empty.
 */
package com.talmeren.study.ui.table;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.adapter.CommonAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.entitys.CourseTableMain;
import com.talmeren.study.network.NetWorkUtil;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.utils.DateWeekUtils;
import com.talmeren.study.utils.ViewHolder;
import com.talmeren.study.view.CustomListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 课程表页面
 * 
 */
public class CourseTableAct extends BaseActivity {

	private Spinner spinner_week;
	private RelativeLayout relative_listview;
	private LinearLayout linear_loading;
	private TextView tv_empty;
	private TextView tv_month;
	private TextView tv_sunday;
	private TextView tv_monday;
	private TextView tv_tuesday;
	private TextView tv_wednesday;
	private TextView tv_thursday;
	private TextView tv_friday;
	private TextView tv_saturday;
	private CustomListView mCustomListView;
	private CourseAdapter mCourseAdapter;
	/**
	 * Spinner rows as "id"/"name" maps; index 0 is always the "请选择周数" placeholder with an empty
	 * id, so spinner positions match indexes in this list.
	 */
	private ArrayList<HashMap<String, String>> mapList;
	private String weekId;// 周Id

	private int currentPage;// 当前页码（下拉获取更多数据用到）

	/**
	 * One entry per section number, ordered by section; a null value marks a section with no
	 * course. This is rebuilt as a new list object by addEmptyListData on each successful load.
	 */
	private ArrayList<Map.Entry<Integer, List<CourseTableMain>>> listData = new ArrayList<Map.Entry<Integer, List<CourseTableMain>>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.course_table_act);
		setBaseTitle("课程表");
		visibleContentView();
		setMainBackground(R.color.white);
		initWidget();
		getWeekData();
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		spinner_week = (Spinner) findViewById(R.id.course_table_act_spinner_week);
		relative_listview = (RelativeLayout) findViewById(R.id.course_table_act_relative_listview);
		linear_loading = (LinearLayout) findViewById(R.id.course_table_act_linear_loading);
		tv_empty = (TextView) findViewById(R.id.course_table_act_tv_empty);
		tv_month = (TextView) findViewById(R.id.course_table_act_tv_month);
		tv_sunday = (TextView) findViewById(R.id.course_table_act_tv_sunday);
		tv_monday = (TextView) findViewById(R.id.course_table_act_tv_monday);
		tv_tuesday = (TextView) findViewById(R.id.course_table_act_tv_tuesday);
		tv_wednesday = (TextView) findViewById(R.id.course_table_act_tv_wednesday);
		tv_thursday = (TextView) findViewById(R.id.course_table_act_tv_thursday);
		tv_friday = (TextView) findViewById(R.id.course_table_act_tv_friday);
		tv_saturday = (TextView) findViewById(R.id.course_table_act_tv_saturday);
		mCustomListView = (CustomListView) findViewById(R.id.public_custom_listView);
		// Changing the week resets paging to page 1 and reloads with the loading view shown.
		// Position 0 is the placeholder and is ignored. Nothing happens until mapList has been
		// filled by the week request.
		mCustomListView.setDivider(null);

		// 选择周数
		spinner_week
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						if (position != 0) {
							if (mapList != null) {
								HashMap<String, String> weekMap = mapList
										.get(position);
								weekId = weekMap.get("id");
								currentPage = 1;
								getCourseJSONData(weekId, currentPage, true);
							}
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is stored first so getIntent() returns it. Then the week list is fetched
		// again, which also reloads the selected week's courses.
		setIntent(intent);
		getWeekData();
	}

	@Override
	protected void networkRefreshData() {
		// Reloads both the week list and the current week's courses. The week callback issues its
		// own course request as well, so the course data can be fetched twice.
		super.networkRefreshData();
		currentPage = 1;
		getWeekData();
		getCourseJSONData(weekId, currentPage, true);
	}

	/**
	 * 获取课程周
	 */
	private void getWeekData() {
		RequestParams params = new RequestParams();
		params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
		params.put("pageNo", "1");
		params.put("pageSize", "-1");// -1代表不分页
		getJSONData(getAddressIp() + UriConfig.courseWeekUri, true, params,
				getWeekJSONDataSuccess(), "");
	}

	/**
	 * The callback rebuilds mapList, binds it to the spinner, and picks the default week. It then
	 * triggers the course request. Result code "0" is success; "1" and "704" ask the user to log
	 * in again; any other code is shown as a toast.
	 */
	private OnLoadingDataSuccess getWeekJSONDataSuccess() {

		return new OnLoadingDataSuccess() {

			@Override
			public void onSuccess(String content) {
				CommonJson4List<?> response = CommonJson4List
						.fromJson(content, CourseTableMain.CourseWeek.class);
				String resultCode = response.getResultCode();

				if ("0".equals(resultCode)) {// 成功
					long sysTime = response.getServerTime();
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(new Date(sysTime));
					// The week of year from the server time is used directly as a spinner
					// position. Because of the placeholder at index 0, this relies on the n-th
					// week sitting at index n of mapList.
					int selectNum = calendar.get(Calendar.WEEK_OF_YEAR); // 当前周
					int month = calendar.get(Calendar.MONTH) + 1;
					tv_month.setText(month + "月");

					List<CourseTableMain.CourseWeek> weekList = (List<CourseTableMain.CourseWeek>) response.getList();
					mapList = new ArrayList<HashMap<String, String>>();

					// 默认显示第一行是“请选择周数”
					HashMap<String, String> defaultMap = new HashMap<String, String>();
					defaultMap.put("id", "");
					defaultMap.put("name", "请选择周数");
					mapList.add(defaultMap);

					if (weekList != null) {
						for (int i = 0; i < weekList.size(); i++) {
							CourseTableMain.CourseWeek mWeek = weekList.get(i);

							HashMap<String, String> weekItem = new HashMap<String, String>();
							weekItem.put("id", mWeek.getId());
							weekItem.put("name", mWeek.getName());
							mapList.add(weekItem);
						}
					}

					// 生成适配器，数组===》Spinner
					SimpleAdapter mAdapter = new SimpleAdapter(
							CourseTableAct.this, mapList,
							android.R.layout.simple_spinner_item,
							new String[] { "name" },
							new int[] { android.R.id.text1 });

					spinner_week.setAdapter(mAdapter);

					// 设置下拉列表的风格
					mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					// 设置默认值
					spinner_week.setSelection(selectNum, true);
					HashMap<String, String> weekMap = mapList.get(selectNum);
					weekId = weekMap.get("id");
					currentPage = 1;
					// The week chosen here drives the first course load, so the timetable appears
					// without any user action.
					getCourseJSONData(weekId, currentPage, true);
				} else if ("1".equals(resultCode)) {// 重复登录
					againLoginDialog(R.string.dialog_login_timeOut_again_1);
				} else if ("704".equals(resultCode)) {// token或oauth过期
					againLoginDialog(R.string.dialog_login_timeOut_again_704);
				} else {
					ToastShortMessage(respondCodeMsg(resultCode, ""));
				}
			}
		};
	}

	/**
	 * 获取课程表数据
	 * 
	 * @param weekId
	 * @param visible
	 */
	protected void getCourseJSONData(final String weekId, int pageNum,
			final boolean visible) {
		// Without a network connection, only a toast is shown; no request is made and the current
		// views are left as they are.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastShortMessage(getResources().getString(
					R.string.dialog_network_error));
			return;
		}

		RequestParams params = new RequestParams();
		params.put("weekId", weekId);
		params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
		params.put("pageNo", "" + pageNum);
		params.put("pageSize", "" + Constants.pageSize);
		// The request carries the week id, the user id, and a page number and size. It then goes
		// through the shared request parameters from the base activity.
		setPublicRequestParams(params, false);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(getAddressIp() + UriConfig.courseTableUri, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// When visible is true, the list and the empty text are hidden behind the
						// loading view until the reply arrives.
						if (visible) {
							visibleContentView();
							relative_listview.setVisibility(View.GONE);
							tv_empty.setVisibility(View.GONE);
							linear_loading.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						relative_listview.setVisibility(View.VISIBLE);
						linear_loading.setVisibility(View.GONE);

						if (content != null) {
							resolveData(content, weekId);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// A null body is treated as a timeout, and any other failure as a general
						// network error. Both switch to the base class's network view.
						if (content == null) {
							visibleNetworkView(R.string.dialog_network_timeOut);
						} else {
							visibleNetworkView(R.string.dialog_network_message);
						}
					}
				});
	}

	/**
	 * Parses one page of courses for weekId and updates listData, the adapter, the header dates
	 * and the load-more state. On page 1, old rows are cleared and the pull-to-refresh state is
	 * ended before new rows are added.
	 */
	private void resolveData(String json, String weekId) {
		CommonJson4List<?> response = CommonJson4List.fromJson(
				json, CourseTableMain.class);
		String resultCode = response.getResultCode();

		if ("0".equals(resultCode)) {
			if (currentPage == 1) {
				listData.clear();
				mCustomListView.onRefreshComplete();
				mCustomListView.addMoreView();
			}

			mCustomListView.onLoadMoreComplete();
			List<CourseTableMain> list = (List<CourseTableMain>) response.getList();
			if (list != null && !list.isEmpty()) {
				// 排序
				Collections.sort(list, new CourseComparator());
				CourseTableMain table = list.get(0);
				String day = table.getYear() + "-" + table.getMonth() + "-"
						+ table.getDay();

				// 显示当前时间所对应的月和周
				convertWeekByDate(day);

				ArrayList<List<CourseTableMain>> locaList = new ArrayList<List<CourseTableMain>>();

				// Groups courses by section. For each remaining course i, every other course with
				// the same section is appended to its group and removed from list. For example,
				// sections [1,1,2] give groups [[1,1],[2]]: at i=0 the second 1 is removed, so at
				// i=1 the element is the 2.
				for (int i = 0; i < list.size(); i++) {
					List<CourseTableMain> mList = new ArrayList<CourseTableMain>();
					CourseTableMain mCourse = list.get(i);
					String mSection = mCourse.getSection();
					mList.add(mCourse);

					for (int x = 0; x < list.size(); x++) {
						CourseTableMain course = list.get(x);
						if (i != x) {
							if (mSection.equals(course.getSection())) {
								mList.add(course);
								list.remove(x);
								// 删除后下一个元素前移，需重新检查当前位置
								x--;
							}
						}
					}
					locaList.add(mList);
				}

				// 空白填充
				addEmptyListData(locaList);

				// The adapter is created once. Later loads pass the new listData object to it,
				// because addEmptyListData replaces the list rather than filling the old one.
				if (mCourseAdapter == null) {
					mCourseAdapter = new CourseAdapter(CourseTableAct.this,
							listData, R.layout.course_tab_list_item);
					mCustomListView.setAdapter(mCourseAdapter);
				} else {
					mCourseAdapter.notifyDataSetChangedData(listData);
				}
			} else {
				// Only an empty first page shows the empty message. An empty later page just
				// leaves the loaded rows in place.
				if (currentPage == 1) {
					relative_listview.setVisibility(View.GONE);
					tv_empty.setVisibility(View.VISIBLE);
					tv_empty.setText(R.string.course_table_detail_tv_is_empty);

					long sysTime = response.getServerTime();
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(new Date(sysTime));
					int year = calendar.get(Calendar.YEAR);

					// Here the week id is read as a week number. With the server's year, it gives
					// the week's first day, so the header still shows dates. An empty id (the
					// placeholder) skips this, and a non-numeric id throws NumberFormatException.
					if (!"".equals(weekId)) {
						int week = Integer.valueOf(weekId);
						String firstDay = DateWeekUtils.getFirstDayOfWeek(
								year, week);
						convertWeekByDate(firstDay);
					}
				}
			}
		} else if ("1".equals(resultCode)) {// 重复登录
			againLoginDialog(R.string.dialog_login_timeOut_again_1);
		} else if ("704".equals(resultCode)) {// token或oauth过期
			againLoginDialog(R.string.dialog_login_timeOut_again_704);
		} else if ("703".equals(resultCode)) {
			relative_listview.setVisibility(View.GONE);
			tv_empty.setVisibility(View.VISIBLE);
			tv_empty.setText(R.string.course_table_detail_tv_is_empty);
		} else {
			relative_listview.setVisibility(View.GONE);
			tv_empty.setVisibility(View.VISIBLE);
			tv_empty.setText(respondCodeMsg(resultCode, ""));
		}

		// Load-more stays on only while listData holds at least currentPage × pageSize rows.
		// Padding always gives at least 12 rows after a successful non-empty load.
		int total = listData.size();
		if (total < (currentPage * Constants.pageSize)) {
			mCustomListView.onLoadMoreComplete();
			mCustomListView.setCanLoadMore(false);// 设置是否能够加载更多
			mCustomListView.removeMoreView();
		}
	}

	/**
	 * 空白填充(共12节课)
	 * 
	 * @param locaList
	 */
	private void addEmptyListData(ArrayList<List<CourseTableMain>> locaList) {
		// 节数===》课程
		HashMap<Integer, List<CourseTableMain>> map = new HashMap<Integer, List<CourseTableMain>>();

		for (int i = 0; i < locaList.size(); i++) {
			List<CourseTableMain> mList = locaList.get(i);
			CourseTableMain course = mList.get(0);
			String section = course.getSection();
			if (section != null && !"".equals(section)) {
				int section_pos = Integer.valueOf(section);
				map.put(section_pos, mList);
			}
		}

		// 空白填充
		for (int sectionNum = 1; sectionNum <= 12; sectionNum++) {
			List<CourseTableMain> mList = map.get(sectionNum);
			if (mList == null) {
				map.put(sectionNum, null);
			}
		}

		listData = new ArrayList<Map.Entry<Integer, List<CourseTableMain>>>(
				map.entrySet());

		// 重新排序（根据第几节课）
		Collections.sort(listData,
				new Comparator<Map.Entry<Integer, List<CourseTableMain>>>() {

					@Override
					public int compare(Map.Entry<Integer, List<CourseTableMain>> lhs,
							Map.Entry<Integer, List<CourseTableMain>> rhs) {

						// Keys are section numbers, so subtraction orders them in ascending order.
						return (lhs.getKey() - rhs.getKey());
					}
				});

	}

	private class CourseAdapter extends
			CommonAdapter<Map.Entry<Integer, List<CourseTableMain>>> {

		public CourseAdapter(Context context,
				List<Map.Entry<Integer, List<CourseTableMain>>> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		/**
		 * Fills one section row. The index cell shows the section number, and each weekday button
		 * shows the course that falls on that day.
		 */
		@Override
		public void convert(ViewHolder helper,
				Map.Entry<Integer, List<CourseTableMain>> entry, int position,
				ViewGroup parent) {
			TextView tv_index = (TextView) helper
					.getView(R.id.course_tab_list_item_tv_index);
			Button btn_sun = (Button) helper.getView(R.id.course_tab_list_item_btn_sun);
			Button btn_mon = (Button) helper.getView(R.id.course_tab_list_item_btn_mon);
			Button btn_tues = (Button) helper
					.getView(R.id.course_tab_list_item_btn_tues);
			Button btn_wednes = (Button) helper
					.getView(R.id.course_tab_list_item_btn_wednes);
			Button btn_thurs = (Button) helper
					.getView(R.id.course_tab_list_item_btn_thurs);
			Button btn_fri = (Button) helper.getView(R.id.course_tab_list_item_btn_fri);
			Button btn_satur = (Button) helper
					.getView(R.id.course_tab_list_item_btn_satur);

			// 重置
			btn_sun.setText("");
			btn_mon.setText("");
			btn_tues.setText("");
			btn_wednes.setText("");
			btn_thurs.setText("");
			btn_fri.setText("");
			btn_satur.setText("");

			tv_index.setText("" + String.valueOf(entry.getKey()));
			List<CourseTableMain> list = entry.getValue();

			if (list != null && !list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					final CourseTableMain course = list.get(i);

					// 周一：1，周二：2，周三：3，周四：4，周五：5，周六：6，周日：7
					String week = course.getdWeek();
					String cName = course.getcName();
					String sName = course.getsName();
					// The button text has the course name, two line breaks, then sName in a
					// smaller font in the app's accent colour.
					CharSequence content = Html.fromHtml(cName
							+ "<br><br><font size='3' color =#08a39c>" + sName
							+ "</font>");

					if ("1".equals(week)) {
						btn_mon.setText(content);
						btn_mon.setOnClickListener(getBtnOnClickListener(course));
					} else if ("2".equals(week)) {
						btn_tues.setText(content);
						btn_tues.setOnClickListener(getBtnOnClickListener(course));
					} else if ("3".equals(week)) {
						btn_wednes.setText(content);
						btn_wednes.setOnClickListener(getBtnOnClickListener(course));
					} else if ("4".equals(week)) {
						btn_thurs.setText(content);
						btn_thurs.setOnClickListener(getBtnOnClickListener(course));
					} else if ("5".equals(week)) {
						btn_fri.setText(content);
						btn_fri.setOnClickListener(getBtnOnClickListener(course));
					} else if ("6".equals(week)) {
						btn_satur.setText(content);
						btn_satur.setOnClickListener(getBtnOnClickListener(course));
					} else if ("7".equals(week)) {
						btn_sun.setText(content);
						btn_sun.setOnClickListener(getBtnOnClickListener(course));
					}
				}
				// Backgrounds are set only after all courses are placed, because setBtnBackground
				// decides from the button's final text.
				setBtnBackground(btn_mon);
				setBtnBackground(btn_tues);
				setBtnBackground(btn_wednes);
				setBtnBackground(btn_thurs);
				setBtnBackground(btn_fri);
				setBtnBackground(btn_satur);
				setBtnBackground(btn_sun);
			} else {
				// A row with no courses (a padded section) is drawn all in gray.
				btn_sun.setBackgroundResource(R.color.light_gray);
				btn_mon.setBackgroundResource(R.color.light_gray);
				btn_tues.setBackgroundResource(R.color.light_gray);
				btn_wednes.setBackgroundResource(R.color.light_gray);
				btn_thurs.setBackgroundResource(R.color.light_gray);
				btn_fri.setBackgroundResource(R.color.light_gray);
				btn_satur.setBackgroundResource(R.color.light_gray);
			}
		}

		/**
		 * A button with text gets the course-cell background, and an empty one gets gray. This
		 * depends on the text reset at the start of convert.
		 */
		private void setBtnBackground(Button btn) {
			String text = btn.getText().toString();
			if (!"".equals(text)) {
				btn.setBackgroundResource(R.drawable.my_list_center_bg);
			} else {
				btn.setBackgroundResource(R.color.light_gray);
			}
		}

		/**
		 * Each listener holds its own course, so tapping a cell opens CourseTableDetailAct for the
		 * course shown there.
		 */
		private View.OnClickListener getBtnOnClickListener(
				final CourseTableMain course) {

			return new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setIntentClass(CourseTableDetailAct.class, course);
				}
			};
		}
	}

	/**
	 * Orders courses by section number, read as an integer. Both branches of the ternary give the
	 * same difference. Non-numeric sections throw NumberFormatException during the sort.
	 */
	class CourseComparator implements Comparator<CourseTableMain> {

		@Override
		public int compare(CourseTableMain lhs, CourseTableMain rhs) {
			int lhsSection = Integer.valueOf(lhs.getSection());
			int rhsSection = Integer.valueOf(rhs.getSection());

			return lhsSection == rhsSection ? (Integer.valueOf(lhs.getSection()) - Integer
					.valueOf(rhs.getSection())) : (lhsSection - rhsSection);
		}
	}

	/**
	 * 根据日期显示月、周
	 * 
	 * @param time
	 */
	private void convertWeekByDate(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		// With Monday set as the first day, DAY_OF_WEEK - MONDAY is subtracted to step back to
		// Monday. For a Wednesday, that is 2 - 4 = -2 days. For a Sunday (value 1), it adds one
		// day instead.
		int day = cal.get(Calendar.DAY_OF_WEEK);// 获取星期
		cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day);// 根据日历的规则，给当前日期减去星期几于本周的第一天相差的天数，结果是本周第一天——周一

		String imptimeBegin = sdf.format(cal.getTime());
		// The month label comes from the computed Monday, so it can differ from the month of the
		// date that was passed in.
		tv_month.setText((cal.get(Calendar.MONTH) + 1) + "月");
		tv_monday.setText(cal.get(Calendar.DATE) + "\n\r周一");

		cal.add(Calendar.DATE, 1);
		imptimeBegin = sdf.format(cal.getTime());

		tv_tuesday.setText((cal.get(Calendar.DATE)) + "\n\r周二");
		cal.add(Calendar.DATE, 1);
		imptimeBegin = sdf.format(cal.getTime());
		tv_wednesday.setText(cal.get(Calendar.DATE) + "\n\r周三");
		cal.add(Calendar.DATE, 1);
		imptimeBegin = sdf.format(cal.getTime());
		tv_thursday.setText(cal.get(Calendar.DATE) + "\n\r周四");
		cal.add(Calendar.DATE, 1);
		imptimeBegin = sdf.format(cal.getTime());
		tv_friday.setText(cal.get(Calendar.DATE) + "\n\r周五");
		cal.add(Calendar.DATE, 1);
		imptimeBegin = sdf.format(cal.getTime());
		tv_saturday.setText(cal.get(Calendar.DATE) + "\n\r周六");
		// From Saturday, going back six days lands on the Sunday just before Monday. That earlier
		// Sunday is the date shown in the Sunday column.
		cal.add(Calendar.DATE, -6);
		imptimeBegin = sdf.format(cal.getTime());
		tv_sunday.setText(cal.get(Calendar.DATE) + "\n\r周日");
	}

}
