/*
 * The Host subclass writes preferences into "prefs" before super.onCreate, so the app's start
 * finds values as if left by an earlier run. The test then reads the result through
 * PreferencesManager. Two listed keys are removed, an unlisted key is kept, and
 * device.isAndroidWear is rewritten. Missing keys fall back to asset defaults, or else to -1, null
 * or false. Each typed put reads back through its getter, and a double is stored as a float. The
 * preferences listing leaves out the password entry.
 */
package com.fenvelin.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvelin.wearable.preferences.PreferencesManager;
import com.fenvelin.wearable.start.WatchHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The start resets the listed keys, defaults come from the assets, typed values round-trip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PreferencesTest.Host.class, qualifiers = Watch.ROUND)
public class PreferencesTest {

	/** WatchHost with preferences left by an earlier run of the app. */
	public static class Host extends WatchHost {
		@Override
		public void onCreate() {
			// commit() writes before it returns, so the values are stored when super.onCreate
			// reads them.
			getSharedPreferences("prefs", MODE_PRIVATE).edit().putInt("app_lm_use_count", 3)
					.putBoolean("nosleep", true).putBoolean("device.isAndroidWear", false)
					.putString("kept", "x").commit();
			// The app start runs only after the seeding above, which is the order the test relies
			// on.
			super.onCreate();
		}
	}

	@Test
	public void startResetsListedKeysAndTypedValuesRoundTrip() {
		PreferencesManager prefs = PreferencesManager.getInstance();
		Map<String, ?> stored = prefs.getPreferences();
		// app_lm_use_count and nosleep are removed by the start, "kept" survives untouched, and
		// device.isAndroidWear goes from the seeded false to true.
		assertFalse(stored.containsKey("app_lm_use_count"));
		assertFalse(stored.containsKey("nosleep"));
		assertEquals("x", stored.get("kept"));
		assertEquals(true, stored.get("device.isAndroidWear"));

		// one-argument getters: asset default, else -1 / null / false
		assertEquals(0, prefs.getIntForPreference("app_lm_use_count"));
		assertEquals(0L, prefs.getLongForPreference("app_lm_use_count"));
		assertEquals(0.0, prefs.getDoubleForPreference("app_lm_use_count"), 0);
		assertEquals("false", prefs.getStringForPreference("nosleep"));
		assertEquals(-1, prefs.getIntForPreference("absent"));
		assertEquals(-1f, prefs.getFloatForPreference("absent"), 0);
		assertNull(prefs.getStringForPreference("absent"));
		assertFalse(prefs.getBooleanForPreference("absent"));
		// The two-argument getters return the caller's default for a missing key instead of -1,
		// null or false.
		assertEquals(2.5, prefs.getDoubleForPreference("absent", 2.5), 0);

		prefs.putStringForPreference("s", "v");
		prefs.putIntForPreference("app_lm_use_count", 4);
		prefs.putLongForPreference("l", 1L << 40);
		prefs.putBooleanForPreference("nosleep", true);
		prefs.putFloatForPreference("f", 1.5f);
		// Doubles are stored as floats. The map holds 0.1f, and getDoubleForPreference returns
		// 0.1f widened, about 0.10000000149, not 0.1.
		prefs.putDoubleForPreference("d", 0.1);
		assertEquals("v", prefs.getStringForPreference("s", null));
		assertEquals(4, prefs.getIntForPreference("app_lm_use_count"));
		assertEquals(1L << 40, prefs.getLongForPreference("l", 0));
		assertTrue(prefs.getBooleanForPreference("nosleep"));
		assertEquals(1.5f, prefs.getFloatForPreference("f", 0), 0);
		assertEquals(0.1f, prefs.getPreferences().get("d"));
		assertEquals((double) 0.1f, prefs.getDoubleForPreference("d"), 0);

		// A password entry is stored like any other string.
		prefs.putStringForPreference("password", "secret");
		String list = prefs.getPreferencesList();
		assertTrue(list, list.contains("s : v | ") && list.contains("nosleep : true | "));
		// The listing joins "key : value | " entries but omits the password key and its value.
		assertFalse(list, list.contains("password") || list.contains("secret"));
	}
}
