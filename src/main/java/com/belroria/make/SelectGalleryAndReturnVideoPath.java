/*
 * Picks a video and returns its path and size to the caller instead of opening the trimmer. A
 * gallery tap returns the chosen entry unless it is too large, and the record action points the
 * camera at a fixed file whose path and length are returned once recording succeeds. This class
 * declares its own mVideoUri, which hides the parent's field. Recording, state saving and result
 * handling all use this field, so those overrides must change together.
 */
package com.belroria.make;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.belroria.mywallpaper.R;

import java.io.File;

public class SelectGalleryAndReturnVideoPath extends SelectGalleryAndVideoTrim {
	protected Uri mVideoUri;
	@Override
	protected void onItemClick_SelectImage(int no,View view) {
		
		// gal_size holds sizes as strings, and a non-numeric entry makes this parse throw. Entries
		// above 150000000 only show a toast and keep the screen open.
		long size = Long.valueOf(gal_size.get(no));
		if(size>150000000){
			showToast(R.string.maxfilesize); 
		}else{
			String videoPath =  gal_url.get(no);
			Intent intent = new Intent();
			intent.putExtra(
					"videoPath", 
					videoPath
			);
			intent.putExtra(
					"videoSize", 
					size
			);
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	
	@Override
	protected void dispatchTakeVideoIntent() {
	    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	    // Nothing happens when no app can handle video capture. Every recording targets the same
	    // Download/test_video_capture.mp4, replacing the previous one.
	    if (intent.resolveActivity(getPackageManager()) != null) {
			File path = new File(Environment.getExternalStorageDirectory().getPath()+"/Download/");
			if(!path.exists()) path.mkdirs();
			
			String test = "test_video_capture.mp4";
    	    File newfile = new File(
    	    		path.getAbsolutePath()+"/"+test
	    	        );
	        
	    	mVideoUri = Uri.fromFile(newfile);
	    	intent.putExtra(MediaStore.EXTRA_OUTPUT, mVideoUri);
	        startActivityForResult(intent, VIDEO_RECORD);
	    }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may record while this screen is recreated; the file it writes is kept.
		outState.putParcelable("mVideoUri", mVideoUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring the field lets onActivityResult still find the recording target after the
		// screen was recreated.
		mVideoUri = savedInstanceState.getParcelable("mVideoUri");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == VIDEO_RECORD && resultCode == RESULT_OK) {
			if (mVideoUri != null) {
		        Uri videoUri = mVideoUri;
				String uriPath = videoUri.getPath();
				File vfile = new File(uriPath);
		        // A missing or empty file counts as no recording, and the screen stays open
		        // without a message.
		        if(vfile.exists() && vfile.length()>0){
		        	String videoPath =  vfile.getAbsolutePath();
					long videoSize = vfile.length();
		    		Intent intentRet = new Intent();
		    		intentRet.putExtra("videoPath", videoPath);
		    		intentRet.putExtra("videoSize", videoSize);
		    		setResult(RESULT_OK,intentRet);
		    		finish();
		        }
			}
		}
	}
}
