package com.evtavia.ifinder;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.evtavia.ifinder.bluetooth.ConnectionManager;
import com.evtavia.ifinder.bluetooth.IFinderApplication;
import com.evtavia.ifinder.bluetooth.IFinderService;
import com.evtavia.ifinder.bluetooth.proximity.ProximityManager;
import com.evtavia.ifinder.bluetooth.proximity.ProximityTagStorage;
import com.evtavia.ifinder.bluetooth.scanner.ProximityTag;
import com.evtavia.ifinder.util.ScreenManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Stack;

/**
 * Test helper: the phone's radio and the tags, fed through Robolectric's Bluetooth shadows, and
 * the app's process-wide singletons emptied between tests.
 */
public final class TagWorld {

	private static IFinderService last;

	/**
	 * Empties the singletons that outlive one test, stops the last test's scanning (a scan it left
	 * running would hold off the new service's first scan by a whole cycle), tag timers and pending
	 * notification cancel (Robolectric keeps notifications in one static list), then starts the
	 * service the app asked for.
	 */
	public static IFinderService start() throws Exception {
		if (last != null) {
			Field pending = IFinderService.class.getDeclaredField("slienceThread");
			pending.setAccessible(true);
			Thread cancel = (Thread) pending.get(last);
			if (cancel != null) {
				cancel.interrupt();
			}
		}
		for (ProximityTag old : ProximityTagStorage.sharedInstance().getTags()) {
			old.isReconnect = false;
			old.setRangeMonitoringIsEnabled(false);
			for (String timer : new String[] {"lostTimer", "connectionTimeoutTimer"}) {
				Field f = ProximityTag.class.getDeclaredField(timer);
				f.setAccessible(true);
				if (f.get(old) != null) {
					((java.util.Timer) f.get(old)).cancel();
				}
			}
		}
		ConnectionManager.sharedInstance().stopScanForTags();
		ProximityTagStorage.sharedInstance().getTags().clear();
		IFinderApplication.characteristicReadQueue.clear();
		set(ScreenManager.class, "activityStack", new Stack<Object>());
		set(LocalBroadcastManager.class, "mInstance", null);
		shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		last = Robolectric.buildService(IFinderService.class, asked).create().startCommand(0, 1).get();
		return last;
	}

	private static void set(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static IFinderApplication app() {
		return (IFinderApplication) RuntimeEnvironment.getApplication();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a dialog button; the dialog hands the click on through the main looper. */
	public static void press(android.app.Dialog dialog, int which) {
		((android.app.AlertDialog) dialog).getButton(which).performClick();
		idle();
	}

	/** A scan record whose id bytes (22-27) end in the given byte. */
	public static byte[] record(int id) {
		byte[] record = new byte[31];
		record[22] = (byte) 0xA0;
		record[27] = (byte) id;
		return record;
	}

	public static String uuid(int id) {
		return String.format("a000000000%02x", id);
	}

	/** A named tag seen by the scan; returns the stored tag. */
	public static ProximityTag scan(String name, int id, int rssi) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(String.format("00:11:22:33:44:%02X", id));
		shadowOf(device).setName(name);
		ConnectionManager.sharedInstance().mLEScanCallback.onLeScan(device, rssi, record(id));
		idle();
		return ProximityTagStorage.sharedInstance().tagWithUUID(uuid(id));
	}

	public static BluetoothGatt gatt(ProximityTag tag) {
		List<BluetoothGatt> gatts = shadowOf(tag.device).getBluetoothGatts();
		return gatts.get(gatts.size() - 1);
	}

	/**
	 * The tag answers the connection the app started: it connects and offers its link-loss,
	 * immediate-alert and battery services, its battery at 60 %.
	 */
	public static BluetoothGatt answer(ProximityTag tag) {
		BluetoothGatt gatt = gatt(tag);
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.addDiscoverableService(service(ProximityManager.LINKLOSS_SERVICE_UUID, ProximityManager.ALERT_LEVEL_CHARACTERISTIC_UUID));
		shadow.addDiscoverableService(service(ProximityManager.IMMEIDIATE_ALERT_SERVICE_UUID, ProximityManager.ALERT_LEVEL_CHARACTERISTIC_UUID));
		BluetoothGattService battery = service(ProximityManager.BATTERY_SERVICE_UUID, ProximityManager.BATTERY_LEVEL_CHARACTERISTIC_UUID);
		battery.getCharacteristics().get(0).setValue(new byte[] {60});
		shadow.addDiscoverableService(battery);
		shadow.notifyConnection(tag.device.getAddress());
		idle();
		return gatt;
	}

	private static BluetoothGattService service(java.util.UUID service, java.util.UUID characteristic) {
		BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		s.addCharacteristic(new BluetoothGattCharacteristic(characteristic,
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE));
		return s;
	}

	/** The first characteristic of the tag's service with this uuid. */
	public static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, java.util.UUID service) {
		return gatt.getService(service).getCharacteristics().get(0);
	}

	/** Lets the device loads queued on the app's load thread finish, then the UI catch up. */
	public static void settle() throws Exception {
		IFinderApplication.loadDeviceThread.submit(new Runnable() {
			public void run() {
			}
		}).get();
		idle();
	}

	public interface Check {
		boolean done();
	}

	/** Waits up to five seconds of real time, idling the main looper, for the check to hold. */
	public static void waitFor(Check check) throws InterruptedException {
		long start = System.currentTimeMillis();
		while (!check.done() && System.currentTimeMillis() - start < 5000) {
			Thread.sleep(20);
			idle();
		}
		org.junit.Assert.assertTrue(check.done());
	}

	/**
	 * Picks the first row of the device list and opens Home with it, as a user would, then waits
	 * for Home to start connecting the tag; the tag will report a strong signal once connected.
	 */
	public static ActivityController<HomeActivity> openHome(final ProximityTag tag) throws Exception {
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		settle();
		ListView table = (ListView) list.findViewById(R.id.bleTable);
		table.getAdapter().getView(0, null, table).performClick();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		waitFor(new Check() {
			public boolean done() {
				return !shadowOf(tag.device).getBluetoothGatts().isEmpty();
			}
		});
		shadowOf(gatt(tag)).setRssi(-50);
		return home;
	}
}
