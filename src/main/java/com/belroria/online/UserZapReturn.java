/*
 * Reuses the OnlineKinoZap recipient picker as a chooser that returns its choice to the caller
 * instead of sending anything. A preselected sender can be toggled at start, and done hands back
 * the subject and recipients as the activity result.
 */
package com.belroria.online;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.belroria.mywallpaper.R;

public class UserZapReturn extends OnlineKinoZap {

	@Override
	protected void userZapFunction() {
		Intent intentFrom = getIntent();
		try {
			// Expects an id followed by ';'. Every ';' is removed, so "abc;" searches for "abc".
			// The first matching row has its check flipped and userCount adjusted.
			senderSelected = intentFrom.getExtras().getString(
					"senderSelected");
			if (senderSelected.endsWith(";")) {
				String searchSelected = senderSelected.replace(";", "");
				// 루프를 돌면서...사용자 아이디를 알아내고...ON/OFF 처리함
				for (int j = 0; j < checked.size(); j++) {
					if (userid.get(j).equals(searchSelected)) {
						if (checked.get(j) == false) {
							checked.set(j, true);
							userCount++;
						} else {
							checked.set(j, false);
							userCount--;
						}
						checkUploadMessage();
						l.setSelection(j);
						imageAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		} catch (NullPointerException npe) {
			senderSelected="";
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;

		case R.id.action_done:
			// perform as upload page
			if (!isCompleted) {
				showToast(errorMessage);
			} else {
				saveRecentPang(userSelected);
				Intent intent = new Intent();
				intent.putExtra("subject", subject);
				intent.putExtra("userSelected", userSelected);
				// The caller reads subject and userSelected from the RESULT_OK data.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
