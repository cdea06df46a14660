/*
 * Lists meeting approval entries from the getMeetExamine service, filtered by flag and loaded a
 * page at a time as the user scrolls. getData sends the row range and flag through a Retrofit
 * call. Its callback applies a reply only if the flag and start row still match: it replaces rows
 * for row 1, appends otherwise, then advances sRow. A popup under the top button switches the flag
 * between 0, 1 and 2 and restarts from row 1, or opens MyMeetingActivity. Tapping an entry sends
 * it as JSON to one of two detail screens chosen by its flag.
 */
package com.garbeno.yzfgwoa.activity.meeting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.meet.MeetingApproveLeaderAdapter;
import com.garbeno.yzfgwoa.bean.MeetingApproveLeader;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.RetrofitUtil;
import com.garbeno.yzfgwoa.view.LeavePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetingApproveActivity extends Activity implements PopupWindow.OnDismissListener  {
    private ImageButton back_btn;
    private TextView top_title;
    private ListView mListView;
    private TextView listViewNullText;
    private MeetingApproveLeaderAdapter mAdapter;
    private LeavePopupWindow carPopupWindow = null;
    private ImageButton top_text;
    private ProgressDialog progressDialog;
    private LinearLayout mMoreLayout;
    private MeetingApproveLeader meetingApprove;
    private String status =  "0";
    /**
     * Rows shown by the list. They are given to the adapter once and afterwards only cleared or
     * appended to, each time followed by notifyDataSetChanged.
     */
    private List<MeetingApproveLeader.resultMeet> dlist = new ArrayList<MeetingApproveLeader.resultMeet>();
    private Context mContext;
    private String method ="getMeetExamine";
    private JSONObject jsonResult;
    private int pageNum =1;
    private String state = "1";
    private Call call;
    private boolean first = true;
    /**
     * Start row of the next page to request. A reply whose start row differs from it is dropped.
     */
    private int sRow = -1;
    /**
     * First visible position when the last load began, -1 after initLoadData. A reply also uses it
     * to put the list back where it was.
     */
    private int mLastItem = -1;
    /**
     * Filter sent to the service. It is "0" at start, matching the 待审批 title, and
     * OnclickTestListener sets it afterwards.
     */
    private String flag = "0";

    private final LinearLayout.LayoutParams mLoadingLayoutParams =
            new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_leaveapprove);
        mContext=this;

        initView();
        initUI();
    }

    /**
     * Requests row 1 on every resume, including the first one right after onCreate. The rows
     * already shown stay until that reply replaces them.
     */
    @Override
    public void onResume() {
        super.onResume();
        sRow = 1;
        getData();
    }
    /**
     * The first three popup choices set the title and flag, and the fourth opens MyMeetingActivity
     * and keeps the flag. Every choice then restarts from row 1, and the check in getData's
     * callback drops replies still pending for the old flag or start row.
     */
    public void OnclickTestListener(View view) {
        switch (view.getId()) {
            case R.id.layoutSeclect1:
                top_title.setText("待审批");
                flag = "0";
                break;
            case R.id.layoutSeclect2:
                top_title.setText("已通过");
                flag = "1";
                break;
            case R.id.layoutSeclect3:
                top_title.setText("已驳回");
                flag = "2";
                break;
            case R.id.layoutSeclect4:

                startActivity(new Intent(mContext, MyMeetingActivity.class));

                break;
            default:
                break;
        }
        sRow = 1;
        getData();
        if (carPopupWindow != null) {
            carPopupWindow.dismiss();
        }
    }

    private void initView() {

        top_text = (ImageButton) findViewById(R.id.top_text);
        top_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                OnPopwindow();
            }
        });

        listViewNullText = (TextView) findViewById(R.id.listview_nulltext);

        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("待审批");
        initListView();
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.listView_doc);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions at or past dlist.size() belong to the loading footer.
                if (position >= dlist.size()) {
                    return;
                }
                Intent intent = new Intent();
                // The whole row is serialised with Gson under "data". Entries with flag 0 go to
                // MeetingApproveInfoActivity, and all others go to MeetingInfoActivity.
                intent.putExtra("data", new Gson().toJson(dlist.get(position)));
                if (dlist.get(position).getFlag() == 0){
                    intent.setClass(mContext, MeetingApproveInfoActivity.class);
                }else {
                    intent.setClass(mContext, MeetingInfoActivity.class);
                }

                startActivity(intent);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads only when the first visible row has changed since the last load began.
                if (mLastItem != firstVisibleItem && sRow != -1) {
                    loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        // Sets up paging and the footer only; data comes from the scroll callback and from
        // onResume, and both may request row 1.
        initLoadData();
    }

    /**
     * Resets paging to row 1, clears the rows and puts the loading footer on the list, adding it
     * before setAdapter on first use.
     */
    private void initLoadData() {
        mLastItem = -1;
        sRow = 1;
        if (mAdapter == null) {
            initMoreLayout();
            mAdapter = new MeetingApproveLeaderAdapter(this, dlist);
            mListView.setAdapter(mAdapter);
        } else {
            mListView.removeFooterView(mMoreLayout);
            initMoreLayout();
        }

        dlist.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);
    }

    /**
     * Builds the loading footer, a spinner above a loading label in a block at least 60 pixels
     * tall, and adds it to the list.
     */
    private void initMoreLayout() {
        mMoreLayout = new LinearLayout(mContext);
        final int dp10 = 60;
        mMoreLayout.setMinimumHeight(dp10);
        mMoreLayout.setGravity(Gravity.CENTER);
        mMoreLayout.setOrientation(LinearLayout.VERTICAL);

        ProgressBar mPbLoading = new ProgressBar(mContext);
        mPbLoading.setPadding(0, 0, 15, 0);
        mMoreLayout.addView(mPbLoading, mLoadingLayoutParams);

        TextView tv = new TextView(mContext);
        tv.setText("载入中...");
        mMoreLayout.addView(tv, mLoadingLayoutParams);

        mListView.addFooterView(mMoreLayout);
    }

    /**
     * Requests the next page once the last item, footer included, is on screen, e.g. first 0,
     * visible 1, total 1 when only the footer shows. There is no in-flight check here, so
     * overlapping requests are sorted out when their replies arrive.
     */
    private void loadingData(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount + firstVisibleItem == totalItemCount) {
            mLastItem = firstVisibleItem;
            getData();
        }
    }

    /**
     * Requests rows sRow to sRow+PER_NUMS-1 for the current flag, e.g. rows 1 to 10 if PER_NUMS is
     * 10; each page that arrives moves sRow on to the next.
     */
    private void getData(){
        // start and reqFlag record what this request asked for, and the callback compares them
        // with the current sRow and flag. E.g. with two requests both starting at 1 and PER_NUMS
        // 10, the first reply moves sRow to 11, so the second finds 1 != 11 and is ignored.
        final int start = sRow;
        final String reqFlag = flag;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sRow", sRow);
            jsonObject.put("eRow", sRow + StaticParam.PER_NUMS - 1);
            jsonObject.put("flag", flag);
        }catch (Exception e){
            return;
        }
        call = RetrofitUtil.init(jsonObject,"getMeetExamine");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {
                if (!reqFlag.equals(flag) || start != sRow) {
                    return;
                }
                Gson gson = new Gson();
                try {
                    meetingApprove = gson.fromJson(response.body(), MeetingApproveLeader.class);
                    // The first page replaces the rows; later pages are appended.
                    if (start == 1) {
                        dlist.clear();
                    }
                    // Returns the list to the row that was first visible when the load began.
                    mListView.setSelection(mLastItem);
                    // A total of 0 shows the empty text in place of the list. Otherwise the rows
                    // are appended, sRow is set from start rather than its current value, and the
                    // list is shown again in case an earlier empty reply hid it.
                    if (meetingApprove.getTotal() == 0) {
                        listViewNullText.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        dlist.addAll(meetingApprove.getRows());
                        sRow = start + StaticParam.PER_NUMS;
                        listViewNullText.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                    mListView.removeFooterView(mMoreLayout);
                }catch (Exception e){
                    setRequestState(2);

                    mListView.removeFooterView(mMoreLayout);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });

    }

    private void setRequestState(int requestState) {
    }
    /**
     * Dismiss callback registered on carPopupWindow in initUI.
     */
    @Override
    public void onDismiss() {
        if (carPopupWindow != null) {
            carPopupWindow.dismiss();
        }
    }
    /**
     * Creates the filter popup and registers this activity as its dismiss listener.
     */
    private void initUI() {
        carPopupWindow = new LeavePopupWindow(this,false);
        carPopupWindow.setOnDismissListener(this);
    }

    /**
     * Runs when top_text is tapped and shows carPopupWindow under it, shifted 10 pixels right.
     */
    private void OnPopwindow() {
        if (carPopupWindow == null) {
            return;
        }
        int[] pos = new int[2];
        View show = this.findViewById(R.id.top_text);
        if (show != null) {
            show.getLocationOnScreen(pos);
        }
        carPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        carPopupWindow.showAsDropDown(show, 10, 0);
    }
}
