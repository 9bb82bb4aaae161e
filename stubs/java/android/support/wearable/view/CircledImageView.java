// Stand-in for the Android Wear support library class of the same name (not served by any package
// registry), with only the members the app calls.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view; subclasses draw their own content.
 */
public class CircledImageView extends ImageView {

	public CircledImageView(Context context) {
		super(context);
	}

	public CircledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircledImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
