// Stand-in for the Android Wear support library class of the same name (not served by any package
// registry), with only the members the app calls.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Shows one page of a {@link GridPagerAdapter} at a time; a horizontal swipe moves one column
 * (left: next, right: previous). Only the current page is kept.
 */
public class GridViewPager extends FrameLayout {

	/** Minimum speed of a fling, dp per second. */
	private static final int FLING_DP = 500;

	GridPagerAdapter adapter;
	int row;
	int col;
	/** Redrawn on page change. */
	DotsPageIndicator indicator;
	private Object page;
	private float downX;
	private float downY;
	private final int touchSlop;

	public GridViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Shows the adapter's page for the current row and column. */
	public void setAdapter(GridPagerAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(row, col);
	}

	/**
	 * Shows the page at row, col (clamped to the adapter's range).
	 */
	public void setCurrentItem(int row, int col) {
		row = Math.max(0, Math.min(row, adapter.getRowCount() - 1));
		col = Math.max(0, Math.min(col, adapter.getColumnCount(row) - 1));
		if (page != null && row == this.row && col == this.col) {
			return;
		}
		if (page != null) {
			adapter.destroyItem(this, this.row, this.col, page);
		}
		this.row = row;
		this.col = col;
		page = adapter.instantiateItem(this, row, col);
		if (indicator != null) {
			indicator.invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = Math.abs(ev.getX() - downX);
			return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - downX;
		View current = getChildAt(0);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (current != null) {
				current.setTranslationX(dx);
			}
			break;
		case MotionEvent.ACTION_UP:
			float speed = dx * 1000 / Math.max(1, ev.getEventTime() - ev.getDownTime());
			boolean fling = Math.abs(dx) > touchSlop
					&& Math.abs(speed) > FLING_DP * getResources().getDisplayMetrics().density;
			if (current != null) {
				current.setTranslationX(0);
			}
			if (Math.abs(dx) > getWidth() / 4f || fling) {
				setCurrentItem(row, dx < 0 ? col + 1 : col - 1);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (current != null) {
				current.setTranslationX(0);
			}
			break;
		}
		return true;
	}
}
