/*
 * A BaseAdapter over a list of strings that owns an ImageLoaderNet; subclasses supply the rows in
 * getView and can replace the loader through newImageLoader.
 */
package com.belroria.util.lazyadapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** Base of the grids and lists of images from the server; subclasses draw the rows. */
public class LazyAdapterNet extends BaseAdapter {
	protected Activity activity;
	protected List<String> data;
	/**
	 * Static, so it is shared by every adapter and replaced by each new one.
	 */
	protected static LayoutInflater inflater = null;
	public ImageLoaderNet imageLoader;

	public LazyAdapterNet(Activity a, List<String> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The application context keeps the loader from holding the activity. newImageLoader runs
		// during this constructor, so an override must not read subclass fields at that point.
		imageLoader = newImageLoader(activity.getApplicationContext());
	}

	protected ImageLoaderNet newImageLoader(Context context) {
		return new ImageLoaderNet(context);
	}

	public void setData(List<String> d) {
		// Does not call notifyDataSetChanged; the list refreshes only when the caller asks for it.
		data = d;
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the string at that position.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	public void clearCache() {
		// Deletes every downloaded file as well as the memory cache.
		imageLoader.clearCache();
	}

	public void clearMemoryCache() {
		imageLoader.clearMemoryCache();
	}
}
