/*
 * Robolectric tests that drive Home, the alarm screens and the service against simulated tags.
 * setUp starts the service and scans a tag named LinkLoss. Each test stores that device's
 * description ("distance,ringInterval") and setting, then opens Home or connects straight to the
 * service, and answers the GATT connection so the tag is bonded. Helpers push RSSI readings and
 * tag-button presses through the GATT callback, then idle the main looper so the posted handlers
 * run before the assertions. Later tests bond a second tag, Keys, to check that timers, reads and
 * connection cleanup stay per tag.
 */
package com.evtavia.ifinder;

import static com.evtavia.ifinder.TagWorld.app;
import static com.evtavia.ifinder.TagWorld.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.DialogInterface;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavia.ifinder.bluetooth.IFinderService;
import com.evtavia.ifinder.bluetooth.proximity.ProximityManager;
import com.evtavia.ifinder.bluetooth.scanner.ProximityTag;
import com.evtavia.ifinder.bluetooth.scanner.ProximityTagState;
import com.evtavia.ifinder.camera.CameraActivity;
import com.evtavia.ifinder.model.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 to 8: home and the connection, range alerts, the tag's button, the alarm and its sound. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndAlertsTest {
	/**
	 * Returned by TagWorld.start in setUp; the tests that bypass Home call its alert methods
	 * directly.
	 */
	private IFinderService service;
	private ProximityTag tag;
	private HomeActivity home;
	private ActivityController<HomeActivity> homeScreen;

	@Before
	public void setUp() throws Exception {
		service = TagWorld.start();
		tag = TagWorld.scan("LinkLoss", 1, -60);
	}

	/** Stores the selected device's settings, then picks it in the device list and opens Home. */
	private void openHome(String description, String setting) throws Exception {
		// The settings are written before Home opens so that Home and the service read them from
		// the stored row.
		Device device = app().getDeviceByUUID(tag);
		device.setDevice_description(description);
		device.setDevice_setting(setting);
		app().updateDevice(device);
		homeScreen = TagWorld.openHome(tag);
		home = homeScreen.get();
	}

	private BluetoothGatt openHomeAndBond(String description, String setting) throws Exception {
		openHome(description, setting);
		// Completes the connection that opening Home started, and returns the gatt that later
		// readings and presses go through.
		return TagWorld.answer(tag);
	}

	private static void reading(BluetoothGatt gatt, int rssi) {
		// The shadow's RSSI is set before the callback fires, so a later read from the gatt
		// returns the same value the callback carried.
		shadowOf(gatt).setRssi(rssi);
		shadowOf(gatt).getGattCallback().onReadRemoteRssi(gatt, rssi, BluetoothGatt.GATT_SUCCESS);
		// Idling runs the main-thread work that turns the reading into a level and any alert, so
		// assertions made right after see the result.
		idle();
	}

	static void pressTagButton(BluetoothGatt gatt) {
		BluetoothGattCharacteristic alert = TagWorld.characteristic(gatt, ProximityManager.IMMEIDIATE_ALERT_SERVICE_UUID);
		byte[] press = new byte[] {(byte) 0xAB};
		// The press is set on the characteristic and also passed to the callback, so the app sees
		// it whether it reads the characteristic or the callback argument.
		alert.setValue(press);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, alert, press);
		idle();
	}

	private static int drawable(ImageView view) {
		// Drawables are compared by the resource id they were created from, because each view
		// holds its own Drawable object.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static String message() {
		// Only the most recently shown alert dialog is checked.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void homeShowsTheSelectedTagConnectsAndBondsItAndDisconnectsTheOthers() throws Exception {
		// A second tag is bonded before Home opens; opening Home for the selected tag must then
		// disconnect this one.
		ProximityTag other = TagWorld.scan("Keys", 2, -62);
		other.didConnect(app(), service);
		TagWorld.answer(other);
		assertEquals(ProximityTagState.PROXIMITY_TAG_STATE_BONDED, other.getState());

		openHome("1,5", "0");
		assertEquals("iFinder+", ((TextView) home.findViewById(R.id.lblName)).getText().toString());
		// Before any battery read, the icon is home_battery4.
		assertEquals(R.drawable.home_battery4, drawable((ImageView) home.findViewById(R.id.imgBattery)));
		assertEquals(R.drawable.home_deviceonline_button, drawable((ImageView) home.findViewById(R.id.btnDevice)));
		assertEquals(3, ((ViewPager) home.findViewById(R.id.homeScroll)).getAdapter().getCount());
		BluetoothGatt gatt = TagWorld.answer(tag);

		assertEquals(ProximityTagState.PROXIMITY_TAG_STATE_BONDED, tag.getState());
		// With setting "0" the link-loss characteristic gets 175, 0; with setting "2" in the
		// tag-button test it gets 174, 0.
		assertArrayEquals(new byte[] {(byte) 175, 0}, TagWorld.characteristic(gatt, ProximityManager.LINKLOSS_SERVICE_UUID).getValue());
		assertEquals(ProximityTagState.PROXIMITY_TAG_STATE_DISCONNECTED, other.getState());
		assertTrue(shadowOf(TagWorld.gatt(other)).isClosed());
		// A single gatt in the list shows that the dropped tag was not connected again.
		assertEquals(1, shadowOf(other.device).getBluetoothGatts().size());
	}

	@Test
	public void whileBondedTheSignalAndBatteryAreReadAndTheBatteryShown() throws Exception {
		BluetoothGatt gatt = openHomeAndBond("1,5", "0");
		shadowOf(gatt).setRssi(-52);
		// Battery and RSSI reads come from timers, so the check is polled; the 60 comes from the
		// simulated battery characteristic.
		TagWorld.waitFor(new TagWorld.Check() {
			public boolean done() {
				return tag.batteryLevel == 60 && tag.rssiLevel == -52;
			}
		});
		idle();
		// At battery level 60 the icon changes from home_battery4 to home_battery3.
		assertEquals(R.drawable.home_battery3, drawable((ImageView) home.findViewById(R.id.imgBattery)));
	}

	@Test
	public void aDroppedSelectedTagConnectsAgain() throws Exception {
		BluetoothGatt gatt = openHomeAndBond("1,5", "0");
		// After a simulated drop, the old gatt must be closed and a new gatt opened for the same
		// selected tag.
		shadowOf(gatt).notifyDisconnection(tag.device.getAddress());
		idle();
		assertTrue(shadowOf(gatt).isClosed());
		BluetoothGatt again = TagWorld.gatt(tag);
		assertTrue(again != gatt);
		TagWorld.answer(tag);
		assertEquals(ProximityTagState.PROXIMITY_TAG_STATE_BONDED, tag.getState());
	}

	@Test
	public void awayHomeStopsItsBannerAndBackWithNoSelectedDeviceItKeepsNoTag() throws Exception {
		openHome("1,5", "0");
		ViewPager banner = (ViewPager) home.findViewById(R.id.homeScroll);
		int shown = banner.getCurrentItem();
		homeScreen.pause();
		// The 3.3 s real-time wait gives any banner timer a chance to fire; while Home is paused
		// the page must not change.
		Thread.sleep(3300);
		idle();
		assertEquals(shown, banner.getCurrentItem());

		// With no selected device, resuming Home must leave the tag with isReconnect false; this
		// is polled until it holds.
		app().selectedDevice = null;
		homeScreen.resume();
		TagWorld.waitFor(new TagWorld.Check() {
			public boolean done() {
				return !tag.isReconnect;
			}
		});
	}

	@Test
	public void homeButtonsOpenTheirScreens() throws Exception {
		openHomeAndBond("1,5", "0");
		int[] buttons = {R.id.btnHelp, R.id.btnAlarm, R.id.btnLocation, R.id.btnCamera, R.id.btnVideo, R.id.btnDevice};
		Class<?>[] screens = {HelpActivity.class, AlarmActivity.class, LocationActivity.class, CameraActivity.class, CameraActivity.class, MyDeviceActivity.class};
		// The camera and video buttons both open CameraActivity and differ only in the
		// isTakingPicture flag they set: true for camera, false for video.
		boolean[] picture = {false, false, false, true, false, false};
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			if (screens[i] == CameraActivity.class) {
				assertEquals(picture[i], app().isTakingPicture);
			}
		}
		home.findViewById(R.id.btnPhoto).performClick();
		// The photo button starts a chooser for a GET_CONTENT intent for a result, not a plain
		// activity.
		Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void aFallingSignalAlertsOnThePhoneAndBuzzesTheTagForTheRingInterval() throws Exception {
		// Description "1,1" means distance 1 with a ring interval of 1; setting "3" gives both the
		// dialog and the tag buzz.
		final BluetoothGatt gatt = openHomeAndBond("1,1", "3");
		final BluetoothGattCharacteristic buzz = TagWorld.characteristic(gatt, ProximityManager.IMMEIDIATE_ALERT_SERVICE_UUID);
		// A single reading at -75 raises no dialog; the second one sets level 4 and triggers the
		// alert.
		reading(gatt, -75);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		reading(gatt, -75);
		assertEquals(4, tag.level);

		String leaving = home.getString(R.string.home_leave, "iFinder+");
		assertEquals(leaving, message());
		Notification posted = shadowOf(notifications()).getNotification(0);
		assertEquals(leaving, shadowOf(posted).getContentText().toString());
		// No sound has been chosen, so the notification plays alarm_sound1, addressed by package
		// name and raw resource id.
		assertEquals("android.resource://com.evtavia.ifinder/" + R.raw.alarm_sound1, posted.sound.toString());
		assertArrayEquals(new byte[] {2}, buzz.getValue());

		// With a ring interval of 1, the notification is removed and the buzz is written back to 0
		// later, so both are polled in real time.
		TagWorld.waitFor(new TagWorld.Check() {
			public boolean done() {
				return shadowOf(notifications()).size() == 0 && buzz.getValue()[0] == 0;
			}
		});
	}

	@Test
	public void homeShowsNoSecondAlertWhileOneIsOpenNorWithinThreeSecondsOfTheLast() throws Exception {
		// With setting "1", the first crossing shows one dialog, and a second crossing while it is
		// open adds none.
		BluetoothGatt gatt = openHomeAndBond("1,5", "1");
		reading(gatt, -75);
		reading(gatt, -75);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		reading(gatt, -50);
		reading(gatt, -75);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		TagWorld.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// These readings follow the dismissal at once and so fall inside the three-second quiet
		// time; the dialog count stays at 1.
		reading(gatt, -50);
		reading(gatt, -75);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void theTagButtonFindsThePhoneOnHomeAndAlarmUntilALeavingButtonClearsIt() throws Exception {
		BluetoothGatt gatt = openHomeAndBond("1,5", "2");
		// Setting "2" changes the link-loss value from the 175 written for setting "0" to 174.
		assertArrayEquals(new byte[] {(byte) 174, 0}, TagWorld.characteristic(gatt, ProximityManager.LINKLOSS_SERVICE_UUID).getValue());
		pressTagButton(gatt);
		String finding = home.getString(R.string.home_find, "iFinder+");
		assertEquals(finding, message());
		assertEquals(finding, shadowOf(shadowOf(notifications()).getNotification(0)).getContentText().toString());
		TagWorld.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		notifications().cancelAll();

		homeScreen.pause();
		// With Home paused and the alarm screen in front, a press still shows the find dialog,
		// which makes two dialogs in total.
		Activity alarm = Robolectric.buildActivity(AlarmActivity.class).setup().get();
		pressTagButton(gatt);
		assertEquals(finding, message());
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		TagWorld.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		notifications().cancelAll();

		homeScreen.resume();
		// Clicking Location leaves Home for another screen; after that, a tag press posts no
		// notification.
		home.findViewById(R.id.btnLocation).performClick();
		pressTagButton(gatt);
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void theAlarmScreenWritesEachAlertLevelToTheTagAndOpensTheSoundList() throws Exception {
		BluetoothGatt gatt = openHomeAndBond("1,5", "0");
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class).setup().get();
		BluetoothGattCharacteristic buzz = TagWorld.characteristic(gatt, ProximityManager.IMMEIDIATE_ALERT_SERVICE_UUID);
		int[] buttons = {R.id.btnAlarm, R.id.btnStop, R.id.btnTurnon, R.id.btnTurnoff};
		// The alarm, stop, turn-on and turn-off buttons write 2, 0, 1 and 0 in that order; each
		// value is checked on the characteristic and on the last bytes the gatt wrote.
		byte[] levels = {2, 0, 1, 0};
		for (int i = 0; i < buttons.length; i++) {
			alarm.findViewById(buttons[i]).performClick();
			idle();
			assertArrayEquals(new byte[] {levels[i]}, buzz.getValue());
			assertArrayEquals(new byte[] {levels[i]}, shadowOf(gatt).getLatestWrittenBytes());
		}
		alarm.findViewById(R.id.btnFooterRight).performClick();
		assertEquals(ChoosAlarmActivity.class.getName(), shadowOf(alarm).getNextStartedActivity().getComponent().getClassName());
		alarm.findViewById(R.id.btnFooterBack).performClick();
		assertTrue(alarm.isFinishing());
	}

	@Test
	public void withoutATagTheAlarmButtonsWriteNothing() {
		// The selected device has no tag attached, so the alarm button must not open any gatt to
		// the scanned tag.
		app().selectedDevice = new Device("Keys");
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class).setup().get();
		alarm.findViewById(R.id.btnAlarm).performClick();
		assertTrue(shadowOf(tag.device).getBluetoothGatts().isEmpty());
	}

	@Test
	public void aChosenAlarmSoundIsStoredAndUsedByTheNextNotification() throws Exception {
		BluetoothGatt gatt = openHomeAndBond("1,5", "0");
		homeScreen.pause();
		ChoosAlarmActivity sounds = Robolectric.buildActivity(ChoosAlarmActivity.class).setup().get();
		ListView table = (ListView) sounds.findViewById(R.id.musicTable);
		// The sound list has three entries; clicking the third stores "alarm_sound3" under "music"
		// in the shared defaults and closes the list.
		assertEquals(3, table.getAdapter().getCount());
		shadowOf(table).performItemClick(2);
		assertEquals("alarm_sound3", com.evtavia.ifinder.bluetooth.IFinderApplication.user_default.getString("music", null));
		assertTrue(sounds.isFinishing());
		// The next notification, raised by a tag press, uses the stored sound instead of
		// alarm_sound1.
		pressTagButton(gatt);
		assertEquals("android.resource://com.evtavia.ifinder/" + R.raw.alarm_sound3, shadowOf(notifications()).getNotification(0).sound.toString());
	}

	/** Connects the tag straight to the service, without Home and its range monitoring timers. */
	private BluetoothGatt bondToService(String description, String setting) {
		Device device = app().getDeviceByUUID(tag);
		device.setDevice_description(description);
		device.setDevice_setting(setting);
		app().updateDevice(device);
		tag.didConnect(app(), service);
		return TagWorld.answer(tag);
	}

	/** A second tag, Keys, with its own settings, connected straight to the service. */
	private ProximityTag bondOtherToService(String description, String setting) {
		ProximityTag other = TagWorld.scan("Keys", 2, -62);
		Device device = app().getDeviceByUUID(other);
		device.setDevice_description(description);
		device.setDevice_setting(setting);
		app().updateDevice(device);
		other.didConnect(app(), service);
		TagWorld.answer(other);
		return other;
	}

	@Test
	public void eachTagsBuzzStopsAfterFiveSecondsThoughAnotherTagBuzzedMeanwhile() throws Exception {
		// Both tags use setting "2", so each left-hive alert writes 2 to its own tag's buzz
		// characteristic.
		BluetoothGatt gatt = bondToService("1,5", "2");
		ProximityTag other = bondOtherToService("1,5", "2");
		BluetoothGattCharacteristic buzz = TagWorld.characteristic(gatt, ProximityManager.IMMEIDIATE_ALERT_SERVICE_UUID);
		BluetoothGattCharacteristic otherBuzz = TagWorld.characteristic(TagWorld.gatt(other), ProximityManager.IMMEIDIATE_ALERT_SERVICE_UUID);
		service.showLeftHiveDialog(tag);
		service.showLeftHiveDialog(other);
		assertArrayEquals(new byte[] {2}, buzz.getValue());
		assertArrayEquals(new byte[] {2}, otherBuzz.getValue());
		long start = System.currentTimeMillis();
		// Waits in real time, for at most 8 s, until both buzz values are back to 0.
		while ((buzz.getValue()[0] != 0 || otherBuzz.getValue()[0] != 0) && System.currentTimeMillis() - start < 8000) {
			Thread.sleep(50);
		}
		// At least 4.9 s must have passed, so the second tag's alert did not cut short the first
		// tag's five-second buzz.
		assertTrue(System.currentTimeMillis() - start >= 4900);
		assertArrayEquals(new byte[] {0}, buzz.getValue());
		assertArrayEquals(new byte[] {0}, otherBuzz.getValue());
	}

	@Test
	public void queuedBatteryReadsOfTwoTagsAreEachMadeOnTheirOwnTag() {
		bondToService("1,5", "0");
		ProximityTag other = bondOtherToService("1,5", "0");
		// The second tag's battery is given 40 while the first keeps 60, so a read answered on the
		// wrong tag would show up.
		TagWorld.characteristic(TagWorld.gatt(other), ProximityManager.BATTERY_SERVICE_UUID).setValue(new byte[] {40});
		tag.readBatteryLevel();
		other.readBatteryLevel();
		idle();
		assertEquals(60, tag.batteryLevel);
		assertEquals(40, other.batteryLevel);
	}

	@Test
	public void aNewConnectionAttemptToADisconnectedTagIsClosedWhenItTimesOut() {
		bondToService("1,5", "0");
		tag.didDisconnect();
		assertEquals(ProximityTagState.PROXIMITY_TAG_STATE_DISCONNECTED, tag.getState());
		tag.didConnect(app(), service);
		BluetoothGatt attempt = TagWorld.gatt(tag);
		// What the connection timeout does when the tag has not answered.
		tag.didDisconnect();
		assertTrue(shadowOf(attempt).isClosed());
	}

	@Test
	public void theServiceAlertsOnlyAtTheChosenDistanceAndPerTheSettingBits() {
		// Description "2,5" chooses distance 2 with setting "1": the left-hive and level-1 alerts
		// post nothing, while the getting-lost and out-of-range alerts post one notification each.
		BluetoothGatt gatt = bondToService("2,5", "1");
		BluetoothGattCharacteristic buzz = TagWorld.characteristic(gatt, ProximityManager.IMMEIDIATE_ALERT_SERVICE_UUID);
		service.showLeftHiveDialog(tag);
		service.showLevel1(tag);
		assertEquals(0, shadowOf(notifications()).size());
		service.showGettingLostDialog(tag);
		assertEquals(1, shadowOf(notifications()).size());
		notifications().cancelAll();
		service.showOutOfRangeDialog(tag);
		assertEquals(1, shadowOf(notifications()).size());
		notifications().cancelAll();

		Device device = app().getDeviceByUUID(tag);
		// A third field in the description does not stop the left-hive alert at distance 1.
		device.setDevice_description("1,5,7");
		app().updateDevice(device);
		service.showLeftHiveDialog(tag);
		assertEquals(1, shadowOf(notifications()).size());
		notifications().cancelAll();

		device.setDevice_description("3,5");
		device.setDevice_setting("2");
		app().updateDevice(device);
		// The 9 is written first so the assertion shows that showLevel1 really wrote 2, even
		// though no notification was posted.
		buzz.setValue(new byte[] {9});
		service.showLevel1(tag);
		assertEquals(0, shadowOf(notifications()).size());
		assertArrayEquals(new byte[] {2}, buzz.getValue());
	}

	@Test
	public void eachFallingBandCrossingRaisesItsOwnEvent() {
		final java.util.List<String> events = new java.util.ArrayList<String>();
		IntentFilter filter = new IntentFilter(IFinderService.BROADCAST_SHOWLEFTHIVE);
		filter.addAction(IFinderService.BROADCAST_SHOWGETTINGLOST);
		filter.addAction(IFinderService.BROADCAST_SHOWLEVEL1);
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				events.add(intent.getAction() + "@" + tag.level);
			}
		}, filter);
		BluetoothGatt gatt = bondToService("1,5", "0");
		// Range monitoring is switched on by hand, because Home, which would otherwise enable it,
		// is not open here.
		tag.rangeMonitoringIsEnabled = true;
		// Falling from -50 down to -100 gives exactly three events in order: left hive at level 4,
		// getting lost at level 2 and level 1 at level 1; the receiver records each action
		// together with the tag's level at delivery.
		for (int rssi : new int[] {-50, -75, -75, -85, -92, -100}) {
			reading(gatt, rssi);
		}
		assertEquals(java.util.Arrays.asList(IFinderService.BROADCAST_SHOWLEFTHIVE + "@4",
				IFinderService.BROADCAST_SHOWGETTINGLOST + "@2", IFinderService.BROADCAST_SHOWLEVEL1 + "@1"), events);
	}

	@Test
	public void aConnectedTagSilentForFiveSecondsIsOutOfRangeAndDisconnected() throws Exception {
		bondToService("1,5", "1");
		// At -60 the computed level is above 0; after 5.3 s with no readings the tag must drop to
		// level 0, post home_leave and end up disconnected.
		tag.rssiLevel = -60;
		tag.calcLevel();
		assertTrue(tag.level > 0);
		Thread.sleep(5300);
		idle();
		assertEquals(0, tag.level);
		assertEquals(home(R.string.home_leave), shadowOf(shadowOf(notifications()).getNotification(0)).getContentText().toString());
		assertEquals(ProximityTagState.PROXIMITY_TAG_STATE_DISCONNECTED, tag.getState());
	}

	/**
	 * Formats an alert string with the tag's name, iFinder+, the same way the app does.
	 */
	private static String home(int text) {
		return app().getString(text, "iFinder+");
	}
}
