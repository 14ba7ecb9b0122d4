/*
 * Callback interface through which a ProximityTag reports events to its listener, such as data
 * updates, link loss, a failed connection and a multifunction button click, and asks the listener
 * to show alert dialogs.
 */
package com.evtavia.ifinder.bluetooth.proximity;

import com.evtavia.ifinder.bluetooth.scanner.ProximityTag;

public interface ProximityTagDelegate 
{
	public void didUpdateData(ProximityTag sender);
	public void foundLinkLoss(ProximityTag sender);
	public void stopAlert(ProximityTag sender);
	public void showLevel1(ProximityTag sender);
	public void multiFunctionButtonClick(ProximityTag sender);
	public void didFailToConnect(ProximityTag sender);
	public void showGettingLostDialog(ProximityTag sender);
	public void showOutOfRangeDialog(ProximityTag sender);
	public void showConnectedAgainDialog(ProximityTag sender);
	public void showLeftHiveDialog(ProximityTag sender);
}
