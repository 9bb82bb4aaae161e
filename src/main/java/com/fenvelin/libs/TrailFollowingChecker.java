package com.fenvelin.libs;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.managers.AbstractLocationManager;
import com.fenvelin.libs.managers.ProjectionLocationManager;
import com.fenvelin.parser.GeoPointer;
import com.fenvelin.parser.ProjectionInformation;

import java.util.Vector;

/**
 * Tells, at each check, whether the walker has left the trail. The alarm comes after
 * checksBeforeAlarm checks in a row off the trail; it then repeats at each check (200) for
 * repeatedAlarms checks, is given once more without repeat (300), and stays quiet until the
 * walker is back on the trail (400).
 */
public class TrailFollowingChecker {

	public static final int ALARM = 200;
	public static final int ALARM_NOREPEAT = 300;
	public static final int BACK_ON_TRAIL = 400;
	public static final int NO_CHANGE = 0;

	private final int checksBeforeAlarm;
	private final int repeatedAlarms;
	private int offTrailCount = 0;
	private int alarmCount = 0;

	/** app: the calling application (the check needs nothing of it). */
	public TrailFollowingChecker(App app, int checksBeforeAlarm, int repeatedAlarms) {
		this.checksBeforeAlarm = checksBeforeAlarm;
		this.repeatedAlarms = repeatedAlarms;
	}

	/** Checks the last valid fix against the trail; without one, nothing changes. */
	public synchronized int checkAlarm(Vector<GeoPointer> trailPoints) {
		AbstractLocationManager location = AbstractLocationManager.getInstance();
		if (location == null || !location.isStarted() || !location.isLocationValid())
			return NO_CHANGE;
		ProjectionInformation projection = ProjectionLocationManager.project(trailPoints,
				new GeoPointer(location.getLatitude(), location.getLongitude()), true);
		if (projection == null)
			return NO_CHANGE;
		if (projection.isOnTrack()) {
			boolean alarmed = alarmCount > 0;
			resetAlarmCount();
			return alarmed ? BACK_ON_TRAIL : NO_CHANGE;
		}
		offTrailCount++;
		if (offTrailCount < checksBeforeAlarm || alarmCount > repeatedAlarms)
			return NO_CHANGE;
		alarmCount++;
		return alarmCount > repeatedAlarms ? ALARM_NOREPEAT : ALARM;
	}

	public synchronized void resetAlarmCount() {
		offTrailCount = 0;
		alarmCount = 0;
	}
}
