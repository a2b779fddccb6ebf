/*
 * Lets the user pick a GIF from the gallery and turns it into a clip project. A background task
 * decodes the GIF into numbered frame files, renders a 135x216 thumbnail for each frame, writes
 * the project settings, and opens TM_Tasks_3R with the new project number. The millisecond
 * timestamp taken at the start names the clip, thumb and thumbani folders and is also the project
 * number, so all of them must agree. The progress spinner sits in the menu item that
 * onCreateOptionsMenu inflates.
 */
package com.belroria.make;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.mywallpaper.VNet;
import com.belroria.online.TM_Tasks_3R;
import com.belroria.util.kinoclass.ClassWallpaperSet;
import com.belroria.util.networkbitmap.GIFDecode;
import com.belroria.util.networkbitmap.VLib;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SelectGalleryGIFAndMakeSlide extends SelectGalleryAndMakeJpg implements View.OnClickListener,View.OnTouchListener{

	
	@Override
	protected void setActionBar() {
	    
		ActionBar ab = getActionBar();
		ab.setTitle(R.string.bar_selectgif);
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setIcon(R.drawable.baricon);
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
		}
		return true;
	}
    @Override
    protected void setClick() {
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){	
        }
    }
    /**
     * Kept so the background task can put a spinner on the menuNull item. It is null until the
     * menu exists, and the task checks for that.
     */
    Menu optionsMenu;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_null, menu);
		return true;
    }

   
    @Override
    protected void onItemClick_SelectImage(final int no,View view) {
    	if(isTypeGallery){
    		
		    new AsyncTask<Void, Void, Integer>() {
		 	    // Task fields set in doInBackground and read in onPostExecute, which runs
		 	    // afterwards on the UI thread.
		 	    long clippath = 0;
		 	    int convertedCount = 0;
		 	    String gifpath = "";
	        	@Override
	        	protected Integer doInBackground(Void... params) {
	        		
				    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
				    // The start time is the project number and folder name for everything this
				    // task writes.
				    clippath = System.currentTimeMillis();
				    
				    try {
					    gifpath = gal_url.get(no);
					    
				    	GIFDecode gd = new GIFDecode(SelectGalleryGIFAndMakeSlide.this);
				    	gd.readAndwriteToGifClip(gifpath);
					    // The returned frame count alone decides the outcome in onPostExecute.
					    convertedCount = gd.readAndwriteToKinoClip(gifpath,clippath);
									    
					    if(true){
					    	int BTN_W = 135;
					    	int BTN_H = 216;
					    	// Frames are read as V.path1/clip/<clippath>/1, /2 and so on up to 49,
					    	// stopping at the first missing number.
					    	for(int i=1;i<50;i++){//50 frame 만
					    		
						    	File file = new File(V.path1+"/clip/"+clippath+"/"+i);
						    	if(!file.exists()){
						    		break;
						    	}
						    	
	
							    Bitmap bm = BitmapFactory.decodeFile(V.path1+"/clip/"+clippath+"/"+i);
							    
											    
							    Bitmap thumb = Bitmap.createBitmap(BTN_W, BTN_H, Bitmap.Config.RGB_565);
								    Canvas c = new Canvas(thumb);
								    // Each frame is scaled to 135 wide, keeping its aspect ratio,
								    // and centred vertically. A 270x360 frame gives temph 180,
								    // drawn from y 18 to 198 of 216. A 100x200 frame gives temph
								    // 270, drawn from -27 to 243, so its top and bottom are cut
								    // off.
								    int temph = bm.getHeight()*BTN_W/bm.getWidth();
								    c.drawBitmap(
								    		 bm
								    		, new Rect(0,0,bm.getWidth(),bm.getHeight())
								            ,new Rect(0,(BTN_H-temph)/2,BTN_W,(BTN_H+temph)/2)
								            , paint
								    );
							    try {
							    	// Frame 1 also becomes the project's single thumbnail and
							    	// creates the thumbnail folder before any per-frame thumbnail
							    	// is written.
							    	if(i==1) VLib.copyBitmapToJPGFile(thumb, V.path1+"/thumb/"+clippath);
							    	if(i==1){
							    		File file1 = new File(V.path1+"/thumbani/"+clippath);
							    		file1.mkdir();
							    	}
								    if(i<50){
								    VLib.copyBitmapToJPGFile(thumb, V.path1+"/thumbani/" + clippath + "/" + i);
								    }
							    } catch (IOException e) {
									e.printStackTrace();
								}
							    
							    // Both bitmaps are recycled on every pass, so only one frame's
							    // pixels are held at a time.
							    if (thumb != null && !thumb.isRecycled()) {
				                    thumb.recycle();
				                }
								if (bm != null && !bm.isRecycled()) {
				                    bm.recycle();
				                }
					    	}
					    }
					    
				
				    } catch (IndexOutOfBoundsException e) {
				    	// An out-of-range position leaves convertedCount at 0, which onPostExecute
				    	// reports as a failed conversion.
				    	e.printStackTrace();
				    }
				    
	        		return convertedCount;
	        	}
	        	
	        	@Override
	        	protected void onPreExecute() {
	        		super.onPreExecute();
	        		
	                if(optionsMenu != null)
	                	 optionsMenu.findItem(R.id.menuNull).setActionView(R.layout.actionbar_indeterminate_progress);
	        		
	        	}
	        	
	        	@Override
	        	protected void onPostExecute(Integer result) {
	        		super.onPostExecute(result);
	        		
	                if(optionsMenu != null)
	                	optionsMenu.findItem(R.id.menuNull).setActionView(null);
			        
			        // More than one frame and exactly one frame take the same path and differ only
			        // in the toast. A count of 0 or less shows the failure toast and keeps the
			        // screen open.
			        if(result>1){
			        	updateKino(clippath);
			        	showToast(R.string.gifConvertedOK);
					    
						    // The project number goes in "setno", while searchText and imagePath
						    // are passed empty.
						    Intent intent = new Intent( 	getApplicationContext(),	TM_Tasks_3R.class);
						    intent.putExtra(
								        "setno", 	//setNo(프로젝트번호를 넘겨준다)
								        clippath 	//setNo(프로젝트번호를 넘겨준다)
								    );
						    intent.putExtra(
							        "searchText",
							        ""
							    );
						    intent.putExtra(
							        "imagePath",
							        ""
							    );

						    startActivity( intent );
						    finish();
						    
			        }else if(result==1){
			        	updateKino(clippath);
			        	showToast(R.string.gifConvertedToJpg);

	    			    Intent intent = new Intent( 	getApplicationContext(),	TM_Tasks_3R.class  );
	    			    intent.putExtra(
	    				        "setno", 	//setNo(프로젝트번호를 넘겨준다)
	    				        clippath 	//setNo(프로젝트번호를 넘겨준다)
	    				    );
	    			    intent.putExtra(
						        "searchText",
						        ""
						    );
	    			    intent.putExtra(
						        "imagePath",
						        ""
						    );

	    			    startActivity( intent );
	    			    finish();

			        }else{
	                	showToast(R.string.gifConvertedNogood);
			        }
	
	        	}
	        	
	        	
	        }.execute();	
	        
    	}else{
    		// Outside gallery mode a tap only shows a cancel toast.
    		showToast(R.string.Cancelled);
    	}
    }
    
    
    /**
     * Writes the settings stored under clippath: overlay x 80 (also put in the shared
     * V.clipXYPosX), y 0, no rotation and option 1. The clip and the thumbnail both point to
     * clippath.
     */
    public void updateKino(long clippath) {
       ClassWallpaperSet wset = new ClassWallpaperSet();
       wset.bPNGx = V.clipXYPosX = 80;
       wset.bPNGy = 0;
       wset.bPNGrotate = 0;
       wset.bPNGoption = 1;
       wset.clipPath = clippath;
       wset.thumb = clippath;
       wset.writeToFile(clippath);
	}
    /**
     * Hands clippath to VNet to be recorded for screen number screenno.
     */
    public void saveKinoToScreen(long clippath, int screenno) {
		VNet.writeWallpreferAsKino(this, screenno, clippath);
   }
    
    
	@Override
	protected void getThumbInfo(ArrayList<String> thumbsIDs,
			ArrayList<String> thumbsDatas, ArrayList<String> thumbsSize) {
        final String[] proj = {
                MediaStore.Images.Media._ID
                ,  MediaStore.Images.Media.DATA
                ,MediaStore.Images.Media.DISPLAY_NAME
                ,MediaStore.Images.Media.SIZE
		};
		// LIKE '%gif' keeps rows whose path ends in gif. SQLite's LIKE ignores ASCII case, so .GIF
		// matches too. Results come newest first.
		Cursor imageCursor = getContentResolver().query(
		    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
	        proj, 	// Which columns to return
	        MediaStore.Images.Media.DATA +" like '%gif'",       // WHERE clause; only GIF files
	        null,       // WHERE clause selection arguments (none)
	        "date_added  DESC" );
		
		    if (imageCursor != null  && imageCursor.moveToFirst()) 
		    { 
		        final int thumbsIDCol = imageCursor.getColumnIndex(
		            MediaStore.Images.Media._ID);
		        final int thumbsDataCol = imageCursor.getColumnIndex( 
		            MediaStore.Images.Media.DATA);                        
		        final int thumbsImageIDCol = imageCursor.getColumnIndex(
		                MediaStore.Images.Media.DISPLAY_NAME);                        
		        final int thumbsSizeCol =  imageCursor.getColumnIndex(
		                MediaStore.Images.Media.SIZE);
		        int num=0;
		        do 
		        { 
		            final String thumbsID = imageCursor.getString(thumbsIDCol); 
		            final String thumbsData = imageCursor.getString(thumbsDataCol);                
		            final String thumbsImageID = 
		                imageCursor.getString(thumbsImageIDCol); 
		            final String imgSize = imageCursor.getString(thumbsSizeCol);
		            num++;
		            // As with videos, rows without a display name are skipped, and the three lists
		            // stay aligned by index.
		            if(thumbsImageID!=null){
		                thumbsIDs.add(thumbsID);
		                thumbsDatas.add(thumbsData);
		                thumbsSize.add(imgSize);
		            }
		        } while (imageCursor.moveToNext());
		    }
		if (imageCursor != null) imageCursor.close();
	}
}
