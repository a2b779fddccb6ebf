/*
 * Lists device videos in a grid and hands the picked or freshly recorded video to a trimming
 * screen. The trimmer is chosen by which player library file exists in the app's data root, with
 * the arm5 file checked before the arm7 file. When neither exists, it offers a download matching
 * the CPU ABI and runs it on a worker thread, while a handler shows and dismisses a spinner on the
 * thread that created it. After a download the user must select the video again, because nothing
 * retries on its own.
 */
package com.belroria.make;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.util.networkbitmap.VLib;
import com.belroria.videocapture.VideoTrimActivity;
import com.belroria.videocapture.VideoTrimActivityARM5;

import java.io.File;
import java.util.ArrayList;

public class SelectGalleryAndVideoTrim extends SelectGalleryAndMakeJpg implements View.OnClickListener {
	/**
	 * Target file of the current recording. It is set before the camera starts and read back in
	 * onActivityResult.
	 */
	protected Uri mVideoUri;
	/**
	 * Request code that tags the recording request so onActivityResult can recognise its reply.
	 */
	protected int VIDEO_RECORD = 3001;
	@Override
	protected void setActionBar() {
	    // Marks the inherited screen as the video type before the bar is configured.
	    isTypeVideo	=	true;
		ActionBar ab = getActionBar();
		ab.setTitle(R.string.bar_selectvideo);
		
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		
		ab.setIcon(R.drawable.baricon);
		// The platform's own title view is looked up by name. If that id or view is absent, the
		// title keeps its default color.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        TextView yourTextView = (TextView) findViewById(titleId);  
        if (yourTextView != null) yourTextView.setTextColor(getResources().getColor(R.color.actionbar_title)); 	    
	}	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.make_video:
            dispatchTakeVideoIntent();
			break;
		}
		// Returning true for every item consumes even items that no case above matched.
		return true;
	}
	protected void dispatchTakeVideoIntent() {
	    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	    if (intent.resolveActivity(getPackageManager()) != null) {
			// Creates the Download folder if needed. The file name is fixed, so each new recording
			// replaces the last.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == VIDEO_RECORD && resultCode == RESULT_OK) {
			if (mVideoUri != null) {
		        Uri videoUri = mVideoUri;
				String uriPath = videoUri.getPath();
				File vfile = new File(uriPath);
		        // Only an existing, non-empty file is treated as a successful recording. Otherwise
		        // nothing happens and the grid stays open.
		        if(vfile.exists() && vfile.length()>0){
		        	String videoPath =  vfile.getAbsolutePath();
        			// The library files are looked up in the parent of the app's files directory,
        			// the app's data root.
        			String myroot = getApplicationContext().getFilesDir().getParent().toString();
		    		String file5 = new StringBuilder(myroot).append("/libbasicplayer_arm5.so").toString();
		            String file7 = new StringBuilder(myroot).append("/libbasicplayer_arm7.so").toString();
		    		
		    		// The arm5 file wins when both exist. finish() runs only after a trimmer was
		    		// launched, so the grid stays open while a download is offered.
		    		if(new File(file5).exists()) {
		    			ACTIVITY_VideoTrimActivityARM5(videoPath);
                        finish();
		    		}else if(new File(file7).exists()) {
		    			ACTIVITY_VideoTrimActivity(videoPath);
                        finish();
		    		}else{
		    			loadArmLibrary();
		    		}
		        }
			}
		}
	}
    @Override
    protected void setClick() {
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){	
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video, menu);
        return true;
    }
    @Override
    protected void onCreateFunc() {
        // Grid taps are routed to onItemClick_SelectImage, and only then are the thumbnails
        // loaded.
        g = (GridView) findViewById(R.id.myGrid);

		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int no, long id) {
				onItemClick_SelectImage(no, view);
			}
		});
		loadAllListViewAndAdapterThumb();
    }
   
    @Override
    protected void onItemClick_SelectImage(int no,View view) {
        // Applies the same library check as after recording, this time to the tapped gallery
        // entry. no must index gal_url.
        String myroot = getApplicationContext().getFilesDir().getParent().toString();
		String file5 = new StringBuilder(myroot).append("/libbasicplayer_arm5.so").toString();
        String file7 = new StringBuilder(myroot).append("/libbasicplayer_arm7.so").toString();
		
		if(new File(file5).exists()) {
			ACTIVITY_VideoTrimActivityARM5(gal_url.get(no));
            finish();
		}else if(new File(file7).exists()) {
			ACTIVITY_VideoTrimActivity(gal_url.get(no));
            finish();
		}else{
			loadArmLibrary();
		}
    	
    }
    
    /**
     * Both launchers pass the path as "videoPath" through the application context and differ only
     * in the target activity.
     */
    private void ACTIVITY_VideoTrimActivity(String url) {
        Intent intent;
        intent = new Intent( 	getApplicationContext(),									
                               	VideoTrimActivity.class	);
        intent.putExtra(
               "videoPath",
               url
               );
        startActivity(intent);
    }    
    private void ACTIVITY_VideoTrimActivityARM5(String url) {
        Intent intent;
        intent = new Intent( 	getApplicationContext(),									
                               	VideoTrimActivityARM5.class	);
        intent.putExtra(
               "videoPath",
               url
               );
        startActivity(intent);
    }    
    
    /**
     * Because the handler is created with the activity, messages from the download thread are
     * handled on that thread. Message 1 shows a non-cancelable spinner and 0 dismisses it. A
     * BadTokenException from showing on a window that is gone is ignored.
     */
    private final Handler downloadLibraryHandler = new Handler(new Handler.Callback() {
    	@Override
    	public boolean handleMessage(Message msg) {
    		if(msg.what==1){
    			try {
    				mProgress3 = new ProgressDialog(SelectGalleryAndVideoTrim.this);
    				mProgress3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    				mProgress3.setMessage(getStr(R.string.Downloadinglibrary));
    				mProgress3.setCancelable(false);

    				mProgress3.show();
    			}catch (WindowManager.BadTokenException e) {}
    			
    		}else if(msg.what==0){
    			// Message 0 depends on message 1 having run first, since that is what sets
    			// mProgress3.
    			mProgress3.dismiss();
    		}
    		return true;
    	}
    }); 
    private void loadArmLibrary() {
            // Only "armeabi-v7a" and "armeabi" get a download offer, for the arm7 and arm5 file
            // respectively. Any other ABI only gets a toast. Each dialog has just a positive
            // button, so dismissing it does nothing.
            if(Build.CPU_ABI.equals("armeabi-v7a")) {
            	AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getStr(R.string.librarydownload));
                alert.setMessage(getStr(R.string.supportarm7));

                alert.setPositiveButton(getStr(R.string.download), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
            			downloadLibraryHandler.sendEmptyMessage(1);
            			new Thread(new Runnable() {
            	            @Override
            	            public void run() {
                                String myroot = getApplicationContext().getFilesDir().getParent().toString();
                    		    String file5 = new StringBuilder(myroot).append("/libbasicplayer_arm5.so").toString();
                    		    String file7 = new StringBuilder(myroot).append("/libbasicplayer_arm7.so").toString();
                    		    
                    		    // Any existing copy is deleted first so the download writes a
                    		    // fresh file.
                    		    if(new File(file7).exists()){
                    		    	new File(file7).delete();
                    		    }
                    		    
    	            		downloadArmLibrary(SelectGalleryAndVideoTrim.this,"https://libs.example/test1/libbasicplayer_arm7.so",file7);
	          			    // Message 0 is sent after downloadArmLibrary returns, whatever the
	          			    // save did, so the spinner always closes.
	          			    downloadLibraryHandler.sendEmptyMessage(0);
            	          }
            			}).start();
                    }
                });
    	        alert.show();

            }else if(Build.CPU_ABI.equals("armeabi")) {
            	AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getStr(R.string.librarydownload));
                alert.setMessage(getStr(R.string.supportarm5));

                alert.setPositiveButton(getStr(R.string.download), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
            			downloadLibraryHandler.sendEmptyMessage(1);
            			new Thread(new Runnable() {
            	            @Override
            	            public void run() {
                                String myroot = getApplicationContext().getFilesDir().getParent().toString();
                    		    String file5 = new StringBuilder(myroot).append("/libbasicplayer_arm5.so").toString();
                    		    String file7 = new StringBuilder(myroot).append("/libbasicplayer_arm7.so").toString();
                    		    if(new File(file5).exists()){
                    		    	new File(file5).delete();
                    		    }
                    		    
    	            		downloadArmLibrary(SelectGalleryAndVideoTrim.this,"https://libs.example/test1/libbasicplayer_arm5.so",file5);
	          			    downloadLibraryHandler.sendEmptyMessage(0);
            	          }
            			}).start();
                    }
                });
    	        alert.show();

            }else{
            	showToast(getStr(R.string.YourCPUnosupport));
            }
    	
    }
    
    /**
     * Runs on the download thread. It saves urlpath to localpath through VLib and then shows the
     * completion toast. context is not used.
     */
    private void downloadArmLibrary(Context context, String urlpath, String localpath) {
    	VLib.saveUrlToFile(urlpath,localpath);
    	showToast(getStr(R.string.Librarydownloaded));
	}
	
    /**
     * Static, so every instance of this screen shares it. Only downloadLibraryHandler reads or
     * writes it.
     */
    private static ProgressDialog mProgress3;	
    
	@Override
	protected void getThumbInfo(ArrayList<String> thumbsIDs,
			ArrayList<String> thumbsDatas, ArrayList<String> thumbsSize) {
        final String[] proj = {
                MediaStore.Video.Media._ID
                ,  MediaStore.Video.Media.DATA
                ,MediaStore.Video.Media.DISPLAY_NAME
                ,MediaStore.Video.Media.SIZE		
		};

       // All videos, newest first, with no filter.
       Cursor imageCursor = getContentResolver().query(
               MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
               proj, 
               null,
               null, "date_added  DESC");

       if (imageCursor != null  && imageCursor.moveToFirst()) 
       { 
           final int thumbsIDCol = imageCursor.getColumnIndex(
               MediaStore.Video.Media._ID);
           final int thumbsDataCol = imageCursor.getColumnIndex( 
               MediaStore.Video.Media.DATA);                        
           final int thumbsImageIDCol = imageCursor.getColumnIndex(
                   MediaStore.Video.Media.DISPLAY_NAME);                        
           final int thumbsSizeCol =  imageCursor.getColumnIndex(
                   MediaStore.Video.Media.SIZE);
           int num=0;
           do 
           { 
               final String thumbsID = imageCursor.getString(thumbsIDCol); 
               final String thumbsData = imageCursor.getString(thumbsDataCol);                
               final String thumbsImageID = 
                   imageCursor.getString(thumbsImageIDCol); 
               final String imgSize = imageCursor.getString(thumbsSizeCol);
               num++;
               // Rows without a display name are skipped. Each kept row adds one entry to each of
               // the three lists, so an index means the same video in all of them. For rows A, B
               // (no name) and C, the lists hold A at 0 and C at 1.
               if(thumbsImageID!=null){
                   thumbsIDs.add(thumbsID);
                   thumbsDatas.add(thumbsData);
                   thumbsSize.add(imgSize);
               }
           } while (imageCursor.moveToNext());
       }
        // The cursor is closed even when the query returned no rows.
        if (imageCursor != null) imageCursor.close();		
		
	}

}
