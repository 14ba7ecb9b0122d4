/*
 * Shows the settings list for the device held in the application's settingDevice and writes each
 * change back through IFinderApplication.updateDevice. The device keeps two stored strings: a
 * description holding "distance,ringInterval", and a decimal setting value whose low bits switch
 * rows 2 and 3 on and off. Tapping row 1 or row 4 reveals a hidden spinner, and its selection
 * rewrites the description. The two toggle rows rewrite the setting value. After every change the
 * list is redrawn from the fields distance, ringInterval and device, which initData fills first.
 */
package com.evtavia.ifinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evtavia.ifinder.bluetooth.IFinderApplication;
import com.evtavia.ifinder.model.Device;
import com.evtavia.ifinder.util.ScreenManager;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingActivity extends Activity {

	private TextView lblTitle;
	private ImageView btnBack;
	private ImageView btnPlus;

	private ListView settingTable;
	/**
	 * Row labels in display order; getView and the click handlers pick behaviour by index (0 name,
	 * 1 distance, 2 over-distance, 3 find, 4 ring interval), so reordering this list breaks them.
	 */
	private ArrayList<String> settingList;
	private SettingAdapter adapter;
	
	private Spinner distancePicker;
	private Spinner ringIntervalPicker;
	private Device device;
	/**
	 * Kept as strings "1".."3" and as a ring interval text; both are joined with a comma into the
	 * device description whenever either changes.
	 */
	private String distance;
	private String ringInterval;
	
	/**
	 * Set here, before initControl attaches the spinner listeners, so that the first selection
	 * callback each spinner gets is swallowed.
	 */
	private boolean isFirstDistance;
	private boolean isFirstRingInterval;
	
	private ArrayAdapter<String> distanceAdapter;
	private ArrayAdapter<String> ringIntervalAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		ScreenManager.sharedInstance().pushActivity(this);

		// Order matters: initControl needs the views found here, and initData needs
		// ringIntervalAdapter from initControl for its selection lookup.
		findControl();
		initControl();
		initData();
	}

	protected void findControl() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnPlus = (ImageView) findViewById(R.id.btnPlus);

		lblTitle = (TextView) findViewById(R.id.lblTitle);

		settingTable = (ListView) findViewById(R.id.settingTable);

		distancePicker = (Spinner) findViewById(R.id.distancePicker);
		ringIntervalPicker = (Spinner) findViewById(R.id.ringIntervalPicker);
		
		isFirstDistance = true;
		isFirstRingInterval = true;
	}

	protected void initControl() {
		lblTitle.setText(getString(R.string.setting_title));

		lblTitle.setTextColor(Color.BLACK);

		btnBack.setImageDrawable(getResources()
				.getDrawable(R.drawable.back_black));

		btnPlus.setVisibility(View.GONE);

		btnBack.setOnClickListener(btnBackClick);
		
		
		// Entry order gives the stored distance code: position 0 is "1", position 2 is "3".
		ArrayList<String> distanceArray = new ArrayList<String>();
		distanceArray.add(getString(R.string.setting_close));
		distanceArray.add(getString(R.string.setting_middle));
		distanceArray.add(getString(R.string.setting_faraway));
		
		distanceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, distanceArray);
		
		distancePicker.setAdapter(this.distanceAdapter);
		distancePicker.setEnabled(true);
		distancePicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner fires once on setup; skip that initial selection
				if(isFirstDistance)
					isFirstDistance = false;
				else
				{
					// Position to code, e.g. choosing the third entry (position 2) stores "3";
					// ringInterval keeps its current value in the rewritten description.
					distance = position+1 + "";
					device.setDevice_description(distance + "," + ringInterval);
					IFinderApplication app = (IFinderApplication) SettingActivity.this.getApplication();
					app.updateDevice(device);
					// The spinner is shown only while picking; hiding it and refreshing the list
					// puts the new label in row 1.
					distancePicker.setVisibility(View.INVISIBLE);
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				distancePicker.setVisibility(View.INVISIBLE);
			}
		});
		
		
		// These texts are stored as they are, and row 4 shows them followed by "secs".
		ArrayList<String> ringIntervalArray = new ArrayList<String>();
		ringIntervalArray.add("5");
		ringIntervalArray.add("10");
		ringIntervalArray.add("15");
		
		ringIntervalAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, ringIntervalArray);
		
		ringIntervalPicker.setAdapter(this.ringIntervalAdapter);
		ringIntervalPicker.setEnabled(true);
		ringIntervalPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(isFirstRingInterval)
					isFirstRingInterval = false;
				else
				{
					// The entry text itself is stored, e.g. position 1 gives "10".
					ringInterval = ringIntervalAdapter.getItem(position);
					device.setDevice_description(distance + "," + ringInterval);
					IFinderApplication app = (IFinderApplication) SettingActivity.this.getApplication();
					app.updateDevice(device);
					ringIntervalPicker.setVisibility(View.INVISIBLE);
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				ringIntervalPicker.setVisibility(View.INVISIBLE);
			}
		});
	}

	View.OnClickListener btnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ScreenManager handles leaving this screen, the same way it was registered in
			// onCreate.
			ScreenManager.sharedInstance().popActivity(SettingActivity.this);
		}

	};

	protected void initData() {
		IFinderApplication app = (IFinderApplication) this.getApplication();
		// The device to edit is whatever the application set before this screen opened; every
		// later step reads and writes this same object.
		device = app.settingDevice;
		
		settingList = new ArrayList<String>();
		settingList.add(getString(R.string.setting_mydevice));
		settingList.add(getString(R.string.setting_distance));
		settingList.add(getString(R.string.setting_overdistance));
		settingList.add(getString(R.string.setting_find));
		settingList.add(getString(R.string.setting_ringinterval));
		
		// Description is stored as "distance,ringInterval"
		if(device.getDevice_description() == null || device.getDevice_description().equals(""))
		{
			device.setDevice_description("1,5");
			distance = "1";
			ringInterval = "5";
		}
		else
		{
			// Anything not exactly two comma parts falls back to "1,5"; "2,10,x" gives three
			// parts, and "3," gives one because split drops trailing empty strings.
			String [] array = device.getDevice_description().split(",");
			if(array.length!= 2)
			{
				device.setDevice_description("1,5");
				distance = "1";
				ringInterval = "5";
			}
			else
			{
				distance = array[0];
				ringInterval = array[1];
			}
		}
		// Each picker starts on the stored value, so picking any other entry is reported; a value
		// that is none of the entries leaves the picker on the first one.
		distancePicker.setSelection(Math.max(0, Arrays.asList("1", "2", "3").indexOf(distance)));
		ringIntervalPicker.setSelection(Math.max(0, ringIntervalAdapter.getPosition(ringInterval)));
		
		

		// The adapter reads distance, ringInterval and device directly from the activity, so they
		// must be set before the list first draws.
		adapter = new SettingAdapter(settingList, SettingActivity.this);
		settingTable.setAdapter(adapter);

		settingTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Only the two value rows open a picker; the toggle rows react through their own
				// buttons.
				if(position ==1)
				{
					distancePicker.setVisibility(View.VISIBLE);
					distancePicker.performClick();
				}
				else if (position == 4) 
				{
					ringIntervalPicker.setVisibility(View.VISIBLE);
					ringIntervalPicker.performClick();
				}
			}
		});
		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public class SettingAdapter extends BaseAdapter {

		private ArrayList<String> mSettingList;
		private Context mContext;

		public SettingAdapter(ArrayList<String> settingList, Context context) {
			mContext = context;
			mSettingList = settingList;
		}

		@Override
		public int getCount() {
			return mSettingList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSettingList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated on every call, so listeners and checked states are set
			// fresh each time.
			View view = inflater.inflate(R.layout.setting_cell, parent, false);
			ToggleButton tbtn = (ToggleButton) view.findViewById(R.id.tbtn);
			TextView lbl = (TextView) view.findViewById(R.id.lbl);
			TextView lblName = (TextView) view.findViewById(R.id.lblName);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);

			String setting = settingList.get(position);
			lblName.setText(setting);
			
			// The setting string must parse as a decimal integer, or drawing any row throws.
			int device_setting_int = Integer.parseInt(device.getDevice_setting());

			if (position == 0) {
				imgIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.setting_mydevice));
				tbtn.setVisibility(View.GONE);
				lbl.setVisibility(View.VISIBLE);
				lbl.setText(device.getDevice_name());
			} else if (position == 1) {
				imgIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.setting_distance));
				tbtn.setVisibility(View.GONE);
				lbl.setVisibility(View.VISIBLE);
				// A distance outside "1".."3" leaves the label with whatever text the layout gives
				// it.
				if(distance.equals("1"))
				{
					lbl.setText(mContext.getString(R.string.setting_close));
				}
				else if (distance.equals("2")) {
					lbl.setText(mContext.getString(R.string.setting_middle));
				} else if (distance.equals("3")) {
					lbl.setText(mContext.getString(R.string.setting_faraway));
				}
			} else if (position == 2) {
				imgIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.setting_overlimits));
				tbtn.setVisibility(View.VISIBLE);
				lbl.setVisibility(View.GONE);
				
				// Checks only bit 1, e.g. setting "3" checks both toggles, "2" checks only row 3.
				if((device_setting_int & 1) == 1)
					tbtn.setChecked(true);
				else
					tbtn.setChecked(false);
				tbtn.setTag(2);
				tbtn.setOnCheckedChangeListener(swValueChanged);
			} else if (position == 3) {
				imgIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.setting_findphone));
				tbtn.setVisibility(View.VISIBLE);
				lbl.setVisibility(View.GONE);
				if((device_setting_int & 2) == 2)
					tbtn.setChecked(true);
				else
					tbtn.setChecked(false);
				tbtn.setTag(3);
				tbtn.setOnCheckedChangeListener(swValueChanged);
			}
			else if (position == 4) {
				imgIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.setting_ringinterval));
				tbtn.setVisibility(View.GONE);
				lbl.setVisibility(View.VISIBLE);
				lbl.setText(ringInterval + " " + "secs");
			}
			
			
			// Rows 1 and 4 also get direct click listeners that open the same pickers as the
			// list's item handler.
			if (position == 1) {
				view.setEnabled(true);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						distancePicker.performClick();
					}
				});
			}
			else if (position == 4) {
				view.setEnabled(true);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ringIntervalPicker.performClick();
					}
				});
			}

			return view;
		}

		// Bit 1: over-distance alert, bit 2: find phone
		CompoundButton.OnCheckedChangeListener swValueChanged = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// Reread from the device so a change made by the other toggle is kept.
				int device_setting_int = Integer.parseInt(device.getDevice_setting());
				int tag = (Integer) buttonView.getTag();
				// The tag set in getView tells which toggle fired: 2 for row 2, 3 for row 3.
				if (tag == 2) {
					// OR sets bit 1; unchecking uses XOR, which clears the bit when it was set,
					// e.g. 3 ^ 1 = 2.
					if(isChecked)
						device_setting_int |= 1;
					else
						device_setting_int = device_setting_int ^ 1;
				}
				else if (tag == 3)
				{
					
					// Row 3 also sends a command to the tag, so it needs a connected tag first.
					if(device == null || device.getTag() == null || !device.getTag().isConnected())
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(
								SettingActivity.this);
						builder.setMessage(
										getString(R.string.setting_needconnect))
								.setPositiveButton(getString(R.string.OK),
										null);
						AlertDialog alert = builder.create();
						alert.show();
						
						// The listener is taken off while reverting the toggle, so the revert does
						// not call back into this handler, and is then put back.
						buttonView.setOnCheckedChangeListener(null);
						buttonView.setChecked(!isChecked);
						buttonView.setOnCheckedChangeListener(this);
						return;
					}

					// Sends the matching command to the tag before updating bit 2 in the same way
					// as bit 1.
					if (isChecked) {
						device.getTag().writeBroadCastChange(174);
						device_setting_int |= 2;
					}
					else
					{
						device.getTag().writeBroadCastChange(175);
						device_setting_int = device_setting_int ^ 2;
					}
						
				}
				
				// Stored back as decimal text, saved through the application, and the list is
				// redrawn to match.
				device.setDevice_setting(device_setting_int + "");
				IFinderApplication app = (IFinderApplication) SettingActivity.this.getApplication();
				app.updateDevice(device);
				adapter.notifyDataSetChanged();
			}
		};
	}
}
