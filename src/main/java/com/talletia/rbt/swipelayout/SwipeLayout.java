/*
 * A horizontal row whose first child is the content and whose second is an action view, hidden
 * until dragged. A ViewDragHelper lets the user slide the content left to reveal the action view.
 * Touches reach the helper through onInterceptTouchEvent and then onTouchEvent. The callback moves
 * both views together, clamps their positions, and on release settles the content fully open or
 * closed. A separate touch listener on the content reports movement between down and up to an
 * OnSlipListener. It needs at least two children, in that order.
 */
package com.talletia.rbt.swipelayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.talletia.rbt.ui.R;

public class SwipeLayout extends LinearLayout {

	private ViewDragHelper viewDragHelper;
	private View contentView;
	private View actionView;
	/**
	 * Action view width, set in onMeasure; it bounds how far the content slides left.
	 */
	private int dragDistance;
	/**
	 * Content view's current left, read on release to choose open or closed.
	 */
	private int draggedX;
	/**
	 * Release speed in pixels per second above which the fling direction decides, whatever the
	 * position.
	 */
	private final double AUTO_OPEN_SPEED_LIMIT = 800.0;
	int lastX, lastY;
	/**
	 * X of the last ACTION_DOWN on the content; nowX holds the latest move, and the two are
	 * compared on ACTION_UP.
	 */
	private float downX;

	private float nowX;

	/**
	 * Set on the first intercept call and never cleared, so from then on onTouchEvent sends every
	 * event to the helper.
	 */
	private boolean isIntercept = false;

	public void setOnSlipListener(OnSlipListener listener) {
		this.listener = listener;
	}

	private OnSlipListener listener;


	public interface OnSlipListener {
		public boolean OnSlip(boolean isOpen, MotionEvent event);
	}

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		viewDragHelper = ViewDragHelper.create(this, new DragHelperCallback());
	}

	@Override
	protected void onFinishInflate() {
		contentView = getChildAt(0);
		actionView = getChildAt(1);
		// Hidden until the first drag; onViewPositionChanged makes it visible.
		actionView.setVisibility(View.GONE);
		contentView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only when the content view has the swrap id; returning false leaves the
				// event to normal dispatch.
				if (v.getId() == R.id.swrap) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = event.getX();
						nowX = downX;
						break;
					case MotionEvent.ACTION_MOVE:
						nowX = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						// Any horizontal difference counts as a slip; the listener gets isOpen
						// true, and its return value is ignored.
						if (nowX != downX) {
							System.out.println("-----------nowX!=downX");
							if (listener != null) {
								listener.OnSlip(true, event);
							}
						}
						break;
					}

					return false;
				}
				return false;
			}
		});

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The drag range equals the action view's width, so it is only known after measuring. The
		// layout skips the action view while it is GONE, so it is measured here itself.
		measureChild(actionView, widthMeasureSpec, heightMeasureSpec);
		dragDistance = actionView.getMeasuredWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The helper sees each event once. Once it takes a drag over a child, the rest of the
		// gesture comes to onTouchEvent, which hands every event on to the helper.
		boolean intercept = viewDragHelper.shouldInterceptTouchEvent(ev);
		System.out.println("----onInterceptTouchEvent-----" + intercept);
		isIntercept = true;
		if (!intercept) {
			System.out
					.println("----onInterceptTouchEvent----viewDragHelper.shouldInterceptTouchEvent(ev)-");
			return super.onInterceptTouchEvent(ev);
		}
		 return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("----onTouchEvent-----");
		if (isIntercept) {
			viewDragHelper.processTouchEvent(event);
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// While a settle started by smoothSlideViewTo runs, each frame advances the view and asks
		// for another frame until it ends.
		if (viewDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class DragHelperCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Either child can be grabbed; dragging the action view also moves the content.
			return child == contentView || child == actionView;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top,
				int dx, int dy) {
			// The other view is shifted by the same dx so both move together. draggedX is the content
			// view's left, whichever view is dragged.
			draggedX = left;
			if (changedView == contentView) {
				actionView.offsetLeftAndRight(dx);
			} else {
				contentView.offsetLeftAndRight(dx);
				draggedX = contentView.getLeft();
			}

			if (actionView.getVisibility() == GONE) {
				actionView.setVisibility(View.VISIBLE);
			}
			invalidate();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			int newLeft;
			if (child == contentView) {
				// The content's left stays between paddingLeft minus dragDistance (open) and 0
				// (closed); with padding 0 and dragDistance 200 that is -200 to 0.
				int minLeftBound = getPaddingLeft() - dragDistance;
				int maxLeftBound = 0;
				newLeft = Math.min(Math.max(minLeftBound, left), maxLeftBound);

			} else {
				// The action view sits just right of the content, so its left runs from content
				// width minus dragDistance up to content width plus both paddings.
				int minLeftBound = getPaddingLeft() + contentView.getMeasuredWidth() - dragDistance;
				int maxLeftBound = getPaddingLeft() + contentView.getMeasuredWidth() + getPaddingRight();
				newLeft = Math.min(Math.max(left, minLeftBound), maxLeftBound);
			}
			return newLeft;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return dragDistance;
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			super.onViewReleased(releasedChild, xvel, yvel);
			boolean isCloseToOpen = false;
			// A fast fling to the right closes and one to the left opens. Otherwise the content
			// opens if dragged at least half way: with dragDistance 200, a left of -100 opens and
			// -99 closes.
			if (xvel > AUTO_OPEN_SPEED_LIMIT) {
				isCloseToOpen = false;
			} else if (xvel < -AUTO_OPEN_SPEED_LIMIT) {
				isCloseToOpen = true;
			} else if (draggedX <= -dragDistance / 2) {
				isCloseToOpen = true;
			} else if (draggedX > -dragDistance / 2) {
				isCloseToOpen = false;
			}
			int finalLeft = isCloseToOpen ? -dragDistance : 0;
			// Only the content is settled; onViewPositionChanged shifts the action view by the
			// same offsets.
			viewDragHelper.smoothSlideViewTo(contentView, finalLeft, 0);
			ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
		}
	}

}
