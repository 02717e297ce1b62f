/*
 * Circular number picker drawn by hand. The adapter supplies the item strings, currentItem indexes
 * the middle row, and scrollOffset shifts all rows while a finger drags. onTouchEvent turns
 * movement into whole-row steps. Each step calls select(), which wraps the index and pushes it to
 * the adapter, so adapter.getValues() follows the wheel. A release snaps back to the row with no
 * fling. With no adapter, or an empty one, only the optional background is drawn and touches are
 * refused.
 */
package com.talletia.rbt.wheeltime;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.talletia.rbt.ui.R;

/**
 * A wheel of numbers that the user turns by dragging it up or down; it goes round, so the last
 * item is followed by the first. The item in the middle row is the current one, with the label
 * beside it. With app:isDrawbkg the wheel_bg background and the wheel_val middle band are drawn.
 */
public class WheelView extends View {

	/**
	 * This is the number of rows in the default height. onDraw paints one extra row beyond each
	 * edge so that items sliding in are already drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter adapter = null;
	private int currentItem = 0;
	private String label;
	private boolean isDrawbkg;
	private Drawable wheelBg, wheelVal;
	private Paint itemPaint, valuePaint, labelPaint;
	private int itemHeight;
	// How far the items are dragged from their rows, in pixels; down is positive
	private float scrollOffset = 0;
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
			isDrawbkg = a.getBoolean(R.styleable.WheelView_isDrawbkg, false);
			a.recycle();
		}
		if (isDrawbkg) {
			wheelBg = getResources().getDrawable(R.drawable.wheel_bg);
			wheelVal = getResources().getDrawable(R.drawable.wheel_val);
		}
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(itemPaint);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setFakeBoldText(true);
		labelPaint = new Paint(valuePaint);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		// A row is twice the text size. Example: 20 sp at density 2 is 40 px of text and 80 px per
		// row, so the default height is 400 px.
		itemHeight = (int) (textSize * 2);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// Selecting the kept index again wraps it into the new adapter's range and tells the
		// adapter, so getValues() is right before any touch.
		select(currentItem);
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		// The drag offset is dropped so that the chosen item is drawn exactly in the middle row.
		scrollOffset = 0;
		select(index);
		invalidate();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int wrap(int index) {
		int n = count();
		// Java's % keeps the sign of the index, so adding n and taking % again maps negatives into
		// range. Example: n 24 and index -1 give (-1 % 24 + 24) % 24 = 23. An empty wheel gives 0.
		return n > 0 ? (index % n + n) % n : 0;
	}

	private void select(int index) {
		currentItem = wrap(index);
		if (adapter != null) {
			adapter.setCurrentItem(currentItem);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is two digit widths twice over, plus the label's width.
		float width = valuePaint.measureText("00") * 2;
		if (label != null) {
			width += labelPaint.measureText(label);
		}
		setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight(),
				widthMeasureSpec), resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// This is the top of the middle row, where the wheel_val band goes. The text baseline
		// below centres on the same row.
		int top = (h - itemHeight) / 2;
		if (isDrawbkg) {
			wheelBg.setBounds(0, 0, w, h);
			wheelBg.draw(canvas);
			wheelVal.setBounds(0, top, w, top + itemHeight);
			wheelVal.draw(canvas);
		}
		if (count() == 0) {
			return;
		}
		// the value and its label are centred together
		float x = (w - (label == null ? 0 : labelPaint.measureText(label) + 4)) / 2f;
		// Ascent is negative, so subtracting half of ascent + descent puts the middle of the
		// glyphs at h/2.
		float baseline = h / 2f - (valuePaint.descent() + valuePaint.ascent()) / 2;
		// 5 / 2 + 1 = 3, so i runs from -3 to 3, giving seven rows.
		int rows = VISIBLE_ITEMS / 2 + 1;
		for (int i = -rows; i <= rows; i++) {
			String item = adapter.getItem(wrap(currentItem + i));
			// Every row moves by the same drag offset, so the whole column slides together.
			float y = baseline + i * itemHeight + scrollOffset;
			canvas.drawText(item, x, y, i == 0 ? valuePaint : itemPaint);
		}
		if (label != null) {
			// The value is drawn centred at x, so the label starts 4 px past the value's right
			// edge.
			canvas.drawText(label, x + valuePaint.measureText("00") / 2 + 4, baseline, labelPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// This keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging up by one row brings the next item to the middle
			while (scrollOffset < -itemHeight / 2f) {
				scrollOffset += itemHeight;
				select(currentItem + 1);
			}
			// This is the mirror of the loop above: dragging down brings the previous item to the
			// middle. One large move can step several rows, and the offset ends within half a row.
			while (scrollOffset > itemHeight / 2f) {
				scrollOffset -= itemHeight;
				select(currentItem - 1);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release and cancel both snap back to the current row.
			scrollOffset = 0;
			invalidate();
			return true;
		}
		return false;
	}
}
