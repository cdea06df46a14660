/*
 * Shows the current user's attendance records for one month and offers a month-only picker in the
 * title. A background Thread builds a "yyyy-MM" key, calls HttpComm.getData and posts a message
 * tagged with that key to a main-thread Handler. The Handler compares the tag with the month
 * selected now: on a mismatch it fetches again, otherwise it rebuilds dlist from the stored
 * jsonResult and refreshes the list. Both the scroll trigger and the month picker start a thread
 * only when mThread is null or no longer alive, so at most one fetch runs at a time. sRow acts as
 * a gate: scroll loading is skipped while it is -1.
 */
package com.garbeno.yzfgwoa.activity.attendance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.activity.MainActivity;
import com.garbeno.yzfgwoa.adapter.AttendHistoryAdapter;
import com.garbeno.yzfgwoa.bean.AttendHistory;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.NoticeListPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AttendanceHistoryActivity extends Activity implements PopupWindow.OnDismissListener, View.OnClickListener {
    /**
     * The id passed to showDialog and matched in onCreateDialog to build the month picker.
     */
    private static final int DATE_START = 1;
    private List<AttendHistory> dlist = new ArrayList<>();
    private AttendHistoryAdapter mAdapter;
    private int mPage = 1, doc_type = 1;
    private ListView mListView;
    /**
     * mLastItem is the first visible position when a load was last triggered: onScroll reacts only
     * when that position changes, and the Handler scrolls back to it after a refresh. sRow at -1
     * blocks scroll loading. initLoadData sets it to 1.
     */
    private int mLastItem = -1, sRow = -1;
    private int mYear;
    /**
     * Holds a 1-based month (the current month + 1, or the picker value + 1). The picker is
     * therefore opened with mMonth - 1.
     */
    private int mMonth;
    private int mDay;
    /**
     * Written by the fetch thread and read by the Handler only after that thread's message
     * arrives. A later fetch overwrites it.
     */
    private JSONObject jsonResult;
    private LinearLayout mMoreLayout;
    private ProgressBar mPbLoading;
    private ImageView mReLoadImageView;
    private TextView top_title, listViewNullText;
    private MainActivity mactivity;
    private String methodStr;
    private NoticeListPopupWindow docPopupWindow = null;
    private ImageButton top_text, back_btn;
    private String titleStr = "";
    private Thread mThread;
    private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 comes from a fetch that completed, and obj holds its "yyyy-MM" key. Any other
            // value, such as the 0 sent from the thread's catch block, takes the failure branch.
            if (msg.what == 1) {
                // Pads the month the same way the thread does: mMonth 3 gives "03" and mMonth 11
                // gives "11", so the two keys can be compared as strings.
                String curMonth = mMonth <= 9 ? "0" + mMonth : String.valueOf(mMonth);
                if (msg.obj != null && !(mYear + "-" + curMonth).equals(msg.obj)) {
                    // The month was changed while this fetch ran, so the chosen month is fetched.
                    mThread = null;
                    getData();
                    return;
                }
                try {
                    if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                        JSONArray jsonArray = jsonResult.getJSONArray("result");
                        // Each response covers the whole month, so the list is replaced rather
                        // than appended to.
                        dlist.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsObj = jsonArray.getJSONObject(i);
                            AttendHistory attendHistory = new AttendHistory();
                            attendHistory.setAttenddate(jsObj.getString("attenddate"));
                            attendHistory.setAttendtime(jsObj.getString("attendtime"));
                            attendHistory.setDepartname(jsObj.getString("departname"));
                            attendHistory.setUsername(jsObj.getString("username"));
                            attendHistory.setType(jsObj.getString("type"));
                            // Duplicates are judged by AttendHistory's equals.
                            if (!dlist.contains(attendHistory)) {
                                dlist.add(attendHistory);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        // Returns the list to the position saved when the load was triggered. That
                        // position is -1 before any scroll trigger.
                        mListView.setSelection(mLastItem);
                        if (dlist.size() < 1) {
                            listViewNullText.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            // sRow grows by PER_NUMS after each non-empty result. It is only ever
                            // compared with -1, so once loading is enabled it stays enabled.
                            sRow += StaticParam.PER_NUMS;
                            listViewNullText.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        // The "loading" footer is removed both after a list is shown and after the
                        // server reports a non-zero errorCode.
                        mListView.removeFooterView(mMoreLayout);
                    } else {
                        mListView.removeFooterView(mMoreLayout);
                    }
                } catch (JSONException e) {
                    Log.e("BaseFragment - Handler handler - JSONException",
                            e.getLocalizedMessage());
                } catch (Exception e) {}
            } else {
                // The fetch thread threw an exception: the footer is removed and a long toast and
                // a log entry report the failure.
                mListView.removeFooterView(mMoreLayout);
                Toast.makeText(AttendanceHistoryActivity.this,
                        "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
                Log.e(AttendanceHistoryActivity.this.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_attend_list);
        mactivity = new MainActivity();
        initView();
        initUI();
    }

    private void initView() {
        // Calendar.MONTH is zero-based, hence the + 1. mDay only serves as the picker's initial
        // day.
        final Calendar c = Calendar.getInstance(Locale.CHINA);
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH) + 1;
        mDay = c.get(Calendar.DAY_OF_MONTH);
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText(mYear + "年" + mMonth + "月");
        // 日期选择
        top_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog is managed by the Activity, so onCreateDialog builds it on the first
                // call only. Later calls show that same instance.
                showDialog(DATE_START);
            }
        });
        top_text = (ImageButton) findViewById(R.id.top_text);
        top_text.setVisibility(View.GONE);
        listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initListView();
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.listView_doc);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {}
        });

        // 滚动到底部时加载数据
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem,
                                 int arg2, int totalItemCount) {
                // onScroll fires many times during a scroll. Comparing against mLastItem keeps one
                // position from starting repeated loads.
                if (mLastItem != firstVisibleItem) {
                    if (sRow == -1) {
                        return;
                    }
                    loadingData(arg0, firstVisibleItem, arg2, totalItemCount);
                }
            }
        });


        // Runs last because it needs mListView to be bound already.
        initLoadData();
    }

    private void initUI() {
        docPopupWindow = new NoticeListPopupWindow(this);
        docPopupWindow.setOnDismissListener(this);
    }

    private void OnPopwindow() {
        if (docPopupWindow == null) {
            return;
        }

        int xy[] = new int[2];
        View ll = findViewById(R.id.top_text);
        if (ll != null) {
            ll.getLocationOnScreen(xy);
        }
        docPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        // Drops the popup below the top_text view, 10 pixels to the right. That view is set to
        // GONE in initView.
        docPopupWindow.showAsDropDown(ll, 10, 0);
    }

    /* 弹出菜单中按钮的点击处理 */
    public void OnclickTestListener(View v) {
        switch (v.getId()) {
            case R.id.layoutSeclect1:// 待阅
                Toast.makeText(this, "待阅通知", Toast.LENGTH_SHORT).show();
                break;
            case R.id.layoutSeclect2:// 已阅
                Toast.makeText(this, "已阅通知", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;

        }
        // The popup closes after any click, including ids that match no case.
        if (docPopupWindow != null) {
            docPopupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
    }


    private void initLoadData() {
        // Resets the gates: mLastItem at -1 lets the next onScroll trigger at any position, and
        // sRow at 1 enables scroll loading.
        mLastItem = -1;
        sRow = 1;
        if (mAdapter == null) {
            // On the first call the footer is added before setAdapter, the order older ListView
            // versions require for footers.
            initMoreLayout();
            mAdapter = new AttendHistoryAdapter(this, dlist);
            mListView.setAdapter(mAdapter);
        } else {
            // On later calls the old footer is swapped for a new one, so the "loading" row shows
            // again until the next result arrives.
            mListView.removeFooterView(mMoreLayout);
            initMoreLayout();
        }
        dlist.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);
    }

    private void initMoreLayout() {

        mMoreLayout = new LinearLayout(this);
        // The minimum height is in pixels, which keeps the progress row visible even before the
        // spinner is measured.
        mMoreLayout.setMinimumHeight(60);
        mMoreLayout.setGravity(Gravity.CENTER);
        mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);
        mPbLoading = new ProgressBar(this);
        mPbLoading.setPadding(0, 0, 15, 0);
        mMoreLayout.addView(mPbLoading, mLoadingLayoutParams);
        TextView more = new TextView(this);
        more.setText("载入中...");
        mMoreLayout.addView(more, mLoadingLayoutParams);
        mListView.addFooterView(mMoreLayout);
    }

    private void loadingData(AbsListView view, int firstVisibleItem,
                             int visibleitemcount, int totalitemcount) {
        // The footer counts toward totalItemCount. Example: first 5, visible 10, total 15 triggers
        // a load. With only the footer on screen (0 + 1 == 1), an empty list also triggers a
        // fetch.
        if (visibleitemcount + firstVisibleItem == totalitemcount) {
            Log.d(this.toString(), "开线程去下载网络数据");
            mLastItem = firstVisibleItem;
            // Starts nothing while a fetch is still running, so rapid scrolling does not stack
            // requests.
            if (mThread == null || (!mThread.isAlive())) {
                mThread = new Thread() {

                    @Override
                    public void run() {
                        try {
                            // mYear and mMonth are read when the thread runs, not when it is
                            // created, so a month picked in between is the one fetched.
                            String month = mMonth <= 9 ? "0" + mMonth
                                    : String.valueOf(mMonth);
                            String date = mYear + "-" + month;
                            JSONObject jsonObjectSend = new JSONObject();
                            jsonObjectSend.put("userid", StaticParam.USER_ID);
                            jsonObjectSend.put("date", date);
                            jsonResult = HttpComm.getData("getMyAttendData", jsonObjectSend);
                            Message message = new Message();
                            message.what = 1;
                            // The key goes with the message so the Handler can tell whether the
                            // result still matches the selected month.
                            message.obj = date;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                };
                mThread.start();
            }
        }
    }

    @Override
    public void onDismiss() {
    }

    @Override
    protected void onResume() {
        // Reloads only when records are already shown. initLoadData clears the list and brings
        // back the footer, and the next bottom-of-list scroll fetches again. The first onResume
        // after onCreate finds an empty list and does nothing.
        if (!dlist.isEmpty()) {
            initLoadData();
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_START:
                // DatePickerDialog expects a zero-based month, so the 1-based mMonth is shifted
                // down. Example: mMonth 1 opens the picker on month 0.
                return new MonPickerDialog(this, mDateSetListener, mYear, mMonth - 1,
                        mDay);
            default:
                break;
        }

        return null;
    }

    /**
     * 月份选择的监听事件
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear comes from the picker as zero-based, so mMonth stores it plus 1.
            // Example: 11 becomes 12.
            mYear = year;
            String month, day;
            if (monthOfYear <= 9) {
                month = "0" + (monthOfYear + 1);
                mMonth = monthOfYear + 1;
            } else {
                month = String.valueOf(monthOfYear + 1);
                mMonth = monthOfYear + 1;
            }
            if (dayOfMonth <= 9) {
                day = "0" + dayOfMonth;
                mDay = dayOfMonth;
            } else {
                day = String.valueOf(dayOfMonth);
                mDay = dayOfMonth;
            }
            mDay = dayOfMonth;
            top_title.setText(mYear + "年" + mMonth + "月");
            // Fetches the chosen month right away instead of waiting for a scroll. If a fetch is
            // already running, the chosen month is fetched when it ends.
            getData();
        }
    };

    /**
     * A DatePickerDialog whose title shows the year and 1-based month, with the day column hidden.
     */
    public class MonPickerDialog extends DatePickerDialog {
        @SuppressLint("NewApi")
        public MonPickerDialog(Context context,
                               OnDateSetListener callBack, int year, int monthOfYear,
                               int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
            setTitle(year + "年" + (monthOfYear + 1) + "月");
            // 隐藏日的选择框，只选年月
            View vg1 = getDatePicker().getChildAt(0);
            // Walks the picker's view tree: the first child, then that child's first child, then
            // index 2 of that, which is taken to be the day column. If a level is not a ViewGroup,
            // nothing is hidden and the day column stays visible.
            View vg2 = vg1 instanceof ViewGroup ? ((ViewGroup) vg1).getChildAt(0) : null;
            View day = vg2 instanceof ViewGroup ? ((ViewGroup) vg2).getChildAt(2) : null;
            if (day != null) {
                day.setVisibility(DatePicker.GONE);
            }
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
            super.onDateChanged(view, year, monthOfYear, dayOfMonth);
            // Keeps the title in step with the spinners while the user scrolls them.
            setTitle(year + "年" + (monthOfYear + 1) + "月");
        }


    }

    /**
     * Runs the same fetch as loadingData but without the bottom-of-list check. It leaves mLastItem
     * unchanged, so the Handler returns the list to the last scroll position.
     */
    private void getData() {
        if (mThread == null || (!mThread.isAlive())) {
            mThread = new Thread() {

                @Override
                public void run() {
                    try {
                        String month = mMonth <= 9 ? "0" + mMonth : String.valueOf(mMonth);
                        String date = mYear + "-" + month;
                        JSONObject jsonObjectSend = new JSONObject();
                        jsonObjectSend.put("userid", StaticParam.USER_ID);
                        jsonObjectSend.put("date", date);
                        jsonResult = HttpComm.getData("getMyAttendData", jsonObjectSend);
                        Message message = new Message();
                        message.what = 1;
                        message.obj = date;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    }
                }
            };
            mThread.start();

        }
    }
}
