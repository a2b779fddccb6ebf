/*
 * Adapts a list of thumbnail sources to a Gallery of square tiles sized from the screen height.
 * Only the tile at the current position shows its delete button, plus left and right buttons where
 * a neighbour exists. Those clicks are forwarded with the tile's position to listeners set by the
 * caller. Each image is loaded through VLib, either by decoding a local thumbnail or by fetching
 * it over HTTP, as chosen by the constructor flag. Screen size is measured once, when the adapter
 * is built.
 */
package com.belroria.make;

import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belroria.mywallpaper.R;
import com.belroria.util.interfaces.OnDeleteButtonClickListener;
import com.belroria.util.interfaces.OnLeftButtonClickListener;
import com.belroria.util.interfaces.OnRightButtonClickListener;
import com.belroria.util.networkbitmap.VLib;
import com.belroria.util.view.ImageViewThumbSquareForGallery;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

	private final Context context;
	private LayoutInflater inflater;
	private ArrayList<String> thumbList;
	private OnDeleteButtonClickListener deleteClickListener = null;
	private OnLeftButtonClickListener leftClickListener = null;
	private OnRightButtonClickListener rightClickListener = null;
	private int currentPos = 0;

	private boolean isTypeGallery;//trueならギャラリーのポインタからとる　falseならURLからとる

	/**
	 * The screen is measured through the caller's context before the inflater is fetched. Since
	 * this happens only here, a later rotation or display change does not alter tile sizes.
	 */
	GalleryAdapter(Context _context, boolean _isTypeGallery) {
		context = _context.getApplicationContext();
		init_locale_all(_context);
		isTypeGallery = _isTypeGallery;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The list is held by reference. Later edits made by the caller are drawn only after another
	 * data-set change notice.
	 */
	public void setThumbList(ArrayList<String> _thumbList) {
		thumbList = _thumbList;
		notifyDataSetChanged();
	}

	/**
	 * A null list counts as empty, so the gallery shows nothing instead of failing.
	 */
	@Override
	public int getCount() {
		return (thumbList!=null)?thumbList.size():0;
	}

	/**
	 * Returns the boxed position, not the thumbnail string, so callers must index thumbList
	 * themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Views are recycled, so every branch below sets each button's visibility explicitly.
	 * Otherwise a reused tile could keep buttons that were shown for another position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.image_select_gallery_gallery_mylist, parent, false);
		}
		RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.logoLayout);
		ImageViewThumbSquareForGallery logo = (ImageViewThumbSquareForGallery) convertView.findViewById(R.id.logo);
		// The tile side is one sixth of the longer screen side. For a 1080x1920 display that is
		// 320 px; the fixed 300 px is used only if the width read as zero.
		if(screenW>0){
				rl.setLayoutParams(new Gallery.LayoutParams(screenH/6,screenH/6));
				logo.setLayoutParams(new RelativeLayout.LayoutParams(screenH/6, screenH/6));
				logo.setAdjustViewBounds(true);			
		}else{
				rl.setLayoutParams(new Gallery.LayoutParams(300,300));
				logo.setLayoutParams(new RelativeLayout.LayoutParams(300,300));
				logo.setAdjustViewBounds(true);
		}
		ImageButton delButton = (ImageButton) convertView.findViewById(R.id.deleteButton);
		if (currentPos == position) {
			delButton.setVisibility(View.VISIBLE);
			if (deleteClickListener != null) {
				delButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteClickListener.onClick(position);
					}
				});
			}
		} else {
			delButton.setVisibility(View.INVISIBLE);
		}
		ImageButton leftButton = (ImageButton) convertView.findViewById(R.id.leftButton);
		// The left button is hidden on the first tile and the right button on the last. For
		// example, with 5 items and the current position at 4, the right button stays invisible
		// because 4 < 4 is false.
		if (currentPos == position && position > 0) {
			leftButton.setVisibility(View.VISIBLE);
			if (leftClickListener != null) {
				leftButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						leftClickListener.onClick(position);
					}
				});
			}
		} else {
			leftButton.setVisibility(View.INVISIBLE);
		}
		ImageButton rightButton = (ImageButton) convertView.findViewById(R.id.rightButton);
		if (currentPos == position && position < getCount()-1) {
			rightButton.setVisibility(View.VISIBLE);
			if (rightClickListener != null) {
				rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rightClickListener.onClick(position);
					}
				});
			}
		} else {
			rightButton.setVisibility(View.INVISIBLE);
		}
		// thumbList cannot be null here, because getView is only called for positions below
		// getCount, which is zero for a null list.
		if (isTypeGallery) {
			VLib.decodeThumbToImageView(context, thumbList.get(position), logo);
		} else {
			VLib.HttpBitmapToImageView(context, thumbList.get(position), logo, false);
		}
		return convertView;
	}

	public void setOnDeleteButtonClickListener(OnDeleteButtonClickListener _clickListener) {
		deleteClickListener = _clickListener;
	}

	public void setOnLeftButtonClickListener(OnLeftButtonClickListener _clickListener) {
		leftClickListener = _clickListener;
	}

	public void setOnRightButtonClickListener(OnRightButtonClickListener _clickListener) {
		rightClickListener = _clickListener;
	}

	/**
	 * Notifying a change redraws all tiles, so the button set moves from the old tile to the new
	 * one.
	 */
	public void setCurrentPos(int position) {
		currentPos = position;
		notifyDataSetChanged();
	}

	int screenW,screenH;
	int statusbarHeight;
	  /**
	   * Swaps the sides when needed so that screenW is always the shorter side, giving portrait
	   * dimensions in either orientation. statusbarHeight is 25 dp rounded down; at density 3.0
	   * that is 75 px.
	   */
	  public synchronized void init_locale_all(final Context context){		    
		    final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			final Display display=windowManager.getDefaultDisplay();
		      screenW=display.getWidth();
		      screenH=display.getHeight();
		      if(screenW>screenH){int temp=screenW;screenW=screenH;screenH=temp;}
		      final float mGestureThreshold = TypedValue.applyDimension(
		              TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
		            statusbarHeight =  (int)Math.floor(mGestureThreshold);
	  }  

}
