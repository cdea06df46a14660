/*
 * Dialog from the date_time_dialog layout holding one DatePicker and one 24-hour TimePicker, both
 * filled once in the constructor. Only the positive button reports back: onClick reads both
 * pickers into a Calendar and passes the resulting Date to MyOnDateSetListener. hideOrShow reuses
 * this same dialog and its views, which is why nothing is reset between showings.
 */
package com.garbeno.yzfgwoa.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.garbeno.yzfgwoa.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期加时间的选择对话框。hideOrShow 打开或关闭它；点“确定”时把选中的日期和时分（秒为 0）交给监听器。
 * 初始为 date，date 为 null 时为当前时间；再次打开时保留上次的选择。
 */
public class DateTimeDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private MyOnDateSetListener mOnDateSetListener;

    public DateTimeDialog(Context context, Date date, MyOnDateSetListener listener) {
        super(context);
        this.mOnDateSetListener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.date_time_dialog, null);
        datePicker = (DatePicker) view.findViewById(R.id.dp_date);
        timePicker = (TimePicker) view.findViewById(R.id.tp_time);
        timePicker.setIs24HourView(true);
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // DatePicker months are 0-based like Calendar.MONTH, so the value passes through
        // unchanged; with a null change listener the pickers are only read when the button is
        // pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        setTitle("选择日期时间");
        setView(view);
        setButton(BUTTON_POSITIVE, "确定", this);
        // A null listener leaves only the AlertDialog's default behavior, which dismisses without
        // calling onDateSet.
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }

    /** 显示中则关闭，否则显示 */
    public void hideOrShow() {
        if (isShowing()) {
            dismiss();
        } else {
            show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && mOnDateSetListener != null) {
            // Clearing focus commits any value still being typed in a picker's text field before
            // it is read.
            datePicker.clearFocus();
            timePicker.clearFocus();
            Calendar calendar = Calendar.getInstance();
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
            // The six-field set leaves the milliseconds from getInstance untouched, so they are
            // cleared here; two picks of the same minute then give equal Dates.
            calendar.set(Calendar.MILLISECOND, 0);
            mOnDateSetListener.onDateSet(calendar.getTime());
        }
    }

    public interface MyOnDateSetListener {
        void onDateSet(Date date);
    }
}
