/*
 * Shows an alarm screen for the device selected in the application object and lets the user ring,
 * soften or silence its proximity tag by writing an immediate alert level to it. onCreate binds
 * the views, wires the click listeners and loads the tag, in that order. It also pushes the screen
 * onto ScreenManager so the footer back button can pop it. While the screen is resumed, a local
 * broadcast receiver turns tag events into calls on the ProximityTagDelegate methods. The
 * multi-function event opens a one-at-a-time "found" dialog, guarded by shared flags on
 * IFinderApplication.
 */
package com.evtavia.ifinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavia.ifinder.bluetooth.IFinderApplication;
import com.evtavia.ifinder.bluetooth.proximity.ProximityTagDelegate;
import com.evtavia.ifinder.bluetooth.proximity.ProximityTagStorage;
import com.evtavia.ifinder.bluetooth.scanner.ProximityTag;
import com.evtavia.ifinder.bluetooth.scanner.ProximityTagAlertLevel;
import com.evtavia.ifinder.model.Device;
import com.evtavia.ifinder.util.ScreenManager;

public class AlarmActivity extends Activity implements ProximityTagDelegate {
	private TextView lblTitle;
	private ImageView btnTopBack;
	private ImageView btnPlus;
	private ImageView btnBack;
	private ImageView btnMusic;
	private ImageView btnAlarm;
	private ImageView btnStop;
	private ImageView btnTurnon;
	private ImageView btnTurnoff;
	private IFinderApplication app;
	/**
	 * Tag of the selected device, or null when there is none; every alarm button checks it before
	 * writing.
	 */
	private ProximityTag tag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		// Pushing onto the ScreenManager stack pairs with the popActivity call in btnBackClick.
		ScreenManager.sharedInstance().pushActivity(this);
		// findControl must run before initControl, which dereferences every view field it fills;
		// initData needs no views and runs last.
		findControl();
		initControl();
		initData();
	}
	
	protected void findControl() {
		btnTopBack = (ImageView) findViewById(R.id.btnBack);
		lblTitle = (TextView) findViewById(R.id.lblTitle);
		btnPlus = (ImageView) findViewById(R.id.btnPlus);
		btnBack = (ImageView) findViewById(R.id.btnFooterBack);
		btnMusic = (ImageView) findViewById(R.id.btnFooterRight);
		btnAlarm = (ImageView) findViewById(R.id.btnAlarm);
		btnStop = (ImageView) findViewById(R.id.btnStop);
		btnTurnon = (ImageView) findViewById(R.id.btnTurnon);
		btnTurnoff = (ImageView) findViewById(R.id.btnTurnoff);
	}
	
	protected void initControl() {
		// The shared header's back and plus buttons are hidden, so this screen is left through the
		// footer back button instead.
		btnTopBack.setVisibility(View.GONE);
		lblTitle.setText(getString(R.string.alarm_title));
		btnPlus.setVisibility(View.GONE);
		btnBack.setOnClickListener(btnBackClick);
		btnMusic.setOnClickListener(btnMusicClick);
		btnAlarm.setOnClickListener(btnAlarmClick);
		btnStop.setOnClickListener(btnStopClick);
		btnTurnon.setOnClickListener(btnTurnonClick);
		btnTurnoff.setOnClickListener(btnTurnoffClick);
	}
	
	protected void initData() {
		app = (IFinderApplication) getApplication();
		// When selectedDevice is null, neither branch runs and tag keeps its current value, which
		// is null on first creation.
		if(app.selectedDevice != null) {
			if(app.selectedDevice.getTag() != null) {
				tag = app.selectedDevice.getTag();
			} else {
				tag = null;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isRegister keeps the receiver from being registered twice across repeated resumes;
		// onPause clears it so the next onResume registers again.
		if(!isRegister) {
			isRegister = true;
			IntentFilter mIntentFilter = new IntentFilter();
			// The filter lists the eight actions that mBroadcastReceiver branches on; an action
			// added here also needs a branch there.
			mIntentFilter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_DIDUPDATEDATA");
			mIntentFilter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWCONNECTEDAGAIN");
			mIntentFilter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWGETTINGLOST");
			mIntentFilter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWLEFTHIVE");
			mIntentFilter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWLEVEL1");
			mIntentFilter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWOUTOFRANGE");
			mIntentFilter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_STOPALERT");
			mIntentFilter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_MULTIFUNCTION");
			LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
			// LocalBroadcastManager delivers only broadcasts sent inside this process, so events
			// come from the app's own Bluetooth code.
			mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mIntentFilter);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering on every pause means no tag events reach this screen while another
		// activity is in front.
		isRegister = false;
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
	}
	
	View.OnClickListener btnBackClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ScreenManager.sharedInstance().popActivity(AlarmActivity.this);
		}
	};
	
	View.OnClickListener btnMusicClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The chosen sound is saved by ChoosAlarmActivity in shared preferences rather than
			// returned here.
			Intent gotoNext = new Intent(AlarmActivity.this, ChoosAlarmActivity.class);
			startActivity(gotoNext);
		}
	};
	
	View.OnClickListener btnAlarmClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(tag != null) {
				// The enum constant's ordinal is the level sent, so reordering
				// ProximityTagAlertLevel changes the value written to the tag.
				tag.writeImmediateAlertLevel(ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_HIGH.ordinal());
			}
			
		}
	};
	
	View.OnClickListener btnStopClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(tag != null) {
				// Stop and turn-off both write the NONE level, so either one silences what HIGH or
				// MILD started.
				tag.writeImmediateAlertLevel(ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_NONE.ordinal());
			}
			
		}
	};

	View.OnClickListener btnTurnonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(tag != null) {
				// Turn-on sends the MILD level rather than HIGH, giving a softer alert than the
				// alarm button.
				tag.writeImmediateAlertLevel(ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_MILD.ordinal());
			}
			
		}
	};
	
	View.OnClickListener btnTurnoffClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(tag != null) {
				tag.writeImmediateAlertLevel(ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_NONE.ordinal());
			}
			
		}
	};
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.alarm, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action; other items go to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void didUpdateData(ProximityTag tag) {
		
	}

	@Override
	public void showConnectedAgainDialog(ProximityTag tag) {
		
	}

	@Override
	public void showLeftHiveDialog(ProximityTag tag) {
		
	}

	@Override
	public void showGettingLostDialog(ProximityTag tag) {
		
	}

	@Override
	public void showLevel1(ProximityTag tag) {
		
	}

	@Override
	public void showOutOfRangeDialog(ProximityTag tag) {
		
	}

	/**
	 * Set in onResume and cleared in onPause.
	 */
	public boolean isRegister = false;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {		
			// Every branch reads the tag id from the same extra, resolves it through
			// ProximityTagStorage and hands the result to the matching delegate method; actions
			// outside the eight listed are ignored.
			final String action = intent.getAction();
			if ("com.pebblebee.pebblebee.bluetooth.BROADCAST_DIDUPDATEDATA".equals(action)) {	
				final String tag_id = intent.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag =  ProximityTagStorage.sharedInstance().tagWithUUID(tag_id);
				didUpdateData(tag);
			} else if ("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWCONNECTEDAGAIN".equals(action)) {	
				final String tag_id = intent.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag =  ProximityTagStorage.sharedInstance().tagWithUUID(tag_id);
				showConnectedAgainDialog(tag);
			} else if ("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWLEFTHIVE".equals(action)) {	
				final String tag_id = intent.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag =  ProximityTagStorage.sharedInstance().tagWithUUID(tag_id);
				showLeftHiveDialog(tag);
			} else if ("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWGETTINGLOST".equals(action)) {	
				final String tag_id = intent.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag =  ProximityTagStorage.sharedInstance().tagWithUUID(tag_id);
				showGettingLostDialog(tag);
			} else if ("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWLEVEL1".equals(action)) {	
				final String tag_id = intent.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag =  ProximityTagStorage.sharedInstance().tagWithUUID(tag_id);
				showLevel1(tag);
			} else if ("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWOUTOFRANGE".equals(action)) {	
				final String tag_id = intent.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag =  ProximityTagStorage.sharedInstance().tagWithUUID(tag_id);
				showOutOfRangeDialog(tag);
			} else if ("com.pebblebee.pebblebee.bluetooth.BROADCAST_STOPALERT".equals(action)) {	
				final String tag_id = intent.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag =  ProximityTagStorage.sharedInstance().tagWithUUID(tag_id);
				stopAlert(tag);
			} else if ("com.pebblebee.pebblebee.bluetooth.BROADCAST_MULTIFUNCTION".equals(action)) {	
				final String tag_id = intent.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag =  ProximityTagStorage.sharedInstance().tagWithUUID(tag_id);
				multiFunctionButtonClick(tag);
			}
		}
	};
	
	@Override
	public void stopAlert(ProximityTag tag) {
		
	}

	@Override
	public void multiFunctionButtonClick(ProximityTag tag) {
		final IFinderApplication app = (IFinderApplication) getApplication();
		// tag must be non-null here because its uniqueID is read without a check; when no device
		// matches that id, no dialog is shown.
		final Device device = app.getDeviceByString(tag.uniqueID);
		if(device != null) {
			// The description is forced to "1,5" unless it has exactly two comma-separated parts.
			// For example, "2,7" is kept, but "3" and "1,2,3" are reset, and so is "2," because
			// split drops the trailing empty part and leaves one element.
			if(device.getDevice_description() == null || device.getDevice_description().equals("")) {
				device.setDevice_description("1,5");
			} else if(device.getDevice_description().split(",").length != 2) {
				device.setDevice_description("1,5");
			}
			
			// Building and showing the dialog are posted to the UI thread through runOnUiThread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// home_find is a format string whose placeholder receives the device name.
					String msg = String.format(getResources().getString(R.string.home_find), device.getDevice_name());
					// The dialog appears only while the application is active and no other alert
					// is up; isShowAlert is set before showing, so a second event cannot stack
					// another dialog.
					if(app.isActive && !app.isShowAlert) {
						app.isShowAlert = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(AlarmActivity.this);
						// Because the dialog is non-cancelable, it can close only through OK,
						// which clears isShowAlert; a dismissal by back press would leave the flag
						// set and block later alerts.
						builder.setMessage(msg)
							   .setCancelable(false)
							   .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									app.isShowAlert = false;
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
					}					
				}
			});
		}		
	}

	@Override
	public void didFailToConnect(ProximityTag tag) {
		
	}

	@Override
	public void foundLinkLoss(ProximityTag tag) {
		
	}

}
