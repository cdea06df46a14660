/*
 * Places the nine points on a square grid in onSizeChanged, collects points as the finger enters
 * their circles in onTouchEvent, and redraws from the selected list in onDraw. The drawing flag
 * ties these together: ACTION_DOWN sets it, while it is set moves add points and a trailing line
 * follows the finger, and up or cancel clears it. A cancelled gesture keeps its points on screen
 * but reports nothing.
 */
package com.garbeno.yzfgwoa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码：点位按行编号 0..8（第一行 0,1,2）。手指抬起时把经过的点位按顺序用逗号连接，
 * 例如 "0,3,6"，交给 OnCompleteListener。图案保留到 clearPassword 或下一次按下。
 */
public class LocusPassWordView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Point centers in view pixels, indexed 0..8; they stay zero until the first onSizeChanged.
     */
    private final float[] pointX = new float[9];
    private final float[] pointY = new float[9];
    /**
     * Hit and drawing radius, a quarter of one grid cell.
     */
    private float radius;
    /** 已经过的点位，按经过顺序 */
    private final List<Integer> selected = new ArrayList<Integer>();
    private boolean drawing = false;
    /**
     * Last touch position, the free end of the line drawn while the finger is still down.
     */
    private float moveX, moveY;
    private OnCompleteListener mCompleteListener;

    public LocusPassWordView(Context context) {
        this(context, null);
    }

    public LocusPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.mCompleteListener = listener;
    }

    /** 清除当前绘制的图案 */
    public void clearPassword() {
        selected.clear();
        drawing = false;
        invalidate();
    }

    /** 新密码已保存：清除当前图案 */
    public void resetPassWord(String password) {
        clearPassword();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The grid uses the shorter side and is centered along the longer one: for 300 x 400 each
        // cell is 100, left 0, top 50, point 4 sits at (150, 200) with radius 25.
        float cell = Math.min(w, h) / 3f;
        float left = (w - cell * 3) / 2;
        float top = (h - cell * 3) / 2;
        for (int i = 0; i < 9; i++) {
            pointX[i] = left + cell * (i % 3) + cell / 2;
            pointY[i] = top + cell * (i / 3) + cell / 2;
        }
        radius = cell / 4;
    }

    /** 返回 (x, y) 落在其圆内的点位，没有则返回 -1 */
    private int hitPoint(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - pointX[i];
            float dy = y - pointY[i];
            // Squared distances avoid a square root; a touch exactly on the rim still counts as a
            // hit.
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch drops the previous pattern even if clearPassword was never called.
                selected.clear();
                drawing = true;
                addPoint(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    addPoint(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    addPoint(x, y);
                    drawing = false;
                    // A gesture that entered no point ends without calling the listener. Example:
                    // passing through points 0, 3 and 6 reports "0,3,6".
                    if (!selected.isEmpty() && mCompleteListener != null) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < selected.size(); i++) {
                            if (i > 0) {
                                sb.append(",");
                            }
                            sb.append(selected.get(i));
                        }
                        mCompleteListener.onComplete(sb.toString());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                break;
        }
        // Every event redraws, so the trailing line follows the finger on each move.
        invalidate();
        return true;
    }

    private void addPoint(float x, float y) {
        moveX = x;
        moveY = y;
        int index = hitPoint(x, y);
        // Each point is used once; entering it again is ignored. A point the finger crosses
        // between two others without entering its circle is not added.
        if (index >= 0 && !selected.contains(index)) {
            selected.add(index);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 连线
        paint.setColor(Color.parseColor("#1E88E5"));
        // Line width is a quarter of the radius; the circles below set their own width.
        paint.setStrokeWidth(radius / 4);
        for (int i = 1; i < selected.size(); i++) {
            int a = selected.get(i - 1);
            int b = selected.get(i);
            canvas.drawLine(pointX[a], pointY[a], pointX[b], pointY[b], paint);
        }
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(pointX[last], pointY[last], moveX, moveY, paint);
        }
        // 点位：未经过为白色圆环，经过为蓝色实心圆
        for (int i = 0; i < 9; i++) {
            if (selected.contains(i)) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#1E88E5"));
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radius / 8);
                paint.setColor(Color.WHITE);
            }
            canvas.drawCircle(pointX[i], pointY[i], radius, paint);
        }
        // Leaves the paint in FILL so the next frame starts from the same state.
        paint.setStyle(Paint.Style.FILL);
    }

    public interface OnCompleteListener {
        void onComplete(String password);
    }
}
