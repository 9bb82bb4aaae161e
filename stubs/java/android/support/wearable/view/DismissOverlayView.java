// Stand-in for the Android Wear support library class of the same name (not served by any package
// registry), with only the members the app calls.
package android.support.wearable.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.wearable.R;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Hidden overlay that shows either a one-time intro text, which goes by itself after two seconds,
 * or an exit button that finishes the activity. A tap elsewhere hides it.
 */
public class DismissOverlayView extends FrameLayout {

	private static final String PREF_INTRO_SHOWN = "intro_shown";

	private final TextView intro;
	private final Button exit;
	private final Runnable hideIntro = new Runnable() {
		@Override
		public void run() {
			if (intro.getVisibility() == VISIBLE)
				setVisibility(GONE);
		}
	};

	public DismissOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xCC000000);
		setVisibility(GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(GONE);
			}
		});
		intro = new TextView(context);
		intro.setTextColor(Color.WHITE);
		intro.setGravity(Gravity.CENTER);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		intro.setPadding(pad, pad, pad, pad);
		addView(intro, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		exit = new Button(context);
		exit.setText(R.string.dismiss_overlay_exit);
		exit.setTextColor(Color.BLACK);
		exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
		addView(exit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setIntroText(CharSequence text) {
		intro.setText(text);
	}

	/**
	 * Shows the intro text the first time ever (remembered in SharedPreferences).
	 */
	public void showIntroIfNecessary() {
		SharedPreferences prefs = getContext().getSharedPreferences("DismissOverlayView", Context.MODE_PRIVATE);
		if (!prefs.getBoolean(PREF_INTRO_SHOWN, false)) {
			prefs.edit().putBoolean(PREF_INTRO_SHOWN, true).apply();
			showChild(intro);
			postDelayed(hideIntro, 2000);
		}
	}

	/** Shows the exit button. */
	public void show() {
		showChild(exit);
	}

	private void showChild(View child) {
		intro.setVisibility(child == intro ? VISIBLE : GONE);
		exit.setVisibility(child == exit ? VISIBLE : GONE);
		setVisibility(VISIBLE);
	}
}
