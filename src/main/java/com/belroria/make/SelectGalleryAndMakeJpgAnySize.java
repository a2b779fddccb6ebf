/*
 * Extends the gallery picker so that the chosen image, or a camera capture, goes first to
 * MakeJpgAnySize for cropping; the crop's result Intent is then passed straight back to this
 * activity's caller.
 */
package com.belroria.make;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.belroria.mywallpaper.R;

import java.io.File;

/**
 * Picks a gallery image (or a camera shot), crops it to the caller's width and height in
 * MakeJpgAnySize, and returns the cropped file as imagePath.
 */
public class SelectGalleryAndMakeJpgAnySize extends SelectGalleryAndReturnImagePath {
	static final int MAKE_JPG_ANY_SIZE = 10003;

	@Override
	protected void onItemClick_SelectImage(int no, View view) {
		crop(isTypeGallery ? gal_url.get(no) : g_url.get(no));
	}

	void crop(String imagePath) {
		Intent intent = new Intent(this, MakeJpgAnySize.class);
		intent.putExtra("imagePath", imagePath);
		// The size arrives as ints but is passed on as strings, and a caller that gives none gets
		// 600.
		intent.putExtra("width", "" + getIntent().getIntExtra("width", 600));
		intent.putExtra("height", "" + getIntent().getIntExtra("height", 600));
		startActivityForResult(intent, MAKE_JPG_ANY_SIZE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel at any step, from the camera or the crop, ends here with a toast, and this
		// activity stays open.
		if (resultCode != RESULT_OK) {
			showToast(R.string.make_cancelled);
		} else if (requestCode == CAMERA_PIC_REQUEST) {
			// The camera's image is read from a fixed capture file, not from data.
			crop(new File(Environment.getExternalStorageDirectory().getPath() + "/.framegrabber/internal",
					"capture_camera.jpg").getAbsolutePath());
		} else if (requestCode == MAKE_JPG_ANY_SIZE) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
