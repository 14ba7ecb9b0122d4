/*
 * Process-wide list of proximity tags, reached through the lazily created sharedInstance, with
 * lookups by Bluetooth device address or by uniqueID. saveTags writes the tags that have a device
 * address into the application's SharedPreferences as a count plus one serialized string per
 * index. loadTags reads those strings back in index order and adds each one through insertTag, so
 * a tag equal to one already in the list is skipped.
 */
package com.evtavia.ifinder.bluetooth.proximity;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.util.Log;

import com.evtavia.ifinder.bluetooth.IFinderApplication;
import com.evtavia.ifinder.bluetooth.scanner.ProximityTag;

import java.io.IOException;
import java.util.ArrayList;

public class ProximityTagStorage 
{
	// =====================================
	// Public Constants
	// =====================================
    public static final String TAG = ProximityTagStorage.class.getSimpleName();

	// =====================================
	// Private Data Members
	// =====================================
	private static ProximityTagStorage instance = null;
	/**
	 * Keeps insertion order, which is the order saveTags gives the stored indices.
	 */
	private ArrayList<ProximityTag> _tags;
	
	// =====================================
	// Public Methods
	// =====================================
	public static ProximityTagStorage sharedInstance()
	{
		// Created on the first call; every later call returns that same object.
		if(instance == null)
			instance = new ProximityTagStorage();
		
		return instance;
	}
	
	
	// =====================================
	// Private Methods
	// =====================================
	private ProximityTagStorage()
	{
		_tags = new ArrayList<ProximityTag>();
    }
	
	// =====================================
	// Public Methods
	// =====================================
	public ArrayList<ProximityTag> getTags()
	{
		// Returns the backing list itself, not a copy, so changes a caller makes to it change the
		// storage.
		return _tags;
	}
	
	public void insertTag(ProximityTag tag)
	{
		// contains compares with equals, so adding a tag equal to one already present does
		// nothing.
		if(! isTagInList(tag))
			_tags.add(tag);	
	}
	
	public void removeTag(ProximityTag tag)
	{
		_tags.remove(tag);
	}
	
	public boolean isTagInList(ProximityTag tag)
	{
		return _tags.contains(tag);
	}
	
	
	public boolean isDeviceInList(BluetoothDevice device)
	{
		for(ProximityTag tag : _tags)
		{
			// Matches on Bluetooth address, not on the device object; tags with no device are
			// skipped.
			if(tag.getDevice() != null && tag.getDevice().getAddress().equals(device.getAddress()))
				return true;
		}
		
		return false;
	}
	
	
	public ProximityTag tagAtIndex(int index)
	{
		// Throws IndexOutOfBoundsException when index is negative or not below the list size.
		return _tags.get(index);
	}
	
	public ProximityTag tagWithDevice(BluetoothDevice device)
	{
		for(ProximityTag tag : _tags)
		{
			if(tag.getDevice() != null && tag.getDevice().getAddress().equals(device.getAddress()))
				return tag;
		}
		
		return null;
	}
	
	public ProximityTag tagWithUUID(String strUUID) {
		for (ProximityTag tag : _tags) {
			if (tag.uniqueID.equals(strUUID)) {
				return tag;
			}
		}
		return null;
	}
	
	/**
	 * Same lookup as tagWithUUID: returns the first tag whose uniqueID equals strUUID, or null.
	 */
	public ProximityTag tagWithUUIDWithoutConnect(String strUUID) {
		for (ProximityTag tag : _tags) {
			if (tag.uniqueID.equals(strUUID)) {
				return tag;
			}
		}
		return null;
	}
	
	/**
	 * Returns a new list, so removing from it leaves the storage unchanged.
	 */
	public ArrayList<ProximityTag> tagsWithoutDevice() {
		ArrayList<ProximityTag> tempList = new ArrayList<ProximityTag>();
		for(ProximityTag tag : _tags)
		{
			if(tag.getDevice() == null)
				tempList.add(tag);
		}
		
		return tempList;
	}
	
	public ArrayList<ProximityTag> tagsWithUUID() {
		ArrayList<ProximityTag> tempList = new ArrayList<ProximityTag>();
		for(ProximityTag tag : _tags)
		{
			// Only these tags are persisted by saveTags; a tag that has no device, or whose device
			// has no address, is not written.
			if(tag.getDevice() != null && tag.getDevice().getAddress() != null)
				tempList.add(tag);
		}
		
		return tempList;
	}
	
	public void saveTags()
	{
		// Uses the singleton rather than this, which is the same object once sharedInstance has
		// run.
		ArrayList<ProximityTag> tempList = instance.tagsWithUUID();
		
		Log.d(TAG, "Saving " + tempList.size() + " tags...");
		SharedPreferences.Editor sharedPreferences = IFinderApplication.user_default.edit();
	    // The count is committed before any tag string is written. For three saved tags it stores
	    // 3, then keys ProximityAppTag0, ProximityAppTag1 and ProximityAppTag2.
	    sharedPreferences.putInt("ProximityAppTagCount", tempList.size()).commit();
	    
	    // If serialize throws, the loop stops early, and the finally block still commits the
	    // strings written up to that point.
	    try {
	        for(int i = 0; i < tempList.size(); i++)
	        {
	        	ProximityTag tag = tempList.get(i);
				String archive = tag.serialize();
				sharedPreferences.putString("ProximityAppTag" + i, archive);
	        	
	        }
	        
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			sharedPreferences.commit();
		}
		
	}
	
	public void loadTags()
	{
	    // Defaults to 0 when nothing has been saved, so the loop does not run.
	    int count = IFinderApplication.user_default.getInt("ProximityAppTagCount", 0);

	    try {
	        for (int i = 0; i < count; i++)
	        {
	        	String archive = IFinderApplication.user_default.getString("ProximityAppTag" + i, "");
	        	// A missing key reads as the empty string and is skipped rather than deserialized.
	        	if(archive != null && !archive.equals(""))
	        	{
	        		ProximityTag tag = new ProximityTag();
		        	// The tag returned by deSerialization replaces the empty instance, which only
		        	// serves as the receiver of the call.
		        	tag = tag.deSerialization(archive);
		        	insertTag(tag);
	        	}
	        }
            // Logs the stored count, not the number of tags actually inserted.
            Log.d(TAG, "Did load " + count + " tags");
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (ClassNotFoundException e) {
			e.printStackTrace();
		} 
		
	}
	
}
