/*
 * Fragment that shows the host activity's image list in a grid and reports the tapped item back to
 * the host. onAttach runs before onCreateView, so the host, the selection callback and the list
 * are already set when onCreateFunc builds the adapter and the grid. The host must implement both
 * OnImageSelected and OnGetArrayData; otherwise the cast fails, the exception is only printed, and
 * ois or icons stay null.
 */
package com.belroria.online;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belroria.mywallpaper.R;
import com.belroria.util.interfaces.OnGetArrayData;
import com.belroria.util.interfaces.OnImageSelected;
import com.belroria.util.lazyadapter.ImageLoaderNet;
import com.belroria.util.lazyadapter.LazyAdapterNet;
import com.belroria.util.view.GalleryGridView;

import java.util.ArrayList;
import java.util.List;

public class FragmentGeneralImageSelector extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Hides BaseFragment's activity field; only this one is set, in onAttach.
	 */
	Activity activity;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	View view;
	GalleryGridView g1;
	OnImageSelected ois;
	OnGetArrayData ogd;
	ImageLoaderNet imageLoader;
	ArrayList<String> icons;
	LazyAdapterOnlineKino adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_general_image_selector,
				container, false);

		paint.setFilterBitmap(true);

		onCreateFunc();
		setClick();
		return view;
	}

	@Override
	public void onAttach(Activity _activity) {
		super.onAttach(_activity);
		activity = _activity;

		// Fills the shared static device fields before any view is built.
		init_locale_all(activity.getApplicationContext());
		try {
			ois = (OnImageSelected) activity;
			ogd = (OnGetArrayData) activity;
			icons = ogd.getArrayListData();

		} catch (java.lang.ClassCastException e) {
			e.printStackTrace();
		}
	}

	protected void onCreateFunc() {

		imageLoader = new ImageLoaderNet(activity.getApplicationContext());
		// The adapter and the click handler use the same icons list, so one grid position indexes
		// both.
		adapter = new LazyAdapterOnlineKino(activity, icons);
		g1 = (GalleryGridView) view.findViewById(R.id.myGalleryGrid);
		g1.setNumColumns(gridViewColumnSize);

		g1.setAdapter(adapter);

		g1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ois.imageSelected(icons.get(position));
			}
		});
	}

	/**
	 * Column count applied when the grid is built; the default is three.
	 */
	int gridViewColumnSize = 3;

	/**
	 * Needs the grid to exist, so it must be called only after onCreateView, since g1 is null
	 * before then.
	 */
	public void setNumColumns(int size) {
		gridViewColumnSize = size;
		g1.setNumColumns(gridViewColumnSize);
	}

	private void setClick() {
	}

	@Override
	public void onClick(View v) {
	}

	class LazyAdapterOnlineKino extends LazyAdapterNet {

		public LazyAdapterOnlineKino(Activity activity, List<String> list) {
			super(activity, list);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.effect_mylist, null);

				holder = new ViewHolder();
				holder.logo = (ImageView) convertView.findViewById(R.id.logo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			try {
				// A bitmap the loader already holds is shown at once; otherwise a placeholder is
				// set and DisplayImage loads the image into the same view.
				Bitmap bm = imageLoader.getImage(data.get(position));
				if (bm != null) {
					holder.logo.setImageBitmap(bm);
				} else {
					holder.logo.setImageResource(R.drawable.loading_trans);
					imageLoader.DisplayImage(data.get(position), holder.logo);
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			ImageView logo;

		}

	}

}
