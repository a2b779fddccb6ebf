/*
 * Edits an ordered list of picked images before they become a slide, with thumbnails in a Gallery
 * strip and one image at a time in ImageViewMakeJpgMini. thumbList, imageList and scalePosList are
 * parallel lists that delete and swap keep in step, and select stores the shown image's placement
 * before it shows another. On Done, saveSlide renders each placed image into a numbered frame of a
 * new clip, writes the thumbnails, the frame list and a set, and passes the set number to
 * TM_Tasks_3R.
 */
package com.belroria.make;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.online.BaseOnlineActivity;
import com.belroria.online.TM_Tasks_3R;
import com.belroria.util.interfaces.OnDeleteButtonClickListener;
import com.belroria.util.interfaces.OnLeftButtonClickListener;
import com.belroria.util.interfaces.OnRightButtonClickListener;
import com.belroria.util.kinoclass.ClassFrame;
import com.belroria.util.kinoclass.ClassWallpaperSet;
import com.belroria.util.networkbitmap.VLib;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The slide editor: the picked images in a strip (delete, move left or right), each placed in the
 * editor with its own pan and zoom; Done writes them as the frames of a clip kino, shown one
 * photo-slide step each.
 */
public class MakeSlide extends BaseOnlineActivity implements View.OnClickListener {
	ArrayList<String> thumbList, imageList;
	/**
	 * Holds one placement per image in imageList order; an entry stays null until its image has
	 * been shown and then left.
	 */
	ArrayList<ScalePos> scalePosList = new ArrayList<ScalePos>();
	boolean isTypeGallery;
	String searchText;
	int current = -1;
	ImageViewMakeJpgMini imageView;
	GalleryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_slide);
		getActionBar().hide();
		Intent intent = getIntent();
		isTypeGallery = intent.getBooleanExtra("isTypeGallery", true);
		thumbList = intent.getStringArrayListExtra("thumbList");
		imageList = intent.getStringArrayListExtra("imageList");
		searchText = intent.getStringExtra("searchText");
		// Both lists are required, and without them the activity closes at once.
		if (thumbList == null || imageList == null) {
			finish();
			return;
		}
		for (int i = 0; i < imageList.size(); i++)
			scalePosList.add(null);
		imageView = (ImageViewMakeJpgMini) findViewById(R.id.imageView);
		adapter = new GalleryAdapter(this, isTypeGallery);
		adapter.setThumbList(thumbList);
		adapter.setOnDeleteButtonClickListener(new OnDeleteButtonClickListener() {
			public void onClick(int position) {
				delete(position);
			}
		});
		adapter.setOnLeftButtonClickListener(new OnLeftButtonClickListener() {
			public void onClick(int position) {
				swap(position, position - 1);
			}
		});
		adapter.setOnRightButtonClickListener(new OnRightButtonClickListener() {
			public void onClick(int position) {
				swap(position, position + 1);
			}
		});
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(position);
			}
		});
		findViewById(R.id.gallery_onoff).setOnClickListener(this);
		findViewById(R.id.done1).setOnClickListener(this);
		select(0);
	}

	/** Keeps the current image's placement and shows the image at position. */
	void select(int position) {
		// The placement has to be stored before current changes, or the edits made to the shown
		// image would be lost.
		if (current >= 0 && current < scalePosList.size())
			scalePosList.set(current, imageView.getScalePos(new ScalePos()));
		if (position < 0 || position >= imageList.size())
			return;
		current = position;
		adapter.setCurrentPos(position);
		Bitmap bm = VLib.HttpGetQuickBitmapNoError(this, imageList.get(position), false);
		if (bm != null)
			imageView.setBitmap(bm);
		if (scalePosList.get(position) != null)
			imageView.setScalePos(scalePosList.get(position));
		imageView.invalidate();
	}

	void delete(int position) {
		if (position < 0 || position >= imageList.size())
			return;
		thumbList.remove(position);
		imageList.remove(position);
		scalePosList.remove(position);
		// current is cleared so that the next select doesn't store the old view into an index that
		// has shifted. For example, deleting 2 of 5 images shows the new image 2, and deleting
		// index 4 of 5 shows index 3.
		current = -1;
		adapter.setThumbList(thumbList);
		select(Math.min(position, imageList.size() - 1));
	}

	void swap(int a, int b) {
		if (a < 0 || b < 0 || a >= imageList.size() || b >= imageList.size())
			return;
		// Selecting a first stores its placement in the list before the entries move.
		select(a);
		java.util.Collections.swap(thumbList, a, b);
		java.util.Collections.swap(imageList, a, b);
		java.util.Collections.swap(scalePosList, a, b);
		// Cleared for the same reason as in delete; select(b) then shows the moved image in its
		// new place.
		current = -1;
		adapter.setThumbList(thumbList);
		select(b);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gallery_onoff:
			View galleryLayout = findViewById(R.id.galleryLayout);
			galleryLayout.setVisibility(galleryLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.done1:
			if (imageList.isEmpty()) {
				showToast(R.string.make_slidenotsaved);
				break;
			}
			long setno = saveSlide();
			Intent intent = new Intent(getApplicationContext(), TM_Tasks_3R.class);
			intent.putExtra("setno", setno);
			intent.putExtra("searchText", searchText);
			intent.putExtra("imagePath", imageList.get(0));
			startActivity(intent);
			finish();
			break;
		}
	}

	/** Writes each image as a frame of a new clip, its thumbs, the frame file and the set; the set number. */
	long saveSlide() {
		select(current);
		// The timestamp names the clip folder, the thumbnails, the frame file and the set, and it
		// is also the set number that is returned.
		final long outname = System.currentTimeMillis();
		new File(V.path1 + "/clip/" + outname).mkdirs();
		new File(V.path1 + "/thumbani/" + outname).mkdirs();
		ClassFrame frame = new ClassFrame();
		try {
			for (int i = 0; i < imageList.size(); i++) {
				// Each image is shown with its stored placement, so getCurrentScreenBitmap
				// captures it as the user left it.
				select(i);
				Bitmap bm = imageView.getCurrentScreenBitmap();
				VLib.copyBitmapToJPGFile(bm, V.path1 + "/clip/" + outname + "/" + (i + 1));
				if (i == 0)
					VLib.copyBitmapThumbToFile(bm, 135, 216, V.path1 + "/thumb/" + outname);
				// Animated thumbnails stop at 49 frames, so the 50th image and later ones get
				// none.
				if (i < 49)
					VLib.copyBitmapThumbToFile(bm, 135, 216, V.path1 + "/thumbani/" + outname + "/" + (i + 1));
				bm.recycle();
				// Every frame gets a delay of PHOTOSLIDE_MIN_SPEED, which marks the clip as a
				// photo slide.
				frame.add(outname, i + 1, V.PHOTOSLIDE_MIN_SPEED);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		frame.writeToFile(outname);
		ClassWallpaperSet wset = new ClassWallpaperSet();
		wset.thisFile = outname;
		wset.JPGPath = "";
		wset.bPNGoption = 1;
		wset.clipPath = outname;
		wset.thumb = outname;
		wset.writeToFile(outname);
		return outname;
	}
}
