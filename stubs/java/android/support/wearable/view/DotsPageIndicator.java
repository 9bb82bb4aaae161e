// Stand-in for the Android Wear support library class of the same name (not served by any package
// registry), with only the members the app calls.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A centred row of dots, one per column of the pager's current row; the current one is white.
 */
public class DotsPageIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float dp;
	private GridViewPager pager;

	public DotsPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = getResources().getDisplayMetrics().density;
	}

	public void setPager(GridViewPager pager) {
		this.pager = pager;
		pager.indicator = this;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize((int) (16 * dp), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pager == null || pager.adapter == null) {
			return;
		}
		int count = pager.adapter.getColumnCount(pager.row);
		float gap = 10 * dp;
		float x = (getWidth() - (count - 1) * gap) / 2;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == pager.col ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * gap, getHeight() / 2f, 3 * dp, paint);
		}
	}
}
