/*
 * Shows one terms text, picked by three resource ids (a layout, a title and a string), with an up
 * button that closes the screen.
 */
package com.belroria.online;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.belroria.mywallpaper.R;

/** The full terms text; the other terms screens extend it with their own layout and text. */
public class AgreementToss1 extends BaseOnlineActivity {
	/**
	 * Resource ids for the layout, the action bar title and the text put into agreement_text1.
	 */
	final int layout, title, text;

	/**
	 * Android creates activities through the no-argument constructor, so each subclass needs one
	 * that passes its own ids.
	 */
	public AgreementToss1() {
		this(R.layout.agreement_toss1, R.string.bar_agreement1, R.string.agreementtoss1);
	}

	AgreementToss1(int layout, int title, int text) {
		this.layout = layout;
		this.title = title;
		this.text = text;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		getActionBar().setTitle(title);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		((TextView) findViewById(R.id.agreement_text1)).setText(text);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes the screen, which returns to whichever screen opened it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
