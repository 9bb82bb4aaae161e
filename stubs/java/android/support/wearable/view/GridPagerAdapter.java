// Stand-in for the Android Wear support library class of the same name (not served by any package
// registry), with only the members the app calls.
package android.support.wearable.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives the pages of a {@link GridViewPager}, by row and column.
 */
public abstract class GridPagerAdapter {

	public abstract int getRowCount();

	public abstract int getColumnCount(int row);

	/** Creates the page, adds it to the container and returns it. */
	protected abstract Object instantiateItem(ViewGroup container, int row, int col);

	/** Removes the page from the container. */
	protected abstract void destroyItem(ViewGroup container, int row, int col, Object object);

	public abstract boolean isViewFromObject(View view, Object object);
}
