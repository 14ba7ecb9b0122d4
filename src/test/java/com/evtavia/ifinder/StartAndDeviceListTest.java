/*
 * Covers the splash intro pages and the device list, including its scan, swipe-to-delete, back and
 * row-tap flows, on a world rebuilt by TagWorld.start before each test. Tags come in through
 * TagWorld.scan and reach the list after settle. Setting a tag's rssiLevel to 0 and refreshing the
 * list moves that tag to the offline rows. Some tests poll in real time with sleep and idle,
 * because the screens act after real delays; the time limits in those loops bound how long a
 * failure takes to show.
 */
package com.evtavia.ifinder;

import static com.evtavia.ifinder.TagWorld.app;
import static com.evtavia.ifinder.TagWorld.idle;
import static com.evtavia.ifinder.TagWorld.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavia.ifinder.bluetooth.ConnectionManager;
import com.evtavia.ifinder.bluetooth.IFinderApplication;
import com.evtavia.ifinder.bluetooth.IFinderService;
import com.evtavia.ifinder.bluetooth.proximity.ProximityTagStorage;
import com.evtavia.ifinder.bluetooth.scanner.ProximityTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

/** Jobs 1 and 3: the intro screens and the device list. */
@RunWith(RobolectricTestRunner.class)
public class StartAndDeviceListTest {

	@Before
	public void setUp() throws Exception {
		TagWorld.start();
	}

	@Test
	public void firstLaunchPagesThroughThreeIntroPagesThenOpensTheDeviceList() {
		// The splash is built with is_first unset, which the test treats as the first launch.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewPager pager = (ViewPager) splash.findViewById(R.id.vPager);
		assertEquals(3, pager.getAdapter().getCount());
		// The pager moves on only from its last page: page 1 starts nothing, while page 2 starts
		// the device list and stores is_first as 1.
		pager.setCurrentItem(1);
		assertNull(shadowOf(splash).getNextStartedActivity());
		pager.setCurrentItem(2);
		assertEquals(DeviceListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", IFinderApplication.user_default.getString("is_first", "0"));
	}

	@Test
	public void laterLaunchShowsOnePageThenTheDeviceListAfterASecondAndAHalf() throws Exception {
		// With is_first stored as 1, the splash takes the later-launch path with a single page.
		IFinderApplication.user_default.edit().putString("is_first", "1").commit();
		long start = System.currentTimeMillis();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(1, ((ViewPager) splash.findViewById(R.id.vPager)).getAdapter().getCount());
		Intent next = null;
		// Polls every 50 ms for up to five seconds, running looper work each time; the elapsed
		// time must then be at least 1500 ms, so a device list started too early fails.
		while (next == null && System.currentTimeMillis() - start < 5000) {
			Thread.sleep(50);
			idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertTrue(System.currentTimeMillis() - start >= 1500);
		assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/**
	 * Returns the status icon of a newly built row of the table.
	 */
	private static ImageView icon(ListView list, int row) {
		View cell = list.getAdapter().getView(row, null, list);
		return (ImageView) cell.findViewById(R.id.imgIcon);
	}

	@Test
	public void aDiscoveredTagGetsARowAndShowsOnlineAheadOfFarAwayDevices() throws Exception {
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		TagWorld.scan("LinkLoss", 1, -60);
		ProximityTag gone = TagWorld.scan("Keys", 2, -70);
		settle();
		// Zeroing rssiLevel and calling onResume refreshes the list, so Keys is placed after the
		// online tag and gets the offline icon.
		gone.rssiLevel = 0;
		list.onResume();
		settle();
		ListView table = (ListView) list.findViewById(R.id.bleTable);
		// Both tags get rows, and the offline tag still has a device record.
		assertEquals(2, table.getAdapter().getCount());
		assertEquals("iFinder+", ((TextView) table.getAdapter().getView(0, null, table).findViewById(R.id.lblName)).getText().toString());
		assertEquals(R.drawable.devicelist_deviceonline, shadowOf(icon(table, 0).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.devicelist_deviceoffline, shadowOf(icon(table, 1).getDrawable()).getCreatedFromResId());
		assertNotNull(app().getDeviceByString(TagWorld.uuid(2)));
	}

	@Test
	public void bluetoothOffShowsTheStatusAndADialogThatOpensBluetoothSettings() {
		// Bluetooth is turned off before the screen is built, so its setup sees it off.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		TextView status = (TextView) list.findViewById(R.id.lblStatus);
		assertEquals(View.VISIBLE, status.getVisibility());
		assertEquals(list.getString(R.string.devicelist_btoff), status.getText().toString());
		// The dialog's positive button opens the system Bluetooth settings.
		TagWorld.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
	}

	@Test
	public void theScanButtonRestartsBluetoothAndScanningBehindTheProgressView() throws Exception {
		// Five seconds is allowed for the whole restart when the adapter turns off normally.
		pressScanAndWaitForScanning(5000);
	}

	/** A system that refuses to turn Bluetooth off, as newer ones do for apps. */
	@Implements(BluetoothAdapter.class)
	public static class RefusingBluetoothAdapter extends ShadowBluetoothAdapter {
		/**
		 * disable returns false and does nothing, so the adapter stays on through the scan
		 * button's restart.
		 */
		@Implementation
		@Override
		protected boolean disable() {
			return false;
		}
	}

	@Test
	@Config(shadows = RefusingBluetoothAdapter.class)
	public void theScanButtonStillRestartsScanningWhenTheSystemRefusesToTurnBluetoothOff() throws Exception {
		// Fifteen seconds is allowed here, against five when the adapter turns off normally.
		pressScanAndWaitForScanning(15000);
	}

	/**
	 * Stops scanning first so that the final assertion shows the button started it again; then
	 * waits, at most wait ms from the click, for the progress view to go and for the scan callback
	 * to be registered.
	 */
	private static void pressScanAndWaitForScanning(long wait) throws Exception {
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		settle();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ConnectionManager.sharedInstance().stopScanForTags();
		list.findViewById(R.id.btnPlus).performClick();
		View progress = list.findViewById(R.id.progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		long start = System.currentTimeMillis();
		// Looper work runs while polling so the screen can hide the progress view.
		while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() - start < wait) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(View.GONE, progress.getVisibility());
		assertTrue(adapter.isEnabled());
		// Both loops measure from the same start, so the whole restart must fit in wait ms; the
		// adapter must hold the manager's own mLEScanCallback, not just any callback.
		while (!shadowOf(adapter).getLeScanCallbacks().contains(ConnectionManager.sharedInstance().mLEScanCallback)
				&& System.currentTimeMillis() - start < wait) {
			Thread.sleep(20);
		}
		assertTrue(ConnectionManager.sharedInstance().isScaning());
	}

	/**
	 * Sends down, move and up events at one timestamp to drag a row by distance pixels, then
	 * advances the main looper.
	 */
	private static void swipe(View row, float distance) {
		long now = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + distance, 10, 0));
		// Touch positions reach a view in its own, translated coordinates.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + distance - row.getTranslationX(), 10, 0));
		// idleFor moves the looper clock on by one second and runs whatever falls due in that
		// time.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void swipingARowAwayAndConfirmingDeletesTheTagAndItsRowWhileCancelKeepsIt() throws Exception {
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ProximityTag tag = TagWorld.scan("LinkLoss", 1, -60);
		settle();
		ListView table = (ListView) list.findViewById(R.id.bleTable);
		// The table is measured and laid out at 400 by 800 so that row 0 exists as a child view;
		// the 300-pixel swipe then covers most of the row's width.
		table.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		table.layout(0, 0, 400, 800);

		swipe(table.getChildAt(0), 300);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.devicelist_delete), shadowOf(ask).getMessage().toString());
		// Cancel keeps the device record.
		TagWorld.press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(app().getDeviceByString(tag.uniqueID));

		swipe(table.getChildAt(0), 300);
		TagWorld.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// idle lets the list refresh so that its adapter count reads 0.
		idle();
		assertNull(app().getDeviceByString(tag.uniqueID));
		assertTrue(ProximityTagStorage.sharedInstance().getTags().isEmpty());
		assertEquals(0, table.getAdapter().getCount());
	}

	@Test
	public void theConfirmedDeleteRemovesTheSwipedDeviceEvenIfTheRowsMovedMeanwhile() throws Exception {
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ProximityTag swiped = TagWorld.scan("LinkLoss", 1, -60);
		ProximityTag other = TagWorld.scan("Keys", 2, -60);
		settle();
		// The other tag is set offline and the list refreshed, so swiped is row 0 when the swipe
		// happens.
		other.rssiLevel = 0;
		list.dispatchList();
		idle();
		ListView table = (ListView) list.findViewById(R.id.bleTable);
		table.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		table.layout(0, 0, 400, 800);
		swipe(table.getChildAt(0), 300);

		// The readings are reversed and the list refreshed before confirming, which moves the
		// other tag into row 0; the delete must still remove the tag that was swiped.
		swiped.rssiLevel = 0;
		other.rssiLevel = -60;
		list.dispatchList();
		idle();
		TagWorld.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertNull(app().getDeviceByString(swiped.uniqueID));
		assertNotNull(app().getDeviceByString(other.uniqueID));
	}

	@Test
	public void aClosedDeviceListNoLongerTakesTheServiceBroadcasts() throws Exception {
		ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class).setup();
		settle();
		// Once the list is destroyed, the discovery of a new tag creates no device record, which
		// shows the record is made by the list when it handles the broadcast.
		list.pause().stop().destroy();
		ProximityTag tag = TagWorld.scan("LinkLoss", 1, -60);
		settle();
		assertNull(app().getDeviceByString(tag.uniqueID));
	}

	@Test
	public void backAsksThenClosesEveryScreenAndStopsTheService() {
		// A splash screen is open too, so the test checks that back closes every screen and not
		// only the list.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		list.onBackPressed();
		TagWorld.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());
		assertTrue(list.isFinishing());
		assertEquals(IFinderService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		// ShadowProcess records the kill instead of ending the process running the tests.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void tappingARowOpensHomeWithThatDeviceSelected() throws Exception {
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ProximityTag tag = TagWorld.scan("LinkLoss", 1, -60);
		settle();
		ListView table = (ListView) list.findViewById(R.id.bleTable);
		// Tapping row 0 starts Home, selects that row's device and puts its tag first in
		// canConnectList.
		table.getAdapter().getView(0, null, table).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals(tag.uniqueID, app().selectedDevice.getDevice_uuid());
		assertEquals(tag, app().canConnectList.get(0).getTag());
	}
}
