/*
 * Receives event codes and optional payloads that the service broadcasts.
 */
package com.fenvelin.wearable.service;

public interface ServiceEventListener
{
		
	public void onEvent(int eventcode,Object eventdata);
	
}
