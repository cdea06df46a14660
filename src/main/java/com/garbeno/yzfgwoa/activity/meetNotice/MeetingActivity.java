/*
 * Lists meeting notices page by page from the getMeetNoticeList service, with a title search box
 * and loading on scroll. initLoadData resets paging and puts a loading footer on the list. When
 * the last row is on screen, the scroll listener calls loadingData, which runs the request on a
 * background thread and posts the JSON back to handler on the main thread. The handler replaces or
 * appends rows in dlist, moves sRow on by PER_NUMS and removes the footer. A generation counter,
 * bumped by each reset, lets the handler drop replies that belong to an earlier search.
 */
package com.garbeno.yzfgwoa.activity.meetNotice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.MeetingAdapter;
import com.garbeno.yzfgwoa.bean.MeetResult;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.NoticeListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class MeetingActivity extends Activity implements
        PopupWindow.OnDismissListener, View.OnClickListener {
    private TextView top_title, listViewNullText;
    private ImageButton back_btn, top_text;
    private ListView mListView;

    private MeetingAdapter mAdapter;
    private int mPage = 1;
    private String methodStr;
    private int doc_type = 1;
    /**
     * Rows shown by the list. They are handed to the adapter once and afterwards only changed in
     * place (clear, addAll) on the main thread, and each change is followed by
     * notifyDataSetChanged.
     */
    private List<MeetResult.Result> dlist = new ArrayList<>();
    private JSONObject jsonResult;
    private NoticeListPopupWindow docPopupWindow = null;
    private EditText txt_search;// 搜索输入框
    /**
     * Title filter sent as meet_name. It stays empty until a search is submitted and is read by
     * the download thread when it builds the request.
     */
    private String titleStr="";
    /**
     * First visible position when the current page load began. It is -1 after a reset, so the next
     * scroll callback always passes the change test in onScroll.
     */
    private int mLastItem = -1;
    private LinearLayout mMoreLayout;
    private ProgressBar mPbLoading;
    private ImageView mReLoadImageView;
    private final LinearLayout.LayoutParams mLoadingLayoutParams =
            new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
    private Thread mThread;
    /**
     * mLoadGen counts resets, and mThreadGen is the generation the latest download thread was
     * started for. A thread from an older generation does not block a new download, and the
     * handler drops its reply.
     */
    private int mLoadGen, mThreadGen;
    /**
     * First row of the next page to request, starting at 1. It is -1 only before the first
     * initLoadData, which keeps onScroll from loading before paging is set up.
     */
    private int sRow = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_document_list);
        initView();
        initUI();
    }

    private void initView() {
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("会议通知");
        top_text = (ImageButton) findViewById(R.id.top_text);
        top_text.setVisibility(View.GONE);
        listViewNullText = (TextView) findViewById(R.id.listview_nulltext);

        txt_search = (EditText) findViewById(R.id.txt_search);
        txt_search.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next, Done and a hardware Enter all count as submit, and event is null for plain
                // IME actions, hence the null check. Submitting shows the list again in case an
                // earlier empty result hid it, then restarts paging from row 1 with the new title.
                if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    titleStr = txt_search.getText().toString().trim();
                    listViewNullText.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    initLoadData();
                    return true;
                }
                return false;
            }
        });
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
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions at or past dlist.size() belong to the loading footer, which has no
                // notice behind it.
                if (position >= dlist.size()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(MeetingActivity.this, MeetInfoActivity.class);
                intent.putExtra("meet_name", dlist.get(position).getMeet_name());
                intent.putExtra("meet_content", dlist.get(position).getMeet_content());
                intent.putExtra("meet_time", dlist.get(position).getMeet_time());
                intent.putExtra("realname", dlist.get(position).getRealname());
                intent.putExtra("id", dlist.get(position).getId());
                intent.putExtra("feedback", dlist.get(position).getFeedback());
                intent.putExtra("message_id", dlist.get(position).getMessage_id());
                startActivity(intent);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads only when the first visible row has changed since the last load began and
                // paging is set up. loadingData itself checks that the end of the list is on
                // screen.
                if (mLastItem != firstVisibleItem && sRow != -1) {
                    loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });

        // Sets up paging only; the first page is requested from the scroll callback, not here.
        initLoadData();
    }

    private void initUI() {
        docPopupWindow = new NoticeListPopupWindow(this);
        docPopupWindow.setOnDismissListener(this);
    }

    /**
     * Shows docPopupWindow under the top_text button, shifted 10 pixels right. Does nothing if
     * initUI has not created the popup.
     */
    private void OnPopwindow() {
        if (docPopupWindow == null) {
            return;
        }
        int[] pos = new int[2];
        View show = this.findViewById(R.id.top_text);
        if (show != null) {
            show.getLocationOnScreen(pos);
        }
        docPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        docPopupWindow.showAsDropDown(show, 10, 0);
    }
    /**
     * The popup's two options each show a short toast, and any tap then closes the popup.
     */
    public void OnclickTestListener(View view) {
        switch (view.getId()) {
            case R.id.layoutSeclect1:
                Toast.makeText(MeetingActivity.this, "待阅通知", Toast.LENGTH_SHORT).show();
                break;
            case R.id.layoutSeclect2:
                Toast.makeText(MeetingActivity.this, "已阅通知", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
        if (docPopupWindow != null) {
            docPopupWindow.dismiss();
        }
    }


    /**
     * Required by View.OnClickListener; does nothing.
     */
    @Override
    public void onClick(View arg0) {

    }

    /**
     * Dismiss callback registered on docPopupWindow in initUI; does nothing.
     */
    @Override
    public void onDismiss() {

    }


    /**
     * Resets paging for a fresh load: row 1, no remembered position, and a new generation so
     * replies still in flight are ignored. The footer is rebuilt because the handler removes it
     * once a page arrives. With the rows cleared only the footer is left, e.g. first 0, visible 1,
     * total 1, which meets the end test in loadingData, so the next scroll callback requests page
     * one.
     */
    private void initLoadData() {
        mLastItem = -1;
        sRow = 1;
        mLoadGen++;
        // On first use the footer is added before setAdapter, and the adapter is built around
        // dlist.
        if (mAdapter == null) {
            initMoreLayout();
            mAdapter = new MeetingAdapter(MeetingActivity.this, dlist);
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
     * Builds the row shown while a page loads, a spinner and a loading label centred in a row at
     * least 60 pixels tall, and adds it as the list footer.
     */
    private void initMoreLayout() {
        mMoreLayout = new LinearLayout(MeetingActivity.this);
        final int dp10 = 60;
        mMoreLayout.setMinimumHeight(dp10);
        mMoreLayout.setGravity(Gravity.CENTER);
        mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);

        ProgressBar mPbLoading = new ProgressBar(MeetingActivity.this);
        mPbLoading.setPadding(0, 0, 15, 0);
        mMoreLayout.addView(mPbLoading, mLoadingLayoutParams);

        TextView tv = new TextView(MeetingActivity.this);
        tv.setText("载入中...");
        mMoreLayout.addView(tv, mLoadingLayoutParams);

        mListView.addFooterView(mMoreLayout);
    }

    /**
     * Starts a download once the last item, footer included, is on screen, e.g. first 5, visible
     * 5, total 10 gives 5 + 5 == 10.
     */
    private void loadingData(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount + firstVisibleItem == totalItemCount) {
            Log.d(this.toString(), "开线程去下载网络数据");
            mLastItem = firstVisibleItem;
            // At most one download per search runs at a time. Scroll events during a download are
            // dropped, but mLastItem is already updated, so the same position will not retry.
            if (mThread == null || !mThread.isAlive() || mThreadGen != mLoadGen) {
                // The thread sends the gen captured here, so its reply still names the search it
                // served even after a later reset.
                mThreadGen = mLoadGen;
                final int gen = mLoadGen;
                mThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Asks for rows sRow to sRow + PER_NUMS - 1, e.g. 11 to 20 for the
                            // second page if PER_NUMS is 10.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("sRow", sRow);
                            jsonObject.put("eRow", sRow + StaticParam.PER_NUMS - 1);
                            jsonObject.put("user_id", StaticParam.USER_ID );
                            jsonObject.put("meet_name", titleStr);
                            // The result travels in message 1 and is read by the handler.
                            JSONObject result = HttpComm.getData("getMeetNoticeList", jsonObject);

                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = gen;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed request posts message 0 with the same generation, and the
                            // handler turns it into the failure toast.
                            handler.sendMessage(handler.obtainMessage(0, gen, 0));
                        }
                    }
                };
                mThread.start();
            }
        }
    }

    /**
     * Created on the main thread while the activity is built, so handleMessage runs there and may
     * touch the list and dlist.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Replies from a generation before the latest initLoadData are ignored.
            if (msg.arg1 != mLoadGen) {
                return;
            }
            switch (msg.what) {

                case 1:
                    jsonResult = (JSONObject) msg.obj;
                    try {
                        Gson gson = new Gson();
                        MeetResult mNlist = gson.fromJson(jsonResult.toString(), new TypeToken<MeetResult>() {
                        }.getType());
                        // Only an errorCode of "0" counts as success; any other code just removes
                        // the footer.
                        if (mNlist.getErrorCode() != null && "0".equals(mNlist.getErrorCode())) {

                            List<MeetResult.Result> result = mNlist.getResult();
                            // Row 1 replaces the rows, and any later page is appended.
                            if (sRow == 1) {
                                dlist.clear();
                                dlist.addAll(result);
                            } else {
                                dlist.addAll(result);
                            }
                            mAdapter.notifyDataSetChanged();
                            // Returns the list to the row that was first visible when the load
                            // began.
                            mListView.setSelection(mLastItem);
                            // sRow moves on only while dlist holds rows, e.g. from 1 to 11 after a
                            // first page with PER_NUMS 10. An empty list shows the empty-list text
                            // in place of the list.
                            if (dlist.size() < 1) {
                                listViewNullText.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            } else {
                                sRow += StaticParam.PER_NUMS;
                                listViewNullText.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                            mListView.removeFooterView(mMoreLayout);
                        } else {
                            mListView.removeFooterView(mMoreLayout);
                        }
                    } catch (Exception e) {
                    }
                    break;
                // Message 0 from a failed request drops the footer and reports the failure.
                default:
                    mListView.removeFooterView(mMoreLayout);
                    Toast.makeText(MeetingActivity.this,
                            "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
                    Log.e(MeetingActivity.this.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
                    break;
            }
        }
    };

    /**
     * On a resume with rows already shown, the list reloads from row 1. When dlist is empty
     * nothing is reset.
     */
    @Override
    protected void onResume() {

        if (!dlist.isEmpty()) {
            initLoadData();
            mAdapter.notifyDataSetChanged();
        }

        super.onResume();
    }

}
