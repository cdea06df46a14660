/*
 * TextView that paints its own text. Each onDraw reads the current text, colour and size into a
 * Paint and fills the background colour. It splits the text at newlines and wraps each part to 90%
 * of the view width, then draws the lines from the top. It also sets its own height from the line
 * count. setBackgroundColor is overridden so the fill colour follows it.
 */
package com.garbeno.yzfgwoa.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyView extends TextView {

	// 显示的文本
	private String text;
	// 文本颜色
	private int textColor;
	// 文本大小
	private float textSize;
	// 声明一个画笔对象用来画图形
	private Paint mPaint;
	// 背景颜色
	private int backgroundColor = Color.WHITE;
	// 根据内容设置的高度
	private int measuredHeight = 0;
	// 定义宽度
	private int measuredWidth = 0;

	private final String nsAndroid = "http://schemas.android.com/apk/res/android";

	public MyView(Context context) {
		this(context, null);
	}

	public MyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mPaint = new Paint();
	}

	/**
	 * Grows a character range one at a time until it is wider than width, then cuts before the
	 * last character. For example, if three characters fit, "abcdefg" gives "abc", "def", "g".
	 * Text that already fits, including "", is returned as one line. Unused array slots stay null.
	 */
	private String[] autoSplit(String content, Paint p, float width) {
		int length = content.length();
		float textWidth = p.measureText(content);
		if (textWidth <= width) {
			return new String[] { content };
		}

		int start = 0, end = 1, i = 0;
		int lines = (int) Math.ceil(textWidth / width);

		// Every line holds at least one character, so the line count can never exceed the
		// character count.
		String[] lineTexts = new String[Math.max(lines, length)];
		while (start < length) {
			if (p.measureText(content, start, end) > width) {
				// When a single character is wider than width, cut stays at end so that character
				// forms its own line and start still advances.
				int cut = end - 1 > start ? end - 1 : end;
				lineTexts[i++] = (String) content.subSequence(start, cut);
				start = cut;
			}

			if (end == length) {
				lineTexts[i] = (String) content.subSequence(start, end);
				break;
			}
			end += 1;
		}
		return lineTexts;
	}

	private void init() {
		// The text is re-read on every draw, so setText, setTextColor and setTextSize show up on
		// the next draw.
		text = this.getText().toString();
		textColor = this.getCurrentTextColor();
		textSize = this.getTextSize();

		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setTextSize(textSize);
		mPaint.setColor(textColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d(this.toString(), "MyView---onDraw");
		init();
		canvas.drawColor(backgroundColor);

		Paint.FontMetrics fr = mPaint.getFontMetrics();
		measuredWidth = (int) (this.getWidth() * 0.9);
		float x = (float) (this.getWidth() * 0.02);
		// The first baseline sits one line height below the top.
		float y = fr.descent - fr.ascent;
		List<String> textArray = new ArrayList<String>();
		String[] strArray = text.split("\n");
		for (String s : strArray) {
			if (s != null) {
				String[] temp = autoSplit(s, mPaint, measuredWidth);
				textArray.addAll(Arrays.asList(temp));
			}
		}
		int ts = (int) (0 + Math.ceil(fr.descent - fr.ascent));
		// The height is line height plus leading, times (lines + 5). For example, 40 px lines with
		// no leading and 3 lines give 320. Calling setHeight here requests a new layout.
		measuredHeight = (ts + (int) fr.leading) * (textArray.size() + 5);
		this.setHeight(measuredHeight);
		for (String s : textArray.toArray(new String[1])) {
			// Null entries from autoSplit's spare slots are skipped.
			if (s != null) {
				canvas.drawText(s, x, y, mPaint);
				y += fr.descent - fr.ascent + fr.leading;
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int measureHeight(int measureSpec) {
		Log.d(this.toString(), "MyView---measureHeight");
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// The spec size is used in AT_MOST or EXACTLY mode; otherwise, in UNSPECIFIED mode, the
		// fallback is 500.
		int result = 500;
		// 测量模式
		if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;

	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 500;
		// 测量模式
		if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	public float getRawSize(int unit, float size) {
		getContext();
		Resources r = Resources.getSystem();
		// Converts size in the given TypedValue unit to pixels with the system display metrics;
		// for example, 10 dip at density 2.0 gives 20 px.
		return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
	}

	@Override
	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
		super.setBackgroundColor(color);
	}

}
