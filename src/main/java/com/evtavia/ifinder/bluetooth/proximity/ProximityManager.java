/*
 * Holds the fixed UUIDs used to find a proximity tag's GATT services and the characteristics
 * inside them. Each one is a 16-bit assigned number placed inside the Bluetooth base UUID.
 */
package com.evtavia.ifinder.bluetooth.proximity;

import java.util.UUID;

/**
 * The Bluetooth SIG services and characteristics a proximity tag offers, on the Bluetooth base
 * UUID.
 */
public class ProximityManager {
	public static final UUID LINKLOSS_SERVICE_UUID = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");
	public static final UUID IMMEIDIATE_ALERT_SERVICE_UUID = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
	public static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	public static final UUID TXPOWER_SERVICE_UUID = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
	/**
	 * The three characteristic UUIDs below are looked up inside their services; a service UUID
	 * above does not itself name a readable value.
	 */
	public static final UUID ALERT_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
	public static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	public static final UUID TXPOWER_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb");
}
