/*
 * SurfaceView that owns the camera, and in video mode a MediaRecorder, for CameraActivity. Surface
 * callbacks drive the lifecycle: surfaceCreated opens the camera with the chosen id,
 * surfaceChanged starts the preview and, for video, configures and prepares the recorder, and
 * surfaceDestroyed releases everything. takePicture and takeVideo act only after those callbacks
 * have made the camera ready, which safeToTakePicture and mInitSuccesful track. Which path runs
 * depends on the application's isTakingPicture flag, read again on each callback.
 */
package com.evtavia.ifinder.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evtavia.ifinder.bluetooth.IFinderApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraSurfacePreview extends SurfaceView implements SurfaceHolder.Callback{

    /**
     * Uses CameraActivity's name, so log lines from both classes share one tag.
     */
    public static String TAG = CameraActivity.class.getSimpleName();

	private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * True while the preview runs and no shot is in flight. takePicture ignores calls while it is
     * false, and CameraActivity sets it back to true after a picture is saved.
     */
    boolean safeToTakePicture = false;
    public int   currentCameraId;
    public boolean isTakingVideo = false;
    private MediaRecorder mMediaRecorder;
    /**
     * Set by getPath, so the current video file can be deleted if it ends up empty or invalid.
     */
    public String lastPath;
    /**
     * Set once the recorder is configured (after a recording, once the new one is prepared), and
     * cleared when the surface goes with the recorder. Later surface changes skip configuration but
     * still call prepare().
     */
    private boolean mInitSuccesful;
    private  IFinderApplication app;
    public CameraSurfacePreview(Context context,int cameraId) {
        super(context);
        // The context must be an Activity whose application is IFinderApplication; otherwise these
        // casts throw ClassCastException.
        app = (IFinderApplication)((Activity)context).getApplication();
        currentCameraId = cameraId;
        mHolder = getHolder();
        mHolder.addCallback(this);
	    mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    public void surfaceCreated(SurfaceHolder holder) {

    	Log.d("Corvin", "surfaceCreated() is called");
        mCamera =   Camera.open(currentCameraId);
        // Rotates the preview 90 degrees for portrait display.
        mCamera.setDisplayOrientation(90);
        try {
        	mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private String getPath(){
    	File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	     String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	      // The video goes to DCIM/Camera/VIDEO_ followed by a yyyyMMdd_HHmmss timestamp and .mp4.
	      lastPath = picDir.getAbsolutePath() + File.separator + "Camera" + File.separator + "VIDEO_" + timeStamp + ".mp4";
	     return lastPath;
	      
    }
    
    public void changeCamera(){
    	
    }
        
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

    	Log.e(TAG, "surfaceChanged() is called");
       if(app.isTakingPicture){
    	   try {
           	// The preview must be running before a picture is allowed, so the flag is set only
           	// after startPreview returns.
           	mCamera.startPreview();
           	safeToTakePicture = true;
   	    } catch (Exception e){
   	        Log.d(TAG, "Error starting camera preview: " + e.getMessage());
   	    }
       }else{
    	   try {
           	mCamera.startPreview();
           	if(! mInitSuccesful) {
					if(mMediaRecorder == null) {
						mMediaRecorder = new MediaRecorder();
					}
						// MediaRecorder requires this order: camera and source first, then output
						// format, then encoder and its settings, then output file and preview
						// surface, all before prepare.
						mMediaRecorder.setCamera(mCamera);
						mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
					    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					    mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
					    // 512 * 1000 sets 512,000 bits per second, at 30 frames per second and
					    // 640x480.
					    mMediaRecorder.setVideoEncodingBitRate(512 * 1000); 
					    mMediaRecorder.setVideoFrameRate(30);
					    mMediaRecorder.setVideoSize(640, 480);
					    mMediaRecorder.setOutputFile(getPath());
					    mMediaRecorder.setPreviewDisplay(holder.getSurface());
					    mInitSuccesful = true;
				}
					// Runs on every surface change, so an already configured recorder is prepared
					// again.
					mMediaRecorder.prepare();
   	    } catch (Exception e){
   	        Log.d(TAG, "Error prepare recorder " + e.getMessage());
   	    }
    	   
       }

        
    }

    public void surfaceDestroyed(SurfaceHolder holder) {

    	
    	if(app.isTakingPicture){
    		  if (mCamera != null) {
    	        	mCamera.stopPreview();
    	            mCamera.release();
    	            mCamera = null;
    	        }
    		  // Removing the callback stops any further surface events from reaching this view.
    		  mHolder.removeCallback(this);
    	}else{
    		
    			if (mMediaRecorder != null) {
    				// reset ends any recording, then the recorder is released. lock takes the
    				// camera back from the recorder before its preview is stopped and it is
    				// released.
    				mMediaRecorder.reset(); 
    				mMediaRecorder.release(); 
    				mCamera.lock(); 
    				mMediaRecorder = null;
    				// reset() ended any recording, and the next surface sets up a new recorder.
    				isTakingVideo = false;
    				mInitSuccesful = false;
    				// drop the output file if nothing was recorded
    				File tempFile= new File(lastPath);
    				Log.e(TAG, "size:" + tempFile.length());
    				if(tempFile.exists()){
    					// Deletes the file only when it exists and holds zero bytes; a non-empty
    					// recording is kept.
    					if(tempFile.length()==0){
    						tempFile.delete();
    					}
    				}
    			}
    			 if (mCamera != null) {
    				 mCamera.stopPreview();
    				 mCamera.release();
    				 mCamera = null;
    		        }
    		
    		 
    	}
    	   Log.d(TAG, "surfaceDestroyed() is called");
    	
      
      
    }
    
    public void takePicture(final boolean isFlashOn,final Camera.PictureCallback imageCallback){
    	
    	   if(safeToTakePicture){
    	    	// Camera id 1 shoots at once. Any other id autofocuses first and shoots only if
    	    	// focus succeeds, so a failed focus leaves safeToTakePicture true and the next tap
    	    	// tries again.
    	    	if(currentCameraId == 1){
    	    		mCamera.takePicture(null, null, imageCallback);
    		        safeToTakePicture = false;
    	    	}else{
    	    		 mCamera.autoFocus(new Camera.AutoFocusCallback() {
    			            public void onAutoFocus(boolean success, Camera camera) {
    			                if (success) {
    			                    Camera.Parameters p = mCamera.getParameters();
    			                    if(isFlashOn){
    			                    	// Flash is done with torch mode, which stays on until
    			                    	// onPictureTaken switches it off.
    			                    	p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    			                    }else{
    			                    	p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    			                    }
    			                    mCamera.setParameters(p);
    			                    mCamera.takePicture(null, null, imageCallback);
    			                    safeToTakePicture = false;
    			    	        }
    			            }
    			        });
    	    	}
    	    }
    }
    
    public void takeVideo(Handler mHanlder){

    				 if (!isTakingVideo) {

    					// If the recorder was never prepared, a start request is ignored and no
    					// message is sent.
    					if(mInitSuccesful){
    						// The camera is unlocked so MediaRecorder can use it while it records.
    						mCamera.unlock();
    						mMediaRecorder.start();
    						isTakingVideo = true;
    						Message msg = new Message();
    						msg.what = 0;
    						mHanlder.sendMessage(msg);
    					}
    					
    				} else {
   					 try {
   						 // stop throws RuntimeException when no data was recorded.
   						 mMediaRecorder.stop();
   					 } catch (RuntimeException e) {
   						 // Stopped before any data came: the file is not a valid video.
   						 new File(lastPath).delete();
   					 }
   					
   				     // Message 1 tells CameraActivity to restore the shutter icon and stop the
   				     // duration timer.
   				     Message msg = new Message();
   				     msg.what = 1;
   				     mHanlder.sendMessage(msg);

   				     mMediaRecorder.reset(); 
   				     mMediaRecorder.release(); 
   				     mMediaRecorder = null;

   				     isTakingVideo = false;

   				     // prepare a fresh recorder for the next recording
   					mMediaRecorder = new MediaRecorder();
					mMediaRecorder.setCamera(mCamera);
					mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
				    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				    mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
				    mMediaRecorder.setVideoEncodingBitRate(512 * 1000); 
				    mMediaRecorder.setVideoFrameRate(30);
				    mMediaRecorder.setVideoSize(640, 480);
				    mMediaRecorder.setOutputFile(this.getPath());
				    mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
				    // Stays false unless prepare succeeds, so after a failed prepare the next
				    // takeVideo call starts nothing.
				    mInitSuccesful = false;
				    try {
						mMediaRecorder.prepare();
						mInitSuccesful = true;
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
   					
   				}
    	
    }


}
