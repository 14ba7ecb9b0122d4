/*
 * Starts IFinderService and keeps shared settings when the app process starts, and holds app-wide
 * state that other code reads and sets. Device records persist in the Device table of device.db,
 * keyed by device_uuid. Each data method opens its own DBHelper and database, runs one query or
 * statement and closes it. Locations are stored as text "latitude|longitude|time" written with
 * String.format and read back by splitting on '|'. A blank description reads as "10" and a blank
 * setting as "0", the same values that getDeviceByUUID inserts for new rows.
 */
package com.evtavia.ifinder.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.service.textservice.SpellCheckerService;
import android.util.Log;

import com.evtavia.ifinder.bluetooth.scanner.ProximityTag;
import com.evtavia.ifinder.model.Device;
import com.evtavia.ifinder.util.DBHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IFinderApplication extends Application {

    public static String TAG = IFinderApplication.class.getSimpleName();
    /**
     * Static so any class can reach the preferences, but it stays null until onCreate has run.
     */
    public static SharedPreferences user_default = null;

    public static final String SAVEUSERFILENAME = "saveuser";
    public static final String IS_FIRST = "is_first";
	public static final String LOADEDLISTFILENAME = "loadedList";
	/**
	 * A single worker thread, so tasks submitted here run one at a time in submission order.
	 */
	public static final ExecutorService gattService = Executors.newSingleThreadExecutor();
	// BLE Characteristic read queue
	public static Queue<BluetoothGattCharacteristic> characteristicReadQueue = new LinkedList<BluetoothGattCharacteristic>();
	/**
	 * Also single-threaded, so queued loading tasks never overlap each other.
	 */
	public static final ExecutorService loadDeviceThread = Executors.newSingleThreadExecutor();
	
	public ArrayList<Device> loadedList = new ArrayList<Device>();
	public ArrayList<Device> canConnectList = new ArrayList<Device>();
	public boolean isTakingPicture = false;
	public boolean isActive = true;
	public boolean isShowAlert = false;
	public boolean isNeedCheckTwitter = false;
	public boolean isFindPhone = true;
	public SpellCheckerService.Session session ;
	public Device selectedDevice;
	public Device settingDevice;
	private Intent serviceIntent ;
    @Override
    public void onCreate() {
        super.onCreate();

        user_default = this.getSharedPreferences("com.evtavia.ifinder", Context.MODE_PRIVATE);
        // Init IFinderService
        serviceIntent = new Intent(this, IFinderService.class);
        // clear stops the service by passing this same intent to stopService.
        startService(serviceIntent);

    }
    public void clear(){
    	Log.d(TAG, "IFinderApplication.clear");
    	stopService(serviceIntent);
    }
    
    /**
     * Delete an existing Device
     * 
     * @param uuid
     *            - The uuid of the existing device
     * @return true if the existing device was deleted
     */
    public  boolean deleteDeviceByUUID(String uuid) {
		DBHelper dbHelper = new DBHelper(getApplicationContext(), "device.db", 1); 
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// delete returns the count of rows removed, so false means no row had this uuid, and every
		// duplicate row is removed.
		int deletedRow = db.delete("Device", "device_uuid=?", new String[]{uuid});
		db.close();
		return deletedRow != 0;
		
		
	}
	/**
	 * The returned devices are discarded; the effect is that each tag without a row gets one
	 * inserted with default values.
	 */
	public void checkAllDevice(ArrayList<ProximityTag> needToLoadList){
    	for (ProximityTag proximityTag : needToLoadList) {
			getDeviceByUUID(proximityTag);
		}
    }
	/**
	 * Returns the first row matching the tag's uniqueID; when there is none, inserts a row with
	 * the tag's id and name and returns a matching Device, or null if the insert throws
	 * SQLException.
	 */
	public  Device getDeviceByUUID(ProximityTag tag) {
		DBHelper dbHelper = new DBHelper(getApplicationContext(), "device.db", 1); 
		SQLiteDatabase db = dbHelper.getReadableDatabase(); 
		Cursor cursor = db.query("Device", null, "device_uuid=?", new String[]{tag.uniqueID} , null,null,null); 
		int uuidIndex = cursor.getColumnIndex("device_uuid");
		int nameIndex = cursor.getColumnIndex("device_name");
		int descriptionIndex = cursor.getColumnIndex("device_description");
		int settingIndex = cursor.getColumnIndex("device_setting");
		int locationIndex = cursor.getColumnIndex("last_location");
		
		ArrayList<Device> devices = new ArrayList();
		// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs.
		cursor.moveToFirst();
		while(! cursor.isAfterLast()){
			String uuid = cursor.getString(uuidIndex);
			String name = cursor.getString(nameIndex);
			String description = cursor.getString(descriptionIndex);
			String setting = cursor.getString(settingIndex);
			String locationString = cursor.getString(locationIndex);
			Device d = new Device(name);
			d.setDevice_uuid(uuid);
			
			if (description == null || description.equals("")){
				description ="10";
			}
			d.setDevice_description(description);
			if (setting == null || setting.equals("")){
				setting ="0";
			}
			d.setDevice_setting(setting);
			// For example "12.500000|45.250000|1000.000000" splits into three parts and gives time
			// 1000; a value without two separators, such as the empty value that inserts store,
			// yields fewer parts and leaves the location unset.
			String[] arr = locationString.split("\\|");
			if (arr.length == 3){
				double latitude = Double.parseDouble(arr[0]);
				double longitude = Double.parseDouble(arr[1]);
				long time = (long) Double.parseDouble(arr[2]);
				Location lastLocation = new Location("locationProvider");
				lastLocation.setLatitude(latitude);
				lastLocation.setLongitude(longitude);
				lastLocation.setTime(time);
				d.setLast_location(lastLocation);
			}
			devices.add(d);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		
		// If several rows share the uuid, only the first one read is returned.
		if (devices != null && devices.size() >0){
			return devices.get(0);
		}else{
			if (tag !=null){
				db = dbHelper.getWritableDatabase();
				// SQLite table names are case-insensitive, so "device" here names the same table
				// as "Device" in the query.
				String sql = "Insert into device (device_uuid, device_name, device_description, device_setting, last_location) " + 
						" values (?, ?, '10', '0', '')";
				try {
					db.execSQL(sql, new Object[]{tag.uniqueID, tag.name});
					Device d = new Device(tag.name);
					
					d.setDevice_uuid(tag.uniqueID);
					d.setDevice_description("10");
					d.setDevice_setting("0");
					d.setLast_location(null);
					
					// Built from the inserted values directly rather than read back, so it matches
					// what the row now holds.
					return d;
				} catch (SQLException e) {
					e.printStackTrace();
					return null;
				}finally{
					db.close();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Same lookup and parsing as getDeviceByUUID, but keyed by a raw uuid string, and it never
	 * inserts; returns null when no row matches.
	 */
	public  Device getDeviceByString(String deviceString) {
		DBHelper dbHelper = new DBHelper(getApplicationContext(), "device.db", 1); 
		SQLiteDatabase db = dbHelper.getReadableDatabase(); 
		Cursor cursor = db.query("Device", null, "device_uuid=?", new String[]{deviceString} , null,null,null); 
		int uuidIndex = cursor.getColumnIndex("device_uuid");
		int nameIndex = cursor.getColumnIndex("device_name");
		int descriptionIndex = cursor.getColumnIndex("device_description");
		int settingIndex = cursor.getColumnIndex("device_setting");
		int locationIndex = cursor.getColumnIndex("last_location");
		
		ArrayList<Device> devices = new ArrayList();
		cursor.moveToFirst();
		while(! cursor.isAfterLast()){
			String uuid = cursor.getString(uuidIndex);
			String name = cursor.getString(nameIndex);
			String description = cursor.getString(descriptionIndex);
			String setting = cursor.getString(settingIndex);
			String locationString = cursor.getString(locationIndex);
			Device d = new Device(name);
			d.setDevice_uuid(uuid);
			
			if (description == null || description.equals("")){
				description ="10";
			}
			d.setDevice_description(description);
			if (setting == null || setting.equals("")){
				setting ="0";
			}
			d.setDevice_setting(setting);
			String[] arr = locationString.split("\\|");
			if (arr.length == 3){
				double latitude = Double.parseDouble(arr[0]);
				double longitude = Double.parseDouble(arr[1]);
				long time = (long) Double.parseDouble(arr[2]);
				Location lastLocation = new Location("locationProvider");
				lastLocation.setLatitude(latitude);
				lastLocation.setLongitude(longitude);
				lastLocation.setTime(time);
				d.setLast_location(lastLocation);
			}
			devices.add(d);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		
		if (devices != null && devices.size() >0){
			return devices.get(0);
		}
		
		return null;
	}
	
	/**
	 * Returns every stored device in the order the cursor yields them, or null instead of an empty
	 * list when the table has no rows.
	 */
	public  ArrayList<Device> getAllDevice() {
		DBHelper dbHelper = new DBHelper(getApplicationContext(), "device.db", 1); 
		SQLiteDatabase db = dbHelper.getReadableDatabase(); 
		Cursor cursor = db.query("Device", null, null, null, null,null,null); 
		int uuidIndex = cursor.getColumnIndex("device_uuid");
		int nameIndex = cursor.getColumnIndex("device_name");
		int descriptionIndex = cursor.getColumnIndex("device_description");
		int settingIndex = cursor.getColumnIndex("device_setting");
		int locationIndex = cursor.getColumnIndex("last_location");
		
		ArrayList<Device> devices = new ArrayList();
		cursor.moveToFirst();
		while(! cursor.isAfterLast()){
			String uuid = cursor.getString(uuidIndex);
			String name = cursor.getString(nameIndex);
			String description = cursor.getString(descriptionIndex);
			String setting = cursor.getString(settingIndex);
			String locationString = cursor.getString(locationIndex);
			Device d = new Device(name);
			d.setDevice_uuid(uuid);
			
			if (description == null || description.equals("")){
				description ="10";
			}
			d.setDevice_description(description);
			if (setting == null || setting.equals("")){
				setting ="0";
			}
			d.setDevice_setting(setting);
			String[] arr = locationString.split("\\|");
			if (arr.length == 3){
				double latitude = Double.parseDouble(arr[0]);
				double longitude = Double.parseDouble(arr[1]);
				long time = (long) Double.parseDouble(arr[2]);
				Location lastLocation = new Location("locationProvider");
				lastLocation.setLatitude(latitude);
				lastLocation.setLongitude(longitude);
				lastLocation.setTime(time);
				d.setLast_location(lastLocation);
			}
			devices.add(d);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();

		if (devices == null || devices.size() <=0){
			devices = null;
		}
		return devices;
	}
	
	/**
	 * Overwrites name, description, setting and location of the row with the device's uuid;
	 * returns true even when no row matched, since execSQL reports no count, and false only on
	 * SQLException.
	 */
	public  boolean updateDevice(Device device) {
		DBHelper dbHelper = new DBHelper(getApplicationContext(), "device.db", 1); 
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		
		String locationString = "";
		
		if (device.getLast_location() != null){
			Location location = device.getLast_location();
			// Locale.US keeps '.' as the decimal separator so Double.parseDouble in the readers
			// can parse it; "%f" writes six decimals, so latitude 12.5 becomes "12.500000".
			locationString = String.format(Locale.US, "%f|%f|%f", location.getLatitude(),location.getLongitude(),(double) location.getTime());
		}
		
		String sql = "update device set device_name = ?" +
				", device_description = ?" +
				", device_setting = ?" +
				", last_location = ?" +
				" where device_uuid = ?";
		try {
			db.execSQL(sql, new Object[]{device.getDevice_name(), device.getDevice_description(),
					device.getDevice_setting(), locationString, device.getDevice_uuid()});
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
			db.close();
		}
		
		return true;
	}
	
	/**
	 * Decides between update and insert by whether a row with this uuid already exists, then
	 * writes the same five values either way; returns false only on SQLException.
	 */
	public  boolean insertOrUpdateDevice(Device device) {
		
		DBHelper dbHelper = new DBHelper(getApplicationContext(), "device.db", 1); 
		SQLiteDatabase db = dbHelper.getWritableDatabase(); 
		Cursor cursor = db.query("Device", null, "device_uuid=?", new String[]{device.getDevice_uuid()} , null,null,null);
		
		String locationString = "";
		
		if (device.getLast_location() != null){
			Location location = device.getLast_location();
			locationString = String.format(Locale.US, "%f|%f|%f", location.getLatitude(),location.getLongitude(),(double) location.getTime());
		}
	
		// The cursor is closed before writing in both branches, since only its count is needed.
		if (cursor.getCount() > 0){
			cursor.close();
			// Do update
			String sql = "update device set device_name = ?" +
					", device_description = ?" +
					", device_setting = ?" +
					", last_location = ?" +
					" where device_uuid = ?";
			try {
				db.execSQL(sql, new Object[]{device.getDevice_name(), device.getDevice_description(),
						device.getDevice_setting(), locationString, device.getDevice_uuid()});
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}finally{
				db.close();
			}
		}else{
			cursor.close();
			// Do insert
			String sql = "Insert into device (device_uuid, device_name, device_description, device_setting, last_location) " + 
				" values (?, ?, ?, ?, ?)";
			try {
				db.execSQL(sql, new Object[]{device.getDevice_uuid(), device.getDevice_name(),
						device.getDevice_description(), device.getDevice_setting(), locationString});
				
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}finally{
				db.close();
			}
			
		}
		
		return true;
	}
	
}
