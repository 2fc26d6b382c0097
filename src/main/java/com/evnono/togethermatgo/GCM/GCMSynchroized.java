/*
 * A background thread that waits for GCMCommonData to receive a registration ID and then passes
 * the ID to the handler given at construction.
 */
package com.evnono.togethermatgo.GCM;

import android.os.Handler;
import android.util.Log;

public class GCMSynchroized extends Thread
{
	public static final String TAG = "== GCMSynchroized ==";
	private Handler mHandler = null;
	
	
	public GCMSynchroized(Handler h)
	{
		mHandler = h;
	}

	// 1초 간격으로 최대 60회 확인
	@Override
	public void run()
	{
		Log.i(TAG, "GCMSynchorized start");
		int cnt = 0;
		boolean bComplete = false;
		// On success it sends a message with what 0 and the ID as obj, then stops. After 60 empty
		// checks it ends without sending anything, and an interrupt only cuts one sleep short.
		while(cnt < 60)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			Log.i(TAG, "Check");
			bComplete = !GCMCommonData.getGDMID().equals("");
			if(bComplete)
			{
				Log.d(TAG, "set complete");
				mHandler.sendMessage(mHandler.obtainMessage(0, GCMCommonData.getGDMID()));
				break;
			} 
			else
			{
				++cnt;
				Log.d(TAG, "Continue " + cnt);
			}
		}
		Log.i(TAG, "GCMSynchorized End");
	}
}
