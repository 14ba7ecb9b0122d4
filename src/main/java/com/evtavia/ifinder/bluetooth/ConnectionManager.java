/*
 * Scans for Bluetooth LE proximity tags in repeating timed bursts and routes each advertisement to
 * a tag record in ProximityTagStorage. A single shared instance must get init before use, which
 * stores the context and delegate and fetches the adapter. startScanForTags runs a repeating timer
 * whose tasks start a scan and arm a one-shot stop timer, and stopScanForTags cancels both. The
 * scan callback reads a tag id from the scan record, updates a stored tag's signal data or stores
 * a new tag, and reports to the delegate.
 */
package com.evtavia.ifinder.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.evtavia.ifinder.bluetooth.proximity.ProximityManager;
import com.evtavia.ifinder.bluetooth.proximity.ProximityTagStorage;
import com.evtavia.ifinder.bluetooth.scanner.ProximityTag;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ConnectionManager {
    /**
     * Lazily created by sharedInstance, so all callers share one manager, its adapter and its scan
     * timers.
     */
    private static ConnectionManager instance;

	private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private Context mContext;

    /**
     * Volatile because timer threads set and clear it while stopScanForTags and isScaning read it
     * from the caller's thread.
     */
    private volatile boolean isScanning = false;
    
    /**
     * The scan callback casts this to IFinderService when giving it to tags, so for known tags the
     * delegate passed to init must be of that type.
     */
    public ConnectionManagerDelegate delegate;
    
    /**
     * Both values are in milliseconds and serve as Timer delay and period.
     */
    final int SCANDURATION = 1000;
    final int REPEATSCANDURATION = 3000;
    private Timer scanTimer;
    /**
     * Assigned on the repeating timer's thread and read in stopScanForTags, hence volatile.
     */
    private volatile Timer scanStopTimer;
    
    /**
     * Created during construction, so it binds to the Looper of the thread that first calls
     * sharedInstance; each new ProximityTag receives it.
     */
    public Handler tagHandler = new Handler();

    private ConnectionManager()
    {
    }

	/**
	 * Must run before scanning or isBLESupported, because both rely on the context and the adapter
	 * set here.
	 */
	public void init(Context context, ConnectionManagerDelegate delegate)
    {
        mContext = context;
        this.delegate = delegate;

        setBluetoothAdapter();
    }

    /**
     * Synchronized so that two threads making the first call at once still create only one
     * instance.
     */
    public static synchronized ConnectionManager sharedInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    private void setBluetoothAdapter()
    {
        mBluetoothManager = (BluetoothManager) mContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

        mBluetoothAdapter = mBluetoothManager.getAdapter();
    }

    public boolean isBLESupported() {
        // Reads the context through the singleton, which is this object; it is null until init has
        // run.
        return instance.mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public void startScanForTags()
    {
        UUID[] uuids = new UUID[4];
        uuids[0] = ProximityManager.LINKLOSS_SERVICE_UUID;
        uuids[1] = ProximityManager.IMMEIDIATE_ALERT_SERVICE_UUID;
        uuids[2] = ProximityManager.BATTERY_SERVICE_UUID;
        uuids[3] = ProximityManager.TXPOWER_SERVICE_UUID;

        // Cancels any earlier cycle, so calling this twice restarts the schedule instead of
        // running two overlapping cycles.
        if (scanTimer != null)
        {
            scanTimer.cancel();
            scanTimer = null;
        }
        
        scanTimer = new Timer();
        
        // Every REPEATSCANDURATION ms, scan for SCANDURATION ms
        scanTimer.schedule(new TimerTask()
        {
            
            @Override
            public  void run() 
            {
                
                // Skips the start if a previous scan is still marked active.
                if (!isScanning)
                {
                    mBluetoothAdapter.startLeScan(mLEScanCallback);
                    isScanning = true;
                }
                // Each cycle gets its own one-shot timer that stops the scan after SCANDURATION,
                // then ends its thread. With 1000 and 3000, the radio scans from 0 to 1000 ms,
                // idles until 3000 ms, and then repeats.
                final Timer t = new Timer();
                scanStopTimer = t;
                t.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        if (isScanning)
                        {
                            isScanning = false;
                            mBluetoothAdapter.stopLeScan(mLEScanCallback);
                        }
                        // Cancelling the one-shot timer after its single task ends its background
                        // thread.
                        t.cancel();
                    }
                }, SCANDURATION);
            }
        }, 0, REPEATSCANDURATION);
    }
    
    public void stopScanForTags()
    {
        if (scanTimer != null)
        {
            scanTimer.cancel();
            scanTimer = null;
        }
        
        // Stops a scan in progress, and the pending one-shot stop, so that it cannot end a scan
        // started after this.
        if (scanStopTimer != null)
        {
            // Only the most recently armed stop timer is held here, so only that one is cancelled.
            scanStopTimer.cancel();
        }
        if (isScanning)
        {
            isScanning = false;
            mBluetoothAdapter.stopLeScan(mLEScanCallback);
        }
    }

    public BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() 
    {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            ProximityTagStorage storage = ProximityTagStorage.sharedInstance();

            // Advertisements from devices with no name are ignored.
            if (device != null && device.getName() != null) {

                // Bytes 22-27 of the scan record hold the tag id, byte 28 the debug mode
                StringBuffer s = new StringBuffer();
                String debugModeStr = "00";
                // A length over 28 makes index 28 readable; shorter records leave the id empty.
                if (scanRecord != null && scanRecord.length > 28) {
                    for (int i = 0; i < 7; i++) {
                        int index = i + 22;
                        if (i < 6) {
                            // Each byte becomes two lowercase hex digits, for example -1 gives
                            // "ff" and 10 gives "0a", so six bytes make a 12-character id.
                            s.append(String.format("%02x", scanRecord[index]));
                        } else if (i == 6) {
                            debugModeStr = String.format("%02x", scanRecord[index]);
                        }
                    }
                }

                // When no id bytes were read, the callback ends without touching storage.
                if (!s.toString().equals("")) {
                    String device_uuid = s.toString();
                    // Tags found by this lookup get new RSSI and debug mode, and keep any delegate
                    // already set.
                    if (storage.tagWithUUID(device_uuid) != null) {

                        ProximityTag tag = storage.tagWithUUID(device_uuid);
                        tag.rssiLevel = rssi;
                        tag.debugMode = debugModeStr;
                        if (tag.mDelegate == null) {
                            tag.mDelegate = (IFinderService) delegate;
                        }
                        tag.calcLevel();
                        if (delegate != null) {
                            delegate.handleRSSI(tag);
                        }

                    } else if (storage.tagWithUUIDWithoutConnect(device_uuid) != null) {

                        // Unlike the branch above, this branch always replaces the tag's delegate.
                        ProximityTag tag = storage.tagWithUUIDWithoutConnect(device_uuid);
                        tag.rssiLevel = rssi;
                        tag.debugMode = debugModeStr;
                        tag.mDelegate = (IFinderService) delegate;
                        tag.calcLevel();
                        if (delegate != null) {
                            delegate.handleRSSI(tag);
                        }

                    } else {

                        ProximityTag tag = new ProximityTag(device, s.toString(), rssi, tagHandler);
                        tag.debugMode = debugModeStr;
                        // Unknown tags are stored and reported only while storage holds fewer than
                        // 10 tags; past that they are dropped.
                        if (storage.getTags().size() < 10) {
                            storage.insertTag(tag);
                            if (delegate != null) {
                                delegate.didDiscoverTag(tag);
                            }
                        }
                    }
                }

            }
        }
        
    };
    
    public boolean isScaning()
    {
    	return isScanning;
    }
}
