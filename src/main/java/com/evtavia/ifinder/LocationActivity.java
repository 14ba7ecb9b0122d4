/*
 * Shows the selected device's last known location as one marker on a Google map and lets the user
 * recenter on it. onCreate registers with ScreenManager, and initControl checks Play services,
 * gets the map and location client and wires the buttons. initData then connects the client and
 * draws. The same clear, mark and zoom steps also run from the center button and from a local
 * broadcast received while resumed. Each of these reads IFinderApplication.selectedDevice afresh.
 * Location updates are requested once the client connects and are removed in onDestroy.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evtavia.ifinder.bluetooth.IFinderApplication;
import com.evtavia.ifinder.model.Device;
import com.evtavia.ifinder.util.ScreenManager;
import com.evtavia.ifinder.util.Util;

import java.util.HashMap;

public class LocationActivity extends Activity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {	
	/**
	 * Shared request: updates every 5000 ms at high accuracy, with 16 ms as the fastest rate
	 * accepted. It is used only in onConnected.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000) 
			.setFastestInterval(16) 
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	private LocationClient mLocationClient;
	private GoogleMap mapView;
	private Device device;
	private ImageView btnBack;
	private ImageView btnCenter;
	private Marker currentAnnotation;
	/**
	 * Maps each added marker's id to 0. mapView.clear() does not empty it, so it gains one entry
	 * per redraw.
	 */
	private HashMap<String, Integer> markers = new HashMap<String, Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		ScreenManager.sharedInstance().pushActivity(this);
		initControl();
		initData();
	}

	protected void initControl() {
		// Initializes the maps library before the map or BitmapDescriptorFactory is used.
		MapsInitializer.initialize(this);
		int status=GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		switch (status) {
		default: 
			// Unexpected status: show it, then set up the map as on success
			Toast.makeText(
			getApplicationContext(),
			String.valueOf(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)),
		 		Toast.LENGTH_SHORT).show();
		// Also reached by fall-through from default. The null checks let a repeat call reuse the
		// map and client. The buttons get listeners only in this branch, so after either dialog
		// branch they do nothing.
		case ConnectionResult.SUCCESS: {
			if (mapView == null) {
				
				// getMap can return null here; later steps check mapView before drawing.
				mapView = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapView))
							.getMap();
			}
			if (mapView != null) {
				mapView.setMyLocationEnabled(true);
			}
			if (mLocationClient == null) {
				// The activity serves as both connection and failure callback. connect is called
				// later, in initData.
				mLocationClient = new LocationClient(getApplicationContext(), this, this);
			}
			btnBack = (ImageView)findViewById(R.id.btnBack);
			btnCenter = (ImageView)findViewById(R.id.btnCenter);
			btnBack.setOnClickListener(btnBackClick);
			btnCenter.setOnClickListener(btnCenterClick);
			break;
		}
		// Non-cancelable dialog whose only button pops this activity. mLocationClient stays null,
		// so initData returns at its first check.
		case ConnectionResult.SERVICE_MISSING: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.google_service_missing))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									ScreenManager.sharedInstance().popActivity(LocationActivity.this);
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		}
		// Handled like SERVICE_MISSING, but with the update message.
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.google_service_update))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							ScreenManager.sharedInstance().popActivity(LocationActivity.this);
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		}
		}
	
	}
	
	/**
	 * Must run after initControl, whose results it checks. It connects the client, then draws the
	 * device's last location and zooms to it if there is one.
	 */
	protected void initData() {
		// Play services unavailable: the dialog closes the screen
		if (mLocationClient == null) {
			return;
		}
		// connect is asynchronous; the location request is made later, in onConnected.
		mLocationClient.connect();
		// getMap() can return null; then there is no map to draw on.
		if (mapView == null) {
			return;
		}
		// selectedDevice must be non-null here, because getLast_location is called on it directly.
		IFinderApplication app = (IFinderApplication)getApplication();
		device = app.selectedDevice;
		// Removes earlier markers, so at most one location marker is shown.
		mapView.clear();
		if (null != device.getLast_location()) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			Location location = device.getLast_location();
				try {
					LatLng ll = new LatLng(location.getLatitude(), location
							.getLongitude());
					
					Marker marker = mapView.addMarker(new MarkerOptions()
							.position(ll));
					// Age of the fix. For example, a fix taken 90,500 ms ago gives 90500, which
					// integer division turns into 90 whole seconds; the value is then narrowed to
					// int for the time string.
					long seconds = System.currentTimeMillis()
							- location.getTime();
					seconds = seconds / 1000;
					String title = getString(R.string.location_detect)+":(" + Util.getLocationTimeString(getApplicationContext(), (int)seconds);
					marker.setTitle(title);
					marker.setIcon(BitmapDescriptorFactory
							.fromResource(R.drawable.location_icon));
					marker.setDraggable(true);
					// Records the marker id with value 0; nothing else in this class reads the
					// map.
					markers.put(marker.getId(), 0);
					builder.include(ll);
				} catch (Exception e1) {
					// A failure here is only printed, and the camera step below still runs.
					e1.printStackTrace();
				}
			// Bounds around the single included point, with 10 pixels of padding, so the camera
			// centers on the marker.
			final CameraUpdate cameraUpdate = CameraUpdateFactory
					.newLatLngBounds(builder.build(), 10);
			// Sleeps about one second on a background thread, then posts animateCamera back to the
			// UI thread, since GoogleMap calls must run on the UI thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							mapView.animateCamera(cameraUpdate);
						}
					});
				}
			}).start();

		}
		
	}
	
	@Override
	public void onLocationChanged(Location arg0) {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		
	}

	@Override
	public void onConnected(Bundle arg0) {
		// Updates go to onLocationChanged, which ignores them. The request keeps running until
		// onDestroy removes it.
		mLocationClient.requestLocationUpdates(REQUEST, this);
	}

	@Override
	public void onDisconnected() {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.location, menu);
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
	
	View.OnClickListener btnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closing goes through ScreenManager rather than finish(), matching the push in
			// onCreate.
			ScreenManager.sharedInstance().popActivity(LocationActivity.this);
		}
		
	};
	
	/**
	 * Repeats initData's drawing steps without connecting the client, and does nothing if no map
	 * was obtained.
	 */
	View.OnClickListener btnCenterClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mapView == null) {
				return;
			}
			IFinderApplication app = (IFinderApplication)getApplication();
			device = app.selectedDevice;
			mapView.clear();
			if (null != device.getLast_location()) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				Location location = device.getLast_location();
					try {
						LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
						
						Marker marker = mapView.addMarker(new MarkerOptions().position(ll));
						// Same age calculation as in initData: elapsed milliseconds divided by
						// 1000, then cast to int.
						long seconds = System.currentTimeMillis() - location.getTime();
						seconds = seconds / 1000;
						String title = getString(R.string.location_detect)+":(" + Util.getLocationTimeString(LocationActivity.this, (int)seconds);
						marker.setTitle(title);
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon));
						marker.setDraggable(true);
						markers.put(marker.getId(), 0);
						builder.include(ll);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 10);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {
							public void run() {
								mapView.animateCamera(cameraUpdate);
							}
						});
					}
				}).start();

			}
		}
		
	};

	/**
	 * Redraws the marker when the action registered in onResume arrives. The mapView check in the
	 * condition skips the redraw when no map exists.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
		    String action = intent.getAction();
		    if ("com.pebblebee.pebblebee.bluetooth.BROADCAST_MULTIFUNCTION".equals(action) && mapView != null) {
		    	IFinderApplication app = (IFinderApplication)getApplication();
				device = app.selectedDevice;
				mapView.clear();
				if (null != device.getLast_location()) {
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					Location location = device.getLast_location();
						try {
							LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
							
							Marker marker = mapView.addMarker(new MarkerOptions().position(ll));
							// Same whole-second age calculation as in initData.
							long seconds = System.currentTimeMillis() - location.getTime();
							seconds = seconds / 1000;
							String title = getString(R.string.location_detect)+":(" + Util.getLocationTimeString(LocationActivity.this, (int)seconds);
							marker.setTitle(title);
							marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon));
							marker.setDraggable(true);
							markers.put(marker.getId(), 0);
							builder.include(ll);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 10);
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							runOnUiThread(new Runnable() {
								public void run() {
									mapView.animateCamera(cameraUpdate);
								}
							});
						}
					}).start();

				}
		    }
		  }
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered in onResume and unregistered in onPause, so it only gets
		// broadcasts while the activity is in the foreground. The two calls must stay paired.
		IntentFilter filter = new IntentFilter();
	    filter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_MULTIFUNCTION");
	    LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this); 
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a connected client can have an active request. Updates are removed before
		// disconnecting, and nothing is done if the client was never created.
		if (mLocationClient != null && mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
			mLocationClient.disconnect();
		}
	}
}
