/*
 * List row model holding an icon bitmap, an array of text fields, a layout resource id, a clip
 * number and a float sort key. compareTo orders items by sortData descending, so sorting a list
 * puts the highest value first. setIcon recycles the previous bitmap, while setIconNoRecycle only
 * replaces the reference.
 */
package com.belroria.util.etc;

import android.graphics.Bitmap;

import com.belroria.mywallpaper.R;

public class IconTextItem implements Comparable<Object> {

	private Bitmap mIcon;
	public String[] mData;
	public int sortAvailable = 0;
	public float sortData = 0;
	public int layoutOption = R.layout.listitem320;
	
	public long clipNo = 0;
	private boolean mSelectable = true;
	
	public IconTextItem(Bitmap icon, String obj01, String obj02, String obj03) {
		mIcon = icon;
		mData = new String[3];
		mData[0] = obj01;
		mData[1] = obj02;
		mData[2] = obj03;
	}
	public IconTextItem(Bitmap icon, String obj01, String obj02, String obj03, int layoutID) {
		// A layoutID of 0 falls back to the default row layout.
		if(layoutID==0) {
			this.layoutOption = R.layout.listitem320;
		} else {
			this.layoutOption = layoutID;
		}
		
		mIcon = icon;
		mData = new String[3];
		mData[0] = obj01;
		mData[1] = obj02;
		mData[2] = obj03;
	}
	public IconTextItem(Bitmap icon, String[] obj) {
		mIcon = icon;
		// The array is stored as given, so the caller's later changes to it show in this item.
		mData = obj;

		this.layoutOption = R.layout.listitem320;
	}
	
	public IconTextItem(String _obj01) {
		mIcon = null;
		mData = new String[3];
		mData[0] = _obj01;
		mData[1] = null;
		mData[2] = null;

		this.layoutOption = R.layout.listitem320;
	}
	
	public void setClipNo(long _clipno) {
		this.clipNo = _clipno;
	}
	
	public long getClipNo() {
		return this.clipNo;
	}
	
	public void setSortAvailable(int bn) {
		this.sortAvailable = bn;
	}
	public void setText(int no, String string) {
		mData[no] = string;
	}
	public boolean isSelectable() {
		return mSelectable;
	}
	public void setSelectable(boolean selectable) {
		mSelectable = selectable;
	}
	public String[] getData() {
		return mData;
	}
	/**
	 * Returns null instead of throwing when no array is set or the index is past its end; a
	 * negative index still throws.
	 */
	public String getData(int index) {
		if(mData==null)
			return null;
		if(index>=mData.length)
			return null;
		return mData[index];
	}
	public void setData(String[] obj) {
		mData = obj;
	}
	

	
	public void setIcon(Bitmap icon) {
		// The old bitmap is recycled before it is replaced, so callers must not keep using it.
		if(mIcon!=null && mIcon instanceof Bitmap) {
			mIcon.recycle();
			mIcon = null;
		}
		mIcon = icon;
	}
	public void setIconNoRecycle(Bitmap icon) {
		mIcon = icon;
	}
	public Bitmap getIcon() {
		return mIcon;
	}
	public void setSortData(float obj) {
		sortData = obj;
	}
	public float getSortData() {
		return sortData;
	}
	
	@Override 
	public int compareTo(Object arg0) {
		// Higher sortData sorts first: 5.0 against 3.0 returns -1, and equal values return 0.
		IconTextItem a = (IconTextItem)arg0;
		float this_sortData = a.sortData;
		
		int result = 0;
		
		if(this.sortData>this_sortData) {
			result = -1;
		} else if(this.sortData<this_sortData) {
			result = 1;
		}
		return result;
	}
}
