/*
 * Draws a two-state toggle as a rounded track with a white knob at one end. A click either flips
 * the state directly or asks the listener to do it. The state lives only in opened, and setOpened
 * is the only place that changes it and redraws.
 */
package com.garbeno.yzfgwoa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件：绿色底、滑块在右为打开，灰色底、滑块在左为关闭。
 * 点击时只通知监听器（打开中点击调 toggleToOff，关闭中点击调 toggleToOn），由监听器调用 setOpened 改变状态；
 * 没有监听器时直接切换。
 */
public class SwitchView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened = false;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        // invalidate() schedules onDraw, which reads opened to choose the track colour and the
        // knob's side.
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The super call still fires any OnClickListener and the accessibility event before the
        // state logic below runs.
        super.performClick();
        if (listener == null) {
            setOpened(!opened);
        } else if (opened) {
            listener.toggleToOff(this);
        } else {
            listener.toggleToOn(this);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 52 x 30 dp, so at density 2.0 the switch wants 104 x 60 px. resolveSize lets an
        // exact size from the parent, or a smaller limit, take precedence.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The corner radius is half the height, so both ends of the track are full semicircles.
        float r = h / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(opened ? Color.parseColor("#4CD964") : Color.parseColor("#CCCCCC"));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob's centre sits one radius in from the chosen end, and its radius is 3 px less so
        // a rim of track shows around it. For a 60 px tall view, r is 30 and the knob's radius is
        // 27.
        float cx = opened ? w - r : r;
        canvas.drawCircle(cx, r, r - 3, paint);
    }

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }
}
