/*
 * Links the wearable communication manager to the service. It connects on construction, registers
 * itself as the receiver, passes ACKs and send errors on to service listeners, and sends commands
 * and objects through the same singleton manager. A received payload goes from
 * onWearableObjectReceived to onTrackReceived, which casts the service to SityTrailService to
 * reach the alarm subservice.
 */
package com.fenvelin.wearable.service.sub;

import android.app.Service;
import android.os.Vibrator;
import android.util.Log;

import com.fenvelin.communication.Command;
import com.fenvelin.communication.WearableObject;
import com.fenvelin.communication.WearableObjectCommunicationManager;
import com.fenvelin.communication.WearableObjectReceiverListener;
import com.fenvelin.libs.managers.ProjectionLocationManager;
import com.fenvelin.libs.managers.RoadBookManager;
import com.fenvelin.parser.Bounds;
import com.fenvelin.parser.GPXObject;
import com.fenvelin.wearable.service.FenvelinService;
import com.fenvelin.wearable.service.SityTrailService;
import com.fenvelin.wearable.utils.SaveAndLoadException;
import com.fenvelin.wearable.utils.SaveAndLoadUtils;

import java.util.HashMap;

/**
 * Takes the tracks received from the paired device and ignores any other object. It saves the
 * track to a file, updates the managers, and restarts the alarm checks.
 */
public class CommunicationSubservice implements WearableObjectReceiverListener
{

	public static final int EVENT_WEAR_COMMAND_RECEIVED = 400;
	public static final int EVENT_WEAR_OBJECT_RECEIVED = 401;
	public static final int EVENT_WEAR_ACK_RECEIVED = 402;
	public static final int EVENT_WEAR_ACK_FAILED = 403;
	public static final int EVENT_WEAR_ERROR = 404;

	public static final int EVENT_TRACK_RECEIVED = 405;


	/**
	 * The same name AlarmSubservice.startAlarmCheck loads, with the package name as the directory
	 * in both, so saving here and then restarting the alarm check hands the new track over.
	 */
	private static final String FILE_NAME = "track.ser";

	private static final int VIBRATOR_DURATION_TRACK_RECEIVED = 500;

	FenvelinService mService;

	public CommunicationSubservice(FenvelinService service)
	{
		mService = service;
		WearableObjectCommunicationManager man = WearableObjectCommunicationManager.getInstance(mService);
		man.connect();
		man.addWearableObjectReceiverListener(this);

		Log.d("CommunicationSubService", "ReceiverSubService started!");
	}

	public WearableObjectCommunicationManager getReceiverManager()
	{
		return WearableObjectCommunicationManager.getInstance(mService);
	}

	@Override
	public boolean onWearableObjectReceived(WearableObject o)
	{
		// The payload is passed on whatever its type; onTrackReceived ignores what is not a track.
		return onTrackReceived(o.getSerializable());
	}

	/**
	 * Returns false when the payload is not a GPXObject, which is then neither saved nor used, or
	 * when saving fails.
	 */
	public boolean onTrackReceived(Object obj)
	{
		if (!(obj instanceof GPXObject))
			return false;

		Log.d("CommunicationSubService", "onWearableObject Received !");
		Log.d("ANDY", "avant avoir sauver");
		try
		{
			// The save comes first, so a failed save returns false with the managers and the alarm
			// check left unchanged.
			SaveAndLoadUtils.SaveObjectToFile(obj, mService.getPackageName(), FILE_NAME, true);
			Log.d("ANDY", "apres avoir sauver");
			Vibrator vibrator = (Vibrator) mService.getSystemService(Service.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATOR_DURATION_TRACK_RECEIVED);

			GPXObject gpxObject = (GPXObject) obj;

			RoadBookManager.getInstance().setTrailPoints(gpxObject.getTrailPoints());
			ProjectionLocationManager.getInstance().setTrailPoints(gpxObject.getTrailPoints());


			// Bounds of the received track
			Bounds bounds = gpxObject.getBBox();
			// Copies the parser bounds into the maps Bounds constructor in the order xmin, xmax,
			// ymin, ymax.
			com.fenvelin.libs.maps.Bounds mapsBounds=new com.fenvelin.libs.maps.Bounds( bounds.xmin,bounds.xmax,bounds.ymin,bounds.ymax);
			ProjectionLocationManager.getInstance().setBBox(mapsBounds);


			// Only SaveAndLoadException is caught, so with another service type the
			// ClassCastException reaches the caller after the file has been saved.
			SityTrailService service = (SityTrailService) mService;
			// Stop, then start: the stop cancels the old timer and resets its count, and the start
			// reloads track.ser with a fresh checker.
			service.getAlarmInterface().stopAlarmCheck();
			service.getAlarmInterface().startAlarmCheck();
			ProjectionLocationManager projectionLocationManager = ProjectionLocationManager.getInstanceForWearable();
			// Leaves the followed direction true, since it is inverted only when it is false.
			if (!projectionLocationManager.getFollowedDirection()) projectionLocationManager.invertFollowedDirection();
			// Listeners receive the GPXObject itself as the event data.
			mService.warnEvent(EVENT_TRACK_RECEIVED, gpxObject);
		} catch (SaveAndLoadException ex)
		{
			ex.printStackTrace();
			return false;
		}

		return true;

	}

	@Override
	public void onACKReceived(WearableObject wo)
	{
		Log.d("CommunicationSubService", "ACK Received!");
		mService.warnEvent(EVENT_WEAR_ACK_RECEIVED, wo);
	}

	@Override
	public void onACKFailed(WearableObject wo)
	{
		Log.d("CommunicationSubService", "ACK Failed (received or timeout) !");
		mService.warnEvent(EVENT_WEAR_ACK_FAILED, wo);
	}

	@Override
	public void onError(WearableObject wo, Exception reason)
	{
		Log.d("CommunicationSubService", "Send Failed!");
		// Listeners get a map with the keys "object" and "reason".
		HashMap<String, Object> h = new HashMap<String, Object>();
		h.put("object", wo);
		h.put("reason", reason);
		mService.warnEvent(EVENT_WEAR_ERROR, h);
	}

	public void sendCommand(int tag, String command) throws Exception
	{
		Command c = new Command(command);
		c.setTag(tag);
		// Exceptions from the manager reach the caller.
		getReceiverManager().sendWearableObject(c);
	}

	public void sendWearableObject(WearableObject o) throws Exception
	{
		getReceiverManager().sendWearableObject(o);
	}

	public void removeListeners()
	{

		// Disconnects before removing this listener; SityTrailService calls this from onDestroy.
		getReceiverManager().removeListenerAndDisconnect();
		getReceiverManager().removeWearableObjectReceiverListener(this);
	}

}
