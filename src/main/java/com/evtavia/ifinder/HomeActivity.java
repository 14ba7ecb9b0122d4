/*
 * Runs the home screen of a tag-finder app: it shows the selected device's name and battery level,
 * auto-advances a three-image banner, and launches other screens from its buttons. It listens for
 * local broadcasts about proximity tags and sends each one to the matching ProximityTagDelegate
 * method, which may show a dialog, start a sound or make the tag buzz. It also connects a location
 * client and stores each new fix on devices whose tags are connected. State is shared through
 * IFinderApplication fields such as selectedDevice, canConnectList, isFindPhone, isShowAlert and
 * isActive. onCreate binds the views once; each onResume runs initControl, then initData, then
 * registers the receiver, and onPause undoes the receiver and the banner timer.
 */
package com.evtavia.ifinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.evtavia.ifinder.bluetooth.ConnectionManager;
import com.evtavia.ifinder.bluetooth.IFinderApplication;
import com.evtavia.ifinder.bluetooth.proximity.ProximityTagDelegate;
import com.evtavia.ifinder.bluetooth.proximity.ProximityTagStorage;
import com.evtavia.ifinder.bluetooth.scanner.ProximityTag;
import com.evtavia.ifinder.bluetooth.scanner.ProximityTagAlertLevel;
import com.evtavia.ifinder.camera.CameraActivity;
import com.evtavia.ifinder.model.Device;
import com.evtavia.ifinder.util.ScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the location client's callback target, the location listener and the tag delegate. The
 * delegate methods are reached through mBroadcastReceiver here, and may be called directly by any
 * code holding this activity as a ProximityTagDelegate.
 */
public class HomeActivity extends Activity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener  ,ProximityTagDelegate {
	
	public static final String TAG = HomeActivity.class.getSimpleName();
	private RelativeLayout background;
	private ImageView btnHelp;
	private ImageView imgBattery;
	private TextView lblName;
	private ViewPager homeScroll;
	/**
	 * Drives the banner's auto-advance; it is replaced each time it restarts, so at most one is
	 * kept in this field, and onPause cancels it.
	 */
	private Timer scrollTimer;
	private ImageView btnAlarm;
	private ImageView btnLocation;
	private ImageView btnCamera;
	private ImageView btnVideo;
	private ImageView btnPhoto;
	private ImageView btnDevice;

	/**
	 * Used both as the banner period in milliseconds and as the minimum gap between two phone
	 * alerts for the same tag, measured against that tag's startTimerStamp.
	 */
	public static final int TIMEINTERVAL = 3000;
	//location service
	private static final LocationRequest REQUEST = LocationRequest.create()
									.setInterval(5000)         // 5 seconds
									.setFastestInterval(16)    // 16ms = 60fps
									.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	
	/**
	 * Created lazily in initData and reused across resumes; updates are requested in onConnected
	 * and removed only in onDestroy.
	 */
	private LocationClient mLocationClient;
	
	/**
	 * Callers pass the ring interval in milliseconds, so a description ending in ",5" arrives here
	 * as 5000.
	 */
	protected void startPlayingAlarmSound(int interval) {
	}

	/**
	 * Reached from stopAlert, and only while the application reports itself active.
	 */
	protected void stopPlayingAlarmSound() {
	}

	/**
	 * Must run after setContentView, because findViewById searches the inflated layout; onCreate
	 * keeps that order, and the listeners are attached here once rather than on every resume.
	 */
	protected void findControl() {
		btnHelp = (ImageView)findViewById(R.id.btnHelp);
		imgBattery = (ImageView)findViewById(R.id.imgBattery);
		lblName = (TextView)findViewById(R.id.lblName);
		background = (RelativeLayout)findViewById(R.id.background);
		btnAlarm = (ImageView)findViewById(R.id.btnAlarm);
		btnLocation = (ImageView)findViewById(R.id.btnLocation);
		btnCamera = (ImageView)findViewById(R.id.btnCamera);
		btnVideo = (ImageView)findViewById(R.id.btnVideo);
		btnPhoto = (ImageView)findViewById(R.id.btnPhoto);
		btnDevice = (ImageView)findViewById(R.id.btnDevice);
		
		homeScroll = (ViewPager)findViewById(R.id.homeScroll);
		
		btnHelp.setEnabled(true);
		
		btnHelp.setOnClickListener(btnHelpClick);
		btnAlarm.setOnClickListener(btnAlarmClick);
		btnLocation.setOnClickListener(btnLocationClick);
		btnCamera.setOnClickListener(btnCameraClick);
		btnVideo.setOnClickListener(btnVideoClick);
		btnPhoto.setOnClickListener(btnPhotoClick);
		btnDevice.setOnClickListener(btnDeviceClick);
		
	}

	/**
	 * Reloads the screen from the application state on every resume. If selectedDevice is null,
	 * tag and uniqueID keep the values from an earlier resume. If the selected device has no
	 * ProximityTag, its uuid is used as the lookup key instead.
	 */
	protected void initControl() {
		IFinderApplication app = (IFinderApplication)getApplication();
		if(app.selectedDevice != null) {
			if(app.selectedDevice.getTag() != null) {
				tag = app.selectedDevice.getTag();
				uniqueID = tag.uniqueID;
			} else {
				tag = null;
				uniqueID = app.selectedDevice.getDevice_uuid();
			}
		} 
		
		// An empty or null list leaves activeBees unchanged instead of clearing it.
		if(app.canConnectList != null && app.canConnectList.size() > 0) {
			activeBees = app.canConnectList;
		}
		
		// When no stored device matches uniqueID, the label falls back to a fixed default text.
		Device device = app.getDeviceByString(uniqueID);
		if(device != null) {
			lblName.setText(device.getDevice_name());
		} else {
			lblName.setText("iFinder+");
		}
		// Starts at the fullest battery image; didUpdateData replaces it once the tag reports a
		// level above zero.
		imgBattery.setImageDrawable(this.getResources().getDrawable(R.drawable.home_battery4));
		
		ArrayList<String> resourceList = new ArrayList<String>();
		resourceList.add("home_top_1");
		resourceList.add("home_top_2");
		resourceList.add("home_top_3");
		
		// A fresh adapter, with newly built image views, is set on every resume.
		HomePagerAdapter adapter = new HomePagerAdapter(resourceList);
		homeScroll.setAdapter(adapter);
		homeScroll.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// scrollToNext stores the new index before moving the pager, so an automatic advance
			// arrives here with position equal to home_orignal and leaves the timer alone. A swipe
			// by the user gives a different position, so the index is recorded and the timer
			// restarts, which makes the next automatic advance wait a full 3000 ms after the
			// swipe.
			@Override
			public void onPageSelected(int position) {
				if(position != home_orignal) {
					home_orignal = position;
					if(scrollTimer != null) {
						scrollTimer.cancel();
						scrollTimer = null;
					}

					// TimerTask runs on the Timer's background thread, so scrollToNext moves the
					// pager change onto the UI thread itself.
					scrollTimer = new Timer();
					scrollTimer.schedule(new TimerTask() {
						     @Override
						     public void run() {
					    	 	scrollToNext();
						     }
					 }, TIMEINTERVAL, TIMEINTERVAL);

				}
				
			}
			
		});
	}
	
	/**
	 * Each action carries the tag's id in the same extra; the id is looked up in
	 * ProximityTagStorage and the matching delegate method is called with the stored tag. Actions
	 * not listed are ignored.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Data updates only refresh the battery icon through didUpdateData.
			if("com.pebblebee.pebblebee.bluetooth.BROADCAST_DIDUPDATEDATA".equals(action)){
				String tag_id = intent.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag = ProximityTagStorage.sharedInstance().tagWithUUID(tag_id);
				didUpdateData(tag);
				
			} else if("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWCONNECTEDAGAIN".equals(action)) {
				String tag_id = intent.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag = ProximityTagStorage.sharedInstance().tagWithUUID(tag_id);
				showConnectedAgainDialog(tag);
			} else if("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWLEFTHIVE".equals(action)) {
				String tag_id = intent.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag = ProximityTagStorage.sharedInstance().tagWithUUID(tag_id);
				showLeftHiveDialog(tag);
			} else if("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWGETTINGLOST".equals(action)) {
				String tag_id = intent.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag = ProximityTagStorage.sharedInstance().tagWithUUID(tag_id);
				showGettingLostDialog(tag);
			} else if("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWLEVEL1".equals(action)) {
				String tag_id = intent.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag = ProximityTagStorage.sharedInstance().tagWithUUID(tag_id);
				showLevel1(tag);
			} else if("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWOUTOFRANGE".equals(action)) {
				String tag_id = intent.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag = ProximityTagStorage.sharedInstance().tagWithUUID(tag_id);
				showOutOfRangeDialog(tag);
			} else if("com.pebblebee.pebblebee.bluetooth.BROADCAST_STOPALERT".equals(action)) {
				String tag_id = intent.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag = ProximityTagStorage.sharedInstance().tagWithUUID(tag_id);
				stopAlert(tag);
			} else if("com.pebblebee.pebblebee.bluetooth.BROADCAST_MULTIFUNCTION".equals(action)) {
				String tag_id = intent.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag = ProximityTagStorage.sharedInstance().tagWithUUID(tag_id);
				multiFunctionButtonClick(tag);
			}
		}
	};

	/**
	 * Prepares the services this screen depends on: the location client, the tag connections, the
	 * online or offline look, and the banner timer. It reads tag, so initControl has to run first.
	 */
	protected void initData() {
		if(mLocationClient == null) {
			mLocationClient = new LocationClient(getApplicationContext(), this, this);
			
		}
		
		// Connecting only when the client is neither connected nor connecting keeps repeated
		// resumes from starting a second connection.
		if(!mLocationClient.isConnected() && !mLocationClient.isConnecting()) {
			mLocationClient.connect();
		}
		final IFinderApplication app = (IFinderApplication)HomeActivity.this.getApplication();
		// Stays true while this screen is in front; the location, camera and video buttons set it
		// back to false before leaving.
		app.isFindPhone = true;
		
		// Any earlier worker is dropped so that the field holds only the newest one.
		if(bleThread != null){
			bleThread.interrupt();
			bleThread = null;
		}
		// Walks canConnectList off the UI thread and gives every tag the ConnectionManager's
		// delegate. For each device it then posts a UI-thread step: the selected device is marked
		// for reconnect and connected with range monitoring if it is not already connected, and
		// every other device is marked not to reconnect and is disconnected if it is connected.
		// The result is that only the selected device stays linked.
		bleThread = new Thread(new Runnable() {
            @Override
            public void run() {
            		// This delegate is assigned to each tag and also passed to didConnect, so tag
            		// events go to the ConnectionManager's delegate rather than directly to this
            		// activity.
            		ProximityTagDelegate delegate  = (ProximityTagDelegate) ConnectionManager.sharedInstance().delegate;
            		for(int i=0;i<app.canConnectList.size();i++) {
            				final Device device = app.canConnectList.get(i);
            				if(device.getTag() != null) {
            					device.getTag().mDelegate = delegate;
            				}
            				HomeActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Devices are matched by comparing their uuid strings; if no
									// device is selected, every device takes the disconnect
									// branch.
									if(app.selectedDevice != null && device.getDevice_uuid().equals(app.selectedDevice.getDevice_uuid())) {
										if(device.getTag() != null) {
		            						device.getTag().isReconnect = true;
		            						if(!device.getTag().isConnected()) {
		            							Log.e(TAG, "try to connect " + device.getDevice_name());
		            							device.getTag().didConnect(HomeActivity.this, delegate);
		            							device.getTag().setRangeMonitoringIsEnabled(true);
		            						}
		            					}
									} else {
										if(device.getTag() != null) {
		            						device.getTag().isReconnect = false;
		            						if(device.getTag().isConnected()) {
		            							device.getTag().didDisconnect();
		            							device.getTag().setRangeMonitoringIsEnabled(false);
		            						}
		            					}
									}
								}
            				});
            				
            		}
            }
        });
		
		 bleThread.start();
		
		// The choice depends only on whether the selected device had a ProximityTag when
		// initControl ran, not on whether that tag is connected.
		if(tag != null) {
			btnDevice.setImageDrawable(this.getResources().getDrawable(R.drawable.home_deviceonline_button));
			background.setBackground(this.getResources().getDrawable(R.drawable.default_background));
		} else {
			btnDevice.setImageDrawable(this.getResources().getDrawable(R.drawable.home_deviceoffline_button));
			background.setBackground(this.getResources().getDrawable(R.drawable.default_background_gray));
		}

		// Cancelling first keeps a single banner timer; with a 3000 ms delay and period, the first
		// advance comes 3 s after resume and one follows every 3 s.
		if(scrollTimer  != null) {
			scrollTimer.cancel();
			scrollTimer = null;
		}

		scrollTimer = new Timer();
		scrollTimer.schedule(new TimerTask() {
				     @Override
				     public void run() {
			    	 scrollToNext();
				     }
			 }, TIMEINTERVAL, TIMEINTERVAL);
	}
	/**
	 * Guards against registering the receiver twice across resumes; onPause and onDestroy clear it
	 * after unregistering.
	 */
	public boolean isRegister = false;
	@Override
	protected void onResume() {
		super.onResume();
		// initControl must run before initData, because initData picks the device image and
		// background from the tag that initControl sets.
		initControl();
		initData();
		if(!isRegister) {
			isRegister = true;
			IntentFilter filter = new IntentFilter();
			
			filter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_DIDUPDATEDATA");
			filter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWCONNECTEDAGAIN");
			filter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWGETTINGLOST");
			filter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWLEFTHIVE");
			filter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWLEVEL1");
			filter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_SHOWOUTOFRANGE");
			filter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_STOPALERT");
			filter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_MULTIFUNCTION");
			
			LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
			mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);//注册广播
		}
	}

	/**
	 * While another screen is on top, tag broadcasts no longer reach this activity, but the
	 * location client keeps delivering fixes.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isRegister  = false;
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);  // 实例化本地广播
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver); // 取消广播
		// The banner starts scrolling again in onResume, through initData.
		if(scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer = null;
		}
	}
	
	/**
	 * Also unregisters the receiver, covering the case where onPause's unregistering did not run
	 * first.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);  // 实例化本地广播
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver); // 取消广播
		isRegister = false;
		// Fixes keep being stored while other screens are on top, so the updates stop only here.
		if(mLocationClient != null && mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
			mLocationClient.disconnect();
		}
	}

	/**
	 * Registers this activity with ScreenManager's stack, then binds views; the data loading
	 * happens in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		ScreenManager.sharedInstance().pushActivity(this);
		findControl();
	}
	
	/**
	 * Opens the help screen without changing any application flags.
	 */
	View.OnClickListener btnHelpClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(HomeActivity.this, HelpActivity.class);
			startActivity(intent);
		}
		
	};
	
	/**
	 * Opens the alarm screen without changing any application flags.
	 */
	View.OnClickListener btnAlarmClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(HomeActivity.this, AlarmActivity.class);
			startActivity(intent);
		}
		
	};
	
	/**
	 * Clears isFindPhone before LocationActivity starts, so the flag is already false when that
	 * screen opens.
	 */
	View.OnClickListener btnLocationClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			IFinderApplication app = (IFinderApplication)getApplication();
			app.isFindPhone = false;
			Intent intent = new Intent(HomeActivity.this, LocationActivity.class);
			startActivity(intent);
		}
		
	};
	
	/**
	 * The camera and video buttons open the same activity and differ only in isTakingPicture,
	 * which is true here.
	 */
	View.OnClickListener btnCameraClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			IFinderApplication app = (IFinderApplication)getApplication();
			app.isFindPhone = false;
			app.isTakingPicture = true;
			Intent intent = new Intent(HomeActivity.this, CameraActivity.class);
			startActivity(intent);
		}
		
	};
	
	/**
	 * Same as the camera button, except that isTakingPicture is set to false.
	 */
	View.OnClickListener btnVideoClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			IFinderApplication app = (IFinderApplication)getApplication();
			app.isFindPhone = false;
			app.isTakingPicture = false;
			Intent intent = new Intent(HomeActivity.this, CameraActivity.class);
			startActivity(intent);
		}
		
	};
	
	View.OnClickListener btnPhotoClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The generic type plus EXTRA_MIME_TYPES restricts the picker to images and videos;
			// any result comes back with request code 0.
			Intent intent = new Intent();
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"video/*", "image/*"});
			intent.setAction(Intent.ACTION_GET_CONTENT);
			
			startActivityForResult(Intent.createChooser(intent,"Select Picture"), 0);
		}
		
	};
	
	/**
	 * Opens the device list screen without changing any application flags.
	 */
	View.OnClickListener btnDeviceClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(HomeActivity.this, MyDeviceActivity.class);
			startActivity(intent);
		}
		
	};
	
	

	/**
	 * Scans the list in order and returns the first Device whose uuid equals device_uuid. The scan
	 * stops with null at a String entry equal to the uuid, or at the first entry that is neither a
	 * Device nor a String. For example, [Device "A", Device "B"] searched for "B" returns the
	 * second Device, while an empty list returns null.
	 */
	private Device isExistInList(String device_uuid, ArrayList list) {
		for(int i=0;i<list.size();i++) {
			Object obj = list.get(i);
			if(obj instanceof Device) {
				Device device = (Device)obj;
				if(device.getDevice_uuid().equals(device_uuid)) {
					return device;
				}
			} else if(obj instanceof String){
				String uuid = (String)obj;
				if(uuid.equals(device_uuid)) {
					return null;
				}
			} else {
				return null;
			}
		}
		return null;
	}
	
	
	/**
	 * Advances the banner one page: 0 to 1, 1 to 2, and from 2 the index becomes 3 and is wrapped
	 * to 0, with a jump that is not animated. The bound of 2 matches the three names added in
	 * initControl, so adding banner images also requires changing it.
	 */
	private void scrollToNext() {
		HomeActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				home_orignal ++ ;
				if(home_orignal > 2) {
					home_orignal = 0;
					homeScroll.setCurrentItem(home_orignal, false);
				}
				homeScroll.setCurrentItem(home_orignal);
			}
		});
	}
	
	/**
	 * Builds one ImageView per drawable name when it is constructed and reuses those views each
	 * time a page is attached or removed. Every name must exist as a drawable, because
	 * getIdentifier returns 0 for an unknown name and getDrawable(0) throws
	 * Resources.NotFoundException.
	 */
	public class HomePagerAdapter  extends PagerAdapter{
	
		public ArrayList<String> resourceList;
		public ArrayList<View> mListView;
		
		public HomePagerAdapter(ArrayList<String> resourceList) {
			this.resourceList = resourceList;
			mListView = new ArrayList<View>();
			for(int i = 0;i<resourceList.size();i++){
				String resource = resourceList.get(i);
				ImageView v = new ImageView(HomeActivity.this);
				int identifier = getResources().getIdentifier(resource,"drawable",getPackageName());
				v.setImageDrawable(HomeActivity.this.getResources().getDrawable(identifier));
				v.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Views are tagged 1000, 1001 and 1002 in list order.
				v.setTag(1000+i);
				mListView.add(v);
			}
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page key is the view itself, because instantiateItem returns the view it
			// attached.
			return arg0 == arg1;
		}
		
		@Override
		public int getCount() {
			return resourceList.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Attaches the prebuilt view for this position rather than creating one.
			View v = mListView.get(position);
			container.addView(v);
			return v;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only removes the view from the pager; the adapter's list still holds it for later
			// reuse.
			container.removeView((View) object);
		}
		
		@Override
		public void finishUpdate(View arg0) {}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		// Inflates the home menu and returns true so that the menu is shown.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no further action; any other item goes to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Set in initControl from the selected device; a non-null value selects the online look in
	 * initData.
	 */
	private ProximityTag tag;
	/**
	 * The key for getDeviceByString: the tag's uniqueID, or the device uuid when the device has no
	 * tag.
	 */
	private String uniqueID;
	private ArrayList<Device> activeBees;
	/**
	 * Current banner page, 0 to 2; scrollToNext and the page listener both update it, always on
	 * the UI thread.
	 */
	private int home_orignal = 0;
	
	/**
	 * Stamps the fix on every stored tag that has a device and is connected, finds that device in
	 * app.getAllDevice by uniqueID, and saves it through updateDevice. Tags that are not connected
	 * keep their previous location, so a device's last location is the last place it was seen
	 * while connected.
	 */
	@Override
	public void onLocationChanged(Location location) {
		IFinderApplication app = (IFinderApplication)getApplication();
		ArrayList<Device> loadedList = app.getAllDevice();
		ArrayList<ProximityTag> storageList = ProximityTagStorage.sharedInstance().getTags();
		
		for(final ProximityTag tag : storageList) {
    		if(tag.getDevice() != null) {
    			if(tag.isConnected()) {
    				
    				final Device device = isExistInList(tag.uniqueID, loadedList);
    				if(device != null) {
						device.setLast_location(location);
						app.updateDevice(device);
						// LocationActivity reads the selected device itself, so it takes the fix too.
						if(app.selectedDevice != null && device.getDevice_uuid().equals(app.selectedDevice.getDevice_uuid())) {
							app.selectedDevice.setLast_location(location);
						}
					}
				} 
    		}
    	}
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		
	}

	/**
	 * Updates begin only once the client is connected, using REQUEST's 5 s interval and
	 * high-accuracy priority.
	 */
	@Override
	public void onConnected(Bundle arg0) {
		mLocationClient.requestLocationUpdates(REQUEST, this);
	}

	@Override
	public void onDisconnected() {
		
	}

	private Thread bleThread;
	@Override
	public void didUpdateData(final ProximityTag tag) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(tag.batteryLevel > 0) {
					if(tag.batteryLevel >= 75) {
						imgBattery.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.home_battery4));
					} else if(tag.batteryLevel < 75 && tag.batteryLevel >= 50) {
						imgBattery.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.home_battery3));
					} else if(tag.batteryLevel < 50 && tag.batteryLevel >= 25) {
						imgBattery.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.home_battery2));
					} else if(tag.batteryLevel < 25) {
						imgBattery.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.home_battery1));
					}
				}
			}
		});
		
	}

	@Override
	public void showConnectedAgainDialog(ProximityTag tag) {
		
	}

	/**
	 * Reads the device description as "distance,ringInterval" and acts only when distance is "1".
	 * Bit 0 of device_setting asks for a phone alert and bit 1 asks the tag to buzz; for example,
	 * setting "3" does both and "2" only buzzes. The phone alert needs the app to be active, no
	 * other alert on screen, and more than 3000 ms since this tag's last alert.
	 */
	@Override
	public void showLeftHiveDialog(ProximityTag tag) {
		IFinderApplication app = (IFinderApplication)getApplication();
		final Device current = app.getDeviceByString(tag.uniqueID);
		if(current != null) {
			String distance = "1";
			String ringInterval = "5";
			// An empty or missing description is written back as "1,5", meaning distance 1 and a 5
			// s ring interval.
			if(current.getDevice_description() == null || current.getDevice_description().equals("")){
				current.setDevice_description("1,5");
				distance = "1";
				ringInterval = "5";
			} else {
				// For example, "2,10" splits into distance "2" and ring "10"; "2" or "1,5,7" give
				// one or three parts, so the description resets to "1,5".
				String[] array = current.getDevice_description().split(",");
				if(array.length != 2) {
					current.setDevice_description("1,5");
					distance = "1";
					ringInterval = "5";
				} else {
					distance = array[0];
					ringInterval = array[1];
				}
			}
			// Integer.parseInt throws NumberFormatException if the setting is not a decimal
			// integer.
			Integer device_setting_int = Integer.parseInt(current.getDevice_setting());
			final String fRingInterval = ringInterval;
			final ProximityTag fTag = tag;
			if(distance.equals("1")) {
				boolean isAlertOnPhone = false;
				boolean isBuzzOnDevice = false;
				if((device_setting_int & 1) == 1)
					isAlertOnPhone = true;
				if ((device_setting_int & 2) == 2)
					isBuzzOnDevice = true;
				final boolean fIsAlertOnPhone = isAlertOnPhone;
				final boolean fIsBuzzOnDevice = isBuzzOnDevice;
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(fIsAlertOnPhone) {
							long now = System.currentTimeMillis();
							String msg = String.format(HomeActivity.this.getResources().getString(R.string.home_leave), current.getDevice_name());
							// isShowAlert is shared across all tags, so while one dialog is open
							// every other phone alert is skipped.
							if (app.isActive && !app.isShowAlert && (now - fTag.startTimerStamp> TIMEINTERVAL)) {
								HomeActivity.this.startPlayingAlarmSound(Integer.parseInt(fRingInterval) * 1000);
								app.isShowAlert = true;
								// Stamping the time here starts this tag's 3000 ms quiet period.
								fTag.startTimerStamp = now;
								AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
								builder.setMessage(msg).setCancelable(
										false).setPositiveButton(HomeActivity.this.getString(R.string.OK),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														
														// The dialog cannot be cancelled, so pressing OK is
														// the only way this dialog clears the shared flag.
														app.isShowAlert = false;
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
							}
						}
						
						if(fIsBuzzOnDevice) {
							// The tag buzzes at the high level until the silence timer writes the
							// none level after the ring interval, for example 5000 ms for "5".
							fTag.writeImmediateAlertLevel(ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_HIGH.ordinal());
							// Cancels this tag's pending silence first, so each tag has only one
							// silence timer pending at a time.
							Timer silenceTimer = silenceTimers.get(fTag.uniqueID);
							if(silenceTimer != null) {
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
								 }, Integer.parseInt(fRingInterval) * 1000);
							
						}
					}
				});
				
			} 
			
			
		}
		
	}

	/**
	 * Works exactly like showLeftHiveDialog, but acts only when the description's distance is "2".
	 * An empty or malformed description resets to "1,5", so distance becomes "1" and this method
	 * then does nothing; with "2,10" it alerts and buzzes for 10 s.
	 */
	@Override
	public void showGettingLostDialog(ProximityTag tag) {
		IFinderApplication app = (IFinderApplication)getApplication();
		final Device current = app.getDeviceByString(tag.uniqueID);
		if(current != null) {
			String distance = "2";
			String ringInterval = "5";
			if(current.getDevice_description() == null || current.getDevice_description().equals("")){
				current.setDevice_description("1,5");
				distance = "1";
				ringInterval = "5";
			} else {
				String[] array = current.getDevice_description().split(",");
				if(array.length != 2) {
					current.setDevice_description("1,5");
					distance = "1";
					ringInterval = "5";
				} else {
					distance = array[0];
					ringInterval = array[1];
				}
			}
			Integer device_setting_int = Integer.parseInt(current.getDevice_setting());
			final String fRingInterval = ringInterval;
			final ProximityTag fTag = tag;
			if(distance.equals("2")) {
				boolean isAlertOnPhone = false;
				boolean isBuzzOnDevice = false;
				if((device_setting_int & 1) == 1)
					isAlertOnPhone = true;
				if ((device_setting_int & 2) == 2)
					isBuzzOnDevice = true;
				final boolean fIsAlertOnPhone = isAlertOnPhone;
				final boolean fIsBuzzOnDevice = isBuzzOnDevice;
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(fIsAlertOnPhone) {
							long now = System.currentTimeMillis();
							String msg = String.format(HomeActivity.this.getResources().getString(R.string.home_leave), current.getDevice_name());
							if (app.isActive && !app.isShowAlert && (now - fTag.startTimerStamp> TIMEINTERVAL)) {
								HomeActivity.this.startPlayingAlarmSound(Integer.parseInt(fRingInterval) * 1000);
								app.isShowAlert = true;
								fTag.startTimerStamp = now;
								AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
								builder.setMessage(msg).setCancelable(
										false).setPositiveButton(HomeActivity.this.getString(R.string.OK),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														
														app.isShowAlert = false;
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
							}
						}
						
						if(fIsBuzzOnDevice) {
							fTag.writeImmediateAlertLevel(ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_HIGH.ordinal());
							// The map entry is replaced, so stopping this tag's buzz depends only
							// on the newest timer.
							Timer silenceTimer = silenceTimers.get(fTag.uniqueID);
							if(silenceTimer != null) {
								silenceTimer.cancel();
								silenceTimer = null;
							}
							silenceTimer = new Timer();
							silenceTimers.put(fTag.uniqueID, silenceTimer);
							// The silence write runs on the Timer's thread, not the UI thread.
							silenceTimer.schedule(new TimerTask() {
								     @Override
								     public void run() {
								    	 fTag.writeImmediateAlertLevel(ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_NONE.ordinal());
								     }
								 }, Integer.parseInt(fRingInterval) * 1000);
							
						}
					}
				});
				
			} 
			
			
		}
		
	}

	/**
	 * Same flow as showLeftHiveDialog, but it acts only when the description's distance is "3"; a
	 * description of "3,8" buzzes the tag for 8000 ms.
	 */
	@Override
	public void showLevel1(ProximityTag tag) {
		IFinderApplication app = (IFinderApplication)getApplication();
		final Device current = app.getDeviceByString(tag.uniqueID);
		if(current != null) {
			String distance = "3";
			String ringInterval = "5";
			if(current.getDevice_description() == null || current.getDevice_description().equals("")){
				current.setDevice_description("1,5");
				distance = "1";
				ringInterval = "5";
			} else {
				String[] array = current.getDevice_description().split(",");
				if(array.length != 2) {
					current.setDevice_description("1,5");
					distance = "1";
					ringInterval = "5";
				} else {
					distance = array[0];
					ringInterval = array[1];
				}
			}
			Integer device_setting_int = Integer.parseInt(current.getDevice_setting());
			final String fRingInterval = ringInterval;
			final ProximityTag fTag = tag;
			// A reset description ("1,5") never matches here, so a device without a valid
			// description gets no level-1 alert.
			if(distance.equals("3")) {
				boolean isAlertOnPhone = false;
				boolean isBuzzOnDevice = false;
				if((device_setting_int & 1) == 1)
					isAlertOnPhone = true;
				if ((device_setting_int & 2) == 2)
					isBuzzOnDevice = true;
				final boolean fIsAlertOnPhone = isAlertOnPhone;
				final boolean fIsBuzzOnDevice = isBuzzOnDevice;
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(fIsAlertOnPhone) {
							long now = System.currentTimeMillis();
							String msg = String.format(HomeActivity.this.getResources().getString(R.string.home_leave), current.getDevice_name());
							if (app.isActive && !app.isShowAlert && (now - fTag.startTimerStamp> TIMEINTERVAL)) {
								HomeActivity.this.startPlayingAlarmSound(Integer.parseInt(fRingInterval) * 1000);
								app.isShowAlert = true;
								fTag.startTimerStamp = now;
								AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
								builder.setMessage(msg).setCancelable(
										false).setPositiveButton(HomeActivity.this.getString(R.string.OK),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														
														app.isShowAlert = false;
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
							}
						}
						
						if(fIsBuzzOnDevice) {
							fTag.writeImmediateAlertLevel(ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_HIGH.ordinal());
							Timer silenceTimer = silenceTimers.get(fTag.uniqueID);
							if(silenceTimer != null) {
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
								 }, Integer.parseInt(fRingInterval) * 1000);
							
						}
					}
				});
				
			} 
			
			
		}
		
	}

	/**
	 * Shares the parsing, bit tests and alert flow of the other level handlers, but does not
	 * compare the distance. Any out-of-range event therefore alerts according to the
	 * device_setting bits alone, and the description supplies only the ring interval.
	 */
	@Override
	public void showOutOfRangeDialog(ProximityTag tag) {
		IFinderApplication app = (IFinderApplication)getApplication();
		final Device current = app.getDeviceByString(tag.uniqueID);
		if(current != null) {
			String distance = "4";
			String ringInterval = "5";
			if(current.getDevice_description() == null || current.getDevice_description().equals("")){
				current.setDevice_description("1,5");
				distance = "1";
				ringInterval = "5";
			} else {
				String[] array = current.getDevice_description().split(",");
				if(array.length != 2) {
					current.setDevice_description("1,5");
					distance = "1";
					ringInterval = "5";
				} else {
					distance = array[0];
					ringInterval = array[1];
				}
			}
			Integer device_setting_int = Integer.parseInt(current.getDevice_setting());
			final String fRingInterval = ringInterval;
			final ProximityTag fTag = tag;
			// Bit 0 means a phone alert and bit 1 a buzz on the tag; a setting of 0 does nothing.
			boolean isAlertOnPhone = false;
			boolean isBuzzOnDevice = false;
			if((device_setting_int & 1) == 1)
				isAlertOnPhone = true;
			if ((device_setting_int & 2) == 2)
				isBuzzOnDevice = true;
			final boolean fIsAlertOnPhone = isAlertOnPhone;
			final boolean fIsBuzzOnDevice = isBuzzOnDevice;
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(fIsAlertOnPhone) {
						long now = System.currentTimeMillis();
						String msg = String.format(HomeActivity.this.getResources().getString(R.string.home_leave), current.getDevice_name());
						if (app.isActive && !app.isShowAlert && (now - fTag.startTimerStamp> TIMEINTERVAL)) {
							HomeActivity.this.startPlayingAlarmSound(Integer.parseInt(fRingInterval) * 1000);
							app.isShowAlert = true;
							fTag.startTimerStamp = now;
							AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
							builder.setMessage(msg).setCancelable(
									false).setPositiveButton(HomeActivity.this.getString(R.string.OK),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													
													app.isShowAlert = false;
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
					
					// A second out-of-range event cancels the earlier pending silence and restarts
					// the full ring interval.
					if(fIsBuzzOnDevice) {
						fTag.writeImmediateAlertLevel(ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_HIGH.ordinal());
						Timer silenceTimer = silenceTimers.get(fTag.uniqueID);
						if(silenceTimer != null) {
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
							 }, Integer.parseInt(fRingInterval) * 1000);
						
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

	/** Each tag's pending silence, by the tag's uniqueID. */
	private HashMap<String, Timer> silenceTimers = new HashMap<String, Timer>();
	/**
	 * Stops the sound on the UI thread when the app is active and writes the none level to the tag
	 * at once on the calling thread. A silence timer already pending in silenceTimers is not
	 * cancelled here, so it still writes the none level when it fires.
	 */
	@Override
	public void stopAlert(ProximityTag tag) {
		final IFinderApplication app = (IFinderApplication)getApplication();
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(app.isActive) {
					HomeActivity.this.stopPlayingAlarmSound();
				}
			}
		});
		tag.writeImmediateAlertLevel(ProximityTagAlertLevel.PROXIMITY_TAG_ALERT_LEVEL_NONE.ordinal());
	}

	/**
	 * Handles a press of the tag's own button by showing the find dialog and starting the sound
	 * for the ring interval. The description is parsed and reset to "1,5" the same way as in the
	 * other handlers, but only its ring interval is used, and device_setting is not read.
	 */
	@Override
	public void multiFunctionButtonClick(ProximityTag tag) {
		IFinderApplication app = (IFinderApplication)getApplication();
		final Device current = app.getDeviceByString(tag.uniqueID);
		if(current != null) {
			String distance = "1";
			String ringInterval = "5";
			if(current.getDevice_description() == null || current.getDevice_description().equals("")){
				current.setDevice_description("1,5");
				distance = "1";
				ringInterval = "5";
			} else {
				String[] array = current.getDevice_description().split(",");
				if(array.length != 2) {
					current.setDevice_description("1,5");
					distance = "1";
					ringInterval = "5";
				} else {
					distance = array[0];
					ringInterval = array[1];
				}
			}
			final String fRingInterval = ringInterval;
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
						String msg = String.format(HomeActivity.this.getResources().getString(R.string.home_find), current.getDevice_name());
						// Unlike the proximity alerts, this check has no 3000 ms per-tag gap; it
						// only needs an active app and no dialog already shown.
						if (app.isActive && !app.isShowAlert) {
							HomeActivity.this.startPlayingAlarmSound(Integer.parseInt(fRingInterval) * 1000);
							app.isShowAlert = true;
							AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
							builder.setMessage(msg).setCancelable(
									false).setPositiveButton(HomeActivity.this.getString(R.string.OK),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													
													// Clearing the shared flag on OK lets the next alert
													// from any tag appear.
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

}
