/*
 * Answers the calling screen with the picked image's path in the "imagePath" extra instead of
 * converting it. A grid tap returns an entry from gal_url or g_url, and a successful camera
 * capture returns one fixed file path.
 */
package com.belroria.make;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.belroria.mywallpaper.R;

import java.io.File;

public class SelectGalleryAndReturnImagePath extends SelectGalleryAndMakeJpg {
	
	@Override
	protected void onItemClick_SelectImage(int no,View view) {
		// isTypeGallery picks which list the tapped position indexes, so no must be a valid
		// position in that list.
		if(isTypeGallery){
			Intent intent = new Intent();
			intent.putExtra(
					"imagePath", 
					gal_url.get(no)
			);
			setResult(RESULT_OK,intent);
			finish();
		}else{
			Intent intent = new Intent();
			intent.putExtra(
					"imagePath", 
					g_url.get(no)
			);
			setResult(RESULT_OK,intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result only shows a toast and leaves the screen open. An OK result with any
		// other request code does nothing.
		if(resultCode != RESULT_OK){
			showToast(R.string.make_cancelled);
		}else if(requestCode == CAMERA_PIC_REQUEST){
			
			Intent intent = new Intent();
            String path = new StringBuilder(Environment.getExternalStorageDirectory().getPath())
    		.append("/.framegrabber/internal").toString(); 
			intent.putExtra(
					
					"imagePath"
					, new File(path,"capture_camera.jpg").getAbsolutePath()
					
					);

			setResult(RESULT_OK,intent);
			finish();
		}
	}
	

}
