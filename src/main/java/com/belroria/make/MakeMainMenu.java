/*
 * Entry menu for the creation tools: each of four buttons starts its own selection activity, for
 * an image, a slide, a GIF or a video. The action bar overlays the content with a transparent
 * background, and its home button acts as back.
 */
package com.belroria.make;

import android.app.ActionBar;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belroria.mywallpaper.BaseActivity;
import com.belroria.mywallpaper.R;

public class MakeMainMenu extends BaseActivity implements View.OnClickListener {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws;
		// overlay mode lets the layout extend under the action bar.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.make_main);

		setActionBar();
		
		setClick();
		
	}
	
	protected void setActionBar() {
		ActionBar bar = this.getActionBar();
		bar.setTitle(R.string.bar_makemainmenu);
		
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowTitleEnabled(true);

		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.baricon);
		int titleId = Resources.getSystem().getIdentifier("action_bar_title",
				"id", "android");
		View yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) ((TextView) yourTextView).setTextColor(getResources().getColor(
				R.color.actionbar_title));
		// Together with the overlay feature, the fully transparent backgrounds let the layout show
		// through the bar.
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		bar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Up behaves like the back button and returns to whichever screen opened this menu.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}	
	
	private void setClick() {
		findViewById(R.id.makeImage).setOnClickListener(this);
		findViewById(R.id.makeSlide).setOnClickListener(this);
		findViewById(R.id.makeGif).setOnClickListener(this);
		findViewById(R.id.makeVideo).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Each button id maps to one activity class passed to START_ACTIVITY; any other id is
		// ignored.
		switch (v.getId()) {
		case R.id.makeImage:
				START_ACTIVITY(SelectGalleryAndMakeJpg.class);
				break;
		case R.id.makeSlide:
				START_ACTIVITY(SelectGalleryMultiAndMakeSlide.class);
				break;
		case R.id.makeGif:
			START_ACTIVITY(SelectGalleryGIFAndMakeSlide.class);
			break;
		case R.id.makeVideo:
			START_ACTIVITY(SelectGalleryAndVideoTrim.class);
			break;
		}
		
	}
	
}
