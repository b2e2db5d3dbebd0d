/*
 * Follows a horizontal drag on one row and slides that row's front child left through
 * translationX. The children behind it are visible while the offset is not zero.
 * onInterceptTouchEvent records the down point and position. swipe() decides on each move whether
 * the drag is horizontal enough to take over, and the release in onTouchEvent then opens, closes
 * or dismisses the row. At most one row is open, kept in open. layoutChildren reapplies the open
 * or closed offset to the visible rows because rows are recycled.
 */
package com.norvevia.view.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norvevia.view.MyListView;

/**
 * 左滑露出行后面按钮的列表。每行是一个 ViewGroup：最后一个子视图是前景，
 * 其余是藏在前景后面的按钮。
 */
public class SwipeListView extends MyListView implements AdapterView.OnItemLongClickListener {
	private BaseSwipeListViewListener listener;
	private OnItemLongClickListener longClick;
	/**
	 * swipeMode starts at 3, which counts as enabled because only 0 disables swiping.
	 */
	private int swipeMode = 3, actionLeft, offsetLeft;
	private long animationTime;
	private boolean openOnLongPress, closeAllOnMove;
	/**
	 * -1 means no open row, or a down touch that hit no row. Positions include header rows, as
	 * row() expects.
	 */
	private int open = -1, downPos = -1;
	private float downX, downY;
	private boolean swiping;
	private final int slop;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		// This view is registered as the real long-click listener; the override below only stores
		// the caller's listener.
		super.setOnItemLongClickListener(this);
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener l) {
		listener = l;
	}

	/** 0 不可滑动，其他值可左滑 */
	public void setSwipeMode(int mode) {
		swipeMode = mode;
	}

	/** 0 露出按钮，1 滑过一半即删除 */
	public void setSwipeActionLeft(int action) {
		actionLeft = action;
	}

	/** 打开后前景留在屏幕上的宽度 */
	public void setOffsetLeft(int offset) {
		offsetLeft = offset;
	}

	public void setAnimationTime(long time) {
		animationTime = time;
	}

	public void setSwipeOpenOnLongPress(boolean b) {
		openOnLongPress = b;
	}

	public void setSwipeCloseAllItemsWhenMoveList(boolean b) {
		closeAllOnMove = b;
	}

	public void closeAnimate(int position) {
		// open is cleared only when it is this position. The row animates back to 0 either way.
		if (open == position) {
			open = -1;
		}
		place(position, false, true);
	}

	public void dismiss(int position) {
		if (open == position) {
			open = -1;
		}
		// Reports the single position as a one-element array. This method does not move the row
		// itself.
		if (listener != null) {
			listener.onDismiss(new int[] { position });
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// While a row is open, a tap anywhere closes it and is consumed instead of clicking.
		if (open != -1) {
			closeAnimate(open);
			return true;
		}
		if (listener != null) {
			listener.onClickFrontView(position);
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener l) {
		longClick = l;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// When enabled, a long press on a data row opens that row and consumes the event.
		// Otherwise the event goes to the caller's listener.
		if (openOnLongPress && swipeMode != 0 && row(position) != null) {
			openItem(position);
			return true;
		}
		return longClick != null && longClick.onItemLongClick(parent, view, position, id);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
			downY = e.getY();
			// pointToPosition includes header rows, matching the position space row() uses.
			downPos = pointToPosition((int) downX, (int) downY);
			swiping = false;
		} else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && swipe(e)) {
			return true;
		}
		return super.onInterceptTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && swipe(e)) {
			return true;
		}
		if (swiping && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			swiping = false;
			View row = row(downPos);
			float x = row == null ? 0 : front(row).getTranslationX();
			// Example: a 400 px row with offsetLeft 100 has a reveal of 300. Release at x -160
			// opens the row (past -150), and -100 closes it. With actionLeft 1, any release past
			// -200 dismisses the row first.
			if (actionLeft == 1 && row != null && x < -row.getWidth() / 2) {
				dismiss(downPos);
			} else if (row != null && x < -reveal(row) / 2) {
				openItem(downPos);
			} else {
				closeAnimate(downPos);
			}
			return true;
		}
		return super.onTouchEvent(e);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		for (int p = getFirstVisiblePosition(); p <= getLastVisiblePosition(); p++) {
			// The row being dragged keeps its live offset instead of snapping back during layout.
			if (!(swiping && p == downPos)) {
				place(p, p == open, false);
			}
		}
	}

	private boolean swipe(MotionEvent e) {
		float dx = e.getX() - downX, dy = e.getY() - downY;
		View row = row(downPos);
		if (!swiping) {
			// Swiping takes over only when it is enabled, the down landed on a visible data row,
			// and the horizontal move exceeds both the slop and the vertical move.
			if (swipeMode == 0 || row == null || Math.abs(dx) <= slop
					|| Math.abs(dx) <= Math.abs(dy)) {
				// With closeAllOnMove set, a vertical scroll past the slop closes the open row.
				if (closeAllOnMove && open != -1 && Math.abs(dy) > slop) {
					closeAnimate(open);
				}
				return false;
			}
			swiping = true;
			if (open != downPos && open != -1) {
				closeAnimate(open);
			}
			// The list's own touch handling gets a cancel, so its press or scroll stops once the
			// row owns the gesture.
			MotionEvent cancel = MotionEvent.obtain(e);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		// Dragging an open row starts from its open offset, and the result is clamped to [-width,
		// 0], so rows only slide left. Example: width 400, offsetLeft 100, an open row dragged
		// right by 50 gives -300 + 50 = -250.
		float start = open == downPos ? -reveal(row) : 0;
		move(row, Math.min(0, Math.max(-row.getWidth(), start + dx)), false);
		return true;
	}

	private void openItem(int position) {
		open = position;
		place(position, true, true);
	}

	private void place(int position, boolean opened, boolean animate) {
		View row = row(position);
		if (row != null) {
			move(row, opened ? -reveal(row) : 0, animate);
		}
	}

	private void move(View row, float x, boolean animate) {
		ViewGroup g = (ViewGroup) row;
		for (int i = 0; i < g.getChildCount() - 1; i++) {
			// The back children are hidden only at offset 0. At any other offset they are shown.
			g.getChildAt(i).setVisibility(x == 0 ? INVISIBLE : VISIBLE);
		}
		// With animationTime 0 the offset is applied at once.
		if (animate && animationTime > 0) {
			front(row).animate().translationX(x).setDuration(animationTime);
		} else {
			front(row).setTranslationX(x);
		}
	}

	private View row(int position) {
		// Header and footer positions give null. An off-screen position also gives null, because
		// getChildAt has no child for it.
		if (position < getHeaderViewsCount() || position >= getCount() - getFooterViewsCount()) {
			return null;
		}
		View v = getChildAt(position - getFirstVisiblePosition());
		return v instanceof ViewGroup ? v : null;
	}

	private static View front(View row) {
		ViewGroup g = (ViewGroup) row;
		// The front is the last child, following the row layout rule in the class comment.
		return g.getChildAt(g.getChildCount() - 1);
	}

	private int reveal(View row) {
		// How far an open front slides: the row width minus offsetLeft.
		return row.getWidth() - offsetLeft;
	}
}
