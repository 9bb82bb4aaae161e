// Stand-in for the Android Wear support library class of the same name (not served by any package
// registry), with only the members the app calls.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that draws itself, so that subclasses' onDraw runs.
 */
public class CardFrame extends FrameLayout {

	public CardFrame(Context context) {
		this(context, null);
	}

	public CardFrame(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CardFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}
}
