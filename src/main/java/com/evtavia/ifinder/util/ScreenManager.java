/*
 * Tracks open activities on a shared stack inside a lazily created singleton so screens can be
 * finished in bulk from the top. pushActivity must run first, since it creates the stack the other
 * methods read.
 */
package com.evtavia.ifinder.util;

import android.app.Activity;
import android.util.Log;

import java.util.Stack;

public class ScreenManager 
{
	public static final String TAG = ScreenManager.class.getSimpleName();
	private static ScreenManager instance;
	
	/**
	 * Static and created only by the first pushActivity call.
	 */
	private static Stack<Activity> activityStack;

	private ScreenManager(){}
	
	public static ScreenManager sharedInstance()
	{
		if (instance == null)
		{
			instance = new ScreenManager();
		}
		
		return instance;
	}

	public Activity previousActivity()
	{
		Activity _activity = null;
		try
		{
			if (ScreenManager.activityStack.isEmpty()==false)
			{
				int tCount = ScreenManager.activityStack.size();
				// With three entries, index 1 is returned; with two or fewer the result stays
				// null.
				if (tCount>2)
				{
					_activity = ScreenManager.activityStack.get(tCount-2);
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "ScreenManager:previousActivity---->"+e.getMessage());
		}
		
		return _activity;
	}

	public void popActivity(Activity activity)
	{
		if (activity!=null)
		{
			activity.finish();
			// Removing an Activity already popped by currentActivity leaves the stack unchanged.
			ScreenManager.activityStack.remove(activity);
		}
	}
	
	private Activity currentActivity()
	{
		Activity _activity = null;
		try
		{
			if (ScreenManager.activityStack.isEmpty()==false)
			{
				// Pops rather than peeks, so the top entry leaves the stack here.
				_activity = ScreenManager.activityStack.pop();
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "ScreenManager:currentActivity---->"+e.getMessage());
		}
		
		return _activity;
	}
	
	public void popActivities(int destroyViewCounts)
	{
		while (ScreenManager.activityStack.isEmpty()==false && destroyViewCounts>0)
		{
			Activity _activity = currentActivity();
			if (_activity != null)
			{
				this.popActivity(_activity);
				// Only non-null entries count toward the requested number.
				destroyViewCounts--;
			}
		}
	}

	public void pushActivity(Activity activity)
	{
		if (ScreenManager.activityStack==null)
		{
			ScreenManager.activityStack = new Stack<Activity>();
		}
		ScreenManager.activityStack.push(activity);
	}

	public void popAllActivity()
	{
		while (ScreenManager.activityStack.isEmpty()==false)
		{
			Activity _activity = currentActivity();
			if (_activity != null)
			{
				this.popActivity(_activity);
			}
		}
	}
}
