/*
 * Process-wide singleton that starts the service, binds to it and keeps the binder for the rest of
 * the app. getInstance restarts the service, requests the bind and then waits on the bound flag.
 * The connection callback stores the binder and the service. Listeners go into a local list, so
 * those added before the connection are handed to the binder when it arrives, and those added
 * while isReady is true go straight to the binder.
 */
package com.fenvelin.wearable.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.fenvelin.wearable.application.FenvelinWearableApplication;

import java.util.ArrayList;

public class ServiceRunner
{

	private static ServiceRunner instance = null;
	
	/**
	 * Local copy of the listeners, replayed onto the binder at each connection; unlike the
	 * binder's list it accepts duplicates.
	 */
	private ArrayList<ServiceEventListener> mListeners = new ArrayList<ServiceEventListener>();
	
	private boolean mIsBound = false;

	private FenvelinService mBoundService = null;
	
	private FenvelinService.FenvelinServiceBinder mBinder = null;
	
	
	
	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// This is called when the connection with the service has been established, giving us the service object we can use to interact with the service.
			 mBoundService = ((FenvelinService.FenvelinServiceBinder) service).getService();
			 mBinder = ((FenvelinService.FenvelinServiceBinder) service);
			 Log.i("Service","Service connected");
			 mIsBound = true;
			 synchronized (mListeners)
				{
					// Replays listeners added before the connection; the binder skips any it
					// already holds.
					for (ServiceEventListener l : mListeners) mBinder.addListener(l);
				}
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// This is called when the connection with the service has been unexpectedly disconnected.
			mBoundService = null;
			mIsBound = false;
			// From here isReady is false, so add and remove calls only touch the local list until
			// the service connects again.
			mBinder = null;
			Log.i("Service","Service disconnected");
		}
	};
	
	public static synchronized ServiceRunner getInstance()
	{
		if (instance == null)
		{
			instance = new ServiceRunner();
			// The service is started before binding, so it stays started, and not only bound,
			// under START_STICKY.
			startService();
			instance.doBindService();
			// Waits in 500 ms slices until mIsBound is true; an interrupt is swallowed and the
			// wait resumes.
			while (!instance.mIsBound)
			{
				try
				{
					synchronized (instance)
					{
						instance.wait(500);
					}
				} catch (InterruptedException e)
				{

				}
			}
		}
		return instance;
	}
	
	public void addServiceListener(ServiceEventListener l)
	{
		synchronized (mListeners){mListeners.add(l);}
		if (isReady())mBinder.addListener(l);
	}
	
	public void removeServiceListener(ServiceEventListener l)
	{
		synchronized (mListeners){mListeners.remove(l);}
		if (isReady())mBinder.removeListener(l);
	}
	
	/*
	 * Les constructeurs
	 */
	
	private ServiceRunner()
	{
		
	}
	private void doBindService()
	{
		boolean success = FenvelinWearableApplication.getApplication().bindService(new Intent(FenvelinWearableApplication.getApplication(), SityTrailService.class), mConnection, Context.BIND_AUTO_CREATE);
		Log.i("Service","Service Success Connection: "+success);
		// Set as soon as the bind is requested, before onServiceConnected has run, so callers
		// should check isReady before using the binder.
		mIsBound = true;
	}

	private void doUnbindService()
	{
		if (mIsBound)
		{
			// Detach our existing connection.
			FenvelinWearableApplication.getApplication().unbindService(mConnection);
			mIsBound = false;
		}
	}
	
	private static void startService()
	{
		// Starting service
		stopService();
		Log.i("Service", "Starting Service");
		Intent service = new Intent(
				FenvelinWearableApplication.getApplication(),
				SityTrailService.class);
		FenvelinWearableApplication.getApplication().startService(service);
	}
	
	public static void stopService()
	{
		// Stopping service
		Log.i("Service", "Stopping Service");
		Intent service = new Intent(
				FenvelinWearableApplication.getApplication(),
				SityTrailService.class);
		FenvelinWearableApplication.getApplication().stopService(service);
	}

	public FenvelinService getService()
	{
		// Returns null, with a warning logged, until onServiceConnected has run.
		if (mBoundService == null)
		{
			Log.w("Service", "Warning! Application is not bound with Service for the moment! Call is ignored.");
		}
		return mBoundService;
	}
	
	public FenvelinService.FenvelinServiceBinder getBinder()
	{
		if (mBinder == null)
		{
			Log.w("Service", "Warning! Binder doesn't exists! Call is ignored.");
		}
		return mBinder;
	}

	public boolean isReady()
	{
		return (mBinder != null);
	}

}
