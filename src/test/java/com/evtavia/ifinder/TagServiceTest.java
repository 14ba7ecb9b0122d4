/*
 * Checks the tag service against the parts it depends on: scan callbacks that create or update
 * tags, the rule that turns rssi into a level, the tag list with its save and load, and the device
 * table. setUp records every discovery and rssi broadcast sent through LocalBroadcastManager, in
 * order, so a test can check which announcements a scan produced.
 */
package com.evtavia.ifinder;

import static com.evtavia.ifinder.TagWorld.app;
import static com.evtavia.ifinder.TagWorld.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.evtavia.ifinder.bluetooth.ConnectionManager;
import com.evtavia.ifinder.bluetooth.IFinderService;
import com.evtavia.ifinder.bluetooth.proximity.ProximityTagStorage;
import com.evtavia.ifinder.bluetooth.scanner.ProximityTag;
import com.evtavia.ifinder.model.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/** Job 2, the tag service, and the rules it rests on: levels, the tag list and the device table. */
@RunWith(RobolectricTestRunner.class)
public class TagServiceTest {
	/**
	 * Filled by the receiver registered in setUp; JUnit makes a new test instance for each test,
	 * so each test starts with an empty list.
	 */
	private final List<Intent> heard = new ArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		TagWorld.start();
		IntentFilter filter = new IntentFilter(IFinderService.BROADCAST_DIDDISCOVERTAG);
		filter.addAction(IFinderService.BROADCAST_HANDLERSSI);
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		}, filter);
	}

	@Test
	public void theServiceScansAndTurnsANamedDeviceWithAnIdIntoAnAnnouncedTagThenUpdatesIt() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		long start = System.currentTimeMillis();
		// Waits up to three seconds for the service to register a scan callback with the adapter;
		// the test then drives the first registered callback by hand.
		while (shadowOf(adapter).getLeScanCallbacks().isEmpty() && System.currentTimeMillis() - start < 3000) {
			Thread.sleep(10);
		}
		BluetoothAdapter.LeScanCallback radio = shadowOf(adapter).getLeScanCallbacks().iterator().next();
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:01");
		shadowOf(device).setName("LinkLoss");

		// A named device with the record for id 1 becomes a tag named iFinder+ and sends one
		// discovery broadcast carrying its uniqueID.
		radio.onLeScan(device, -60, TagWorld.record(1));
		idle();
		ProximityTag tag = ProximityTagStorage.sharedInstance().tagWithUUID(TagWorld.uuid(1));
		assertEquals("iFinder+", tag.name);
		assertEquals(IFinderService.BROADCAST_DIDDISCOVERTAG, heard.get(0).getAction());
		assertEquals(tag.uniqueID, heard.get(0).getStringExtra(IFinderService.EXTRA_PROXIMITYTAG));

		// The same device seen again updates the existing tag instead of adding one: rssi -80
		// gives level 4 and sends an rssi broadcast.
		radio.onLeScan(device, -80, TagWorld.record(1));
		idle();
		assertEquals(1, ProximityTagStorage.sharedInstance().getTags().size());
		assertEquals(-80, tag.rssiLevel);
		assertEquals(4, tag.level);
		assertEquals(IFinderService.BROADCAST_HANDLERSSI, heard.get(1).getAction());
	}

	@Test
	public void aShortRecordOrAnUnnamedDeviceIsIgnoredAndNoMoreThanTenTagsAreKept() {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("LinkLoss");
		// A 28-byte record is rejected, and so is a device with no name, so neither creates a tag.
		ConnectionManager.sharedInstance().mLEScanCallback.onLeScan(device, -60, new byte[28]);
		ConnectionManager.sharedInstance().mLEScanCallback.onLeScan(ShadowBluetoothDevice.newInstance("00:11:22:33:44:56"), -60, TagWorld.record(9));
		assertTrue(ProximityTagStorage.sharedInstance().getTags().isEmpty());
		// Eleven ids are scanned, but only ten tags are kept and announced; id 11 is dropped.
		for (int id = 1; id <= 11; id++) {
			TagWorld.scan("LinkLoss", id, -60);
		}
		assertEquals(10, ProximityTagStorage.sharedInstance().getTags().size());
		assertNull(ProximityTagStorage.sharedInstance().tagWithUUID(TagWorld.uuid(11)));
		assertEquals(10, heard.size());
	}

	/**
	 * Runs calcLevel on a new tag with the given previous level, previous rssi and new rssi, and
	 * returns the resulting level.
	 */
	private static int level(int oldLevel, int rssiOld, int rssi) {
		ProximityTag tag = new ProximityTag();
		tag.level = oldLevel;
		tag.rssiOldLevel = rssiOld;
		tag.rssiLevel = rssi;
		tag.calcLevel();
		return tag.level;
	}

	@Test
	public void calcLevelUsesOtherThresholdsRisingThanFallingAndMovesOneLevelAReading() {
		// Expected levels: -60 keeps 5 after -70 and keeps 6 after -50; -50 lifts 2 to 3 but lifts
		// 0 to 6; -100 lowers 5 to 4 but lowers 6 to 1; rssi 0 gives level 0 and rssi 127 gives 1.
		assertEquals(5, level(5, -70, -60));
		assertEquals(6, level(6, -50, -60));
		assertEquals(3, level(2, -90, -50));
		assertEquals(6, level(0, -90, -50));
		assertEquals(4, level(5, -50, -100));
		assertEquals(1, level(6, -50, -100));
		assertEquals(0, level(4, -50, 0));
		assertEquals(1, level(4, -50, 127));
	}

	@Test
	public void theTagListKeepsOneTagPerId() {
		ProximityTag tag = TagWorld.scan("LinkLoss", 1, -60);
		// A second tag with the same uniqueID is not added.
		ProximityTag twin = new ProximityTag();
		twin.uniqueID = tag.uniqueID;
		ProximityTagStorage.sharedInstance().insertTag(twin);
		assertEquals(1, ProximityTagStorage.sharedInstance().getTags().size());
	}

	@Test
	public void savedTagsComeBackWithTheirIdAndNoDeviceWhichLookupsByDeviceSkip() {
		ProximityTag tag = TagWorld.scan("LinkLoss", 1, -60);
		ProximityTagStorage storage = ProximityTagStorage.sharedInstance();
		// The tags are saved, the list in memory is cleared and then reloaded; the reloaded tag
		// has its name but no BluetoothDevice, so lookups by device do not find it.
		storage.saveTags();
		storage.getTags().clear();
		storage.loadTags();
		ProximityTag back = storage.tagWithUUID(tag.uniqueID);
		assertEquals("iFinder+", back.name);
		assertNull(back.getDevice());
		assertFalse(storage.isDeviceInList(tag.device));
		assertNull(storage.tagWithDevice(tag.device));
		// Listed again, so that the next test stops its timers.
		storage.getTags().add(tag);
	}

	@Test
	public void theDeviceTableInsertsDefaultsKeepsTheLastLocationAndDeletesByUuid() {
		// Before any insert, getAllDevice returns null rather than an empty list.
		assertNull(app().getAllDevice());
		ProximityTag tag = TagWorld.scan("Keys", 1, -60);
		Device device = app().getDeviceByUUID(tag);
		// A new record defaults to description 10 and setting 0 and takes its name from the tag.
		assertEquals("10", device.getDevice_description());
		assertEquals("0", device.getDevice_setting());
		Device stored = app().getDeviceByString(tag.uniqueID);
		assertEquals("Keys", stored.getDevice_name());
		assertNull(stored.getLast_location());

		Location fix = new Location("gps");
		fix.setLatitude(51.5);
		fix.setLongitude(-0.12);
		fix.setTime(1400000000123L);
		// The location round-trips through the table with its latitude, its longitude and its time
		// to the millisecond.
		stored.setLast_location(fix);
		app().updateDevice(stored);
		Location back = app().getAllDevice().get(0).getLast_location();
		assertEquals(51.5, back.getLatitude(), 1e-6);
		assertEquals(-0.12, back.getLongitude(), 1e-6);
		assertEquals(1400000000123L, back.getTime());

		// Delete returns true when a row matched the uuid and false when none did.
		assertTrue(app().deleteDeviceByUUID(tag.uniqueID));
		assertNull(app().getDeviceByString(tag.uniqueID));
		assertTrue(!app().deleteDeviceByUUID(tag.uniqueID));
	}
}
