/*
 * Shows the user's registered tracking devices in one list, with devices currently heard over
 * Bluetooth first and the rest after them, and keeps that list current from local broadcasts.
 * onResume rebuilds the data through initData, starts scanning and registers the receiver once.
 * Each broadcast looks up a tag by id in the shared tag storage and is routed to a delegate
 * callback, which either rebuilds both sections through dispatchList or only redraws rows.
 * dispatchList refills activeBees and farAwayBees in place and wraps them in a fresh BleAdapter.
 * Rows can be swiped away to delete a device after confirmation, or tapped to open the home screen
 * for that device; the scan button restarts the Bluetooth adapter and then scans again.
 */
package com.evtavia.ifinder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavia.ifinder.bluetooth.ConnectionManager;
import com.evtavia.ifinder.bluetooth.ConnectionManagerDelegate;
import com.evtavia.ifinder.bluetooth.IFinderApplication;
import com.evtavia.ifinder.bluetooth.proximity.ProximityTagDelegate;
import com.evtavia.ifinder.bluetooth.proximity.ProximityTagStorage;
import com.evtavia.ifinder.bluetooth.scanner.ProximityTag;
import com.evtavia.ifinder.model.Device;
import com.evtavia.ifinder.util.ScreenManager;
import com.evtavia.ifinder.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Serves both as the connection manager's delegate and as a tag delegate, but only the
 * Bluetooth-state, RSSI, discovery and data-update callbacks do work here; the alert and dialog
 * callbacks are left empty.
 */
public class DeviceListActivity extends Activity implements
		ConnectionManagerDelegate, ProximityTagDelegate {
	public static final String TAG = DeviceListActivity.class.getSimpleName();
	private ImageView btnBack;
	private TextView lblTitle;
	private TextView lblStatus;
	private ImageView btnScan; // right bar button

	private ListView bleTable;
	private BleAdapter bleAdapter;

	/**
	 * Rebuilt by dispatchList from stored tags that have a Device and a nonzero rssiLevel, keyed
	 * by the tag's uniqueID. nearbyList keeps order and blocks duplicates, and this map gives the
	 * tag for each id.
	 */
	private HashMap<String, ProximityTag> nearbyDic;
	private ArrayList<String> nearbyList;

	/**
	 * The same two list objects are handed to each new BleAdapter, so dispatchList clears and
	 * refills them in place and never reassigns them.
	 */
	private ArrayList<Device> activeBees;
	private ArrayList<Device> farAwayBees;
	/**
	 * Keeps onResume from registering mBroadcastReceiver a second time; onDestroy resets it after
	 * unregistering.
	 */
	public boolean isRegister = false;
	/**
	 * LocalBroadcastManager delivers to this receiver on the main thread. Every action except the
	 * Bluetooth-enabled one carries a tag id, which is resolved through ProximityTagStorage and
	 * passed to the matching delegate method, so broadcasts and direct delegate calls take the
	 * same path.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.pebblebee.pebblebee.bluetooth.BROADCAST_ISBLUETOOTHENABLED"
					.equals(action)) {
				boolean enabled = intent
						.getBooleanExtra(
								"com.pebblebee.pebblebee.bluetooth.EXTRA_ENABLED", false);
				isBluetoothEnabled(enabled);
			} else if ("com.pebblebee.pebblebee.bluetooth.BROADCAST_HANDLERSSI"
					.equals(action)) {
				String tag_id = intent
						.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag = ProximityTagStorage.sharedInstance()
						.tagWithUUID(tag_id);
				handleRSSI(tag);
			} else if ("com.pebblebee.pebblebee.bluetooth.BROADCAST_DIDDISCOVERTAG"
					.equals(action)) {
				String tag_id = intent
						.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag = ProximityTagStorage.sharedInstance()
						.tagWithUUID(tag_id);
				didDiscoverTag(tag);
			} else if ("com.pebblebee.pebblebee.bluetooth.BROADCAST_DIDUPDATEDATAC"
					.equals(action)) {
				String tag_id = intent
						.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag = ProximityTagStorage.sharedInstance()
						.tagWithUUID(tag_id);
				didUpdateDataC(tag);
			} else if ("com.pebblebee.pebblebee.bluetooth.BROADCAST_DIDUPDATEDATAWITHOUTCONNECT"
					.equals(action)) {
				String tag_id = intent
						.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag = ProximityTagStorage.sharedInstance()
						.tagWithUUID(tag_id);
				didUpdateDataWithoutConnect(tag);
			} else if ("com.pebblebee.pebblebee.bluetooth.BROADCAST_DIDUPDATEDATA"
					.equals(action)) {
				String tag_id = intent
						.getStringExtra("com.pebblebee.pebblebee.bluetooth.EXTRA_PROXIMITYTAG");
				ProximityTag tag = ProximityTagStorage.sharedInstance()
						.tagWithUUID(tag_id);
				didUpdateData(tag);
			}

		}
	};

	/**
	 * Shows progress, then restarts the Bluetooth adapter on a worker thread and starts scanning
	 * again; progress is hidden however that ends.
	 */
	View.OnClickListener btnScanClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Util.showProgress(DeviceListActivity.this);
			// The adapter is turned off and on again off the UI thread, because each wait polls
			// once per second until the adapter reports the new state, for at most ten seconds,
			// since the system may refuse or ignore the request.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						ConnectionManager cm = ConnectionManager
								.sharedInstance();
						cm.stopScanForTags();
						// The current delegate is read before the restart so that cm.init can
						// attach the same delegate again afterwards.
						ConnectionManagerDelegate cDelegate = cm.delegate;
						BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
								.getDefaultAdapter();

						// disable() returns at once; the loop below waits for the adapter to
						// report that it is off.
						if (mBluetoothAdapter.isEnabled()) {
							mBluetoothAdapter.disable();
						}

						for (int i = 0; i < 10 && mBluetoothAdapter.isEnabled(); i++) {
							Log.e(TAG, "wait for disable");
							Thread.sleep(1000);

						}

						// If the adapter still reports enabled after the ten one-second waits,
						// enable() is skipped and the next loop exits at once, so scanning
						// restarts on the adapter that never switched off.
						if (!mBluetoothAdapter.isEnabled()) {
							mBluetoothAdapter.enable();
						}

						for (int i = 0; i < 10 && !mBluetoothAdapter.isEnabled(); i++) {
							Log.e(TAG, "wait for enable");
							Thread.sleep(1000);
						}

						cm.init(DeviceListActivity.this, cDelegate);
						cm.startScanForTags();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						// The finally block hides progress after an interruption as well; it is
						// posted to the UI thread because this code runs on the worker thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Util.hideProgress(DeviceListActivity.this);
							}
						});

					}
				}
			}).start();

		}
	};

	/**
	 * Only reminds the user to turn Bluetooth on; OK has no listener, unlike the dialog in
	 * initData, which opens the system Bluetooth settings.
	 */
	View.OnClickListener btnStatusClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					DeviceListActivity.this);
			builder.setMessage(
					DeviceListActivity.this
							.getString(R.string.devicelist_bluetooth_enable))
					.setPositiveButton(R.string.OK, null);
			AlertDialog alert = builder.create();
			alert.show();
		}
	};

	/**
	 * Shared by every row: set once a drag passes the touch slop, and cleared only when the swipe
	 * animation ends, either in the snap-back branch or in animateRemoval.
	 */
	boolean mSwiping = false;
	/**
	 * Lets one row be tracked at a time; a second ACTION_DOWN while it is set is refused.
	 */
	boolean mItemPressed = false;
	HashMap<Long, Integer> mItemIdTopMap = new HashMap<Long, Integer>();
	/**
	 * Both durations are in milliseconds; swipe time is scaled by the distance still to travel.
	 */
	private static final int SWIPE_DURATION = 250;
	private static final int MOVE_DURATION = 150;

	/**
	 * Attached to every row in getView. onTouch returns mSwiping, so a plain tap is not consumed
	 * and still reaches the row's click listener, while a drag is.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		float mDownX;
		private int mSwipeSlop = -1;

		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			// The slop needs a Context, so it is read on the first touch; -1 marks it as not read
			// yet.
			if (mSwipeSlop < 0) {
				mSwipeSlop = ViewConfiguration.get(DeviceListActivity.this)
						.getScaledTouchSlop();
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (mItemPressed) {
					// Multi-item swipes not handled
					return false;
				}
				mItemPressed = true;
				mDownX = event.getX();
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				v.setAlpha(1);
				v.setTranslationX(0);
				mItemPressed = false;
				break;
			case MotionEvent.ACTION_UP: {
				if (mSwiping) {
					// getX is relative to the row, which has moved by its translationX, so adding
					// the translation gives the same frame as mDownX, taken while the translation
					// was 0.
					float x = event.getX() + v.getTranslationX();
					float deltaX = x - mDownX;
					float deltaXAbs = Math.abs(deltaX);
					float fractionCovered;
					float endX;
					float endAlpha;
					final boolean remove;
					if (deltaXAbs > v.getWidth() / 4) {
						// Greater than a quarter of the width - animate it out
						fractionCovered = deltaXAbs / v.getWidth();
						endX = deltaX < 0 ? -v.getWidth() : v.getWidth();
						endAlpha = 0;
						remove = true;
					} else {
						// Not far enough - animate it back
						fractionCovered = 1 - (deltaXAbs / v.getWidth());
						endX = 0;
						endAlpha = 1;
						remove = false;
					}
					// Animate position and alpha of swiped item; the duration
					// depends only on the distance left, not on the velocity.
					long duration = (int) ((1 - fractionCovered) * SWIPE_DURATION);
					// The list stays disabled during the animation so that no other row can be
					// tapped or swiped; one of the end actions enables it again.
					bleTable.setEnabled(false);
					v.animate()
							.setDuration(duration)
							.alpha(endAlpha)
							.translationX(endX)
							.withEndAction(new Runnable() {
								@Override
								public void run() {
									// Restore animated values
									v.setAlpha(1);
									v.setTranslationX(0);
									if (remove) {
										// Only settles the other rows and resets the swipe state
										// once they finish moving; the row's data stays until the
										// user confirms.
										animateRemoval(bleTable, v);
										// The row's Device is taken now, since the lists may be rebuilt
										// before the user confirms.
										final Device swiped = v.getTag() != null ? (Device) bleAdapter
												.getItem((Integer) v.getTag()) : null;
										AlertDialog.Builder builder = new AlertDialog.Builder(
												DeviceListActivity.this);
										builder.setMessage(
												DeviceListActivity.this
														.getString(R.string.devicelist_delete))
												.setCancelable(false)
												.setPositiveButton(
														DeviceListActivity.this
																.getString(R.string.OK),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// OK removes the tag from storage, deletes the
																// device record by uuid and rebuilds the lists so
																// the row disappears. Cancel changes nothing, and
																// the row is already back at full alpha and zero
																// offset.
																if (swiped != null) {
																	ProximityTagStorage
																			.sharedInstance()
																			.removeTag(
																					swiped.getTag());

																	IFinderApplication app = (IFinderApplication) getApplication();
																	app.deleteDeviceByUUID(swiped
																			.getDevice_uuid());
																	dispatchList();

																}
															}
														})
												.setNegativeButton(
														DeviceListActivity.this
																.getString(R.string.Cancel),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																dialog.cancel();
															}
														});
										AlertDialog alert = builder.create();
										alert.show();
									} else {
										// Swipe finished without removal;
										// re-enable the list
										mSwiping = false;
										bleTable.setEnabled(true);
									}

								}
							});
				}
				// Cleared on every ACTION_UP, whether or not a swipe ran, so the next touch can
				// start.
				mItemPressed = false;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float x = event.getX() + v.getTranslationX();
				float deltaX = x - mDownX;
				float deltaXAbs = Math.abs(deltaX);
				if (!mSwiping) {
					// Once horizontal movement passes the slop, the ListView is told not to take
					// the gesture over as a vertical scroll.
					if (deltaXAbs > mSwipeSlop) {
						mSwiping = true;
						bleTable.requestDisallowInterceptTouchEvent(true);
					}
				}

				if (mSwiping) {
					v.setTranslationX((x - mDownX));
					// The row fades in proportion to the drag: dragged half its width, alpha is
					// 0.5.
					v.setAlpha(1 - deltaXAbs / v.getWidth());
				}
				break;
			}
			// Other actions, such as a second pointer, are not handled, and the row reports them
			// as not consumed.
			default:
				return false;
			}
			return mSwiping;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		// Registers with ScreenManager so that the exit path in onBackPressed can finish it
		// through popAllActivity.
		ScreenManager.sharedInstance().pushActivity(this);
		findControl();
		initControl();

	}

	protected void findControl() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.GONE);

		lblTitle = (TextView) findViewById(R.id.lblTitle);
		lblStatus = (TextView) findViewById(R.id.lblStatus);
		// The layout's plus button serves as the scan button.
		btnScan = (ImageView) findViewById(R.id.btnPlus);
		bleTable = (ListView) findViewById(R.id.bleTable);

	}

	protected void initControl() {
		lblTitle.setText(getResources().getString(R.string.devicelist_title));
		lblStatus.setText("");

		btnScan.setOnClickListener(btnScanClick);

	}

	/**
	 * Runs on every resume with fresh lists. The adapter is first built over empty lists, because
	 * loadDeviceFromServer fills them later through dispatchList.
	 */
	protected void initData() {

		activeBees = new ArrayList<Device>();
		farAwayBees = new ArrayList<Device>();
		nearbyList = new ArrayList<String>();
		nearbyDic = new HashMap<String, ProximityTag>();

		loadDeviceFromServer();

		bleAdapter = new BleAdapter(activeBees, farAwayBees, this);
		bleTable.setAdapter(bleAdapter);

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// The status label is set up the same way as in isBluetoothEnabled; here the user is also
		// asked to open the system Bluetooth settings.
		if (!mBluetoothAdapter.isEnabled()) {
			lblStatus.setText(getString(R.string.devicelist_btoff));
			lblStatus.setEnabled(true);
			lblStatus.setOnClickListener(btnStatusClick);
			lblStatus.setVisibility(View.VISIBLE);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					getString(R.string.devicelist_bluetooth_enable)).setPositiveButton(
					R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {


							startActivity(new Intent(
									android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			lblStatus.setText("");
			lblStatus.setEnabled(false);
			lblStatus.setOnClickListener(null);
			lblStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the application's loadDeviceThread. After a one-second pause it collects the
	 * distinct stored tags that have a Device, passes them to checkAllDevice if there are any, and
	 * then hides progress and rebuilds the list on the UI thread.
	 */
	public void loadDeviceFromServer() {
		Util.showProgress(this);
		final IFinderApplication app = (IFinderApplication) getApplication();
		final ArrayList<ProximityTag> needToLoadList = new ArrayList<ProximityTag>();
		IFinderApplication.loadDeviceThread.submit(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ArrayList<ProximityTag> storageList = ProximityTagStorage
						.sharedInstance().getTags();
				for (ProximityTag tag : storageList) {
					if (tag.getDevice() != null) {
						if (!needToLoadList.contains(tag)) {
							needToLoadList.add(tag);
						}
					}
				}
				if (needToLoadList != null && needToLoadList.size() > 0) {
					app.checkAllDevice(needToLoadList);
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Util.hideProgress(DeviceListActivity.this);
						dispatchList();
					}
				});

			}
		});

	}

	/**
	 * mTotals is a new list holding the active devices followed by the far-away ones, made at
	 * construction. Later changes to the source lists therefore do not change the rows;
	 * notifyDataSetChanged only redraws the same Device objects, and a change of section needs a
	 * new adapter, as dispatchList builds.
	 */
	public class BleAdapter extends BaseAdapter {
		private ArrayList<Device> mActives;
		private ArrayList<Device> mFaraways;
		private ArrayList<Device> mTotals;
		private Context mContext;
		private boolean hasActive = false;
		private boolean hasFarAway = false;

		public BleAdapter(ArrayList<Device> activeBees,
				ArrayList<Device> farAwayBees, Context context) {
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
			return mTotals.size();
		}

		@Override
		public Object getItem(int position) {
			return mTotals.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are list positions, so they are not stable across rebuilds.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mInflater.inflate(R.layout.device_cell, parent, false);
			final Device device = (Device) getItem(position);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
			TextView lblName = (TextView) view.findViewById(R.id.lblName);
			TextView lblDescription = (TextView) view
					.findViewById(R.id.lblDescription);
			// Because active devices come first in mTotals, a position below mActives.size() marks
			// an online device: with 2 active and 3 far-away devices, positions 0 and 1 get the
			// online icon and positions 2 to 4 the offline one.
			if (position < mActives.size()) {
				imgIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.devicelist_deviceonline));
			} else {
				imgIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.devicelist_deviceoffline));
			}

			// The position stored here is what the swipe handler uses to find the row's Device.
			view.setTag(position);

			view.setOnTouchListener(mTouchListener);
			view.setClickable(true);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the item through the bleAdapter field, which is the adapter current at
					// click time, and passes the active list to the application by reference
					// together with the selection.
					Device device = (Device) bleAdapter.getItem(position);
					Intent intent = new Intent(DeviceListActivity.this,
							HomeActivity.class);
					IFinderApplication app = (IFinderApplication) getApplication();
					app.canConnectList = bleAdapter.mActives;
					app.selectedDevice = device;
					startActivity(intent);

				}
			});

			view.setEnabled(true);
			lblName.setText(device.getDevice_name());
			lblDescription.setText(device.getDevice_uuid());

			return view;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
		// Scanning runs only while the activity is in the foreground; onPause stops it.
		ConnectionManager.sharedInstance().startScanForTags();
		// The receiver is registered once per activity instance and unregistered in onDestroy.
		// onPause only stops scanning, so broadcasts keep arriving while paused.
		if (!isRegister) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_ISBLUETOOTHENABLED");
			filter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_HANDLERSSI");
			filter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_DIDDISCOVERTAG");
			filter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_DIDUPDATEDATAC");
			filter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_DIDUPDATEDATAWITHOUTCONNECT");
			filter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_DIDUPDATEDATA");
			Log.e(TAG, "registerReceiver");
			LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
					.getInstance(this);
			mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
			isRegister = true;

		}
		// Draws at once from whatever storage and the application already hold;
		// loadDeviceFromServer redraws when its background pass finishes.
		dispatchList();

	}

	@Override
	protected void onPause() {
		super.onPause();
		ConnectionManager.sharedInstance().stopScanForTags();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered only here, so it stays active between onPause and
		// onDestroy.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		isRegister = false;
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(DeviceListActivity.this
				.getString(R.string.devicelist_exit))
				.setCancelable(false)
				.setPositiveButton(
						getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								ScreenManager.sharedInstance().popAllActivity();
								IFinderApplication app = (IFinderApplication) getApplication();
								app.clear();
								android.os.Process.killProcess(android.os.Process.myPid());

							}
						})
				.setNegativeButton(getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void isBluetoothEnabled(boolean enabled) {
		if (!enabled) {
			lblStatus.setText(this.getString(R.string.devicelist_btoff));
			lblStatus.setEnabled(true);
			lblStatus.setOnClickListener(btnStatusClick);
			lblStatus.setVisibility(View.VISIBLE);

		} else {
			lblStatus.setText("");
			lblStatus.setEnabled(false);
			lblStatus.setOnClickListener(null);
			lblStatus.setVisibility(View.GONE);

		}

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

	@Override
	public void handleRSSI(ProximityTag tag) {
		if ((tag.oldLevel == 0 && tag.level != 0)
				|| (tag.oldLevel != 0 && tag.level == 0)) {
			dispatchList();
		} else {
			bleAdapter.notifyDataSetChanged();
		}
		final ProximityTag fTag = tag;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				syncTag(fTag);
			}
		});

	}

	@Override
	public void stopAlert(ProximityTag tag) {

	}

	@Override
	public void didFailToConnect(ProximityTag tag) {

	}

	@Override
	public void multiFunctionButtonClick(ProximityTag tag) {

	}

	@Override
	public void didDiscoverTag(ProximityTag tag) {
		Log.e(TAG, "discover --" + tag.uniqueID + "--");
		final ProximityTag fTag = tag;
		final IFinderApplication app = (IFinderApplication) getApplication();
		IFinderApplication.loadDeviceThread.submit(new Runnable() {

			@Override
			public void run() {
				app.getDeviceByUUID(fTag);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dispatchList();
					}
				});

			}
		});

	}

	@Override
	public void foundLinkLoss(ProximityTag tag) {

	}

	@Override
	public void didUpdateDataC(ProximityTag tag) {
		if ((tag.oldLevel == 0 && tag.level != 0)
				|| (tag.oldLevel != 0 && tag.level == 0)) {
			dispatchList();
		} else {
			final ProximityTag fTag = tag;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					syncTag(fTag);
				}
			});

		}
	}

	@Override
	public void didUpdateDataWithoutConnect(ProximityTag tag) {
		if ((tag.oldLevel == 0 && tag.level != 0)
				|| (tag.oldLevel != 0 && tag.level == 0)) {
			dispatchList();
		} else {
			final ProximityTag fTag = tag;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					syncTag(fTag);
				}
			});

		}

	}

	@Override
	public void didUpdateData(ProximityTag tag) {
		if ((tag.oldLevel == 0 && tag.level != 0)
				|| (tag.oldLevel != 0 && tag.level == 0)) {
			dispatchList();
		} else {
			bleAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Rebuilds both sections: works out which stored tags are nearby, splits the application's
	 * devices into nearby and far-away, then swaps in a new adapter. Nearby is decided here by
	 * rssiLevel, whereas the callbacks compare level and oldLevel.
	 */
	protected void dispatchList() {
		IFinderApplication app = (IFinderApplication) getApplication();
		ProximityTagDelegate delegate = (ProximityTagDelegate) ConnectionManager
				.sharedInstance().delegate;

		ArrayList<ProximityTag> storageList = ProximityTagStorage
				.sharedInstance().getTags();

		// The list and the map are filled together, so when the list is empty the map is empty too
		// and both can be reused.
		if (nearbyList != null && nearbyList.size() > 0) {
			nearbyList = new ArrayList<String>();
			nearbyDic = new HashMap<String, ProximityTag>();
		}
		for (ProximityTag tag : storageList) {
			if (tag.getDevice() != null && tag.rssiLevel != 0) {
				String uuid = tag.uniqueID;
				if (!nearbyList.contains(uuid)) {
					nearbyList.add(uuid);
					nearbyDic.put(uuid, tag);
				}
				// A delegate is attached only where the tag has none, so existing delegates are
				// never overwritten.
				if (tag != null && tag.mDelegate == null) {
					tag.mDelegate = delegate;

				}
			}

		}
		// Cleared in place because the adapter keeps its own copy in mTotals; the displayed rows
		// do not change until the new adapter is set.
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
		ArrayList<Device> loadedList = app.getAllDevice();
		if (loadedList != null) {
			for (int i = 0; i < loadedList.size(); i++) {
				Device loaded = loadedList.get(i);
				// Each device goes into exactly one section. Nearby devices also get their current
				// tag attached, and the uuid checks keep duplicate entries out of each section.
				if (isExistInList(loaded.getDevice_uuid(), nearbyList)) {
					ProximityTag nearbyTag = nearbyDic.get(loaded
							.getDevice_uuid());
					loaded.setTag(nearbyTag);
					if (!isExistInList(loaded.getDevice_uuid(), activeBees)) {
						activeBees.add(loaded);
					}
				} else {
					if (!isExistInList(loaded.getDevice_uuid(), farAwayBees)) {
						farAwayBees.add(loaded);
					}
				}
			}
		}
		// runOnUiThread runs the body at once when already on the UI thread and posts it
		// otherwise.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				bleAdapter = new BleAdapter(activeBees, farAwayBees,
						DeviceListActivity.this);
				bleTable.setAdapter(bleAdapter);
			}
		});

	}

	/**
	 * Takes a raw list so that one helper can match a uuid both against the strings in nearbyList
	 * and against the uuids of Device entries.
	 */
	private boolean isExistInList(String device_uuid, ArrayList list) {
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			if (obj instanceof Device) {
				Device device = (Device) obj;
				if (device.getDevice_uuid().equals(device_uuid)) {

					return true;
				}
			} else if (obj instanceof String) {
				String uuid = (String) obj;
				if (uuid.equals(device_uuid)) {

					return true;
				}
			} else {
				return false;
			}
		}
		return false;

	}

	public void syncTag(ProximityTag tag) {
		// Finds the Device for the tag's uniqueID in either section and attaches the tag. If both
		// sections hold it, the far-away entry wins because it is checked second. The adapter
		// holds the same Device objects, so the redraw shows the update.
		Device waitForUpdate = null;
		if (isExistInList(tag.uniqueID, activeBees)) {
			Iterator<Device> iterator = activeBees.iterator();
			while (iterator.hasNext()) {
				Device temp = iterator.next();
				if (temp.getDevice_uuid().equals(tag.uniqueID)) {
					waitForUpdate = temp;
					break;
				}
			}
		}
		if (isExistInList(tag.uniqueID, farAwayBees)) {
			Iterator<Device> iterator = farAwayBees.iterator();
			while (iterator.hasNext()) {
				Device temp = iterator.next();
				if (temp.getDevice_uuid().equals(tag.uniqueID)) {
					waitForUpdate = temp;
					break;
				}
			}
		}
		if (waitForUpdate != null) {
			waitForUpdate.setTag(tag);
		}
		bleAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.device_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void animateRemoval(final ListView listview,
			final View viewToRemove) {
		// Registers a one-shot pre-draw listener: on the next frame it removes itself, slides
		// every visible row back to translationY 0, and lets the first row's end action clear
		// mSwiping and enable the list again.
		final ViewTreeObserver observer = listview.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				observer.removeOnPreDrawListener(this);
				boolean firstAnimation = true;
				for (int i = 0; i < listview.getChildCount(); ++i) {
					final View child = listview.getChildAt(i);
					child.animate().setDuration(MOVE_DURATION)
							.translationY(0);
					if (firstAnimation) {
						// Re-enable swiping once the first child has settled
						child.animate().withEndAction(new Runnable() {
							@Override
							public void run() {
								mSwiping = false;
								bleTable.setEnabled(true);
							}
						});
						firstAnimation = false;
					}
				}

				mItemIdTopMap.clear();
				// Returning true lets the frame draw.
				return true;
			}
		});
	}
}
