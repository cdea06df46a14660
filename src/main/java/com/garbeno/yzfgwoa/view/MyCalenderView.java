/*
 * Month-grid calendar with a row of weekday titles above a TableLayout that holds one cell per
 * day. A MonthDisplayHelper holds the year and month being shown. Callers may set a ViewFactory
 * and an ItemClickListener, then call reflashCalendar with the day numbers to mark; pervMonth and
 * nextMonth move the helper and rebuild the grid. Clicking a cell stores it in selectedDate, moves
 * the selected state onto it and reports the date to the listener. jumpTo only replaces the
 * helper, so reflashCalendar must be called after it before the grid changes.
 */
package com.garbeno.yzfgwoa.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;

import java.util.Calendar;
import java.util.List;

public class MyCalenderView extends LinearLayout {
	// 上下文
	private Context context;
	// 表格布局对象用于放置天
	private TableLayout tlayout;
	// 辅助类对象用来操作Calendar
	private MonthDisplayHelper monthDisplayHelper;
	// MyCalenderView中的点击监听对象
	private ItemClickListener clickListenner;
	// 工厂类对象，通过此对象获取自定一的view
	private ViewFactory factory;
	// 日历表头
	private String[] weekDays = new String[] { "日", "一", "二", "三", "四", "五", "六" };
	// 装载week name的容器
	private LinearLayout llWeeks;
	// 当前选中的日期
	private Calendar selectedDate;
	// 上一个选中的控件
	private View selectedView;

	public MyCalenderView(Context context) {
		this(context, null);
	}

	public MyCalenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.mycalender, this);
		this.context = context;
		// selectedDate starts at the current moment, so the first rebuild selects today's cell if
		// the grid contains it.
		selectedDate = Calendar.getInstance();
		monthDisplayHelper = new MonthDisplayHelper(
				selectedDate.get(Calendar.YEAR),
				selectedDate.get(Calendar.MONTH));
		initCalender();
	}

	private void initCalender() {
		llWeeks = (LinearLayout) findViewById(R.id.tlWeeks);
		tlayout = (TableLayout) findViewById(R.id.calender);
		// 初始化week name
		initWeekName();
	}

	/**
	 * 初始化weekname
	 */
	private void initWeekName() {
		for (int i = 0; i < 7; i++) {
			// 装载每个系列
			TextView tvWeekTitle = new TextView(context);
			LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			tvWeekTitle.setLayoutParams(lp);
			tvWeekTitle.setGravity(Gravity.CENTER);
			// 显示星期名称
			tvWeekTitle.setText(weekDays[i]);
			tvWeekTitle.setTextColor(Color.BLACK);
			// 添加到布局中
			llWeeks.addView(tvWeekTitle);
		}
	}

	/**
	 * 加载当前月份
	 */
	public void reflashCalendar(List<String> markDays) {
		tlayout.removeAllViews();
		int year = monthDisplayHelper.getYear();
		int month = monthDisplayHelper.getMonth() + 1;
		int row = 6;

		// 某个月是可能只有5行的，所以要判断是不是要显示6行
		int dayValue = monthDisplayHelper.getDayAt(5, 6);
		if (dayValue > 6) {
			row = 5;
		}

		for (int i = 0; i < row; i++) {
			// 是否标记圆点
			Boolean isMarked = false;
			// 行布局
			TableRow tableRow = new TableRow(context);
			// 获取当前行真实的天的数字
			int[] digitsForRow = monthDisplayHelper.getDigitsForRow(i);
			for (int col = 0; col < digitsForRow.length; col++) {
				final int day = digitsForRow[col];
				// 判断是否存在于要标记日期的数组中
				if (markDays.contains(String.valueOf(day))) {
					isMarked = true;
				} else {
					isMarked = false;
				}
				// 判断上下月
				int realMonth = 0;
				// Large numbers in the first row belong to the previous month, and small numbers
				// in rows 4-5 to the next one. For example, a first row of 29,30,31,1,... maps 29
				// to month-1. Month 0 then wraps to December of year-1, and month 13 to January of
				// year+1.
				if (i == 0 && day > 7) {
					// 上个月
					realMonth = month - 1;
				} else if (i > 3 && day < 14) {
					// 下个月
					realMonth = month + 1;
				} else {
					// 当前月份
					realMonth = month;
				}
				// 真实的年份
				int realYear = 0;
				if (realMonth > 12) {
					realYear = year + 1;
					realMonth = 1;
				} else if (realMonth == 0) {
					realYear = year - 1;
					realMonth = 12;
				} else {
					realYear = year;
				}
				final int finalYear = realYear;
				final int finalMonth = realMonth;

				// 获取是否是当前月份
				final boolean isThisMonth = monthDisplayHelper
						.isWithinCurrentMonth(i, col);
				View cellView = null;
				// A factory may return null for a cell, and that cell then falls back to the
				// default view.
				if (factory != null) {
					cellView = factory.getCellView(context, realYear,
							realMonth, day, isThisMonth, isMarked);
				}
				if (cellView == null) {// 未使用自定义view定义样式
					cellView = getDefaultCellView(realYear, realMonth, day,
							isThisMonth, isMarked);
				}
				// Selection is tracked only while a listener is set. selectedDate keeps Calendar's
				// 0-based month, but the listener receives the 1-based month.
				cellView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (clickListenner != null) {
							selectedDate = getCalender(finalYear,
									finalMonth - 1, day);
							if (selectedView != null) {
								selectedView.setSelected(false);
							}
							v.setSelected(true);
							selectedView = v;
							clickListenner.onItemClick(finalYear, finalMonth,
									day, isThisMonth);
						}
					}
				});
				// 判断是否是所选择的日期
				if (selectedDate.get(Calendar.YEAR) == realYear
						&& selectedDate.get(Calendar.MONTH) == realMonth - 1
						&& selectedDate.get(Calendar.DATE) == day) {
					cellView.performClick();
				}
				tableRow.addView(cellView);
			}
			tlayout.addView(tableRow);
		}
	}

	/** 获取默认样式 */
	@SuppressLint("ResourceAsColor")
	public TextView getDefaultCellView(int year, int month, int day,
			boolean isInThiMonth, boolean ismarked) {
		TextView tvDayCell = new TextView(context);
		// 内对象的宽度
		TableRow.LayoutParams lp = new TableRow.LayoutParams(0, 80);
		lp.weight = 1;
		tvDayCell.setLayoutParams(lp);
		tvDayCell.setText(day + "");
		tvDayCell.setGravity(Gravity.CENTER);
		// Days outside the month get a grey background. Days inside it get the selector drawable,
		// which displays the setSelected state from the click handler, and marked days among them
		// get red text.
		if (!isInThiMonth) {
			tvDayCell.setBackgroundColor(Color.parseColor("#e7e7e7"));
		}
		if (isInThiMonth) {
			if (ismarked) {
				tvDayCell.setTextColor(Color.RED);
			}
			tvDayCell.setFocusable(true);
			tvDayCell.setBackgroundResource(R.drawable.selecotr);
		}
		return tvDayCell;
	}

	/** 获取真实年份 */
	public int getYear() {
		return monthDisplayHelper.getYear();
	}

	/** 获取真实月份 */
	public int getMonth() {
		// The helper's months are 0-based, so +1 gives 1..12.
		return monthDisplayHelper.getMonth() + 1;
	}

	/** 自定义表头 */
	public void setWeekDayNames(String[] weeks) {
		// weeks needs at least seven entries, or initWeekName throws
		// ArrayIndexOutOfBoundsException.
		this.weekDays = weeks;
		llWeeks.removeAllViews();
		initWeekName();
	}

	/** 上一个月的点击事件 */
	public void pervMonth(List<String> markDays) {
		monthDisplayHelper.previousMonth();
		// Selection is reset to today, so after the move only today's cell is highlighted, and
		// only if the new grid shows it.
		setSelectedDate();
		reflashCalendar(markDays);
	}

	/** 下一个月的点击事件 */
	public void nextMonth(List<String> markDays) {
		monthDisplayHelper.nextMonth();
		setSelectedDate();
		reflashCalendar(markDays);
	}

	/** 重置选中日期为今天 */
	private void setSelectedDate() {
		int year = monthDisplayHelper.getYear();
		int month = monthDisplayHelper.getMonth();

		selectedDate = Calendar.getInstance();
		isCurrentMonth(year, month);
	}

	/** 根据日期构造Calendar */
	private Calendar getCalender(int year, int monthOfYear, int day) {
		// The Calendar starts from the current moment, so its time-of-day fields keep the present
		// time and only year, month and day are replaced.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DATE, day);
		return cal;
	}

	/** 跳到指定月份 */
	public void jumpTo(int year, int month) {
		// Takes a 1-based month; jumpTo(y, 3) gives helper month 2 (March). The grid is not
		// redrawn here.
		monthDisplayHelper = new MonthDisplayHelper(year, month - 1);
	}

	/** 定义每个日期点击的事件监听 */
	public void setOnItemClickListener(ItemClickListener clickListenner) {
		this.clickListenner = clickListenner;
	}

	/** 设置自定义view的工厂 */
	public void setViewFactory(ViewFactory viewFactory) {
		factory = viewFactory;
	}

	/** 是否是当前月份 */
	private boolean isCurrentMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		if (calendar.get(Calendar.YEAR) == year
				&& calendar.get(Calendar.MONTH) == month) {
			return true;
		}
		return false;
	}

	/** 自定义view工厂 */
	public interface ViewFactory {
		/**
		 * 用户自定义每个天的表现形式
		 * 
		 * @param isInThiMonth
		 *            该天是否是真正的日期范围
		 * @param ismarked
		 *            该天是否有圆点
		 */
		public View getCellView(Context context, int year, int month, int day,
				boolean isInThiMonth, boolean ismarked);
	}

	/**
	 * month is 1-based; isInThiMonth is false for days from the neighbouring months.
	 */
	public interface ItemClickListener {
		public void onItemClick(int year, int month, int day,
				boolean isInThiMonth);
	}
}
