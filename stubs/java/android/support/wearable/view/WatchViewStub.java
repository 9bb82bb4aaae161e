// Stand-in for the Android Wear support library class of the same name (not served by any package
// registry), with only the members the app calls.
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.wearable.R;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Inflates its app:rectLayout or app:roundLayout into itself, by the shape of the screen.
 */
public class WatchViewStub extends FrameLayout {

	/** Told once the layout is in place. */
	public interface OnLayoutInflatedListener {
		void onLayoutInflated(WatchViewStub stub);
	}

	private final int rectLayout;
	private final int roundLayout;

	public WatchViewStub(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WatchViewStub);
		rectLayout = a.getResourceId(R.styleable.WatchViewStub_rectLayout, 0);
		roundLayout = a.getResourceId(R.styleable.WatchViewStub_roundLayout, 0);
		a.recycle();
	}

	/**
	 * Inflates the layout now if not done yet, then calls the listener.
	 */
	public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
		if (getChildCount() == 0) {
			boolean round = getResources().getConfiguration().isScreenRound();
			inflate(getContext(), round ? roundLayout : rectLayout, this);
		}
		listener.onLayoutInflated(this);
	}
}
