/*
 * Alert levels for a proximity tag, each holding an integer code: 0 to 3, and 170 for security.
 */
package com.evtavia.ifinder.bluetooth.scanner;

public enum ProximityTagAlertLevel 
{
	PROXIMITY_TAG_ALERT_LEVEL_NONE(0),
	PROXIMITY_TAG_ALERT_LEVEL_MILD(1),
	PROXIMITY_TAG_ALERT_LEVEL_HIGH(2),
	PROXIMITY_TAG_ALERT_LEVEL_BOTH(3),
	PROXIMITY_TAG_ALERT_LEVEL_SECURITY(170);

	private int nCode;

	private ProximityTagAlertLevel(int _nCode)
	{
		nCode = _nCode;
	}
}
