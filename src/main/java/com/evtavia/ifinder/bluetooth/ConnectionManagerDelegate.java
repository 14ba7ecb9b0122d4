/*
 * Receives tag events; ConnectionManager's scan callback calls didDiscoverTag for new tags and
 * handleRSSI for known ones.
 */
package com.evtavia.ifinder.bluetooth;

import com.evtavia.ifinder.bluetooth.scanner.ProximityTag;

public interface ConnectionManagerDelegate {
	public void isBluetoothEnabled(boolean bEnable);
	public void didDiscoverTag(ProximityTag tag);
	public void handleRSSI(ProximityTag tag);
	public void didUpdateDataWithoutConnect(ProximityTag tag);
	public void didUpdateDataC(ProximityTag tag);
}
