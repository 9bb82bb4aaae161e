package com.fenvelin.wearable.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short popup messages on the watch.
 */
public class MessagesManager {

	/** Shows the string as a long Toast. */
	public static void showSimpleMessage(Context context, int stringId) {
		Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
	}
}
