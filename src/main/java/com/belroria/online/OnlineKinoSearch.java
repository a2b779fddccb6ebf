/*
 * Collects search criteria and hands them to the search-result screen: a subject, a tag and any of
 * the category checkboxes. Every keystroke in either text field and every checkbox toggle re-runs
 * checkUploadMessage. That method rebuilds subject, tag and the comma-joined category string and
 * sets isCompleted and errorMessage. The Done menu item then either starts OnlineKinoSearchResult
 * with those three values or shows errorMessage as a toast. The fields always hold the state from
 * the latest change, so the Done handler does no recomputation of its own.
 */
package com.belroria.online;

import android.app.ActionBar;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;

import java.util.HashMap;

public class OnlineKinoSearch extends BaseOnlineActivity implements CompoundButton.OnCheckedChangeListener, TextWatcher {

	private CheckBox[] checkBoxes;
	/**
	 * Running count of checked boxes, kept by onCheckedChanged rather than recounted from the
	 * views; any value above zero is enough to allow a search.
	 */
	private int categoryCount = 0;
	/**
	 * Parallel to checkBoxId by index; rewritten on every checkUploadMessage call and passed to
	 * the listener.
	 */
	private boolean[] categoryTag_isSelected = new boolean[12];
	private int[] checkBoxId = { R.id.checkBox1, R.id.checkBox2,
			R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6,
			R.id.checkBox7, R.id.checkBox8, R.id.checkBox9, R.id.checkBox10,
			R.id.checkBox11, R.id.checkBox12 };
	private OnUploadMessageListener onUploadMessage = null;
	/**
	 * True when at least one criterion is present; read by the Done handler to choose between
	 * starting the search and showing errorMessage.
	 */
	boolean isCompleted;
	String subject = "";
	String tag = "";
	String category = "";
	String errorMessage = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateFunc();
		setActionBar();
		setClick();
	}

	@SuppressWarnings("deprecation")
	private void setActionBar() {
		ActionBar bar = getActionBar();
		bar.setTitle(R.string.bar_search);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.baricon);
		int titleId = android.content.res.Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) yourTextView.setTextColor(getResources().getColor(
				R.color.actionbar_title));
	}

	private void setClick() {
		
	}

	/**
	 * checkUploadMessage is called only after the loop because it reads checkBoxes. With both
	 * fields empty and no box checked, it leaves isCompleted false.
	 */
	private void onCreateFunc() {
		setContentView(R.layout.fragment_tasks_upload);
		((EditText)findViewById(R.id.subjectText)).addTextChangedListener(this);
		((EditText)findViewById(R.id.tagText)).addTextChangedListener(this);
		categoryCount = 0;
		// One checkbox per entry of V.categoryTag_item, found through the id at the same index in
		// checkBoxId.
		checkBoxes = new CheckBox[V.categoryTag_item.length];
		for (int i = 0; i < V.categoryTag_item.length; i++) {
			checkBoxes[i] = (CheckBox) findViewById(checkBoxId[i]);
			checkBoxes[i].setOnCheckedChangeListener(this);
		}
		checkUploadMessage();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			categoryCount++;
		} else {
			categoryCount--;
		}
		checkUploadMessage();
	}

	private void checkUploadMessage() {
		subject = ((EditText) findViewById(R.id.subjectText)).getText()
				.toString();
		tag = ((EditText) findViewById(R.id.tagText)).getText().toString();
		category = "";
		String category_mark ="";
		for (int i = 0; i < V.categoryTag_item.length; i++) {
			try {
				if (checkBoxes[i].isChecked()) {
					categoryTag_isSelected[i] = true;
					// category_mark is empty until the first match, so no leading comma appears.
					// With the second and fifth boxes checked, category becomes the second item's
					// text, a comma, then the fifth item's text.
					category += category_mark+getStr(V.categoryTag_item[i]);
					category_mark = ",";
				} else {
					categoryTag_isSelected[i] = false;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		// Any one of a non-empty subject, a non-empty tag or a checked category is sufficient.
		if ((subject != null && !subject.equals(""))
				|| (tag != null && !tag.equals("")) || categoryCount > 0) {
			isCompleted = true;
			errorMessage = "OK";
			// The listener is told only about a complete state; the failure branch updates the
			// fields without notifying.
			if (onUploadMessage != null) {
				onUploadMessage.OnUploadChanged(isCompleted, subject, tag,
						categoryTag_isSelected, errorMessage);
			}
		} else {
			isCompleted = false;
			errorMessage = "검색 조건을 입력하세요";
		}
	}

	public void setOnUploadMessage(OnUploadMessageListener _onUploadMessage) {
		this.onUploadMessage = _onUploadMessage;
	}

	private interface OnUploadMessageListener {
		public void OnUploadChanged(boolean isCompleted, String subject,
				String tag, boolean[] categoryTag_isSelected, String message);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every character change in either field, so isCompleted follows the text as it is
		// typed.
		checkUploadMessage();
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done, menu); // done.xml
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		// Sends the values saved by the last checkUploadMessage; subject, tag and category are the
		// extras OnlineKinoSearchResult reads on creation.
		case R.id.action_done:
			if (isCompleted) {
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("subject", subject);
				hm.put("tag", tag);
				hm.put("category", category);
				START_ACTIVITY(OnlineKinoSearchResult.class, hm);
			} else {
				showToast(errorMessage);
			}
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
