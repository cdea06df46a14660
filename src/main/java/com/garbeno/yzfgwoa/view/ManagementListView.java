/*
 * Keeps a header view that is not a child of the list: onMeasure measures it, onLayout places it
 * and dispatchDraw draws it by hand after the rows. On each scroll, onScroll turns the first
 * visible row into a group and child position, and configureHeaderView asks the adapter for the
 * state, fills the header and slides it up while the next group arrives. Taps inside the header's
 * rectangle are consumed before the list sees them. The list registers itself as its own scroll
 * and group click listener, so setting either from outside replaces this behavior.
 */
package com.garbeno.yzfgwoa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组头固定在顶部的 ExpandableListView（通讯录）。列表顶部所在分组的组名显示在固定头中，
 * 下一组到达时固定头被推上去；点击固定头展开或收起该组。
 * 适配器须实现 PersonHeaderAdapter，getPersonHeaderState 返回 0 不显示、1 显示、2 被推上。
 */
public class ManagementListView extends ExpandableListView implements
        AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener {

    private static final int HEADER_GONE = 0;
    private static final int HEADER_VISIBLE = 1;
    private static final int HEADER_PUSHED_UP = 2;
    private static final int MAX_ALPHA = 255;

    /**
     * Null when the adapter does not implement PersonHeaderAdapter; the header is then never
     * shown.
     */
    private PersonHeaderAdapter mAdapter;
    private View mHeaderView;
    /**
     * True only after configureHeaderView found an adapter and a state other than 0; it gates both
     * drawing and header taps.
     */
    private boolean mHeaderViewVisible;
    /**
     * Size from onMeasure; with the top-left corner it is also the rectangle tested for header
     * taps.
     */
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    /**
     * The down position is kept until ACTION_UP so a tap counts only when both ends fall inside
     * the header.
     */
    private float mDownX;
    private float mDownY;

    public ManagementListView(Context context) {
        super(context);
        registerListeners();
    }

    public ManagementListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListeners();
    }

    public ManagementListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerListeners();
    }

    private void registerListeners() {
        setOnScrollListener(this);
        setOnGroupClickListener(this);
    }

    /** 设置固定在顶部的分组头视图 */
    public void setHeaderView(View view) {
        mHeaderView = view;
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setFadingEdgeLength(0);
        // The header has to be measured and laid out in the next pass before it can be drawn.
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Switching to an adapter without the interface sets this to null, which hides the header
        // at the next configureHeaderView.
        mAdapter = adapter instanceof PersonHeaderAdapter ? (PersonHeaderAdapter) adapter : null;
    }

    /** 点击分组：记录并切换展开状态 */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // The adapter's status is kept in step with the real expanded state because
        // headerViewClick reads only the status to decide the toggle.
        if (isGroupExpanded(groupPosition)) {
            collapseGroup(groupPosition);
            if (mAdapter != null) {
                mAdapter.setGroupClickStatus(groupPosition, 0);
            }
        } else {
            expandGroup(groupPosition);
            if (mAdapter != null) {
                mAdapter.setGroupClickStatus(groupPosition, 1);
            }
        }
        // Returning true tells ExpandableListView the click is handled, so it does not toggle the
        // group a second time.
        return true;
    }

    /** 点击固定头：收起或展开它显示的分组 */
    private void headerViewClick() {
        // The first visible row is the one under the header, so its group is the one the header
        // shows.
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int groupPosition = ExpandableListView.getPackedPositionGroup(packed);
        if (groupPosition < 0) {
            return;
        }
        // mAdapter is not null here: taps only reach this while the header is visible, and
        // configureHeaderView never makes it visible without an adapter.
        if (mAdapter.getGroupClickStatus(groupPosition) == 1) {
            collapseGroup(groupPosition);
            mAdapter.setGroupClickStatus(groupPosition, 0);
        } else {
            expandGroup(groupPosition);
            mAdapter.setGroupClickStatus(groupPosition, 1);
        }
        // Scrolls so the group's own row sits at the top after the change.
        setSelectedGroup(groupPosition);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHeaderViewVisible) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    // Consuming the down event keeps the list from starting a row press or scroll
                    // under the header.
                    if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float x = ev.getX();
                    float y = ev.getY();
                    // Both the down and up points must lie inside the header; a drag that leaves
                    // it falls through to the list.
                    if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight
                            && x <= mHeaderViewWidth && y <= mHeaderViewHeight) {
                        headerViewClick();
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is measured with the list's own specs; with the WRAP_CONTENT height set
            // in setHeaderView it takes only the height it needs.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            // Reconfigures after every layout so the header matches the first row even when no
            // scroll event follows, such as after a data change.
            configureHeaderViewAtTop();
        }
    }

    private void configureHeaderViewAtTop() {
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int groupPosition = ExpandableListView.getPackedPositionGroup(packed);
        int childPosition = ExpandableListView.getPackedPositionChild(packed);
        configureHeaderView(groupPosition, childPosition);
    }

    private void configureHeaderView(int groupPosition, int childPosition) {
        if (mHeaderView == null || mAdapter == null || groupPosition < 0
                || getExpandableListAdapter().getGroupCount() == 0) {
            mHeaderViewVisible = false;
            return;
        }
        switch (mAdapter.getPersonHeaderState(groupPosition, childPosition)) {
            case HEADER_GONE:
                mHeaderViewVisible = false;
                break;
            case HEADER_VISIBLE:
                mAdapter.configurePersonHeader(mHeaderView, groupPosition, childPosition, MAX_ALPHA);
                // Lays out again only when the header has moved, e.g. after being pushed up, so
                // ordinary scrolling does not relayout it.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                // With no first child there is nothing to measure the push against, and the
                // visible flag keeps its last value.
                if (firstView == null) {
                    break;
                }
                // 顶部一行的底边高过固定头时，固定头随之上移并变淡
                int bottom = firstView.getBottom();
                int y;
                int alpha;
                if (bottom < mHeaderViewHeight) {
                    // Example: header 40px high, top row's bottom at 30: y = -10 and alpha = 255 *
                    // 30 / 40 = 191 in integer math.
                    y = bottom - mHeaderViewHeight;
                    alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                mAdapter.configurePersonHeader(mHeaderView, groupPosition, childPosition, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // Drawn after the rows so it covers them, at the position its last layout gave it.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // getExpandableListPosition maps the flat row index to a packed group and child position.
        long packed = getExpandableListPosition(firstVisibleItem);
        configureHeaderView(ExpandableListView.getPackedPositionGroup(packed),
                ExpandableListView.getPackedPositionChild(packed));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public interface PersonHeaderAdapter {
        /** 0 不显示固定头，1 显示，2 正被下一组推上 */
        int getPersonHeaderState(int groupPosition, int childPosition);

        /** 用该组的内容填充固定头，alpha 为 0..255 */
        void configurePersonHeader(View header, int groupPosition, int childPosition, int alpha);

        /** 1 展开，0 收起 */
        int getGroupClickStatus(int groupPosition);

        /**
         * Called with the same 1 and 0 values that getGroupClickStatus returns.
         */
        void setGroupClickStatus(int groupPosition, int status);
    }
}
