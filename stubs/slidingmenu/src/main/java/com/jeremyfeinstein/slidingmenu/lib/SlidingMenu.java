/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
 * serves. A small working side drawer: it takes over the activity's window content, puts a menu
 * behind it on the left, and slides the content aside to show the menu (toggle, or a swipe from
 * the left edge), with a shadow at the content's edge and the menu faded while it is half open.
 * Only the members the app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** The menu lies on the left of the content. */
    public static final int LEFT = 0;
    /** The whole window content, title included, slides. */
    public static final int SLIDING_WINDOW = 0;
    /** The menu opens by a swipe that starts at the screen's left edge. */
    public static final int TOUCHMODE_MARGIN = 0;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout menuHolder;
    private final FrameLayout contentHolder;
    private final Paint fadePaint = new Paint();
    private final int touchSlop;
    private final int marginWidth;

    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private int behindOffset;
    private float fadeDegree;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;

    private float offset;
    private boolean open;
    private ValueAnimator animator;

    private float downX, downY, downOffset;
    private boolean edgeCandidate, onOpenContent, dragging;

    public SlidingMenu(Context context) {
        super(context);
        menuHolder = new FrameLayout(context);
        menuHolder.setVisibility(INVISIBLE);
        contentHolder = new FrameLayout(context);
        addView(menuHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginWidth = (int) (24 * context.getResources().getDisplayMetrics().density);
        fadePaint.setColor(Color.BLACK);
        setWillNotDraw(false);
    }

    /** Only the left menu is built here, the one mode the app sets. */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getContext().getDrawable(resId);
        invalidate();
    }

    /** The secondary shadow belongs to a right-hand menu, which this drawer does not have. */
    public void setSecondaryShadowDrawable(int resId) {
    }

    /** How much of the content stays in view when the menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How dark (0..1) the menu is when it starts to slide in. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    /** Moves the activity's window content into this drawer and puts the drawer in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View windowContent = decor.getChildAt(0);
        decor.removeView(windowContent);
        contentHolder.addView(windowContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The window background sits on the decor; the sliding content needs its own so the menu
        // does not show through it.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        Drawable background = a.getDrawable(0);
        a.recycle();
        contentHolder.setBackground(background != null ? background : new ColorDrawable(Color.WHITE));
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        menuHolder.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuHolder, true);
    }

    /** Opens the menu when it is closed, closes it when it is open. */
    public void toggle() {
        slideTo(!open);
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void slideTo(final boolean toOpen) {
        if (animator != null) {
            animator.cancel();
        }
        open = toOpen;
        final float target = toOpen ? menuWidth() : 0;
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                applyOffset(target);
                if (toOpen && openedListener != null) {
                    openedListener.onOpened();
                } else if (!toOpen && closedListener != null) {
                    closedListener.onClosed();
                }
            }
        });
        animator.start();
    }

    private void applyOffset(float x) {
        offset = x;
        contentHolder.setTranslationX(x);
        menuHolder.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
        ViewGroup.LayoutParams lp = menuHolder.getLayoutParams();
        if (lp.width != width) {
            lp.width = width;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (open && (animator == null || !animator.isRunning()) && !dragging) {
            applyOffset(menuWidth());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset <= 0) {
            return;
        }
        int width = menuWidth();
        if (fadeDegree > 0 && width > 0) {
            float closedPart = 1f - Math.min(1f, offset / width);
            fadePaint.setAlpha((int) (255 * fadeDegree * closedPart));
            canvas.drawRect(0, 0, offset, getHeight(), fadePaint);
        }
        if (shadowDrawable != null && shadowWidth > 0) {
            shadowDrawable.setBounds((int) offset - shadowWidth, 0, (int) offset, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                onOpenContent = open && downX >= offset;
                edgeCandidate = !open && touchModeAbove == TOUCHMODE_MARGIN && downX <= marginWidth;
                // A touch on the content beside the open menu belongs to the drawer: it closes it.
                return onOpenContent;
            case MotionEvent.ACTION_MOVE:
                if (edgeCandidate && startsDrag(ev)) {
                    dragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onOpenContent || edgeCandidate;
            case MotionEvent.ACTION_MOVE:
                if (!onOpenContent && !edgeCandidate) {
                    return false;
                }
                if (!dragging && startsDrag(ev)) {
                    dragging = true;
                    if (animator != null) {
                        animator.cancel();
                    }
                }
                if (dragging) {
                    float x = downOffset + ev.getX() - downX;
                    applyOffset(Math.max(0, Math.min(menuWidth(), x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    slideTo(offset > menuWidth() / 2f);
                } else if (onOpenContent) {
                    slideTo(false);
                }
                onOpenContent = false;
                edgeCandidate = false;
                return true;
            default:
                return true;
        }
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }
}
