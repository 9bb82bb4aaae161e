/*
 * Bound-service base that gives clients one shared binder, through which they reach the service
 * and add or remove event listeners. warnEvent calls each registered listener in turn while
 * holding the list lock, on the caller's thread.
 */
package com.fenvelin.wearable.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;

public abstract class FenvelinService extends Service
{

	private final IBinder mBinder = new FenvelinServiceBinder();

	private final ArrayList<ServiceEventListener> mListeners = new ArrayList<ServiceEventListener>();

	public class FenvelinServiceBinder extends Binder
	{
		public FenvelinService getService()
		{
			return FenvelinService.this;
		}
		public void addListener(ServiceEventListener sel)
		{
			synchronized (mListeners)
			{
				// Duplicates are skipped, so a listener registered twice still gets each event
				// once.
				if (!mListeners.contains(sel))
				{
					mListeners.add(sel);
				}
			}
			
		}
		public void removeListener(ServiceEventListener sel)
		{
			synchronized (mListeners)
			{
				mListeners.remove(sel);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	public void warnEvent(int eventType, Object data)
	{
		synchronized (mListeners)
		{
			for (ServiceEventListener sel : mListeners)
				sel.onEvent(eventType, data);
		}
	}
	
}
