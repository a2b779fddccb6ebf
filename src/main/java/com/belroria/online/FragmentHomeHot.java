/*
 * Shows FragmentHomeNew's screen for the hot list. onCreateView inflates the shared layout, then
 * sets the request URL and a three-day hotDays value. Only after that does it call onCreateFunc
 * and setClick, so both see these values.
 */
package com.belroria.online;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belroria.mywallpaper.R;

public class FragmentHomeHot extends FragmentHomeNew {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home_new, container, false);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		popup_option_sort_type = (LinearLayout) view.findViewById(R.id.popup_option_sort_type);
		URLView1 = "http://server.example/upload/share_kino3_hot_json_3r2.php";
		hotDays = "3";
		onCreateFunc();
		setClick();

		getActivity().getActionBar();
		return view;
	}

}
