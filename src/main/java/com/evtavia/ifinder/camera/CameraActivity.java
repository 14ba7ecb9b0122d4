/*
 * Camera screen that either shoots still pictures or records video, depending on the
 * application-wide isTakingPicture flag. It hosts a CameraSurfacePreview inside the preview frame
 * and passes shutter taps, and a local multifunction broadcast, to that view's takePicture or
 * takeVideo. A still picture comes back through onPictureTaken, which writes the JPEG under
 * DCIM/Camera, asks the media scanner to index it and restarts the preview. During video, the
 * preview view posts messages to videoHandler, which swaps the shutter icon and drives a duration
 * label that updates once a second.
 */
package com.evtavia.ifinder.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavia.ifinder.R;
import com.evtavia.ifinder.bluetooth.IFinderApplication;
import com.evtavia.ifinder.util.ScreenManager;
import com.evtavia.ifinder.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CameraActivity extends Activity implements Camera.PictureCallback{

	
	/**
	 * Replaced by a new instance whenever the user switches cameras; always the view currently in
	 * the preview frame.
	 */
	private CameraSurfacePreview mCameraSurPreview = null;
	private String TAG = CameraActivity.class.getSimpleName();
	
	private FrameLayout preview;
	private ImageView btnBack;
	private ImageView btnTakepicture;
	private ImageView btnChangeCamera;
	private ImageView btnFlashMode;
	/**
	 * Passed to takePicture, where it selects torch or off flash mode for the shot.
	 */
	private boolean isFlashOn;
	private TextView lblDuration;
	private Handler videoHandler;
	private Timer durationTimer;
	/**
	 * Wall-clock time at which recording started; the timer measures elapsed time from it.
	 */
	private long startDuration;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		preview = (FrameLayout)findViewById(R.id.camera_preview);
		// Camera id 0 is opened first; the switch button toggles between ids 0 and 1.
		mCameraSurPreview = new CameraSurfacePreview(this,0);
		preview.addView(mCameraSurPreview);
		
		
		int count = Camera.getNumberOfCameras();
		
		btnFlashMode = (ImageView)findViewById(R.id.btnFlashMode);
		btnChangeCamera = (ImageView)findViewById(R.id.btnChangeCamera);
		 btnBack = (ImageView)findViewById(R.id.btnBack);
		btnTakepicture = (ImageView)findViewById(R.id.btnTakepicture);
		lblDuration = (TextView)findViewById(R.id.lblDuration);
		lblDuration.setText("00:00:00");
		// With only one camera, the switch button is hidden, so id 1 is never requested.
		if(count == 1){
			btnChangeCamera.setVisibility(View.GONE);
		}else{
			btnChangeCamera.setOnClickListener(btnChangeCameraClick);
		}
		// Flash starts on; each tap on the flash button inverts it and swaps the icon to match.
		isFlashOn = true;
		btnFlashMode.setOnClickListener(btnFlashModeClick);
		btnBack.setOnClickListener(btnBackClick);
		IFinderApplication app = (IFinderApplication)getApplication();
		// The mode is chosen once, here. The shutter is wired to the picture or the video handler,
		// and only the matching controls are shown: the flash toggle for pictures, the duration
		// label for video.
		if(app.isTakingPicture){
			btnTakepicture.setOnClickListener(btnTakePictureClick);
			lblDuration.setVisibility(View.GONE);
			btnFlashMode.setVisibility(View.VISIBLE);
		}else{
			btnTakepicture.setOnClickListener(btnTakeVideoClick);
			lblDuration.setVisibility(View.VISIBLE);
			btnFlashMode.setVisibility(View.GONE);
		}
		
		// what 0: recording started, what 1: recording stopped
		videoHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Message 0 arrives when the recorder has started; it starts a timer whose first
				// tick comes after 1000 ms, then every 1000 ms.
				if(msg.what == 0){
					btnTakepicture.setImageDrawable(getResources().getDrawable(R.drawable.camera_recording_button));
					durationTimer =   new Timer( );
					startDuration = System.currentTimeMillis();
					 durationTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							// Timer ticks run on a background thread, so the label update is
							// posted to the UI thread.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									long currentTime = System.currentTimeMillis();
									// The cast applies to the millisecond difference and then
									// integer division gives whole seconds: 65400 ms elapsed
									// passes 65.
									lblDuration.setText(Util.getTimeString((int)(currentTime - startDuration)/1000));
								}
							});
							
						}
					}, 1000,1000);
				}else if(msg.what == 1){
					btnTakepicture.setImageDrawable(getResources().getDrawable(R.drawable.camera_takepicture_button));
					// A cancelled Timer cannot be scheduled again, so it is dropped here and the
					// next start creates a new one.
					if( durationTimer!=null){
						durationTimer.cancel();
						durationTimer = null;
					}
					
					lblDuration.setText("00:00:00");
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pebblebee.pebblebee.BROADCAST_TAKEPICTURE");
		intentFilter.addAction("com.pebblebee.pebblebee.bluetooth.BROADCAST_MULTIFUNCTION");
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(CameraActivity.this);
		// Registered in onResume and removed in onPause, so the broadcast triggers a capture only
		// while this screen is in the foreground.
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(CameraActivity.this);
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
	}
	
	
	View.OnClickListener btnChangeCameraClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// The old surface is released by hand before its view is removed, so the camera or
			// recorder is freed before the new preview opens the other camera id.
			mCameraSurPreview.surfaceDestroyed(mCameraSurPreview.getHolder());
			preview.removeView(mCameraSurPreview);
			if(mCameraSurPreview.currentCameraId == 0)
				mCameraSurPreview = new CameraSurfacePreview(CameraActivity.this,1);
			else
				mCameraSurPreview = new CameraSurfacePreview(CameraActivity.this,0);
			
			preview.addView(mCameraSurPreview);
		}
	};
	
	View.OnClickListener btnFlashModeClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			isFlashOn = !isFlashOn;
			if(isFlashOn){
				btnFlashMode.setImageDrawable(getResources().getDrawable(R.drawable.camera_light));
			} else{
				btnFlashMode.setImageDrawable(getResources().getDrawable(R.drawable.camera_lightoff));
			}
			
		}
	};
	
	View.OnClickListener btnBackClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Leaves this screen through ScreenManager instead of calling finish directly.
			ScreenManager.sharedInstance().popActivity(CameraActivity.this);
		}
	};
	
	View.OnClickListener btnTakePictureClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// CameraActivity is the PictureCallback, so the captured bytes come back to
			// onPictureTaken.
			mCameraSurPreview.takePicture(isFlashOn,CameraActivity.this);
		}
	};
	
	View.OnClickListener btnTakeVideoClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			mCameraSurPreview.takeVideo(videoHandler);
		}
	};
	

		
	  private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	final String action = intent.getAction();
	        	// Only this action starts a capture, doing the same as a shutter tap in the
	        	// current mode.
	        	if ("com.pebblebee.pebblebee.bluetooth.BROADCAST_MULTIFUNCTION".equals(action)) {
	        		IFinderApplication app = (IFinderApplication)getApplication();
	        		if(app.isTakingPicture){
	        			mCameraSurPreview.takePicture(isFlashOn,CameraActivity.this);
	        		}else{
	        			mCameraSurPreview.takeVideo(videoHandler);
	        		}
	        	}
	        }
	    };
	    
	    
	    @Override
	    public void onPictureTaken(byte[] data, Camera camera) {

	        File pictureFile = getOutputMediaFile();
	        if (pictureFile == null) {
	            Log.d(TAG, "Error creating media file, check storage permissions: ");
	            return;
	        } 

	        try {
	            // Writes the JPEG bytes as delivered by the camera; the finally block closes the
	            // stream even when write fails.
	            FileOutputStream fos = new FileOutputStream(pictureFile);
	            try {
	                fos.write(data);
	            } finally {
	                fos.close();
	            }
	            // The media scan broadcast makes the new file appear in the gallery.
	            galleryAddPic(pictureFile.getAbsolutePath());
	            Toast.makeText(this, "Image has been saved to " + pictureFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
	        } catch (FileNotFoundException e) {
	            Log.d(TAG, "File not found: " + e.getMessage());
	        } catch (IOException e) {
	            Log.d(TAG, "Error accessing file: " + e.getMessage());
	        }  
	        // Taking a picture stops the preview, so it is restarted here. Flash is set back to
	        // off, because takePicture may have turned on the torch. Clearing the flag lets the
	        // next shutter tap take a picture. This runs even when saving the file failed.
	        camera.startPreview();
	        Camera.Parameters p = camera.getParameters();
	        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	        camera.setParameters(p);
	        mCameraSurPreview.safeToTakePicture = true;
	    }
	    
	    private void galleryAddPic(String path) {
	        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        File f = new File(path);
	        Uri contentUri = Uri.fromFile(f);
	        mediaScanIntent.setData(contentUri);
	        this.sendBroadcast(mediaScanIntent);

	    }
	    
	  
	    private  File getOutputMediaFile() {
	      
	    	File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	       String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	       // The file sits at DCIM/Camera/IMG_ followed by a yyyyMMdd_HHmmss timestamp and .jpg.
	       // Two pictures taken within the same second get the same name, and the later one
	       // overwrites the earlier.
	       return new File(picDir.getPath() + File.separator + "Camera" + File.separator + "IMG_" + timeStamp + ".jpg");
	    }
	    


}
