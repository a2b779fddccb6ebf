/*
 * A VideoTrimActivity variant that loads the ARMv5 native player when the class loads. On start it
 * checks the library and native init before building the trim screen. The static block sets
 * myroot, file5 and file7, but loads only file5. handleStart then creates the storage folders,
 * inflates the layout, reads the videoPath extra and sets up the surface.
 */
package com.belroria.videocapture;

import android.content.Intent;
import android.os.Build;
import android.widget.Button;

import com.belroria.mywallpaper.MyApplication;
import com.belroria.mywallpaper.R;

import java.io.File;

public class VideoTrimActivityARM5 extends VideoTrimActivity{
    
    static {
    	try {
            myroot = MyApplication.getAppContext().getFilesDir().getParent().toString();
            file5 = myroot+"/libbasicplayer_arm5.so";
            file7 = myroot+"/libbasicplayer_arm7.so";

            // System.load needs an absolute path. The UnsatisfiedLinkError is caught so the class
            // still initializes, with libraryLoaded left false.
            System.load(file5);
            libraryLoaded = true;
    	}
    	catch(UnsatisfiedLinkError e) {
    		e.printStackTrace();
    	}
    }
    
	@Override		
	void handleStart() {
		// initBasicPlayer runs only on armeabi ABIs. No library or a negative result shows a toast
		// and closes the screen.
		if (Build.CPU_ABI.startsWith("armeabi") && (!libraryLoaded || initBasicPlayer() < 0)) {
	    	showToast(R.string.YourCPUnosupport);
	    	finish();
	    	return;
		}
		
		// The order matters: the parent folder must exist before its thumb and temp children.
		// mkdir on an existing folder just returns false.
		File sdMainPath = new File(Vg.path1);
		sdMainPath.mkdir();
		
		File sdThumbPath = new File(Vg.path1thumb);
		sdThumbPath.mkdir();		
		
		File sdDownPath = new File(Vg.path1download);
		sdDownPath.mkdir();
		
		setContentView(R.layout.video_trim_3r);    	
		setClick();
    	startButton = (Button) findViewById(R.id.starttimebutton1);
    	startButton.setOnTouchListener(this);
    			    
    	mMediaPlayer = null;
    	Intent intentFrom = this.getIntent();
        try{
        	// Missing extras or a missing key throw a NullPointerException, which falls back to an
        	// empty path.
        	mVideoTrimPath = intentFrom.getExtras().getString("videoPath").toString();
	    } catch(NullPointerException e){
	    	mVideoTrimPath = "";
	    }
        
        is_extracting = false;
        
        setSurfaceView();
	}
}
