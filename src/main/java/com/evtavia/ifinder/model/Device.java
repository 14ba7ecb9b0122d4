/*
 * Holds one row of the Device table, plus the ProximityTag matched to it while the app runs. Only
 * the name is set by the constructor; every other field stays null until a setter fills it. The
 * last location is held here as a Location object, although the table stores it as text.
 */
package com.evtavia.ifinder.model;

import android.location.Location;

import com.evtavia.ifinder.bluetooth.scanner.ProximityTag;

/**
 * One row of the Device table, with the tag that is nearby for it, if any. The description holds
 * "distance,ringInterval" and the setting the alert bits.
 */
public class Device {
	private String device_uuid;
	private String device_name;
	private String device_description;
	private String device_setting;
	private Location last_location;
	/**
	 * Not a table column; it is attached at run time and is null until setTag is called.
	 */
	private ProximityTag tag;

	public Device(String name) {
		this.device_name = name;
	}

	public String getDevice_uuid() {
		return device_uuid;
	}

	public void setDevice_uuid(String device_uuid) {
		this.device_uuid = device_uuid;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public String getDevice_description() {
		return device_description;
	}

	public void setDevice_description(String device_description) {
		this.device_description = device_description;
	}

	public String getDevice_setting() {
		return device_setting;
	}

	public void setDevice_setting(String device_setting) {
		this.device_setting = device_setting;
	}

	public Location getLast_location() {
		return last_location;
	}

	public void setLast_location(Location last_location) {
		this.last_location = last_location;
	}

	public ProximityTag getTag() {
		return tag;
	}

	public void setTag(ProximityTag tag) {
		this.tag = tag;
	}
}
