/*
 * Robolectric tests for the location and camera screens and the helpers beneath them. The location
 * tests feed a GPS fix through the shadow LocationManager while Home is open, check that it is
 * stored on the device row and drawn as one map marker, and check that unusable stored text reads
 * back as null. The camera tests register one or two fake cameras and raise the preview surface by
 * hand, because no window exists. They reach the preview's private camera by reflection and check
 * photo capture, camera switching and video recording, including a recorder whose stop throws.
 */
package com.evtavia.ifinder;

import static com.evtavia.ifinder.TagWorld.app;
import static com.evtavia.ifinder.TagWorld.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtavia.ifinder.bluetooth.IFinderService;
import com.evtavia.ifinder.bluetooth.scanner.ProximityTag;
import com.evtavia.ifinder.camera.CameraActivity;
import com.evtavia.ifinder.camera.CameraSurfacePreview;
import com.evtavia.ifinder.model.Device;
import com.evtavia.ifinder.util.DBHelper;
import com.evtavia.ifinder.util.ScreenManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/** Jobs 9 and 10: the last location on the map, and the camera; with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LocationAndCameraTest {
	private ProximityTag tag;

	@Before
	public void setUp() throws Exception {
		TagWorld.start();
		tag = TagWorld.scan("LinkLoss", 1, -60);
	}

	private static GoogleMap map(Activity screen) {
		return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.mapView)).getMap();
	}

	private static Location fix(double latitude, double longitude) {
		// The fix is stamped with the current time, so its age on the marker reads as
		// time_recently.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	@Test
	public void aFixTakenWhileHomeIsShownIsTheMarkerOnTheLocationScreen() throws Exception {
		ActivityController<HomeActivity> homeScreen = TagWorld.openHome(tag);
		HomeActivity home = homeScreen.get();
		android.bluetooth.BluetoothGatt gatt = TagWorld.answer(tag);

		LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(fix(48.85, 2.35));
		idle();
		// The fix taken while Home is shown is stored on the device row found by the tag's
		// uniqueID.
		assertEquals(48.85, app().getDeviceByString(tag.uniqueID).getLast_location().getLatitude(), 1e-6);

		home.findViewById(R.id.btnLocation).performClick();
		homeScreen.pause();
		ActivityController<LocationActivity> locationScreen = Robolectric.buildActivity(LocationActivity.class).setup();
		final Activity screen = locationScreen.get();
		final GoogleMap map = map(screen);
		assertEquals(1, map.getMarkers().size());
		Marker marker = map.getMarkers().get(0);
		assertEquals(48.85, marker.getPosition().latitude, 1e-6);
		// The closing bracket comes from Util.getLocationTimeString, which appends one to every
		// age label; under 60 s that label is time_recently.
		assertEquals(screen.getString(R.string.location_detect) + ":(" + screen.getString(R.string.time_recently) + ")", marker.getTitle());
		// The camera move reaches the map later, so it is polled; its bounds must reach the fix's
		// longitude.
		TagWorld.waitFor(new TagWorld.Check() {
			public boolean done() {
				return map.getCameraUpdate() != null;
			}
		});
		assertEquals(2.35, map.getCameraUpdate().bounds.northeast.longitude, 1e-6);

		// Centering rebuilds the single marker instead of adding another, and a tag-button press
		// replaces it as well.
		screen.findViewById(R.id.btnCenter).performClick();
		assertEquals(1, map.getMarkers().size());
		assertTrue(marker != map.getMarkers().get(0));
		marker = map.getMarkers().get(0);
		HomeAndAlertsTest.pressTagButton(gatt);
		assertTrue(marker != map.getMarkers().get(0));

		screen.findViewById(R.id.btnBack).performClick();
		assertTrue(screen.isFinishing());

		// Home, still open beneath, keeps taking fixes; each screen gives its updates up when closed.
		locationScreen.pause().stop().destroy();
		// One listener remains after the location screen is destroyed, and it belongs to Home,
		// which is still open.
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
		homeScreen.stop().destroy();
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withoutAStoredLocationTheMapHasNoMarker() {
		app().selectedDevice = app().getDeviceByUUID(tag);
		Activity screen = Robolectric.buildActivity(LocationActivity.class).setup().get();
		assertTrue(map(screen).getMarkers().isEmpty());
	}

	@Test
	public void aMalformedOrEmptyStoredLocationGivesNoLocation() {
		app().getDeviceByUUID(tag);
		// Text that does not parse, and an empty string, must both read back as no location rather
		// than throw.
		for (String stored : new String[] {"48.85|2.35", ""}) {
			// Writes the column directly through a second helper on the same file, so the stored
			// text is exactly what the test gives.
			android.database.sqlite.SQLiteDatabase db = new DBHelper(app(), "device.db", 1).getWritableDatabase();
			db.execSQL("update Device set last_location = ? where device_uuid = ?", new Object[] {stored, tag.uniqueID});
			db.close();
			assertNull(app().getDeviceByString(tag.uniqueID).getLast_location());
		}
	}

	@Test
	public void theScreenStackKnowsThePreviousScreenOnlyFromThreeAndPopsOnlyRealScreens() {
		Activity first = Robolectric.buildActivity(HelpActivity.class).setup().get();
		Activity second = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// With two screens on the stack previousActivity is null; with three it returns the
		// second.
		assertNull(ScreenManager.sharedInstance().previousActivity());
		Activity third = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertSame(second, ScreenManager.sharedInstance().previousActivity());
		// A null entry is pushed on top, yet popping two still finishes the second and third
		// screens and leaves the first.
		ScreenManager.sharedInstance().pushActivity(null);
		ScreenManager.sharedInstance().popActivities(2);
		assertTrue(third.isFinishing());
		assertTrue(second.isFinishing());
		assertFalse(first.isFinishing());
	}

	private static CameraSurfacePreview preview(Activity screen) {
		// The preview view is the first child of the camera_preview frame.
		return (CameraSurfacePreview) ((FrameLayout) screen.findViewById(R.id.camera_preview)).getChildAt(0);
	}

	/** The preview's surface comes up, as the window would bring it. */
	private static SurfaceHolder surface(SurfaceView view) {
		SurfaceHolder holder = view.getHolder();
		// Each registered callback gets surfaceCreated followed by surfaceChanged at 640 by 480,
		// the order a window would use.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 640, 480);
		}
		return holder;
	}

	private static Camera camera(CameraSurfacePreview preview) throws Exception {
		// mCamera is private, so reflection is the only way to reach the opened Camera for shadow
		// checks.
		Field camera = CameraSurfacePreview.class.getDeclaredField("mCamera");
		camera.setAccessible(true);
		return (Camera) camera.get(preview);
	}

	private static void cameras(int count) {
		ShadowCamera.clearCameraInfo();
		for (int id = 0; id < count; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			// Giving each camera its id as its facing value makes camera 0 and camera 1 differ.
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
	}

	@Test
	public void photoModeFocusesThenSavesThePictureUnderDcimCamera() throws Exception {
		cameras(1);
		app().isTakingPicture = true;
		// The DCIM/Camera folder is made beforehand so that saving the picture can write its file.
		new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
		Activity screen = Robolectric.buildActivity(CameraActivity.class).setup().get();
		// With one camera, the switch button is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.btnChangeCamera).getVisibility());
		surface(preview(screen));
		Camera camera = camera(preview(screen));
		assertTrue(shadowOf(camera).isPreviewing());

		screen.findViewById(R.id.btnTakepicture).performClick();
		shadowOf(camera).invokeAutoFocusCallback(false, camera);
		// A failed focus saves nothing, so no toast appears.
		assertNull(ShadowToast.getTextOfLatestToast());

		// After the multifunction broadcast, a successful focus saves an IMG_ file named with
		// eight digits, an underscore and six digits, then broadcasts a media-scanner request for
		// it.
		LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(IFinderService.BROADCAST_MULTIFUNCTION));
		idle();
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		String saved = ShadowToast.getTextOfLatestToast();
		assertTrue(saved, saved.matches("Image has been saved to .*/DCIM/Camera/IMG_\\d{8}_\\d{6}\\.jpg"));
		assertTrue(new File(saved.substring("Image has been saved to ".length())).exists());
		Intent scan = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
	}

	@Test
	public void withTwoCamerasTheSwitchButtonOpensTheOther() throws Exception {
		cameras(2);
		app().isTakingPicture = true;
		Activity screen = Robolectric.buildActivity(CameraActivity.class).setup().get();
		surface(preview(screen));
		Camera first = camera(preview(screen));
		screen.findViewById(R.id.btnChangeCamera).performClick();
		// Switching releases the first camera; the other camera opens only once the surface comes
		// back, and it is id 1.
		assertTrue(shadowOf(first).isReleased());
		surface(preview(screen));
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void videoModeRecordsToDcimCameraCountsTheTimeAndStops() throws Exception {
		cameras(1);
		app().isTakingPicture = false;
		Activity screen = Robolectric.buildActivity(CameraActivity.class).setup().get();
		CameraSurfacePreview preview = preview(screen);
		surface(preview);
		final TextView duration = (TextView) screen.findViewById(R.id.lblDuration);
		assertEquals("00:00:00", duration.getText().toString());
		// The output path is chosen as soon as the surface is up, before any recording starts.
		assertTrue(preview.lastPath.matches(".*/DCIM/Camera/VIDEO_\\d{8}_\\d{6}\\.mp4"));

		screen.findViewById(R.id.btnTakepicture).performClick();
		idle();
		assertTrue(preview.isTakingVideo);
		// The duration label is updated by a timer, so the test waits in real time until it shows
		// one second.
		TagWorld.waitFor(new TagWorld.Check() {
			public boolean done() {
				return duration.getText().toString().equals("00:00:01");
			}
		});
		screen.findViewById(R.id.btnTakepicture).performClick();
		idle();
		assertFalse(preview.isTakingVideo);
		// Stopping the recording resets the label to 00:00:00.
		assertEquals("00:00:00", duration.getText().toString());
	}

	@Test
	public void theRecorderIsReadyAgainWhenTheSurfaceComesBackEvenFromAMidRecordingLoss() throws Exception {
		cameras(1);
		app().isTakingPicture = false;
		Activity screen = Robolectric.buildActivity(CameraActivity.class).setup().get();
		CameraSurfacePreview preview = preview(screen);
		SurfaceHolder holder = surface(preview);
		// The surface is lost once before recording and once during it, and each time the record
		// click must start recording again.
		preview.surfaceDestroyed(holder);
		surface(preview);
		screen.findViewById(R.id.btnTakepicture).performClick();
		assertTrue(preview.isTakingVideo);

		preview.surfaceDestroyed(holder);
		surface(preview);
		screen.findViewById(R.id.btnTakepicture).performClick();
		assertTrue(preview.isTakingVideo);
	}

	/** A recorder stopped before any data came, which the platform reports by throwing from stop(). */
	@Implements(MediaRecorder.class)
	public static class NoDataRecorder extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			// Throwing from stop here matches what the platform does when a recording ends before
			// any data arrived.
			throw new RuntimeException("stop failed");
		}
	}

	@Test
	@Config(shadows = NoDataRecorder.class)
	public void aRecordingStoppedAtOnceLeavesNoFileAndTheNextOneStarts() throws Exception {
		cameras(1);
		app().isTakingPicture = false;
		Activity screen = Robolectric.buildActivity(CameraActivity.class).setup().get();
		CameraSurfacePreview preview = preview(screen);
		surface(preview);
		// A file is created at the output path first so the test can see that the failed stop
		// deletes it.
		File output = new File(preview.lastPath);
		output.getParentFile().mkdirs();
		output.createNewFile();
		View record = screen.findViewById(R.id.btnTakepicture);
		record.performClick();
		record.performClick();
		assertFalse(preview.isTakingVideo);
		assertFalse(output.exists());
		// After the failed stop, the next click must start a new recording.
		record.performClick();
		assertTrue(preview.isTakingVideo);
	}

	@Test
	public void leavingVideoModeWithoutRecordingDeletesTheEmptyFile() throws Exception {
		cameras(1);
		app().isTakingPicture = false;
		Activity screen = Robolectric.buildActivity(CameraActivity.class).setup().get();
		CameraSurfacePreview preview = preview(screen);
		SurfaceHolder holder = surface(preview);
		File empty = new File(preview.lastPath);
		empty.getParentFile().mkdirs();
		empty.createNewFile();
		// Losing the surface without having recorded anything deletes the empty file at the output
		// path.
		preview.surfaceDestroyed(holder);
		assertFalse(empty.exists());
	}
}
