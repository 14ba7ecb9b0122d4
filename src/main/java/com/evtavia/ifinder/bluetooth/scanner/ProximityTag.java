/*
 * Tracks one Bluetooth LE proximity tag. It opens a GATT connection and finds the alert,
 * link-loss, battery and transmit-power characteristics, then polls RSSI and battery on timers.
 * RSSI readings become a level from 0 to 6, and changes in that level drive the delegate's
 * dialogs. GATT callbacks and most timer tasks post their work to the handler given to the
 * constructor, so state and the shared characteristic read queue change on that handler's thread.
 * Each state passed to setState has side effects: BONDED starts range monitoring if it is enabled,
 * and DISCONNECTED or LINK_LOST stops it.
 */
package com.evtavia.ifinder.bluetooth.scanner;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.evtavia.ifinder.bluetooth.IFinderApplication;
import com.evtavia.ifinder.bluetooth.proximity.ProximityManager;
import com.evtavia.ifinder.bluetooth.proximity.ProximityTagDelegate;
import com.evtavia.ifinder.bluetooth.proximity.ProximityTagStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProximityTag implements Serializable {
	
    private static final long serialVersionUID = 1L;
    
	public final static String TAG = ProximityTag.class.getSimpleName();
	public static final String ACTIVE = "ACTIVE";
	public static final String SILENT = "SILENT";
	
	public String name;
	public String debugMode = "00";
	public transient BluetoothDevice device;
	public int oldLevel;
	/**
	 * Proximity level set by calcLevel. It is 0 with no reading or after the lost timer expires,
	 * and 1 for the weakest band up to 6 for the strongest. oldLevel holds the level before the
	 * latest change.
	 */
	public int level;
	/**
	 * Previous and latest RSSI readings in dBm, shifted in onReadRemoteRssi. calcLevel compares
	 * the two to choose between the rising and the falling table.
	 */
	public int rssiOldLevel;
	public int rssiLevel;
	public int rssiThreshold;
	/**
	 * Read by isConnected and isBonded. Change it through setState so that the monitoring side
	 * effects and the delegate update run.
	 */
	public ProximityTagState state;
	public transient ProximityTagDelegate mDelegate;	
	public int batteryLevel;
	public ProximityTagAlertLevel linkLossAlertLevelOnTag;
	public ProximityTagAlertLevel linkLossAlertLevelOnPhone;
	public boolean hasBeenBonded;
	public boolean rangeMonitoringIsEnabled;
	public boolean locationTrackingIsEnabled;
	public transient Location lastSeenLocation;
	/**
	 * When true, reConnect opens a new connection after each disconnect and after each connect
	 * that times out.
	 */
	public boolean isReconnect;
	public long startTimerStamp;
	
	long startTime = 0;
	long endTime = 0;
	
	
    /**
     * Produces a string form of this object. Each byte maps to one ISO-8859-1 char, so all bytes
     * survive, and URL encoding makes the string printable. deSerialization must reverse both
     * steps with the same charsets. The device, delegate, connection and timers are transient, so
     * a restored tag has none of them.
     */
    public String serialize() throws IOException {
    	// startTime and endTime only feed the logged duration. They are not transient, so they are
    	// written out with the object as well.
    	startTime = System.currentTimeMillis();
    	
       	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    	ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
    	objectOutputStream.writeObject(this);
    	
    	String serStr = URLEncoder.encode(byteArrayOutputStream.toString("ISO-8859-1"), "UTF-8");
    	objectOutputStream.close();
    	byteArrayOutputStream.close();
    	
    	Log.d("serial", "serialize str ="+serStr);
    	
    	endTime = System.currentTimeMillis();
    	Log.d("serial", "duration:"+(endTime - startTime));
    	
    	return serStr;
    }

    
    /**
     * Reverses serialize and returns a new tag; of this instance, only the timing fields change.
     * In the restored tag, Java serialization leaves every transient field null, including device,
     * delegate, handler, GATT connection, characteristics and timers.
     */
    public ProximityTag deSerialization(String str) throws IOException, ClassNotFoundException {
    	startTime = System.currentTimeMillis();
    	
    	String decodedStr = URLDecoder.decode(str, "UTF-8");
    	ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodedStr.getBytes("ISO-8859-1"));
    	ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
    	ProximityTag restoredTag = (ProximityTag)objectInputStream.readObject();
    	objectInputStream.close();
    	byteArrayInputStream.close();
    	
    	endTime = System.currentTimeMillis();
    	Log.d("serial", "duration:"+(endTime - startTime));
    	
    	return restoredTag;
    }	
	
	/**
	 * MEDIUM works out to -42 and LONG to -80. The constructor makes MEDIUM the default
	 * rssiThreshold.
	 */
	static int MEDIUM = -75 + 33;
	static int LONG = -113 + 33;
	
	
	static final int POINT_1 		= -60;
	static final int POINT_2 		= -70;
	static final int POINT_3 		= -77;
	static final int POINT_4		= -85;
	static final int POINT_5 		= -90;
	public static final int MAXRSSI = -85;
	
	/**
	 * Periods in milliseconds: the RSSI poll period and the wait after connectGatt before a tag
	 * that is still not connected is treated as disconnected.
	 */
	final int RSSIDURATION = 1000;
	final int READDURATION = 10000;
	final int CONNECTIONTIMEOUT = 4000;
	

	
	private transient Timer connectionTimeoutTimer;
	private transient TimerTask connectionTimeoutTimerTask;	
	private transient Timer rssiTimer;
	private transient TimerTask rssiTimerTask;	
	private transient Timer batteryTimer;
	private transient TimerTask batteryTimerTask;		
	private transient Timer lostTimer;
	private transient TimerTask lostTimerTask;
	
	private transient Thread reconnectThread;
	private transient Handler tagHandler;
	private transient Context mContext;
	
	/**
	 * Time at which the lost timer was last armed, and its delay. calcLost compares the elapsed
	 * time against them.
	 */
	private long lostStart;
	private long lostDuration;
	
	public String uniqueID="";
	
	private transient BluetoothGatt mBluetoothGatt;
	private transient BluetoothGattCharacteristic mAlertLevelCharacteristic;
	private transient BluetoothGattCharacteristic mBatteryCharacteritsic;
	private transient BluetoothGattCharacteristic mLinklossCharacteristic;
	private transient BluetoothGattCharacteristic mTxPowerCharacteristic;

	/**
	 * Set just before didDisconnect tears the connection down. The callback's STATE_DISCONNECTED
	 * branch then sets DISCONNECTED and clears the flag.
	 */
	private boolean userDisconnectedFlag = false;

	public ProximityTag() {

	}
	
	/**
	 * Builds a tag for a newly seen device, with default alert levels, location tracking on and
	 * state UNINITIALIZED. The handler given here is the only one the tag gets, and every GATT
	 * callback posts to it.
	 */
	public ProximityTag(BluetoothDevice device, String uniqueID,int rssi,Handler handler) {
		this.device = device;
		this.rssiLevel = rssi;
		this.level = 0;
		// Both of these advertised names are shown under one fixed display name. Any other device
		// keeps its own name.
		if (device.getName().equals("Leahope LinkLoss")||device.getName().equals("LinkLoss")) {
			this.name = "iFinder+";
		} else {
			this.name = device.getName();
		}
		this.uniqueID = uniqueID;
		this.linkLossAlertLevelOnTag = ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_MILD;
		this.linkLossAlertLevelOnPhone = ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_HIGH;
		this.rssiThreshold = MEDIUM;
		this.hasBeenBonded = false;
		this.locationTrackingIsEnabled = true;
		this.tagHandler = handler;
		setState(ProximityTagState.PROXIMITY_TAG_STATE_UNINITIALIZED);
	}

	/**
	 * Two tags are equal when their uniqueIDs match. Any other object falls back to identity.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ProximityTag) {
			ProximityTag that = (ProximityTag)o;
			return this.uniqueID.equals(that.uniqueID);
		}
		return super.equals(o);
	}

	public ProximityTagState getState() {
		return state;
	}

	public void setState(ProximityTagState newState) {
		Log.d(TAG, "Set state of " + name + " to " + newState);
		state = newState;
		switch (newState) {
		case PROXIMITY_TAG_STATE_BONDED:
			// hasBeenBonded is tested before it is set, so the connected-again dialog appears only
			// from the second bonding on.
			if (hasBeenBonded && mDelegate != null) {
				mDelegate.showConnectedAgainDialog(this);
			}
			hasBeenBonded = true;
			startRangeMonitoringIfEnabled();
			startLocationMonitoringIfEnabled();
			break;
			
		case PROXIMITY_TAG_STATE_DISCONNECTED:
			// The out-of-range dialog shows only for a tag that has been bonded before.
			if (hasBeenBonded && mDelegate != null) {
				mDelegate.showOutOfRangeDialog(this);
			}
			stopRangeMonitoring();
			stopLocationMonitoring();
			storeLocationIfEnabled();
			break;
		
		case PROXIMITY_TAG_STATE_LINK_LOST:
			stopRangeMonitoring();
			stopLocationMonitoring();
			if (isBonded()) {
				storeLocationIfEnabled();
			} else if (hasBeenBonded && mDelegate != null) {
			}
			break;
			
		case PROXIMITY_TAG_STATE_CLOSE:
			startLocationMonitoringIfEnabled();
			break;
			
		case PROXIMITY_TAG_STATE_REMOTE:

			stopLocationMonitoring();
			storeLocationIfEnabled();
			break;
			
		case PROXIMITY_TAG_STATE_UNINITIALIZED:
			break;
			
		default:
			break;
		
		}
		// The delegate hears about every state change, after the side effects above have run.
		if (mDelegate != null) {
			mDelegate.didUpdateData(this);
		}
	}

	public BluetoothDevice getDevice() {
		return device;
	}
	/**
	 * Takes the device's name only when no name is set, so a name chosen earlier is kept.
	 */
	public void setDevice(BluetoothDevice newDevice) {
		this.device = newDevice;
		if (name == null || name.equals("")) {
			name = device.getName();
		}
	}

	/**
	 * Sends the alert level's ordinal as a 16-bit unsigned value without waiting for a response.
	 * Until service discovery has found the link-loss characteristic, it only logs.
	 */
	public void writeLinklossAlertLevel(ProximityTagAlertLevel alertLevel) {
		if (mLinklossCharacteristic != null) {
			Log.d(TAG, "writing linkloss alert level characteristic");
			mLinklossCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			mLinklossCharacteristic.setValue(alertLevel.ordinal(), BluetoothGattCharacteristic.FORMAT_UINT16, 0);
			writeGattCharacteristic(mLinklossCharacteristic,false);					
		} else {
			Log.w(TAG, "Linkloss Alert Level Characteristic is not found");
		}
	}

	/**
	 * Writes a raw level to the same link-loss characteristic, but with the default write type,
	 * which waits for the tag's response.
	 */
	public void writeBroadCastChange(int level) {
		if (mLinklossCharacteristic != null) {
			Log.d(TAG, "writing linkloss alert level characteristic");
			mLinklossCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			mLinklossCharacteristic.setValue(level, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
			writeGattCharacteristic(mLinklossCharacteristic,false);					
		} else {
			Log.w(TAG, "Linkloss Alert Level Characteristic is not found");
		}
	}
	
	/**
	 * Sends the value as a single unsigned byte to the immediate-alert characteristic.
	 */
	public void writeImmediateAlertLevel(int alertLevel) {
		if (mAlertLevelCharacteristic != null) {
			Log.d(TAG, "writing Immediate alert characteristic " + alertLevel);
			mAlertLevelCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			mAlertLevelCharacteristic.setValue(alertLevel, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			writeGattCharacteristic(mAlertLevelCharacteristic,false);					
		} else {
			Log.w(TAG, "Immediate Alert Level Characteristic is not found");
		}
	}

	/**
	 * Returns whether the immediate-alert characteristic is known. If it is, the tag's current
	 * level is written to it.
	 */
	public boolean findTag(ProximityTagAlertLevel alertLevel) {
		if (mAlertLevelCharacteristic != null) {
			Log.d(TAG, "Writes alert " + this.level + " to tag...");
			writeImmediateAlertLevel(this.level);
			return true;
		} else {
			Log.d(TAG, "Couldn't write to alert level");
			return false;
		}
	}
	
	private void startRangeMonitoringIfEnabled() {
		if (rangeMonitoringIsEnabled) {
			startRangeMonitoring();
		}
	}

	/**
	 * The field always changes, but the value is sent to the tag only once it is bonded.
	 */
	public void setLinkLossAlertLevelOnTag(ProximityTagAlertLevel linklossAlertLevel) {
		linkLossAlertLevelOnTag = linklossAlertLevel;
		if (isBonded()) {
			writeLinklossAlertLevel(linklossAlertLevel);
		}
	}

	public void setLocationTrackingIsEnabled(boolean locationTrackingIsEnabled) {
		this.locationTrackingIsEnabled = locationTrackingIsEnabled;
		if (this.locationTrackingIsEnabled) {
			startLocationMonitoringIfEnabled();
		} else {
			stopLocationMonitoring();
		}
	}

	/**
	 * Starts monitoring directly, without the location setter's connection check.
	 * startRangeMonitoring itself refuses a tag that is not connected.
	 */
	public void setRangeMonitoringIsEnabled(boolean rangeMonitoringIsEnabled) {
		this.rangeMonitoringIsEnabled = rangeMonitoringIsEnabled;
		if (this.rangeMonitoringIsEnabled) {
			startRangeMonitoring();
		} else {
			stopRangeMonitoring();
		}
	}

	/**
	 * Opens a direct GATT connection (autoConnect false) and arms a one-shot timeout of
	 * CONNECTIONTIMEOUT ms. If the state still does not count as connected when it fires,
	 * didDisconnect runs on tagHandler and may retry through reConnect. The context and delegate
	 * are kept for those retries.
	 */
	public void didConnect(Context mContext,ProximityTagDelegate delegate) {
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
		this.mDelegate = delegate;
		this.mContext = mContext;
		// Any earlier timeout is cancelled, so at most one timeout is pending.
		if (connectionTimeoutTimer != null) {
			connectionTimeoutTimer.cancel();
			connectionTimeoutTimer = null;
		}
		
		connectionTimeoutTimer = new Timer();
		connectionTimeoutTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				
				if( !isConnected()) {
					Log.e(TAG,"Disconnect-----4:"+Thread.currentThread());
					tagHandler.post(new Runnable(){
						public void run() {
							didDisconnect();
						}
					});
				}
			}
		};
		
		connectionTimeoutTimer.schedule(
				connectionTimeoutTimerTask, 
				CONNECTIONTIMEOUT);
	}


	public void didDisconnect() {

		if( getState() == ProximityTagState.PROXIMITY_TAG_STATE_DISCONNECTED ) {
			Log.e(TAG,"Already do disconnect");
			// A connection attempt made since then is given up, and its GATT client closed.
			if (mBluetoothGatt != null) {
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			}
			reConnect();
			return;
		}

		// Setting DISCONNECTED first shows the out-of-range dialog and stops the RSSI and battery
		// timers.
		setState(ProximityTagState.PROXIMITY_TAG_STATE_DISCONNECTED);
		
		if (lostTimer != null) {
			lostTimer.cancel();
			lostTimer = null;
		}
		
		if (lostTimerTask != null) {
			lostTimerTask.cancel();
			lostTimer = null;
		}		
				
		if (mBluetoothGatt != null) {
			userDisconnectedFlag = true;
			mBluetoothGatt.disconnect();
			if (mBluetoothGatt != null) {
				mBluetoothGatt.close();
			}
			mBluetoothGatt = null;
		}
		// These characteristics belong to the closed connection. Once they are cleared, the read
		// and write helpers do nothing until services are discovered again.
		mAlertLevelCharacteristic = null;
		mBatteryCharacteritsic = null;
		mLinklossCharacteristic = null;
		mTxPowerCharacteristic = null;
		
		// Cancels a pending connection timeout before any retry, since reConnect arms a new one
		// through didConnect.
		if (connectionTimeoutTimer != null) {
			connectionTimeoutTimer.cancel();
			connectionTimeoutTimer = null;
		}
		
		reConnect();
	}
	
	private void reConnect() {
		// Only a tag flagged for reconnect (the selected one) connects again, with the context and
		// delegate of its last connection. The old GATT client is closed first so that retries
		// leave none behind.
		if (isReconnect && mContext != null) {
			if (mBluetoothGatt != null) {
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			}
			didConnect(mContext, mDelegate);
		}
	}
	
	/**
	 * Polls RSSI every RSSIDURATION ms and the battery every 60 s, both starting at once. Each
	 * start replaces the earlier timers, so repeated starts do not stack polls.
	 */
	private void startRangeMonitoring() {
		if (!isConnected()) {
			Log.e(TAG, "Can not start monitoring range of a not connected device, " + name + ", state:"+state);
		} else {
			Log.d(TAG, "Starting range monitoring of " + name);
			
			// Runs on the timer's own thread and calls readRemoteRssi directly. The result comes
			// back through onReadRemoteRssi.
			rssiTimerTask = new TimerTask() {
				@Override
				public void run() {
					if( getState() != ProximityTagState.PROXIMITY_TAG_STATE_UNINITIALIZED && mBluetoothGatt != null) {	
						mBluetoothGatt.readRemoteRssi();
					}
				}
			};
					
			batteryTimerTask = new TimerTask() {
				@Override
				public void run() {
					// The read queue is also changed by the read callbacks, so the read is made on
					// tagHandler's thread too.
					tagHandler.post(new Runnable(){
						public void run() {
							if (isConnected())
								readBatteryLevel();
						}
					});
				}
			};
			
			if (rssiTimer != null) {
				rssiTimer.cancel();
				rssiTimer = null;
			}
			
			rssiTimer = new Timer();
			rssiTimer.schedule(
					rssiTimerTask, 
					0,
					RSSIDURATION);
			
			if (batteryTimer != null) {
				batteryTimer.cancel();
				batteryTimer = null;
			}
			batteryTimer = new Timer();
			batteryTimer.schedule(
					batteryTimerTask,
					0,
					60000);
		}
	}
	
	private void stopRangeMonitoring() {
		Log.d(TAG, "Stopping range monitoring of " + name);
		
		if (rssiTimer != null) {
			rssiTimer.cancel();
			rssiTimer = null;
		}
		
		if (batteryTimer != null) {
			batteryTimer.cancel();
			batteryTimer = null;
		}
	}
	
	/**
	 * Maps rssiLevel to a level from 1 to 6. One table applies when the signal rose since the last
	 * reading and another, with lower thresholds, applies otherwise, so the same reading rates
	 * higher while falling: -60 dBm gives 5 when rising and 6 when falling. A change of more than
	 * one level is then cut to one step. Finally a one-shot lost timer is re-armed, so calcLost
	 * acts only if no new reading arrives in time.
	 */
	public void calcLevel() {
			
		Log.e(TAG, "rssiOldLevel:"+rssiOldLevel+", rssiLevel:"+rssiLevel);
		
		// A level of -1 is not copied into oldLevel, so the last real level stays the reference.
		if( level != -1) {
			oldLevel = level;
		}

		// A reading of 0 gives level 0 and a reading of 127 gives level 1, skipping both the
		// tables and the step limit.
		if ( rssiLevel == 0 ) {
			level = 0;
		}
		else if( rssiLevel == 127 ) {
			level = 1;
		}
		else{			
			if( rssiOldLevel < rssiLevel ) {	
				if (rssiLevel > -58){
					level = 6;
				}
				else if ((rssiLevel <= -58) && (rssiLevel >= -67)) {
					level = 5;
				}
				else if ((rssiLevel <	 -67) && (rssiLevel >= -74)) {
					level = 4;
				}
				else if ((rssiLevel < -74) && (rssiLevel > -80)) {
					level = 3;
				}
				else if ((rssiLevel <= -80) && (rssiLevel >= -85)) {
					level = 2;
				}
				else {
					level = 1;
				}
				
				
				// signal rising: climb at most one level per reading
				if( oldLevel >= 0) {
					if( (level - oldLevel) > 1 ) {
						if( (level != 6) || (oldLevel != 0) ) {
							level = oldLevel + 1;
							if( level > 6) {
								level = 6;
							}
						}
					}
				}
				
				
			} else {
				if (rssiLevel > -62) {
					level = 6;
				}
				else if ((rssiLevel <= -62) && (rssiLevel >= -73)) {
					level = 5;
				}
				else if ((rssiLevel <	 -73) && (rssiLevel >= -80) ){
					level = 4;
				}
				else if ((rssiLevel < -80) && (rssiLevel > -90) ) {
					level = 3;
				}
				else if ((rssiLevel <= -90) && (rssiLevel >= -95)) {
					level = 2;
				}
				else {
					level = 1;
				}
				
				// signal falling: drop at most one level per reading
				if( oldLevel >= 0) {
					if( (oldLevel-level) > 1 ) {
						if ( (oldLevel != 6) || (level != 1 ) ) {
							level = oldLevel - 1;
							if ( level < 1 ) {
								level = 1;
							}
						}
					}
				}
				
			}
			
		}
		
		
		Log.e(TAG, "--"+this.uniqueID+"--, level:"+level);
		
		if (lostTimer != null) {
			lostTimer.cancel();
			lostTimer = null;
		}	
		
		if (lostTimerTask != null) {
			lostTimerTask.cancel();
			lostTimerTask = null;
		}

		
		lostTimer = new Timer();
		this.lostStart = System.currentTimeMillis();
		
		lostTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				// Posted, so calcLost does not change the levels while an RSSI callback does.
				tagHandler.post(new Runnable(){
					public void run() {
						calcLost();
					}
				});
			}
		};

		// The lost delay is 5 s while the state counts as connected and 30 s otherwise, counted
		// from this reading.
		if( isConnected() ) {
			lostDuration =5*1000;
			lostTimer.schedule(
					lostTimerTask, 
					lostDuration);
		} else {
			lostDuration =30*1000;
			lostTimer.schedule(
					lostTimerTask, 
					lostDuration);
		}
		
	}
	
	
	/**
	 * Runs on tagHandler's thread, posted by the lost timer. mDelegate must be non-null.
	 * didDisconnect is posted to the handler again.
	 */
	public void calcLost() {
		
		long now = System.currentTimeMillis();

		
		// A run posted just before a newer reading re-armed the timer finds the newer lostStart
		// and does nothing.
		if( (now - this.lostStart) >= this.lostDuration) {
			
			Log.e(TAG,"over timer");
			
			// oldLevel keeps the last level, so the out-of-range dialog shows only when the tag
			// had a level above 0.
			this.rssiLevel = 0;
			this.rssiOldLevel = -1000;
			this.oldLevel = this.level;
			this.level = 0;
			
			if( oldLevel > 0 && level==0 ) {
				mDelegate.showOutOfRangeDialog(this);
			}
			mDelegate.didUpdateData(this);
			Log.e(TAG,"Disconnect-----3:"+Thread.currentThread());
			tagHandler.post(new Runnable(){
				public void run() {
					didDisconnect();
				}
			});
		} else {
			Log.e(TAG,"not over timer");
		}
	}
	

	/**
	 * A reading of 0 only triggers another RSSI read. Otherwise the level is recalculated and a
	 * dialog is chosen by the band crossed: from 5 or 6 down to 4 or 3 shows the left-hive dialog,
	 * from above 2 to 2 the getting-lost dialog, and from above 1 to 1 showLevel1. Example:
	 * oldLevel 4 and level 3 show nothing, because oldLevel is not above 4.
	 */
	private void handleRSSIReading() {

		if ( rssiLevel == 0 ) {
			if (mBluetoothGatt != null) {
				mBluetoothGatt.readRemoteRssi();
			}
			return;
		}

		calcLevel();
		
		if( oldLevel >= 5 && level >= 5) {
			
		} else if( oldLevel > 4 && (level == 4 || level ==3 ) ) {
			mDelegate.showLeftHiveDialog(this);			
		} else if (oldLevel > 2 && (level == 2 )) {
			mDelegate.showGettingLostDialog(this);
		} else if (oldLevel > 1 && (level == 1)) {
			mDelegate.showLevel1(this);
		} else{
		}
		
		mDelegate.didUpdateData(this);
	}
	
	/**
	 * Needs a connected state as well as the setting.
	 */
	private void startLocationMonitoringIfEnabled() {
		if (locationTrackingIsEnabled && isConnected()) {
			startLocationMonitoring();
		}
	}

	private void startLocationMonitoring() {
	}

	private void stopLocationMonitoring() {
		lastSeenLocation = null;
	}
	private void storeLocationIfEnabled() {
	}
	
	/**
	 * Every state except UNINITIALIZED, DISCONNECTED and LINK_LOST counts as connected, BONDING
	 * included. isBonded also leaves out BONDING.
	 */
	public boolean isConnected() {
		return (state != ProximityTagState.PROXIMITY_TAG_STATE_UNINITIALIZED &&
				state != ProximityTagState.PROXIMITY_TAG_STATE_DISCONNECTED && 
				state != ProximityTagState.PROXIMITY_TAG_STATE_LINK_LOST);
	}
	public boolean isBonded() {
		return (isConnected() &&
				state != ProximityTagState.PROXIMITY_TAG_STATE_BONDING);
	}

	public void readBatteryLevel() {
		if (mBatteryCharacteritsic != null) {
			readGattCharacteristic(mBatteryCharacteritsic);
		}
	}
	private void readLinklossAlertLevel() {
		if (mLinklossCharacteristic != null) {
			readGattCharacteristic(mLinklossCharacteristic);
		}
	}
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
		
	}
	
	/**
	 * Reads go through one queue shared by all tags, and only the read at its head is issued. A
	 * read starts here only when the queue was empty; otherwise onCharacteristicRead issues the
	 * next one. When more than five entries are waiting they are dropped before this one is added,
	 * so a stalled queue restarts with this read.
	 */
	public void readGattCharacteristic(BluetoothGattCharacteristic c) {
		if (mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}		
			
		if( IFinderApplication.characteristicReadQueue.size() > 5 ) {
			IFinderApplication.characteristicReadQueue.clear();
		}
		
		IFinderApplication.characteristicReadQueue.add(c);
		
		Log.e(TAG,"read+1:"+IFinderApplication.characteristicReadQueue.size());
		// read the characteristic only when this is the only Read request in the Queue
		if( IFinderApplication.characteristicReadQueue.size() == 1 ) {
			if( mBluetoothGatt != null ) {
				mBluetoothGatt.readCharacteristic(c);
			}
		}
	}
	
	/**
	 * Writes go straight to the GATT and bypass the read queue. With no connection, nothing is
	 * sent.
	 */
	public void writeGattCharacteristic(
			BluetoothGattCharacteristic c,
			boolean isNeedAddQueue) {
		
		if( mBluetoothGatt != null ) {
			mBluetoothGatt.writeCharacteristic(c);
		}
	}	
	
	/**
	 * Each callback posts its work to tagHandler, so fields and the read queue change on that one
	 * thread. Bonding runs in this order: connect, BONDING, discoverServices, link-loss write,
	 * BONDED.
	 */
	private final transient BluetoothGattCallback mGattCallback =  new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status,final int newState) {

			tagHandler.post(new Runnable(){
				public void run() {
					Log.e(TAG, "status:"+status+",oldState:"+ device.getBondState() +", newState:"+newState);
					// Callbacks with a status other than success change nothing here.
					if (status == BluetoothGatt.GATT_SUCCESS) {
						if (newState == BluetoothProfile.STATE_CONNECTED) {
							if (connectionTimeoutTimer != null) {
								connectionTimeoutTimer.cancel();
								connectionTimeoutTimer = null;
							}
							// A repeated connected event in BONDING or BONDED does not restart
							// service discovery.
							if (getState() != ProximityTagState.PROXIMITY_TAG_STATE_BONDING && getState() != ProximityTagState.PROXIMITY_TAG_STATE_BONDED) {
								setState(ProximityTagState.PROXIMITY_TAG_STATE_BONDING);
								Log.d(TAG, "Did connect to " + name + ". Starting service discovery.");

								if (mBluetoothGatt != null) {
									mBluetoothGatt.discoverServices();
								}
							}
						} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
							Log.d(TAG, "Device disconnected.");
							// The flag marks a disconnect requested by didDisconnect. Either way,
							// didDisconnect runs next and decides between tearing down and
							// retrying.
							if( userDisconnectedFlag ) {
								setState(ProximityTagState.PROXIMITY_TAG_STATE_DISCONNECTED);
								userDisconnectedFlag = false;
							}
							mDelegate.didUpdateData(ProximityTag.this);
							Log.e(TAG,"Disconnect-----1:"+Thread.currentThread());
							didDisconnect();
						}
					}
				}
			});

		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			tagHandler.post(new Runnable(){
				public void run() {
					if (status == BluetoothGatt.GATT_SUCCESS) {
						List<BluetoothGattService> services = gatt.getServices();
						for (BluetoothGattService service : services) {
							// The immediate-alert and link-loss services both hold a
							// characteristic with the alert-level UUID, so the service decides
							// which field receives it.
							if (service.getUuid().equals(ProximityManager.IMMEIDIATE_ALERT_SERVICE_UUID)) {
								Log.e(TAG, "Immediate Alert service is found");
								mAlertLevelCharacteristic = service.getCharacteristic(ProximityManager.ALERT_LEVEL_CHARACTERISTIC_UUID);
							} else if (service.getUuid().equals(ProximityManager.LINKLOSS_SERVICE_UUID)) {
								Log.e(TAG, "Linkloss service is found");
								mLinklossCharacteristic = service.getCharacteristic(ProximityManager.ALERT_LEVEL_CHARACTERISTIC_UUID);
								
								// Without that characteristic the delegate is told of the failure,
								// and the remaining services are still scanned.
								if( mLinklossCharacteristic == null) {
									mDelegate.didFailToConnect(ProximityTag.this);
									continue;
								}
								
								mLinklossCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
								// A successful write here is what moves BONDING to BONDED in
								// onCharacteristicWrite. Notifications are turned on so that
								// changes reach onCharacteristicChanged.
								mLinklossCharacteristic.setValue(0xAA,BluetoothGattCharacteristic.FORMAT_SINT16,0);
								if( mBluetoothGatt != null ) {
									mBluetoothGatt.writeCharacteristic(mLinklossCharacteristic);
									Log.e(TAG,"Linkloss write 0xaa");
									
									
									mBluetoothGatt.setCharacteristicNotification(mLinklossCharacteristic, true);
									Log.e(TAG,"setLinkLoss be notify enable.");
								}							
								mDelegate.foundLinkLoss(ProximityTag.this);
							}
							
							
							
							else if (service.getUuid().equals(ProximityManager.BATTERY_SERVICE_UUID)) {
								Log.e(TAG, "Battery service is found");
								mBatteryCharacteritsic = service.getCharacteristic(ProximityManager.BATTERY_LEVEL_CHARACTERISTIC_UUID);
							} else if (service.getUuid().equals(ProximityManager.TXPOWER_SERVICE_UUID)) {
								Log.e(TAG, "TxPower service is found");
								mTxPowerCharacteristic = service.getCharacteristic(ProximityManager.TXPOWER_LEVEL_CHARACTERISTIC_UUID);
							}
						}
					} else {
						// A failed discovery leaves the tag in BONDING and only informs the
						// delegate.
						mDelegate.didFailToConnect(ProximityTag.this);
					}					
				}
			});
		}

		@Override
		public void onCharacteristicRead(
				final BluetoothGatt gatt,
				final BluetoothGattCharacteristic characteristic,
				final int status) {
			tagHandler.post(new Runnable(){
				public void run() {
					if (status == BluetoothGatt.GATT_SUCCESS) {
						if (characteristic.getUuid().equals(ProximityManager.BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
							// The first byte is taken as a signed byte and widened to int.
							batteryLevel = characteristic.getValue()[0];
							mDelegate.didUpdateData(ProximityTag.this);
						}
					}
					
					// The head entry is removed even when the read failed, so one failed read does
					// not stall the queue. poll leaves a queue that a clear has emptied as it is.
					IFinderApplication.characteristicReadQueue.poll();
					
					Log.e(TAG,"read-1:"+IFinderApplication.characteristicReadQueue.size());
					// continue with the next queued read, on the GATT of the tag whose service holds it
					if( IFinderApplication.characteristicReadQueue.size() > 0 ) {
						BluetoothGattCharacteristic next = IFinderApplication.characteristicReadQueue.element();
						// Each tag whose open connection lists the characteristic's service issues
						// the read. The characteristic stays at the head until its own callback
						// polls it.
						for (ProximityTag owner : ProximityTagStorage.sharedInstance().getTags()) {
							if( owner.mBluetoothGatt != null && owner.mBluetoothGatt.getServices().contains(next.getService()) ) {
								owner.mBluetoothGatt.readCharacteristic(next);
							}
						}
					}					
				}
			});
		}

		@Override
		public void onCharacteristicWrite(
				final BluetoothGatt gatt,
				final BluetoothGattCharacteristic characteristic,
				final int status) {

			tagHandler.post(new Runnable(){
				public void run() {
					if (status == BluetoothGatt.GATT_SUCCESS) {
						if (characteristic.getUuid().equals(ProximityManager.ALERT_LEVEL_CHARACTERISTIC_UUID)) {
						}
						
						// Any successful write while BONDING, normally the link-loss write from
						// service discovery, completes bonding and so starts range monitoring if
						// it is enabled.
						if (getState() == ProximityTagState.PROXIMITY_TAG_STATE_BONDING) {
							setState(ProximityTagState.PROXIMITY_TAG_STATE_BONDED);
						}
					}
				}
			});
		}

		@Override
		public void onCharacteristicChanged(
				final BluetoothGatt gatt,
				final BluetoothGattCharacteristic characteristic) {
			tagHandler.post(new Runnable(){
				public void run() {
					if (characteristic.getUuid().equals(ProximityManager.ALERT_LEVEL_CHARACTERISTIC_UUID)) {
						// The first byte is read as a signed value. A match is reported to the
						// delegate as a multi-function button click.
						int flag =characteristic.getValue()[0];

						if(flag==-85 || flag==171 ){
							mDelegate.multiFunctionButtonClick(ProximityTag.this);
						}
					}
				}
			});
		}

		@Override
		public void onReadRemoteRssi(final BluetoothGatt gatt,final int rssi,
				final int status) {
			
			tagHandler.post(new Runnable(){
				public void run() {
					if (status == BluetoothGatt.GATT_SUCCESS) {
						// The previous reading is shifted into rssiOldLevel before the new one is
						// stored. calcLevel's choice between rising and falling depends on this
						// order.
						rssiOldLevel = rssiLevel;
						rssiLevel = rssi;
						Log.d(TAG, "rssi:" + rssi);
						
						// Readings still update rssiLevel when range monitoring is off or the tag
						// is not bonded, but no level change or dialog follows.
						if (rangeMonitoringIsEnabled && isBonded()) {
							handleRSSIReading();
						}
					}
				}
			});
		}

	};

	
	
	/**
	 * Equals a tag whose device has this address, and never a tag without a device. Any other
	 * object falls back to identity. address must be set before comparing.
	 */
	public static class AddressComparator{
		public String address;
		@Override
		public boolean equals(Object o) {
			if (o instanceof ProximityTag) {
				ProximityTag that = (ProximityTag)o;
				return that.device != null && this.address.equals(that.device.getAddress());
			}
			return super.equals(o);
		}
	}
}
