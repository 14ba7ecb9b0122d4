/*
 * Prints what comes up at launch. If the application started IFinderService while being created,
 * that service is created and given a start command. The splash is then built, and its intro page
 * count and the service's class name are written to standard output. It asserts nothing.
 */
package com.evtavia.ifinder;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.evtavia.ifinder.bluetooth.IFinderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Starts the app as the launcher does and prints the screen that comes up:
 * mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Intent started = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
		if (started != null && started.getComponent().getClassName().equals(IFinderService.class.getName())) {
			// startCommand gets no flags and start id 1.
			Robolectric.buildService(IFinderService.class, started).create().startCommand(0, 1);
		}
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewPager pages = (ViewPager) splash.findViewById(R.id.vPager);
		System.out.println("Screen: " + splash.getClass().getSimpleName() + " showing " + pages.getAdapter().getCount()
				+ " intro pages; service running: " + started.getComponent().getShortClassName());
	}
}
