/*
 * Hands video recording to the system camera app as soon as the activity is created, passing a
 * size limit and a fixed output file under the external storage temp folder. When the recording
 * succeeds and the file is non-empty, the file path and its byte length go back to the caller as
 * the result. The surface callbacks and click handler do nothing except finish on surface
 * destruction.
 */
package com.belroria.make;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;

import com.belroria.mywallpaper.BaseActivity;
import com.belroria.mywallpaper.R;

import java.io.File;

public class VideoRecoder extends BaseActivity
	implements
	View.OnClickListener,
	SurfaceHolder.Callback
{
	
	
	final static int REQUEST_VIDEO_CAPTURE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videorecoder);
		// Runs right after the layout is set, so the screen exists only to wait for the camera
		// result.
		dispatchTakeVideoIntent();
	}
	
	File videoFile;

	private void dispatchTakeVideoIntent() {
	    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	    // If no app handles video capture, nothing is launched and this activity stays open.
	    if (takeVideoIntent.resolveActivity(getPackageManager()) != null) 
	    {
		    // EXTRA_SIZE_LIMIT is in bytes, so recording stops near 29 MB.
		    int sizeLimit = 29000000;
		    takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, sizeLimit);

	    	File folder = new File(Environment.getExternalStorageDirectory() + "/temp/");
		    if (!folder.exists()) {
		    	if ( folder.mkdirs() == false )
		    	{
					Log.d("UserFolder", "failed to create directory");
		    	}
		    }
	    	// The name is fixed, so every capture overwrites the previous file.
	    	String videoName = "test_video_capture.mp4";
		    File file = new File(folder.getAbsolutePath() + "/" + videoName);
		    videoFile = file;
			Uri mVideoUri = Uri.fromFile(file);
			takeVideoIntent.putExtra( MediaStore.EXTRA_OUTPUT, mVideoUri);
	        startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
	    }
	}
	
	@Override
	public void onClick(View v)
	{
		
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {
	    	// The camera writes to the file that EXTRA_OUTPUT named; getData() is often null then.
	    	String videoPath = videoFile.getPath();
	    	// A result is set only for a present, non-empty file; otherwise the activity finishes
	    	// with the default canceled result.
	    	if ( new File(videoPath).exists() && new File(videoPath).length() > 0 )
	    	{
	    		long videoSize =  new File(videoPath).length();
			    Intent returnIntent = new Intent();
			    returnIntent.putExtra("videoPath",videoPath);
			    returnIntent.putExtra("videoSize",videoSize);
			    setResult(RESULT_OK,returnIntent);
	    	}
	    	// Only an OK capture closes the activity here; other results leave it open.
	    	finish();
    	}
    }	
    
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		finish();
	}

}
