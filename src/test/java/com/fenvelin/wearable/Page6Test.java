package com.fenvelin.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fenvelin.communication.Command;
import com.fenvelin.communication.WearableObject;
import com.fenvelin.wearable.main.MainActivityWearable;
import com.fenvelin.wearable.start.WatchHost;
import com.sity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** Page 6 shows the version and the trail name; a tap on the version asks the phone to record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchHost.class, qualifiers = Watch.ROUND)
public class Page6Test {

	@Test
	public void showsVersionAndTrailNameAndTapOnVersionSendsRecord() throws Exception {
		Locale.setDefault(Locale.FRENCH);
		ActivityController<MainActivityWearable> controller = Watch.start();
		MainActivityWearable activity = controller.get();
		Watch.Phone phone = new Watch.Phone();

		// The name: device language, then en, then the first one, then the unknown text.
		phone.send(Watch.trail("Col", "fr", "Col fr", "en", "Col en"));
		assertEquals("Col fr", trailName(activity));
		phone.send(Watch.trail("Col", "de", "Col de", "en", "Col en"));
		assertEquals("Col en", trailName(activity));
		phone.send(Watch.trail("Col", "de", "Col de"));
		assertEquals("Col de", trailName(activity));
		phone.send(Watch.trail("Col", "de", ""));
		assertEquals(activity.getString(R.string.unknown_information), trailName(activity));
		phone.send(Watch.trail("Col"));
		assertEquals(activity.getString(R.string.unknown_information), trailName(activity));

		TextView version = Watch.page(activity, 6).findViewById(R.id.textViewNumberBuild);
		assertTrue(version.getText().toString().matches("1\\.0-\\d{4}\\.\\d{2}\\.\\d{2}"));
		version.performClick();
		Watch.run(200);
		assertEquals(1, phone.received.size());
		WearableObject command = phone.received.get(0);
		assertTrue(command instanceof Command);
		assertEquals("RECORD", command.getSerializable());
		assertEquals(79, command.getTag());

		// a closed watch face hears no more of the service
		TextView name = activity.findViewById(R.id.textViewTrackName);
		controller.pause().stop().destroy();
		phone.send(Watch.trail("Pass"));
		assertEquals(activity.getString(R.string.unknown_information), name.getText().toString());
	}

	/** Shows page 6 anew, as a swipe back to it does, and reads the trail name. */
	private static String trailName(MainActivityWearable activity) throws InterruptedException {
		Watch.page(activity, 5);
		View page = Watch.page(activity, 6);
		return ((TextView) page.findViewById(R.id.textViewTrackName)).getText().toString();
	}
}
