/*
 * Starts device registration with the GCM client library and keeps the device's registration ID in
 * a static field. The field is filled at once when an ID is already stored, or later by
 * GCMIntentService.onRegistered, and callers poll it through getGDMID.
 */
package com.evnono.togethermatgo.GCM;

import com.google.android.gcm.GCMRegistrar;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GCMCommonData 
{
	public static final String PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
	
	public static final int PUSH_DIALOG_ID 	  = 24680;
	
	static String m_strGcmID = "";
	
	/**
	 * Reuses a stored registration ID when there is one; otherwise asks GCM to register and leaves
	 * m_strGcmID empty until the service callback sets it.
	 */
	public static void registerGSM()
	{
		GCMRegistrar.checkDevice(Cocos2dxHelper.getActivity().getApplicationContext());
		GCMRegistrar.checkManifest(Cocos2dxHelper.getActivity().getApplicationContext());
		final String gcmid = GCMRegistrar.getRegistrationId(Cocos2dxHelper.getActivity().getApplicationContext());
		if (gcmid.equals("")) {
        	GCMRegistrar.register(Cocos2dxHelper.getActivity().getApplicationContext(), PROJECT_NUMBER);
		}
        else{
        	m_strGcmID = gcmid;
        }
	}
	
	public static String getGDMID()
	{
		return m_strGcmID;
	}
}
