/*
 * Each child is placed on a circle at angle plus its index times one step, where a step is 360
 * divided by circleNums or the child count, and the angle field is the one piece of state that
 * dragging, tapping, snapping and animating all change. Every change goes through turn, which
 * moves the angle, updates slot and selected, calls the listener and asks for a new layout.
 * Animated turns run as a Turner posted frame by frame. Any new turn first cancels the running
 * Turner.
 */
package com.talletia.rbt.circleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.talletia.rbt.ui.R;

/**
 * Lays its CircleImageView children out evenly on a circle that the user turns by dragging it or
 * by tapping an item. The item that comes to firstChildPosition (degrees, 0 east, 90 south) is the
 * selected one; the listener hears of every step of one slot, with the item left behind.
 */
public class CircleLayout extends ViewGroup implements Rotatable {

	/** Degrees turned per animation frame. */
	private static final float TURN_SPEED = 12;
	/**
	 * Milliseconds between animation frames. Worked example: a 90° turn runs 7 frames of 12° and a
	 * final frame of 6°, so about 7 × 16 = 112 ms.
	 */
	private static final int FRAME_DELAY = 16;

	private OnItemSelectedListener mOnItemSelectedListener = null;

	private Drawable circleBackground;
	private float firstChildPos = 90;
	private boolean rotateToCenter = true;
	/**
	 * When false, drags do not turn the circle, but taps can still turn it and a release still
	 * snaps.
	 */
	private boolean isRotating = true;
	private int circleNums = 0;

	// Angle of child 0; slot counts the whole steps turned from firstChildPos
	private float angle;
	/**
	 * selected is (-slot) mod the child count. With 4 children, slot 1 gives 3, because turning
	 * the circle by +1 step brings the last child to firstChildPos.
	 */
	private int slot = 0;
	private int selected = 0;

	/**
	 * The finger's angle at the last event, so each move turns the circle by the difference from
	 * the previous one.
	 */
	private float touchAngle;
	private float downX, downY;
	private boolean moved;
	private int touchSlop;
	/**
	 * The animation in progress, or null. A Turner keeps reposting itself only while it is still
	 * this field.
	 */
	private Turner turner = null;

	public interface OnItemSelectedListener {
		void onItemSelected(View view, int position, long id, String name, View last);
	}

	public CircleLayout(Context context) {
		this(context, null);
	}

	public CircleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Circle);
			circleBackground = a.getDrawable(R.styleable.Circle_circleBackground);
			firstChildPos = a.getInt(R.styleable.Circle_firstChildPosition, 90);
			rotateToCenter = a.getBoolean(R.styleable.Circle_rotateToCenter, true);
			isRotating = a.getBoolean(R.styleable.Circle_isRotating, true);
			circleNums = a.getInt(R.styleable.Circle_circleNums, 0);
			a.recycle();
		}
		angle = firstChildPos;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// onDraw only paints the background, so it is skipped when there is none.
		setWillNotDraw(circleBackground == null);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
		this.mOnItemSelectedListener = onItemSelectedListener;
	}

	/** The item at firstChildPosition; child 0 until the circle is turned. */
	public View getSelectedItem() {
		return getChildAt(selected);
	}

	/**
	 * Turns the circle at once so that the child at index comes to firstChildPosition. The
	 * listener is not called: the item left behind is reported as last on the next step.
	 */
	public void setFirstChild(int index) {
		stopTurning();
		// Example: index 2, step 90, firstChildPos 90 give angle -90, which puts child 2 at -90 +
		// 180 = 90.
		slot = -index;
		angle = firstChildPos + slot * getStep();
		selected = index;
		requestLayout();
		invalidate();
	}

	/** Turns the circle so that child 0 sits at degrees, the shorter way round. */
	@Override
	public void setOrientation(int degrees, boolean animation) {
		turnTo(degrees, animation);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Renumbers every child after each add or remove, so each CircleImageView's position stays
		// equal to its current index.
		numberChildren();
	}

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
		numberChildren();
	}

	private void numberChildren() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof CircleImageView) {
				((CircleImageView) child).setPosition(i);
			}
		}
	}

	private float getStep() {
		// Example: circleNums 8 with 6 children leaves two empty slots. With no children the step
		// is 360, so there is no division by zero.
		int n = circleNums > 0 ? circleNums : getChildCount();
		return n > 0 ? 360f / n : 360f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int childSize = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			childSize = Math.max(childSize,
					Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
		}
		float cx = (r - l) / 2f;
		float cy = (b - t) / 2f;
		// Keeps the largest child inside the view. Example: 400 × 300 with 60-pixel children gives
		// cy 150 and radius 150 - 30 = 120.
		float radius = Math.max(0, Math.min(cx, cy) - childSize / 2f);
		float step = getStep();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Screen y grows downward, so growing angles turn clockwise.
			double a = Math.toRadians(angle + i * step);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = Math.round(cx + radius * (float) Math.cos(a) - w / 2f);
			int y = Math.round(cy + radius * (float) Math.sin(a) - h / 2f);
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (circleBackground != null) {
			int size = Math.min(getWidth(), getHeight());
			int left = (getWidth() - size) / 2;
			int top = (getHeight() - size) / 2;
			circleBackground.setBounds(left, top, left + size, top + size);
			canvas.save();
			// The background turns with the children by the distance turned from the starting
			// angle, so it is drawn unrotated until the first turn.
			canvas.rotate(angle - firstChildPos, getWidth() / 2f, getHeight() / 2f);
			circleBackground.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getChildCount() == 0) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopTurning();
			downX = x;
			downY = y;
			moved = false;
			touchAngle = angleOf(x, y);
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// Once the finger passes the touch slop, the gesture stays a drag until it ends.
			if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
				moved = true;
			}
			if (moved && isRotating) {
				float a = angleOf(x, y);
				// atan2 jumps from 180 to -180. Moving from 179° to -179° gives -358, which
				// shortest makes +2.
				turn(shortest(a - touchAngle));
				touchAngle = a;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				View tapped = childAt(x, y);
				if (tapped != null && rotateToCenter) {
					// Solves angle + index × step = firstChildPos. Example: firstChildPos 90, step
					// 60, third child tapped gives target -30.
					turnTo(firstChildPos - indexOfChild(tapped) * getStep(), true);
				}
				performClick();
			} else {
				snap();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture also snaps, so the circle does not stay between slots.
			snap();
			return true;
		}
		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		stopTurning();
		super.onDetachedFromWindow();
	}

	private float angleOf(float x, float y) {
		return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
	}

	/** The same turn within -180..180 degrees. */
	private static float shortest(float degrees) {
		// Java's % keeps the sign of the dividend: -400 % 360 is -40, and 270 becomes -90.
		degrees %= 360;
		if (degrees > 180) {
			degrees -= 360;
		} else if (degrees < -180) {
			degrees += 360;
		}
		return degrees;
	}

	private View childAt(float x, float y) {
		// Walks from the last child down, so the child drawn on top wins where children overlap.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				return child;
			}
		}
		return null;
	}

	/** Brings the nearest item to firstChildPosition. */
	private void snap() {
		float step = getStep();
		// Example: firstChildPos 90, step 60, angle 125: 35/60 rounds to 1, so the target is 150.
		turnTo(firstChildPos + Math.round((angle - firstChildPos) / step) * step, true);
	}

	private void turnTo(float target, boolean animation) {
		stopTurning();
		float degrees = shortest(target - angle);
		if (animation) {
			turner = new Turner(angle + degrees);
			// The first frame runs on the UI thread on its next turn of the message loop.
			post(turner);
		} else {
			turn(degrees);
		}
	}

	private void stopTurning() {
		if (turner != null) {
			removeCallbacks(turner);
			turner = null;
		}
	}

	/** Turns by degrees and reports each slot that the selection passes, one at a time. */
	private void turn(float degrees) {
		angle += degrees;
		int count = getChildCount();
		if (count > 0) {
			// now is the whole number of steps nearest the new angle. Example: firstChildPos 90,
			// step 60, angle 125 gives round(0.58) = 1.
			int now = Math.round((angle - firstChildPos) / getStep());
			while (slot != now) {
				slot += now > slot ? 1 : -1;
				View last = getChildAt(selected);
				// Adding count before the final % keeps negative slots in range. Example: count 4,
				// slot 5: -5 % 4 = -1, +4 = 3, % 4 = 3.
				selected = ((-slot) % count + count) % count;
				if (mOnItemSelectedListener != null) {
					View view = getChildAt(selected);
					// The cast requires every child to be a CircleImageView once a listener is
					// set.
					mOnItemSelectedListener.onItemSelected(view, selected, view.getId(),
							((CircleImageView) view).getName(), last);
				}
			}
		}
		// onLayout reads angle, so a new layout moves the children, and invalidate redraws the
		// turned background.
		requestLayout();
		invalidate();
	}

	private class Turner implements Runnable {
		private final float target;

		Turner(float target) {
			this.target = target;
		}

		@Override
		public void run() {
			// Measured from the current angle on every frame, so the animation ends exactly on
			// target.
			float rest = target - angle;
			if (Math.abs(rest) <= TURN_SPEED) {
				turner = null;
				turn(rest);
			} else {
				turn(Math.signum(rest) * TURN_SPEED);
				// A listener called during turn may have started another turn; in that case this
				// Turner stops reposting.
				if (turner == this) {
					postDelayed(this, FRAME_DELAY);
				}
			}
		}
	}
}
