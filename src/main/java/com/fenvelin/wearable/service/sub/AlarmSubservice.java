/*
 * Watches the followed track and the battery on two timers and turns their results into
 * notifications and service events. The constructor builds a Handler on the constructing thread,
 * then starts the battery check and the alarm check. Both timer tasks run on background threads
 * and only post message codes to that Handler, so notifications and warnEvent calls happen on the
 * Handler's thread. The alarm check loads the track saved by the communication subservice and asks
 * a TrailFollowingChecker every ten seconds whether the user has left the trail.
 */
package com.fenvelin.wearable.service.sub;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.fenvelin.libs.TrailFollowingChecker;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.managers.AbstractLocationManager;
import com.fenvelin.parser.GPXObject;
import com.fenvelin.parser.PointOfInterest;
import com.fenvelin.wearable.application.FenvelinWearableApplication;
import com.fenvelin.wearable.libs.BatteryEconomizer;
import com.fenvelin.wearable.location.FenvelinWearableLocationManager;
import com.fenvelin.wearable.main.MainActivityWearable;
import com.fenvelin.wearable.service.FenvelinService;
import com.fenvelin.wearable.utils.SaveAndLoadUtils;
import com.sity.R;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
public class AlarmSubservice
{
	FenvelinService mService;

	public static final String ACTION_SHOW_MAP = "showMap";

	public static final String ACTION_SHOW_RECORD = "showRecord";

	public static final String ACTION_SHOW_ALARM = "showAlarm";

	public static final String ACTION_SHOW_LASTALARM = "showLastAlarm";

	public static final String ACTION_SHOW_POI = "showPOI";

	public static final int NOTIFICATION_SITYTRAIL_OUTSIDE_TRAIL = 35100;

	public static final int NOTIFICATION_SITYTRAIL_NEAR_POI = 35200;

	public static final int NOTIFICATION_SITYTRAIL_ONGOING = 35400;

	public static final int NOTIFICATION_SITYTRAIL_BATTERY_WARNING = 35300;

	public static final int EVENT_ALARM_OUTSIDE_TRAIL = 200;

	public static final int EVENT_ALARM_OUTSIDE_TRAIL_NOREPEAT = 201;

	public static final int EVENT_ALARM_NEAR_POI = 202;

	public static final int EVENT_ALARM = 203;

	public static final int EVENT_DEBUG = 204;

	public static final int EVENT_BATTERY_WARNING = 205;

	public static final int VIBRATOR_DURATION_OUT_OF_TRAIL = 500;

	/**
	 * Message codes pass only between the timer tasks and mHandler; they are negative, so they
	 * cannot clash with the positive event codes.
	 */
	public static final int HANDLER_ALARM = -100;

	public static final int HANDLER_NOALARM = -101;

	public static final int HANDLER_ALARM_NOREPEAT = -102;

	public static final int HANDLER_DEBUG = -103;

	public static final int HANDLER_NEAR_POI = -104;

	public static final int HANDLER_BATTERY_WARNING = -105;

	public static final String EMOJI_RIGHT_ARROW = "%E2%9E%A1%EF%B8%8F";

	public static final String EMOJI_LEFT_ARROW = "%E2%AC%85%EF%B8%8F";

	public static final String EMOJI_TOP_ARROW = "%E2%AC%86%EF%B8%8F";

	public static final String EMOJI_BOTTOM_ARROW = "%E2%AC%87%EF%B8%8F";

	/**
	 * Created with the default constructor, so it posts to the Looper of the thread that built
	 * this object.
	 */
	Handler mHandler;

	Timer mTimerAlarmCheck;

	Timer mTimerPOICheck;
	
	Timer mTimerBatteryCheck;

	/**
	 * Set by startAlarmCheck from track.ser; null when the file is missing or unreadable, which
	 * makes each alarm-timer run do nothing.
	 */
	GPXObject mGPX;

	TrailFollowingChecker mTrailFollowingChecker;

	public AlarmSubservice(FenvelinService service)
	{
		mService = service;
		FenvelinWearableLocationManager.getInstance(mService);
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// HANDLER_DEBUG raises the same notification and event as HANDLER_ALARM_NOREPEAT;
				// codes with no case, such as HANDLER_NEAR_POI, are dropped.
				switch (msg.what)
				{
				case HANDLER_ALARM:
					warnAlarmNotification();
					// Every alarm and battery event is sent with null data.
					mService.warnEvent(EVENT_ALARM_OUTSIDE_TRAIL,null);
					break;
				case HANDLER_DEBUG:
					warnAlarmNotification();
					mService.warnEvent(EVENT_ALARM_OUTSIDE_TRAIL_NOREPEAT,null);
					break;
				case HANDLER_NOALARM:
					cancelAlarmNotification();
					break;
				case HANDLER_ALARM_NOREPEAT:
					warnAlarmNotification();
					mService.warnEvent(EVENT_ALARM_OUTSIDE_TRAIL_NOREPEAT,null);
					break;
				case HANDLER_BATTERY_WARNING:
					warnBatteryNotification();
					mService.warnEvent(EVENT_BATTERY_WARNING,null);
					break;

				}
			}
		};
		startBatteryCheck();
		startAlarmCheck();
	}

	public void showOnGoingNotification()
	{
		// Tapping opens MainActivityWearable; setOngoing keeps it from being swiped away until
		// hideOnGoingNotification cancels it by id.
		PendingIntent viewPendingIntent = PendingIntent.getActivity(mService, 0, new Intent(mService, MainActivityWearable.class), 0);
		NotificationManagerCompat.from(mService).notify(NOTIFICATION_SITYTRAIL_ONGOING,
				new NotificationCompat.Builder(mService).setSmallIcon(appIconRessourceID())
						.setContentTitle(mService.getApplicationInfo().loadLabel(mService.getPackageManager()))
						.setContentIntent(viewPendingIntent)
						.setOngoing(true)
						.build());
	}

	public void hideOnGoingNotification()
	{
		NotificationManagerCompat.from(mService).cancel(NOTIFICATION_SITYTRAIL_ONGOING);
	}

	protected void warnBatteryNotification()
	{

		NotificationManager nm = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(5);
		Intent viewIntent = new Intent(mService, MainActivityWearable.class);
		PendingIntent viewPendingIntent = PendingIntent.getActivity(mService, 0, viewIntent, 0);
		int resid = appIconRessourceID();

		// The fixed id makes a repeat warning replace the previous one; setLocalOnly keeps it on
		// this device, and setAutoCancel removes it when tapped.
		nm.notify(NOTIFICATION_SITYTRAIL_BATTERY_WARNING, new Notification.Builder(mService).setSmallIcon(resid)
				.setContentTitle(FenvelinWearableApplication.getApplication().getString(R.string.notification_title_battery_warning))
				.setContentText(mService.getApplicationInfo().loadLabel(mService.getPackageManager()).toString()+" "+FenvelinWearableApplication.getApplication().getString(R.string.notification_message_battery_warning))
				.setContentIntent(viewPendingIntent)
				.setLocalOnly(true)
				.setAutoCancel(true)
				.build());

	}

	protected void cancelAlarmNotification()
	{
		((NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_SITYTRAIL_OUTSIDE_TRAIL);
	}

	protected void warnPOINotification(PointOfInterest poi, int distanceToPOI)
	{
		throw new UnsupportedOperationException();
	}

	protected void warnAlarmNotification()
	{
		NotificationManagerCompat nm = NotificationManagerCompat.from(mService);
		Intent viewIntent = new Intent(mService, MainActivityWearable.class);
		PendingIntent viewPendingIntent = PendingIntent.getActivity(mService, 0, viewIntent, 0);
		int resid = appIconRessourceID();
		Vibrator vibrator = (Vibrator) mService.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 500 ms on every alarm message, repeats included.
		vibrator.vibrate(VIBRATOR_DURATION_OUT_OF_TRAIL);
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(mService)
						.setSmallIcon(resid)
						.setContentTitle("Avertissement")
						.setContentText("Vous êtes en dehors de la randonnée !");
		Notification n = notificationBuilder.build();
		// The fixed outside-trail id makes a new alarm replace the shown one, and
		// cancelAlarmNotification removes it when the checker reports BACK_ON_TRAIL.
		nm.notify(NOTIFICATION_SITYTRAIL_OUTSIDE_TRAIL, n);
	}

	public void clearNotifications()
	{
		// The ongoing notification stays; only the alarm and battery warnings are removed.
		NotificationManager nm = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_SITYTRAIL_OUTSIDE_TRAIL);
		nm.cancel(NOTIFICATION_SITYTRAIL_BATTERY_WARNING);
	}

	public void enableMapGPS()
	{
		AbstractLocationManager.getInstanceForWearable().startifneeded();
	}

	public void disableMapGPS()
	{
		AbstractLocationManager.getInstanceForWearable().stopifneeded();
	}

	public void startBatteryCheck(){

		mTimerBatteryCheck = new Timer("batterytimer");
		// First run is immediate (delay 0), then every 60000 ms at a fixed rate.
		mTimerBatteryCheck.scheduleAtFixedRate(new TimerTask()
		{


			@Override
			public void run()
			{
				// The preference defaults to true, so the check runs unless it is turned off.
				boolean mustcheck = FenvelinWearableApplication.getPreferences().getBoolean("gps_auto_disable",true);
				if (mustcheck){
					boolean gpssleepneeded = BatteryEconomizer.isGPSSleepNeeded();
					// While the economizer keeps reporting a need, this branch runs every minute,
					// stopping GPS again and posting the warning again.
					if (gpssleepneeded) {
						disableMapGPS();
						AbstractLocationManager.getInstanceForWearable().forceStop();
						mHandler.sendEmptyMessage(HANDLER_BATTERY_WARNING);
					}
				}
			}
		}, 0, 60000);//60 secondes
	}

	public void stopBatteryCheck()
	{
		// The timer is created in the constructor, so this is valid after construction; a
		// cancelled Timer cannot be rescheduled, and startBatteryCheck creates a new one.
		mTimerBatteryCheck.cancel();
	}


	public void startAlarmCheck()
	{

		// Reads the file CommunicationSubservice writes: the same name, with the package name as
		// the directory.
		mGPX = loadTrackFromFile(mService.getPackageName(), "track.ser");


		// A new checker is built on each start, so its alarm count begins from zero.
		mTrailFollowingChecker = new TrailFollowingChecker((App) mService.getApplication(), 2,6);

		mTimerAlarmCheck = new Timer("AlarmCheck");
		// Runs at once, then every 10000 ms at a fixed rate.
		mTimerAlarmCheck.scheduleAtFixedRate(new TimerTask()
		{

			@Override
			public void run()
			{
				// Nothing to check until a track has been received
				if (mGPX!=null){
					// ALARM raises a repeating alarm, ALARM_NOREPEAT a one-shot alarm, and
					// BACK_ON_TRAIL clears the notification. Any other result leaves the current
					// state unchanged.
					int result = mTrailFollowingChecker.checkAlarm(mGPX.getTrailPoints());

					if (result == TrailFollowingChecker.ALARM)
					{
						mHandler.sendEmptyMessage(HANDLER_ALARM);
					}
					else if (result == TrailFollowingChecker.ALARM_NOREPEAT)
					{
						mHandler.sendEmptyMessage(HANDLER_ALARM_NOREPEAT);
					}
					else if (result == TrailFollowingChecker.BACK_ON_TRAIL)
					{
						mHandler.sendEmptyMessage(HANDLER_NOALARM);
					}

				}

			}
		}, 0, 10000);//10 secondes
	}

	public void stopAlarmCheck()
	{
		// startAlarmCheck replaces mTimerAlarmCheck without cancelling it, so this must run before
		// a restart, as CommunicationSubservice does when a track arrives.
		if (mTimerAlarmCheck != null)
		{
			mTimerAlarmCheck.cancel();
			mTimerAlarmCheck = null;
		}
		// The checker exists once the constructor has called startAlarmCheck.
		mTrailFollowingChecker.resetAlarmCount();
	}

	public void refreshCurrentTrack()
	{
	}

	protected void checkIfNearPOI(GPXObject aGpx)
	{
	}

	public GPXObject loadTrackFromFile(String directoryName, String fileName)
	{
		GPXObject track;
		try
		{
			// Any exception, including a failed cast when the file holds another type, yields null
			// after the stack trace is printed.
			track = (GPXObject) SaveAndLoadUtils.LoadObjectFromFile(directoryName, fileName);
		} catch (Exception e)
		{
			e.printStackTrace();
			track = null;
		}

		return track;
	}

	public GPXObject getGPX()
	{
		return mGPX;
	}

	private int appIconRessourceID()
	{
		// Stays 0 if the package lookup fails, and that value then becomes the notification's
		// small icon id.
		int iconResId = 0;
		try
		{
			PackageManager pm = mService.getPackageManager();
			ApplicationInfo applicationInfo = pm.getApplicationInfo(mService.getPackageName(), PackageManager.GET_META_DATA);
			pm.getResourcesForApplication(applicationInfo);
			iconResId = applicationInfo.icon;
		} catch (PackageManager.NameNotFoundException e)
		{}
		return iconResId;
	}

}
