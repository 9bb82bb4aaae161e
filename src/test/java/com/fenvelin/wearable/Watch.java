package com.fenvelin.wearable;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.wearable.view.GridViewPager;
import android.view.View;

import com.fenvelin.communication.WearableObject;
import com.fenvelin.communication.WearableObjectCommunicationManager;
import com.fenvelin.parser.GPXObject;
import com.fenvelin.parser.GeoPointer;
import com.fenvelin.wearable.main.MainActivityWearable;
import com.fenvelin.wearable.start.WatchHost;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.sity.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/** Test helper: starts the watch as the app joins itself, feeds GPS fixes and plays the phone. */
public final class Watch {

	public static final String ROUND = "w227dp-h227dp-round-watch";
	public static final String SQUARE = "w200dp-h200dp-notround-watch";

	private static long fixTime = 0;

	/** Runs the main looper for ms of real time: the app's timers post to it from their threads. */
	public static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs the main looper until that time (System.currentTimeMillis) has come. */
	public static void runUntil(long time) throws InterruptedException {
		while (System.currentTimeMillis() < time)
			run(50);
	}

	/** Starts MainActivityWearable and lets its service timer (1 s) join the managers and the GPS. */
	public static ActivityController<MainActivityWearable> start() throws InterruptedException {
		ActivityController<MainActivityWearable> controller = Robolectric.buildActivity(MainActivityWearable.class).setup();
		run(1500);
		return controller;
	}

	public static <T> T system(String name) {
		return (T) RuntimeEnvironment.getApplication().getSystemService(name);
	}

	/** Feeds a GPS fix to the device's LocationManager. */
	public static void fix(double latitude, double longitude, float accuracy, float speedMetersPerSecond)
			throws InterruptedException {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setSpeed(speedMetersPerSecond);
		location.setAltitude(1000);
		location.setTime(fixTime += 1000);
		// the LocationManager drops fixes closer than the requested interval on this clock
		location.setElapsedRealtimeNanos(fixTime * 1000000);
		shadowOf((LocationManager) system(Context.LOCATION_SERVICE)).simulateLocation(location);
		run(100);
	}

	/** A trail of 4 segments of about 111 m due north from 45N 6E. */
	public static GPXObject trail(String name, String... languagesAndNames) {
		HashMap<String, String> names = new HashMap<>();
		for (int i = 0; i < languagesAndNames.length; i += 2)
			names.put(languagesAndNames[i], languagesAndNames[i + 1]);
		Vector<GeoPointer> points = new Vector<>();
		for (int i = 0; i <= 4; i++)
			points.add(new GeoPointer(45 + i * 0.001, 6.0));
		return new GPXObject(name, names, points);
	}

	/** Shows the page of that column and returns it. */
	public static View page(MainActivityWearable activity, int column) throws InterruptedException {
		GridViewPager pager = activity.findViewById(R.id.gridViewPager);
		pager.setCurrentItem(0, column);
		run(100);
		return pager.getChildAt(0);
	}

	/** Whether the view, drawn, has a pixel of exactly that colour resource (needs GraphicsMode NATIVE). */
	public static boolean shows(View view, int colorId) {
		int color = view.getResources().getColor(colorId);
		Bitmap bitmap = draw(view);
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) == color)
					return true;
		return false;
	}

	/** The view drawn into a bitmap of its size (real pixels need GraphicsMode NATIVE). */
	public static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The phone: a client of its own on the Wearable stand-in, keeping the objects it receives. */
	public static class Phone implements MessageApi.MessageListener {

		public final GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication())
				.addApi(Wearable.API).build();
		public final List<WearableObject> received = new ArrayList<>();

		public Phone() throws InterruptedException {
			client.connect();
			Wearable.MessageApi.addListener(client, this);
			run(100);
		}

		/** Sends the payload to the watch as a WearableObject. */
		public void send(Serializable payload) throws Exception {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(new WearableObject(payload));
			}
			sendBytes(bytes.toByteArray());
		}

		public void sendBytes(byte[] data) throws InterruptedException {
			for (Node node : Wearable.NodeApi.getConnectedNodes(client).await().getNodes())
				Wearable.MessageApi.sendMessage(client, node.getId(), WearableObjectCommunicationManager.PATH, data);
			run(200);
		}

		@Override
		public void onMessageReceived(MessageEvent event) {
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(event.getData()))) {
				received.add((WearableObject) in.readObject());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}
}
