/*
 * Lists the user's saved devices, splitting them into nearby ones and far-away ones, and lets the
 * user rename a device or open its settings. On every resume, dispatchList reads the stored
 * proximity tags and treats each tag that has a device and a nonzero rssiLevel as nearby. It then
 * sorts the application's saved devices by uuid into activeBees or farAwayBees and installs a
 * fresh MyDeviceAdapter on the UI thread. The adapter shows the active devices first, then the
 * far-away ones, then labelled empty placeholder rows. Renaming saves through the application and
 * rebuilds the list.
 */
package com.evtavia.ifinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavia.ifinder.bluetooth.ConnectionManager;
import com.evtavia.ifinder.bluetooth.IFinderApplication;
import com.evtavia.ifinder.bluetooth.proximity.ProximityTagDelegate;
import com.evtavia.ifinder.bluetooth.proximity.ProximityTagStorage;
import com.evtavia.ifinder.bluetooth.scanner.ProximityTag;
import com.evtavia.ifinder.model.Device;
import com.evtavia.ifinder.util.ScreenManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDeviceActivity extends Activity {
	private ImageView btnBack;
	private ImageView btnPlus;
	private TextView lblTitle;
	private ListView deviceTable;
	private MyDeviceAdapter adapter;
	
	/**
	 * Saved devices whose uuid matched a nearby tag. dispatchList clears this list and refills it
	 * on each pass.
	 */
	private ArrayList<Device> activeBees;
	private ArrayList<Device> farAwayBees;
	/**
	 * nearbyList keeps the nearby uuids in the order they were found, and nearbyDic maps each of
	 * those uuids to its tag.
	 */
	private ArrayList<String> nearbyList;
	private HashMap<String, ProximityTag> nearbyDic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_device);
		// Registers this screen with ScreenManager; the back button later removes it through the
		// same manager.
		ScreenManager.sharedInstance().pushActivity(this);
		
		findControl();
		initControl();
		// The lists must exist before onResume runs, because dispatchList synchronizes on
		// activeBees and farAwayBees.
		initData();
	}
	
	//Region Initial
	protected void findControl(){
		btnBack = (ImageView)findViewById(R.id.btnBack);
		btnPlus = (ImageView)findViewById(R.id.btnPlus);
		lblTitle = (TextView)findViewById(R.id.lblTitle);
		deviceTable = (ListView)findViewById(R.id.deviceTable);
	}
	protected void initControl(){
		lblTitle.setText(getString(R.string.mydevice_title));
		lblTitle.setTextColor(Color.BLACK);
		
		btnBack.setImageDrawable(getResources().getDrawable(R.drawable.back_black));
		btnPlus.setVisibility(View.GONE);
		
		btnBack.setOnClickListener(btnBackClick);
	}
	protected void initData(){
		activeBees = new ArrayList<Device>();
		farAwayBees = new ArrayList<Device>();
		nearbyList = new ArrayList<String>();
		nearbyDic = new HashMap<String, ProximityTag>();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here means edits made elsewhere, such as in SettingActivity, show up when the
		// user returns to this screen.
		dispatchList();
	}
	
	//Endregion
	
	//Region Processing
	private void dispatchList(){
		IFinderApplication app = (IFinderApplication)getApplication();
		ProximityTagDelegate delegate = (ProximityTagDelegate)ConnectionManager.sharedInstance().delegate;
		ArrayList<ProximityTag> storageList = ProximityTagStorage.sharedInstance().getTags();
		
		//Update Nearby list;
		if (nearbyList != null && nearbyList.size() > 0) {
			nearbyList = new ArrayList<String>();
			nearbyDic = new HashMap<String, ProximityTag>();
		}
		for (ProximityTag tag : storageList) {
			if (tag.getDevice() != null && tag.rssiLevel != 0) {
				String uuid = tag.uniqueID;
				// When two tags share a uniqueID, the first one found is kept.
				if (!nearbyList.contains(uuid)) {
					nearbyList.add(uuid);
					nearbyDic.put(uuid, tag);
				}
				// Tags that already have a delegate keep it; only the ones without a delegate get
				// the shared connection delegate.
				if (tag != null && tag.mDelegate == null) {
					tag.mDelegate = delegate;
				}
			}
		}
		
		//Clear data
		synchronized (activeBees) {
			if (activeBees != null && activeBees.size() > 0) {
				activeBees.clear();
			}
		}
		synchronized (farAwayBees) {
			if (farAwayBees != null && farAwayBees.size() > 0) {
				farAwayBees.clear();
			}
		}
		
		//Populate list
		ArrayList<Device> loadedList = app.getAllDevice();
		if (loadedList != null) {
			for (int i = 0; i < loadedList.size(); i++) {
				Device loaded = loadedList.get(i);
				// Example: saved devices A, B and C with nearbyList [B]. B receives its tag and
				// goes to activeBees, while A and C go to farAwayBees. A saved uuid that appears
				// twice is added only once.
				if (isExistInList(loaded.getDevice_uuid(), nearbyList)) {
					//If it's nearby then attach its tag
					ProximityTag nearbyTag = nearbyDic.get(loaded.getDevice_uuid());
					loaded.setTag(nearbyTag);
					if (!isExistInList(loaded.getDevice_uuid(), activeBees)) {
						//Add if it's not exsit only
						activeBees.add(loaded);
					}
				}else{
					//Add if it's not exsit yet
					if (!isExistInList(loaded.getDevice_uuid(), farAwayBees)) {
						farAwayBees.add(loaded);
					}
				}
			}
		}
		
		
		//Update Cell in list
		runOnUiThread(new Runnable() {
			public void run() {
				// Each call builds a new adapter, which copies the current lists into its own
				// combined list.
				adapter = new MyDeviceAdapter(activeBees, farAwayBees, MyDeviceActivity.this);
				deviceTable.setAdapter(adapter);
			}
		});
	}
	protected void showChangeNameAlert(final Device device){
		//Create textfield for changing name
		final EditText input = new EditText(this);
		final IFinderApplication app = (IFinderApplication)getApplication();
		// Asks the keyboard for capital letters; typed text is not filtered.
		input.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		input.setMaxLines(1);
		input.setLines(1);
		input.setHint(device.getDevice_name());
		
		//Alert
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.mydevice_change))
		.setCancelable(true).setView(input)
		.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The trimmed text becomes the new name, is saved through updateDevice, and the
				// rows are then rebuilt so the label changes.
				String newName = input.getText().toString().trim();
				device.setDevice_name(newName);
				//Update to local storage
				app.updateDevice(device);
				dispatchList();
			}
		}).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Matches Device entries by getDevice_uuid and String entries directly. The search ends with
	 * false at the first entry that is neither type, and an empty list also gives false.
	 */
	private boolean isExistInList(String device_uuid, ArrayList list){
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			if (obj instanceof Device) {
				Device device = (Device)obj;
				if (device.getDevice_uuid().equals(device_uuid)) {
					return true;
				}
			}else if(obj instanceof String){
				String uuid = (String)obj;
				if (uuid.equals(device_uuid)) {
					return true;
				}
			}else{
				return false;
			}
		}
		return false;
	}
	//Endregion
	
	//Region OnClick
	View.OnClickListener btnBackClick = new View.OnClickListener() {
		public void onClick(View v) {
			ScreenManager.sharedInstance().popActivity(MyDeviceActivity.this);
		}
	};
	//Endregion
	
	//Region My Device Adapter
	public class MyDeviceAdapter extends BaseAdapter{
		/**
		 * mActives and mFaraways are the activity's own lists. mTotals is a snapshot taken at
		 * construction, with actives first and far-away devices after.
		 */
		private ArrayList<Device> mActives;
		private ArrayList<Device> mFaraways;
		private ArrayList<Device> mTotals;
		private Context mContext;
		
		private boolean hasActive = false;
		private boolean hasFarAway = false;
		
		public MyDeviceAdapter(ArrayList<Device> activeBees, ArrayList<Device> farAwayBees, Context context){
			mActives = activeBees;
			mFaraways = farAwayBees;
			mTotals = new ArrayList<Device>();
			mTotals.addAll(mActives);
			mTotals.addAll(mFaraways);
			mContext = context;
			if (mActives != null && mActives.size() > 0) {
				hasActive = true;
			}
			if (mFaraways != null && mFaraways.size() > 0) {
				hasFarAway = true;
			}
		}
		
		@Override
		public int getCount() {
			//If Faraway bee less than 4 then pad with empty slots
			if (farAwayBees.size() < 4) {
				return (mActives.size() + 4);
			}
			return mTotals.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the real devices return null, and getView draws those as
			// placeholders.
			return position < mTotals.size()? mTotals.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new cell is inflated for every row and convertView is never reused, so no leftover
			// state from another row can carry over.
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mydevice_cell, parent, false);
			ImageView imgIcon = (ImageView)convertView.findViewById(R.id.imgIcon);
			TextView lblName = (TextView)convertView.findViewById(R.id.lblName);
			FrameLayout btnSetting = (FrameLayout)convertView.findViewById(R.id.btnSetting);
			
			//Based on position, set the image
			if (position < mActives.size()) {
				imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.devicelist_deviceonline));
			}else{
				imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.devicelist_deviceoffline));
			}
			if (getItem(position) != null) {
				Device device = (Device)getItem(position);
				String isConnect;
				// The label says connected only when the device has an attached tag that reports
				// isConnected.
				if (device != null && device.getTag() != null && device.getTag().isConnected()) {
					isConnect = getString(R.string.Connected);
				}else {
					isConnect = getString(R.string.Disconnected);
				}
				lblName.setText(device.getDevice_name() + "(" + isConnect + ")");
				btnSetting.setVisibility(View.VISIBLE);
			}else {
				String msg = new String();
				// A placeholder's label depends on its offset past the real devices: 0 is pet, 1
				// key, 2 children, 3 phone.
				if (position == mTotals.size()) {
					msg = mContext.getString(R.string.my_pet) + "(" + mContext.getString(R.string.Empty) + ")";
				}else if (position == mTotals.size() + 1) {
					msg = mContext.getString(R.string.my_key) + "(" + mContext.getString(R.string.Empty) + ")";
				}else if (position == mTotals.size() + 2) {
					msg = mContext.getString(R.string.my_children) + "(" + mContext.getString(R.string.Empty) + ")";
				}else if (position == mTotals.size() + 3) {
					msg = mContext.getString(R.string.my_phone) + "(" + mContext.getString(R.string.Empty) + ")";
				}
				lblName.setText(msg);
				// INVISIBLE rather than GONE keeps the row layout the same while making the
				// settings button unclickable on placeholders.
				btnSetting.setVisibility(View.INVISIBLE);
			}

			// The row position is stored on the button so that the one shared btnSettingClick can
			// find which device was chosen.
			btnSetting.setTag(position);
			btnSetting.setOnClickListener(btnSettingClick);
			
			convertView.setEnabled(true);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//If it's real bee, then show change name
					if (position < adapter.mTotals.size()) {
						Device device = (Device)adapter.getItem(position);
						showChangeNameAlert(device);
					}
				}
			});
			return convertView;
		}
		
		View.OnClickListener btnSettingClick = new View.OnClickListener() {
			public void onClick(View v) {
				//Check device
				Integer position = (Integer)v.getTag();
				// Rows with a visible settings button always hold a real device. The device is
				// handed to SettingActivity through the application's settingDevice field before
				// that activity starts.
				Device device = (Device)adapter.getItem(position);
				IFinderApplication app = (IFinderApplication)getApplication();
				app.settingDevice = device;
				Intent intent = new Intent(MyDeviceActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		};
	}
	//Endregion
	
	//Region System
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_device, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		
		// The settings menu item is consumed here without taking any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	//Endregion
}
