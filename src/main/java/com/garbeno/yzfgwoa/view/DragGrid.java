/*
 * A grid whose items from position 2 on can be long-pressed and dragged. A bitmap of the pressed
 * item floats in a window-manager overlay that follows the finger. Meanwhile the items in between
 * slide one slot with translate animations, and the adapter's exchange is called when the slide
 * group ends. The intercept hook records the touch-down point and installs a long-press listener
 * bound to that event, and the long press starts the drag. onTouchEvent then moves the overlay and
 * calls OnMove, and on lift it removes the overlay and turns the adapter's drop item back on.
 * dragPosition, startPosition, dropPosition and isMoving carry the drag between these steps.
 */
package com.garbeno.yzfgwoa.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.DragAdapter;
import com.garbeno.yzfgwoa.tool.DataTools;

public class DragGrid extends GridView {

    private View dragImageView;
    private ViewGroup dragItemView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * Fixed at four columns; the slide offsets in OnMove depend on it, for example 3 slots to move
     * from the first column to the last.
     */
    private int nColumns = 4;
    private int nRows = 0;
    private int Remainder = 0;
    /**
     * downX/downY and windowX/windowY hold the last touch-down point in the grid's own
     * coordinates.
     */
    public int dragPosition;
    public int downX;
    public int downY;
    public int windowX;
    public int windowY;
    /**
     * Finger offset inside the dragged item. It is subtracted from raw screen coordinates so the
     * overlay keeps the same grab point under the finger.
     */
    private int win_view_x;
    private int win_view_y;

    private int dropPosition;
    /**
     * True while a slide animation runs; OnMove is skipped until the final animation has ended and
     * the exchange is done.
     */
    private boolean isMoving = false;
    private Vibrator mVibrator;
    /**
     * Overlay scale: a 100×80 px item floats at 120×96 px.
     */
    private double dragScale= 1.2;

    private int startPosition;
    int dragOffsetX;
    int dragOffsetY;
    private int holdPosition;
    private int itemTotalCount;
    /**
     * init converts only mHorizontalSpacing from dp to px; mVerticalSpacing keeps the raw value
     * 15.
     */
    private int mHorizontalSpacing = 15;
    private int mVerticalSpacing = 15;
    /**
     * toString of the animation given to the item at the drop slot. Several animations run at
     * once, so this tells the listener which one ends the group.
     */
    private String LastAnimationID;

    public DragGrid(Context context) {
        super(context);
        init(context);
    }

    /**
     * Every constructor calls this once. It gets the vibrator used for long-press feedback and
     * converts the horizontal spacing to pixels.
     */
    public void init(Context context) {
        this.mVibrator = ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        mHorizontalSpacing = DataTools.dip2px(context, mHorizontalSpacing);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each touch-down re-registers the long-press listener with this event, because the
        // listener reads its coordinates from the event captured here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();

            windowX = (int) ev.getX();
            windowY = (int) ev.getY();

            setOnItemClickListener(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no overlay, or no valid drag position, the grid behaves as a plain GridView.
        if ((dragImageView == null) || (this.dragPosition == -1)){
            return super.onTouchEvent(ev);
        }

        super.onTouchEvent(ev);
        int x = (int) ev.getX();
        int i = (int) ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // The overlay is removed before the drop is recorded, and interception is allowed
                // again so the parent can scroll once more.
                stopDrag();
                onDrop(x, i);
                requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                windowX = (int) ev.getX();
                downY = (int) ev.getY();
                windowY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                onDrag(x, i, (int)ev.getRawX(), (int)ev.getRawY());
                // No new slides are started while one is animating.
                if (!isMoving){
                    OnMove(x, i);
                }
                pointToPosition(x, i);
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Moves the overlay to the raw finger point minus the grab offset. For example, finger at
     * (300,500) with offset (40,30) puts the overlay's top-left at (260,470).
     */
    private void onDrag(int x, int i, int x_int, int i_int) {
        if (this.dragImageView != null) {
            windowParams.alpha = 0.60F;
            windowParams.x = x_int - win_view_x;
            windowParams.y = i_int - win_view_y;

            this.windowManager.updateViewLayout(this.dragImageView,
                    this.windowParams);
        }
    }

    /**
     * dropPosition can be INVALID_POSITION (-1) when the lift lands between items. The adapter is
     * switched back to showing the drop item, undoing hideDropItem, and then refreshed.
     */
    private void onDrop(int x, int y) {
        this.dropPosition = pointToPosition(x, y);
        DragAdapter adapter = (DragAdapter) getAdapter();
        adapter.setShowDropItem(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Despite its name, this sets a long-click listener that closes over ev, so the coordinates
     * used when the drag starts come from that down event.
     */
    public void setOnItemClickListener(final MotionEvent ev) {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                public boolean onItemLongClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    int x = (int) ev.getX();
                    int y = (int) ev.getY();

                    DragGrid.this.startPosition = position;
                    dragPosition = position;
                    // Positions 0 and 1 stay fixed: returning false starts no drag for them, and
                    // OnMove likewise never slides onto them.
                    if (dragPosition <= 1) {
                        return false;
                    }
                    // getChildAt takes an index among visible children. For example, adapter
                    // position 9 with first visible position 4 is child 5.
                    ViewGroup dragger = (ViewGroup) DragGrid.this.getChildAt(
                            DragGrid.this.dragPosition
                                    - DragGrid.this.getFirstVisiblePosition());
                    TextView tv = (TextView) dragger
                            .findViewById(R.id.text_item);
                    tv.setSelected(true);
                    tv.setEnabled(false);
                    itemHeight = dragger.getHeight();
                    itemWidth = dragger.getWidth();

                    itemTotalCount = DragGrid.this.getCount();

                    // Row count rounded up: 10 items in 4 columns give quotient 2 and remainder 2,
                    // so 3 rows.
                    int quotient = itemTotalCount / nColumns;
                    Remainder = itemTotalCount % nColumns;
                    if (Remainder != 0) {
                        nRows = (quotient + 1);
                    } else {
                        nRows = quotient;
                    }

                    if (DragGrid.this.dragPosition != AdapterView.INVALID_POSITION) {
                        // Grab offset is the down point minus the item's left and top, both in
                        // grid coordinates.
                        win_view_x = windowX - dragger.getLeft();
                        win_view_y = windowY - dragger.getTop();

                        dragOffsetX = (int) (ev.getRawX() - x);
                        dragOffsetY = (int) (ev.getRawY() - y);

                        DragGrid.this.dragItemView = dragger;
                        // The cache is rebuilt so the snapshot shows the item's current selected
                        // and disabled text state.
                        dragger.destroyDrawingCache();
                        dragger.setDrawingCacheEnabled(true);
                        Bitmap dragBitmap = Bitmap
                                .createBitmap(dragger.getDrawingCache());

                        DragGrid.this.mVibrator.vibrate(50L);

                        DragGrid.this.startDrag(dragBitmap,
                                (int) ev.getRawX(),
                                (int) ev.getRawY());

                        // The source item is hidden while its copy floats. Disallowing
                        // interception keeps the parent from taking the gesture, and returning
                        // true consumes the long press.
                        DragGrid.this.hideDropItem();
                        dragger.setVisibility(View.INVISIBLE);
                        isMoving = false;
                        requestDisallowInterceptTouchEvent(true);
                         return true;
                    }
                    return false;

                }

            });
    }

    public void startDrag(Bitmap bitmap, final int x, final int y) {
        // Any earlier overlay is removed first, so at most one is attached.
        stopDrag();

        this.windowParams = new WindowManager.LayoutParams();
        // LEFT|TOP gravity makes x and y absolute screen offsets. The not-touchable and
        // not-focusable flags let touches keep reaching the grid below the overlay.
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowParams.x = x - win_view_x;
        windowParams.y = y - win_view_y;

        windowParams.width = (int) (this.dragScale * bitmap.getWidth());
        windowParams.height = (int) (this.dragScale * bitmap.getHeight());

        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bitmap);
        this.windowManager = ((WindowManager) getContext().getSystemService(
                "window"));
        windowManager.addView(iv, windowParams);
        this.dragImageView = iv;
    }

    /**
     * Does nothing when no overlay exists, so it can be called both when a drag starts and on
     * lift.
     */
    private void stopDrag() {
        if (this.dragImageView != null) {
            this.windowManager.removeView(this.dragImageView);
            this.dragImageView = null;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large size lets the grid measure every row at full height
        // instead of scrolling itself, so it can sit inside a scrolling parent.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                536870911,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private void hideDropItem() {
        ((DragAdapter) getAdapter()).setShowDropItem(false);
    }

    /**
     * Deltas are multiples of the view's own size. fillAfter keeps the view at its end point until
     * the adapter refreshes; each slide lasts 300 ms.
     */
    public Animation getMoveAnimation(float toXDelta, float toYDelta) {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0F, Animation.RELATIVE_TO_SELF, toXDelta, Animation.RELATIVE_TO_SELF,
                0.0F, Animation.RELATIVE_TO_SELF, toYDelta);

        anim.setFillAfter(true);
        anim.setDuration(300L);
        return anim;
    }

    /**
     * Called on each move while no slide runs. It works out which items lie between the drag slot
     * and the slot under the finger and slides each of them one slot toward the drag slot.
     */
    public void OnMove(int x, int y) {
        int cPosition = pointToPosition(x, y);

        if ((cPosition <= 1) || (cPosition == -1)){
            return;
        }
        if (cPosition == this.dragPosition){
            return;
        }

         this.dropPosition = cPosition;

         // Slides are always measured from startPosition, which moves only when a slide group
         // finishes.
         if (this.dragPosition != this.startPosition){
             this.dragPosition = this.startPosition;
         }
        if ((this.dragPosition == this.startPosition)
                || (this.dragPosition != this.dropPosition)){

            // Signed slot count. Dragging 6 to 9 gives 3, so items 7, 8 and 9 each move back one
            // slot; 9 to 6 gives -3.
            int move = this.dropPosition - this.dragPosition;

            if (move == 0){
                return;
            }
            int this_x = Math.abs(move);

            if (cPosition != this.dragPosition) {
                ViewGroup moveView = (ViewGroup) getChildAt(this.dragPosition);
                moveView.setVisibility(View.INVISIBLE);

                // One item width plus spacing, in units of the item's own width. For example, 30
                // px spacing on a 150 px item gives 1.2.
                float x_vlaue = ((float) mHorizontalSpacing / itemWidth + 1.0F);
                float y_vlaue = ((float) mVerticalSpacing / itemHeight + 1.0F);

                Log.d("x_vlaue", "x_vlaue = " + x_vlaue);
                int i = 0;
                while (i < this_x) {
                    float toXValue = 0.0F;
                    float toYValue = 0.0F;
                    if (move > 0) {
                        this.holdPosition = (this.dragPosition + i + 1);
                        // Forward case: an item in the drag row moves one slot left. An item in
                        // the first column of a later row (hold % 4 == 0) jumps 3 slots right and
                        // one row up. For example, drag 2 with hold 4 lands where 3 was.
                        if (this.dragPosition / nColumns == this.holdPosition
                                / nColumns) {
                            toXValue = -x_vlaue;
                        } else if (this.holdPosition % nColumns == 0) {
                            toXValue = 3.0F * x_vlaue;
                            toYValue = -y_vlaue;
                        } else {
                            toXValue = -x_vlaue;
                        }
                    } else {
                        this.holdPosition = (this.dragPosition - i - 1);
                        // Backward case: an item moves right unless it is in the last column of an
                        // earlier row. Such an item jumps 3 slots left and one row down; for
                        // example, drag 9 with hold 7 lands where 8 was.
                        if ((this.dragPosition / nColumns == this.holdPosition
                                / nColumns)
                                || ((this.holdPosition + 1) % nColumns != 0)) {
                            toXValue = x_vlaue;
                        } else {
                            toXValue = -3.0F * x_vlaue;
                            toYValue = y_vlaue;
                        }
                    }

                    ViewGroup moveViewGroup = (ViewGroup) getChildAt(this.holdPosition);
                    Animation moveAnimation1 = getMoveAnimation(
                            toXValue, toYValue);
                    moveViewGroup.startAnimation(moveAnimation1);

                    if (this.holdPosition == this.dropPosition) {
                        this.LastAnimationID = moveAnimation1.toString();
                    }

                    moveAnimation1.setAnimationListener(new Animation.AnimationListener() {

                        public void onAnimationStart(Animation animation) {
                            // Blocks further OnMove calls until the drop-slot animation ends.
                            isMoving = true;
                        }

                        public void onAnimationRepeat(Animation animation) {

                        }

                        public void onAnimationEnd(Animation animation) {

                            // Only the drop-slot animation triggers the exchange, so it runs once
                            // per group. startPosition and dragPosition then move to the drop
                            // slot, so the next OnMove measures from there.
                            if (animation.toString().equalsIgnoreCase(
                                    LastAnimationID)) {
                                DragAdapter adapter = (DragAdapter) getAdapter();
                                adapter.exchange(DragGrid.this.startPosition,
                                        DragGrid.this.dropPosition);

                                DragGrid.this.startPosition = DragGrid.this.dropPosition;
                                DragGrid.this.dragPosition = DragGrid.this.dropPosition;
                                isMoving = false;
                            }
                        }
                    });
                        i++;
                }
            }
        }
    }
}
