package com.evtavia.ifinder.bluetooth;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.evtavia.ifinder.R;
import com.evtavia.ifinder.bluetooth.proximity.ProximityTagDelegate;
import com.evtavia.ifinder.bluetooth.scanner.ProximityTag;
import com.evtavia.ifinder.bluetooth.scanner.ProximityTagAlertLevel;
import com.evtavia.ifinder.model.Device;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements a bound background service that manages the bluetooth connections to the proximity tags. The service
 * sends local broadcasts to notify activities and fragments of the state of the connection and data, and raises
 * notifications and tag alerts depending on the device settings.
 */
public class IFinderService extends Service implements ConnectionManagerDelegate, ProximityTagDelegate {
	private ConnectionManager mConnectionManager;
	private IFinderApplication app;
	private final IBinder mBinder = new PBBinder();
	/**
	 * Used for debugging
	 */
	public static final String TAG = IFinderService.class.getSimpleName();
	/**
	 * Broadcasted when a tag's RSSI is handled
	 */
	public static final String BROADCAST_HANDLERSSI = "com.pebblebee.pebblebee.bluetooth.BROADCAST_HANDLERSSI";
	/**
	 * Broadcasted when a tag is discovered
	 */
	public static final String BROADCAST_DIDDISCOVERTAG = "com.pebblebee.pebblebee.bluetooth.BROADCAST_DIDDISCOVERTAG";
	/**
	 * Broadcasted when a tag's data is updated
	 */
	public static final String BROADCAST_DIDUPDATEDATA = "com.pebblebee.pebblebee.bluetooth.BROADCAST_DIDUPDATEDATA";
	/**
	 * Broadcasted on didUpdateDataC
	 */
	public static final String BROADCAST_DIDUPDATEDATAC = "com.pebblebee.pebblebee.bluetooth.BROADCAST_DIDUPDATEDATAC";

	public static final String BROADCAST_DIDUPDATEDATAWITHOUTCONNECT = "com.pebblebee.pebblebee.bluetooth.BROADCAST_DIDUPDATEDATAWITHOUTCONNECT";

	/**
	 * An extra carrying the unique ID of the tag the broadcast is about
	 */
	public static final String EXTRA_PROXIMITYTAG = "com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG";

	public static final String BROADCAST_SHOWCONNECTEDAGAIN = "com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWCONNECTEDAGAIN";
	/**
	 * Broadcasted when a tag has left the hive
	 */
	public static final String BROADCAST_SHOWLEFTHIVE = "com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWLEFTHIVE";
	/**
	 * Broadcasted when a tag is getting lost
	 */
	public static final String BROADCAST_SHOWGETTINGLOST = "com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWGETTINGLOST";
	/**
	 * Broadcasted when a tag reaches level 1
	 */
	public static final String BROADCAST_SHOWLEVEL1 = "com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWLEVEL1";
	/**
	 * Broadcasted when a tag is out of range
	 */
	public static final String BROADCAST_SHOWOUTOFRANGE = "com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWOUTOFRANGE";
	/**
	 * Broadcasted when an alert is stopped
	 */
	public static final String BROADCAST_STOPALERT = "com.pebblebee.pebblebee.bluetooth.BROADCAST_STOPALERT";
	/**
	 * Broadcasted when the multi-function button is pressed
	 */
	public static final String BROADCAST_MULTIFUNCTION = "com.pebblebee.pebblebee.bluetooth.BROADCAST_MULTIFUNCTION";

	/**
	 * Unlike the other actions, this one has no ".bluetooth" segment; receivers must match the
	 * string exactly.
	 */
	public static final String BROADCAST_TAKEPICTURE = "com.pebblebee.pebblebee.BROADCAST_TAKEPICTURE";
	/**
	 * Broadcasted when the bluetooth enabled state is reported
	 */
	public static final String BROADCAST_ISBLUETOOTHENABLED = "com.pebblebee.pebblebee.bluetooth.BROADCAST_ISBLUETOOTHENABLED";

	/**
	 * A boolean extra sent with BROADCAST_ISBLUETOOTHENABLED.
	 */
	public static final String EXTRA_ENABLED = "com.pebblebee.pebblebee.bluetooth.EXTRA_ENABLED";

	/**
	 * A class that implements a binder to bind to the service
	 * @see android.app.Service#onBind(Intent)
	 */
	public class PBBinder extends Binder {
		/**
		 * This returns the running service instance, so a client bound in the same process can
		 * call it directly.
		 */
		IFinderService getService() {
			return IFinderService.this;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "...PBService onCreate...");
		initializeManager();
		// The app field is set after the connection manager is initialised. The event handlers
		// fetch the application locally instead of reading this field.
		app = (IFinderApplication) getApplication();

	}

	// Gets the shared connection manager and registers this service as its delegate
	private void initializeManager() {
		Log.e(TAG, "...connectionManager init...");
		mConnectionManager = ConnectionManager.sharedInstance();
		// This service acts as both the context and the delegate, so it receives every connection
		// manager callback.
		mConnectionManager.init(this, this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "...PBService onStartCommand...");
		// Scanning is started both here and in onBind, so either a started or a bound service
		// begins scanning.
		mConnectionManager.startScanForTags();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "...PBService onDestroy...");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG, "...PBService onBind...");
		mConnectionManager.startScanForTags();
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "...PBService onUnbind...");
		// Returning true makes the system call onRebind when a client binds again after all
		// clients have unbound.
		return true; // we want onRebind() to be called
	}

	@Override
	public void didUpdateData(ProximityTag tag) {

		final Intent intent = new Intent(BROADCAST_DIDUPDATEDATA); // create an intent
		intent.putExtra(EXTRA_PROXIMITYTAG, tag.uniqueID); // attach extra info
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent); // broadcast the intent
	}

	/**
	 * This method returns the connectable device whose uuid matches the tag's unique ID. If no
	 * device matches, null is returned.
	 * @param tag the tag to look up
	 * @return the matching device or null
	 */
	private Device getDeviceByTag(ProximityTag tag){
		// Returns the first device in canConnectList whose uuid equals the tag's unique ID.
		Iterator<Device> it = app.canConnectList.iterator();
		Device curDevice = null;
		while (it.hasNext()) {
			Device deviceTemp = it.next();
			if(deviceTemp.getDevice_uuid().equals(tag.uniqueID)){
				curDevice = deviceTemp;
				break;
			}
		}
		return curDevice;
	}


	 //准备一个Notification
	private void showNotification( String msg, String strRingInterval) {
		final  NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle("iFinder+");
        builder.setContentText(msg);

        //震动
            builder.setDefaults(Notification.DEFAULT_VIBRATE);

        builder.setSmallIcon(R.drawable.ic_launcher);

        String strRing = IFinderApplication.user_default.getString("music", "alarm_sound1");

        int musicId = this.getResources().getIdentifier(strRing, "raw", this.getPackageName());

        // The sound is a raw resource chosen by name from the "music" preference and addressed by
        // its numeric id in an android.resource URI.
        Uri uri = Uri.parse("android.resource://" + this.getPackageName() +"/" + musicId);
        builder.setSound(uri);


        Notification notification = builder.build();

        notificationManager.notify(0,notification);
        // The ring interval is in seconds, so "5" becomes 5000 ms. A value that is not an integer
        // makes parseInt throw after the notification has already been posted.
        final int fRingInterval = Integer.parseInt(strRingInterval) * 1000;
        
        // Every notification uses id 0, so a new one replaces the last. Interrupting the earlier
        // waiting thread stops it from cancelling the new notification too early.
        if (slienceThread != null) {
        	slienceThread.interrupt();
        	slienceThread = null;
        }
        
        // cancel the notification once the ring interval has passed
        slienceThread = new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// If interrupted during the sleep, the thread skips the cancel and the
					// notification stays up.
					Thread.sleep(fRingInterval);
					notificationManager.cancel(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				
			}
		});
        slienceThread.start();
	}
    /** Each tag's pending alert reset, by the tag's uniqueID. */
    private HashMap<String, Timer> silenceTimers = new HashMap<String, Timer>();
    private Thread slienceThread = null;
	@Override
	public void showConnectedAgainDialog(final ProximityTag tag) {
	}

	@Override
	public void showLeftHiveDialog(ProximityTag tag) {
		final Intent intent = new Intent(BROADCAST_SHOWLEFTHIVE); // create an intent
		intent.putExtra(EXTRA_PROXIMITYTAG, tag.uniqueID); // attach extra info
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent); // broadcast the intent
		
		final IFinderApplication app = (IFinderApplication) getApplication();
		Device curDevice = app.getDeviceByString(tag.uniqueID);
		// The broadcast above is sent even for tags with no matching device; only the notification
		// and tag alert are skipped.
		if(curDevice == null)return;
		String strDescription = null;
		if(curDevice.getDevice_description()==null||curDevice.getDevice_description().equals("")){
			// The default is written back to the device so later handlers see the same "1,5"
			// value.
			curDevice.setDevice_description("1,5");
			strDescription = "1,5";
		}
		else
			strDescription = curDevice.getDevice_description();
		

		// description is "distance,ringInterval"
		String array[] = strDescription.split(",");
		// The description must have exactly two comma-separated fields; "3" or "1,5,7" is replaced
		// by the default "1,5", both here and on the device.
		if (array.length != 2) {
			curDevice.setDevice_description("1,5");
			array = new String[2];
			array[0] = "1";
			array[1] = "5";
		}

		int intSetting = Integer.parseInt(curDevice.getDevice_setting());

		
		// The device setting is a decimal bit field: bit 0 raises a phone notification and bit 1
		// sounds the tag. For example "3" does both, "2" only sounds the tag, and "0" does nothing
		// beyond the broadcast. A setting that is not an integer makes parseInt throw.
		boolean bFind = (((intSetting) & 1) == 1);
		boolean bAlert = (((intSetting) & 2) == 2);
		
		// The home_leave text is formatted with the device name as its argument.
		final String strHomeCheckIn = String.format(getResources().getString(R.string.home_leave), curDevice.getDevice_name());
		final String strRingInterval = array[1];

		final ProximityTag fTag = tag;
		// Only devices whose distance field is "1" react to this event; the sibling handlers react
		// to "2" and "3", so each device alerts at one chosen level.
		if (!array[0].equals("1")) return;
		if(bFind){
			showNotification(strHomeCheckIn, strRingInterval);
		}
		if(bAlert){
			// The ordinal is the value written, so reordering ProximityTagAlertLevel changes what
			// the tag receives.
			fTag.writeImmediateAlertLevel(ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_HIGH.ordinal());
			// Each tag has its own timer, so a new alert cancels only the pending reset that an
			// earlier alert of the same tag scheduled.
			Timer silenceTimer = silenceTimers.get(fTag.uniqueID);
			if(silenceTimer != null){
				silenceTimer.cancel();
				silenceTimer = null;
			}
			silenceTimer = new Timer();
			silenceTimers.put(fTag.uniqueID, silenceTimer);
			// The tag's alert level is set back to none 5000 ms (5 s) after it was raised.
			silenceTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					fTag.writeImmediateAlertLevel(ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_NONE.ordinal());
				}
			}, 5000);
		}
		
		
	}

	@Override
	public void showGettingLostDialog(ProximityTag tag) {

		final Intent intent = new Intent(BROADCAST_SHOWGETTINGLOST); // create an intent
		intent.putExtra(EXTRA_PROXIMITYTAG, tag.uniqueID); // attach extra info
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent); // broadcast the intent
		
		final IFinderApplication app = (IFinderApplication) getApplication();
		Device curDevice = app.getDeviceByString(tag.uniqueID);
		if(curDevice == null)return;
		String strDescription = null;
		if(curDevice.getDevice_description()==null||curDevice.getDevice_description().equals("")){
			curDevice.setDevice_description("1,5");
			strDescription = "1,5";
		}
		else
			strDescription = curDevice.getDevice_description();

		String array[] = strDescription.split(",");
		if (array.length != 2) {
			curDevice.setDevice_description("1,5");
			array = new String[2];
			array[0] = "1";
			array[1] = "5";
		}

		int intSetting = Integer.parseInt(curDevice.getDevice_setting());
		
		boolean bFind = (((intSetting) & 1) == 1);
		boolean bAlert = (((intSetting) & 2) == 2);
		
		final String strHomeCheckIn = String.format(getResources().getString(R.string.home_leave), curDevice.getDevice_name());
		final String strRingInterval = array[1];

		final ProximityTag fTag = tag;
		if(!array[0].equals("2"))return;
		if(bFind){
			showNotification(strHomeCheckIn, strRingInterval);
		}
		if(bAlert){
			fTag.writeImmediateAlertLevel(ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_HIGH.ordinal());
			Timer silenceTimer = silenceTimers.get(fTag.uniqueID);
			if(silenceTimer != null){
				silenceTimer.cancel();
				silenceTimer = null;
			}
			silenceTimer = new Timer();
			silenceTimers.put(fTag.uniqueID, silenceTimer);
			silenceTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					fTag.writeImmediateAlertLevel(ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_NONE.ordinal());
				}
			}, 5000);
		}
	}

	@Override
	public void showLevel1(ProximityTag tag) {
		final Intent intent = new Intent(BROADCAST_SHOWLEVEL1); // create an intent
		intent.putExtra(EXTRA_PROXIMITYTAG, tag.uniqueID); // attach extra info
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent); // broadcast the intent
		
		final IFinderApplication app = (IFinderApplication) getApplication();
		Device curDevice = app.getDeviceByString(tag.uniqueID);
		if(curDevice == null)return;
		String strDescription = null;
		if(curDevice.getDevice_description()==null||curDevice.getDevice_description().equals("")){
			curDevice.setDevice_description("1,5");
			strDescription = "1,5";
		}
		else
			strDescription = curDevice.getDevice_description();

		String array[] = strDescription.split(",");
		if (array.length != 2) {
			curDevice.setDevice_description("1,5");
			array = new String[2];
			array[0] = "1";
			array[1] = "5";
		}

		int intSetting = Integer.parseInt(curDevice.getDevice_setting());
		
		boolean bFind = (((intSetting) & 1) == 1);
		boolean bAlert = (((intSetting) & 2) == 2);
		
		final String strHomeCheckIn = String.format(getResources().getString(R.string.home_leave), curDevice.getDevice_name());
		final String strRingInterval = array[1];
		
		final ProximityTag fTag = tag;
		if(!array[0].equals("3")) return;
		if(bFind){
			showNotification(strHomeCheckIn, strRingInterval);
		}
		if(bAlert){
			fTag.writeImmediateAlertLevel(ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_HIGH.ordinal());
			Timer silenceTimer = silenceTimers.get(fTag.uniqueID);
			if(silenceTimer != null){
				silenceTimer.cancel();
				silenceTimer = null;
			}
			silenceTimer = new Timer();
			silenceTimers.put(fTag.uniqueID, silenceTimer);
			silenceTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					fTag.writeImmediateAlertLevel(ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_NONE.ordinal());
				}
			}, 5000);
		}
	}

	@Override
	public void showOutOfRangeDialog(ProximityTag tag) {
		final Intent intent = new Intent(BROADCAST_SHOWOUTOFRANGE); // create an intent
		intent.putExtra(EXTRA_PROXIMITYTAG, tag.uniqueID); // attach extra info
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent); // broadcast the intent
		
		final IFinderApplication app = (IFinderApplication) getApplication();
		Device curDevice = app.getDeviceByString(tag.uniqueID);
		if(curDevice == null)return;
		String strDescription = null;
		if(curDevice.getDevice_description()==null||curDevice.getDevice_description().equals("")){
			curDevice.setDevice_description("1,5");
			strDescription = "1,5";
		}
		else
			strDescription = curDevice.getDevice_description();

		String array[] = strDescription.split(",");
		if (array.length != 2) {
			curDevice.setDevice_description("1,5");
			array = new String[2];
			array[0] = "1";
			array[1] = "5";
		}

		int intSetting = Integer.parseInt(curDevice.getDevice_setting());
		
		boolean bFind = (((intSetting) & 1) == 1);
		boolean bAlert = (((intSetting) & 2) == 2);
		
		final String strHomeCheckIn = String.format(getResources().getString(R.string.home_leave), curDevice.getDevice_name());
		final String strRingInterval = array[1];

		
		final ProximityTag fTag = tag;
		// Unlike the other three handlers, out of range alerts whatever the distance field holds.
		if(bFind){
			showNotification(strHomeCheckIn, strRingInterval);
		}
		if(bAlert){
			fTag.writeImmediateAlertLevel(ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_HIGH.ordinal());
			Timer silenceTimer = silenceTimers.get(fTag.uniqueID);
			if(silenceTimer != null){
				silenceTimer.cancel();
				silenceTimer = null;
			}
			silenceTimer = new Timer();
			silenceTimers.put(fTag.uniqueID, silenceTimer);
			silenceTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					fTag.writeImmediateAlertLevel(ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_NONE.ordinal());
				}
			}, 5000);
		}
	}

	@Override
	public void stopAlert(ProximityTag tag) {
		final Intent intent = new Intent(BROADCAST_STOPALERT); // create an intent
		intent.putExtra(EXTRA_PROXIMITYTAG, tag.uniqueID); // attach extra info
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent); // broadcast the intent
	}

	@Override
	public void multiFunctionButtonClick(ProximityTag tag) {
		final Intent intent = new Intent(BROADCAST_MULTIFUNCTION); // create an intent
		intent.putExtra(EXTRA_PROXIMITYTAG, tag.uniqueID); // attach extra info
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent); // broadcast the intent
		
		
		final IFinderApplication app = (IFinderApplication) getApplication();
		Device curDevice = app.getDeviceByString(tag.uniqueID);
		if(curDevice == null)return;
		final String strAttemptHiveCheckin = String.format(getResources().getString(R.string.home_find), curDevice.getDevice_name());
		// Find-phone notifications always use a 5 second ring interval and are shown only while
		// isFindPhone is set.
		final String strRingInterval = "5";

		if(app.isFindPhone)
			showNotification(strAttemptHiveCheckin, strRingInterval);
	}

	@Override
	public void didFailToConnect(ProximityTag tag) {
		// A failed connection is retried right away, but only for tags flagged for reconnect.
		if (tag.isReconnect)
			tag.didConnect(this, this);
	}
	
	@Override
	public void foundLinkLoss(ProximityTag tag){
		final IFinderApplication app = (IFinderApplication) getApplication();
		Device curDevice = app.getDeviceByString(tag.uniqueID);
		if(curDevice == null)return;
		int intSetting = Integer.parseInt(curDevice.getDevice_setting());
		
		boolean bAlert = (((intSetting) & 2) == 2);

		if(bAlert){
			// The value written depends only on the alert bit of the device setting. Nothing is
			// written for a tag with no matching device.
			tag.writeBroadCastChange(174);
		}else{
			tag.writeBroadCastChange(175);
		}
	}

	@Override
	public void isBluetoothEnabled(boolean enabled) {

		final Intent intent = new Intent(BROADCAST_ISBLUETOOTHENABLED); // create an intent
		intent.putExtra(EXTRA_ENABLED, enabled);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent); // broadcast the intent
	}

	@Override
	public void handleRSSI(ProximityTag tag) {
		// A tag with no delegate adopts this service, so its later callbacks reach these handlers.
		if(tag!=null&&tag.mDelegate==null){
			tag.mDelegate = this;
		}
		final Intent intent = new Intent(BROADCAST_HANDLERSSI); // create an intent
		intent.putExtra(EXTRA_PROXIMITYTAG, tag.uniqueID); // attach extra info
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent); // broadcast the intent
	}

	@Override
	public void didDiscoverTag(ProximityTag tag) {
		final Intent intent = new Intent(BROADCAST_DIDDISCOVERTAG); // create an intent
		intent.putExtra(EXTRA_PROXIMITYTAG, tag.uniqueID); // attach extra info
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent); // broadcast the intent
	}

	@Override
	public void didUpdateDataC(ProximityTag tag) {

		final Intent intent = new Intent(BROADCAST_DIDUPDATEDATAC); // create an intent
		intent.putExtra(EXTRA_PROXIMITYTAG, tag.uniqueID); // attach extra info
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent); // broadcast the intent
	}

	@Override
	public void didUpdateDataWithoutConnect(ProximityTag tag) {
		final Intent intent = new Intent(BROADCAST_DIDUPDATEDATAWITHOUTCONNECT); // create an intent
		intent.putExtra(EXTRA_PROXIMITYTAG, tag.uniqueID); // attach extra info
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent); // broadcast the intent
	}

}
