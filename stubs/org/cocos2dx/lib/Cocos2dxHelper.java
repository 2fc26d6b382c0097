/*
 * Stand-in for the cocos2d-x engine's Java helper, which is not in this repository: it keeps the
 * game's activity that the engine hands to init() at start, for getActivity().
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper
{
	private static Activity sActivity = null;

	public static void init(Activity activity)
	{
		sActivity = activity;
	}

	public static Activity getActivity()
	{
		return sActivity;
	}
}
