/*
 * Lets the user pick an alarm sound from three fixed names and saves the pick under the key
 * "music" in IFinderApplication.user_default, then leaves the screen. AlarmAdapater shows each
 * name as a row. A row tap reads the name back through the adapter by position, so the stored
 * value is the name displayed in that row. The screen is pushed onto and popped from
 * ScreenManager.
 */
package com.evtavia.ifinder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavia.ifinder.bluetooth.IFinderApplication;
import com.evtavia.ifinder.util.ScreenManager;

import java.util.ArrayList;

public class ChoosAlarmActivity extends Activity {
	private TextView lblTitle;
	private ImageView btnBack;
	private ImageView btnPlus;
	
	private ArrayList<String> musicList;
	private ListView musicTable;
	private AlarmAdapater adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choos_alarm);
		ScreenManager.sharedInstance().pushActivity(this);
		findControl();
		initControl();
		initData();
	}
	
	protected void findControl() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnPlus = (ImageView) findViewById(R.id.btnPlus);
		lblTitle = (TextView) findViewById(R.id.lblTitle);
		musicTable = (ListView) findViewById(R.id.musicTable);
	}
	
	protected void initControl() {
		lblTitle.setText(getString(R.string.music_title));
		lblTitle.setTextColor(Color.BLACK);
		// The shared header is restyled with dark text and a dark back arrow for this screen.
		btnBack.setImageDrawable(getResources().getDrawable(R.drawable.back_black));
		btnPlus.setVisibility(View.GONE);
		btnBack.setOnClickListener(btnBackClick);
	}
	
	protected void initData() {
		musicList = new ArrayList<String>();
		// These raw names are both shown in the list and stored as the preference value, so
		// renaming one changes what gets saved.
		musicList.add("alarm_sound1");
		musicList.add("alarm_sound2");
		musicList.add("alarm_sound3");
		adapter = new AlarmAdapater(musicList, this);
		musicTable.setAdapter(adapter);
		musicTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// For example, tapping the third row, position 2, stores "alarm_sound3".
				String music = (String) adapter.getItem(position);
				// commit writes the preference synchronously before the screen is popped; its
				// boolean result is ignored.
				IFinderApplication.user_default.edit().putString("music", music).commit();
				ScreenManager.sharedInstance().popActivity(ChoosAlarmActivity.this);
			}
		});
	}
	
	View.OnClickListener btnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ScreenManager.sharedInstance().popActivity(ChoosAlarmActivity.this);
		}
	};
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.choos_alarm, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Adapter over the list it is given, kept without copying; each row's id is simply its
	 * position.
	 */
	public class AlarmAdapater extends BaseAdapter {

		public ArrayList<String> mMusicList;
		public Context mContext;
		public AlarmAdapater(ArrayList<String> _musicList, Context context) {
			mMusicList = _musicList; 
			mContext = context;
		}
		
		@Override
		public int getCount() {
			return mMusicList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMusicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh cell is inflated on every call and convertView is not reused.
			View vi = mInflater.inflate(R.layout.music_cell,parent,false);
			
			TextView lblName = (TextView) vi.findViewById(R.id.lblName);
			String name = (String) getItem(position);
			lblName.setText(name);
			
			return vi;
		}
	}
}
