/*
 * Shows a three-row menu of help, feedback and about, built from string resources, and acts on a
 * tap by row position. A tap opens HelpDetailActivity, composes a support e-mail or opens
 * AboutActivity. HelpAdapter draws each row from the shared setting_cell layout and picks its icon
 * by the same position. Because the list contents, the click branches and the icon branches all go
 * by index, the order of the three adds in initData must stay in step with both.
 */
package com.evtavia.ifinder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evtavia.ifinder.util.ScreenManager;

import java.util.ArrayList;

public class HelpActivity extends Activity {
	private TextView lblTitle;
	private ImageView btnBack;
	private ImageView btnPlus;
	
	private ListView helpTable;
	private HelpAdapter adapter;
	private ArrayList<String> helpList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		ScreenManager.sharedInstance().pushActivity(this);
		findControl();
		initControl();
		initData();
	}
	
	protected void findControl() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnPlus = (ImageView) findViewById(R.id.btnPlus);
		lblTitle = (TextView) findViewById(R.id.lblTitle);
		helpTable = (ListView) findViewById(R.id.helpTable);
	}
	
	protected void initControl() {
		lblTitle.setText(getString(R.string.help_title));
		lblTitle.setTextColor(Color.BLACK);
		// The shared header is restyled with dark text and a dark back arrow for this screen.
		btnBack.setImageDrawable(getResources().getDrawable(R.drawable.back_black));
		btnPlus.setVisibility(View.GONE);
		btnBack.setOnClickListener(btnBackClick);
	}
	
	protected void initData() {
		helpList = new ArrayList<String>();
		// Index 0 is help, 1 is feedback and 2 is about; onItemClick and HelpAdapter.getView rely
		// on this order.
		helpList.add(getString(R.string.help_title));
		helpList.add(getString(R.string.feed_title));
		helpList.add(getString(R.string.about_title));
		adapter = new HelpAdapter(this, helpList);
		helpTable.setAdapter(adapter);
		helpTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Any position other than 0, 1 or 2 does nothing.
				if(position == 0) {
					Intent gotoNext = new Intent(HelpActivity.this, HelpDetailActivity.class);
					startActivity(gotoNext);
					
				} else if (position == 1) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					// message/rfc822 narrows the chooser to mail apps. If no app handles the
					// intent, startActivity throws ActivityNotFoundException, and the user is told.
					emailIntent.setType("message/rfc822");
					// EXTRA_EMAIL takes an array of recipient addresses, here a single one from
					// resources.
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ getString(R.string.support_email)});
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mailSubject));
					// The body passes through String.format with no arguments, so a literal
					// percent sign in mailBody must be written as %%.
					emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.mailBody)));
					
					try {
						startActivity(emailIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(HelpActivity.this, R.string.feed_nomailapp, Toast.LENGTH_LONG).show();
					}
				} else if (position == 2) {
					Intent gotoNext = new Intent(HelpActivity.this, AboutActivity.class);
					startActivity(gotoNext);
				}
			}
		});
	}
	
	View.OnClickListener btnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ScreenManager.sharedInstance().popActivity(HelpActivity.this);
		}
	};
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help, menu);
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
	 * Keeps the list it is given without copying; getView reads the activity's helpList rather
	 * than mList, which works because initData passes that same list.
	 */
	public class HelpAdapter extends BaseAdapter {

		private ArrayList<String> mList;
		private Context mContext;
		public HelpAdapter(Context context, ArrayList<String> list) {
			mList = list;
			mContext = context;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// setting_cell also serves toggle rows, so the toggle and the side label are hidden
			// here, leaving only the icon and the name.
			View vi = mInflater.inflate(R.layout.setting_cell,parent,false);
			ToggleButton tbtn = (ToggleButton) vi.findViewById(R.id.tbtn);
			TextView lbl = (TextView) vi.findViewById(R.id.lbl);
			TextView lblName = (TextView) vi.findViewById(R.id.lblName);
			ImageView imgIcon = (ImageView) vi.findViewById(R.id.imgIcon);
			
			String help = helpList.get(position);
			lblName.setText(help);
			tbtn.setVisibility(View.GONE);
			lbl.setVisibility(View.GONE);
			// Each of the three positions gets its own icon; any other position keeps whatever
			// icon the layout defines.
			if(position == 0) {
				imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.setting_help));
			} else if(position == 1) {
				imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.setting_feed));
			} else if(position == 2) {
				imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.setting_about));
			}
			return vi;
		}
	}
}
