/*
 * Binds each ringtone entry to one list row: three text fields are filled from the SONG, SINGER
 * and ALBUM values, and the row icon comes from the IMGURL value through ImageLoaderNet. The row
 * count comes from the Ringtones size, and rows are reused through convertView when the list
 * passes one in.
 */
package com.belroria.barobell;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.util.lazyadapter.ImageLoaderNet;

public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	private Ringtones data;
	/**
	 * Static, so all adapters share one inflater, and each new adapter replaces it with one from
	 * its own activity.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoaderNet imageLoader;

	public LazyAdapter(Activity a, Ringtones d) {
		activity = a;
		data = d;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = new ImageLoaderNet(activity.getApplicationContext());
	}

	public int getCount() {
		return data.size(); 
	}

	public Object getItem(int position) {
		// Returns the position itself, not the entry; callers read fields through Ringtones with
		// that index.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row already has the right layout, so only its text and icon are overwritten
		// below.
		if (convertView == null)
			vi = inflater.inflate(R.layout.listitem_ringtone, null);
		
		TextView dataItem01 = (TextView) vi.findViewById(R.id.dataItem01); 
		TextView dataItem02 = (TextView) vi.findViewById(R.id.dataItem02); 
		TextView dataItem03 = (TextView) vi.findViewById(R.id.dataItem03); 

		ImageView iconItem = (ImageView) vi.findViewById(R.id.iconItem); 
		
		dataItem01.setText(data.getNodeItem("SONG", position));
		dataItem02.setText(data.getNodeItem("SINGER", position));
		dataItem03.setText(data.getNodeItem("ALBUM", position));

		// The icon is handed to ImageLoaderNet with the target view instead of being loaded here.
		imageLoader.DisplayImage(data.getNodeItem("IMGURL", position), iconItem);

		return vi;
	}
}
