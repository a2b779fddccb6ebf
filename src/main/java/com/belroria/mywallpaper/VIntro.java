/*
 * Shows the intro layout, then loads the shared state through V.loadAllV and registers with GCM
 * while dataLoadingBlocking is raised. It then posts openNext to the main thread, which waits in
 * 100 ms steps while that flag is up, picks the next screen and finishes the launcher.
 * national_number_to_realnumber and TWO_DIGIT_CODES are a separate static helper that turns
 * international numbers into national ones.
 */
package com.belroria.mywallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.belroria.online.AgreementToss;
import com.belroria.online.AgreementTossKO;
import com.belroria.online.TM_MyPang_3R;
import com.google.android.gcm.GCMRegistrar;

import java.util.Locale;

/**
 * The launcher: loads the app's state, registers for push messages, then opens the terms until
 * they are agreed and the toss hub after that.
 */
public class VIntro extends BaseActivity {
	/**
	 * Public and static, so other code can hold the launcher back; openNext polls it rather than
	 * reading it once.
	 */
	public static boolean dataLoadingBlocking = false;
	static final String SENDER_ID = "691457171304";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro6_1);
		dataLoadingBlocking = true;
		V.loadAllV();
		GCMRegistrar.register(this, SENDER_ID);
		dataLoadingBlocking = false;
		// Posting defers the navigation until onCreate has returned and the intro layout is set.
		new Handler().post(new Runnable() {
			public void run() {
				openNext();
			}
		});
	}

	void openNext() {
		if (dataLoadingBlocking) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					openNext();
				}
			}, 100);
			return;
		}
		Class<?> next;
		// Uses the same preference file and MODE_MULTI_PROCESS as the rest of the app; a missing
		// agreementDone counts as 0, so a first launch always goes to the terms.
		if (getSharedPreferences("mywallpaper", MODE_MULTI_PROCESS).getInt("agreementDone", 0) == 1)
			next = TM_MyPang_3R.class;
		else if (Locale.getDefault().getLanguage().equals("ko"))
			next = AgreementTossKO.class;
		else
			next = AgreementToss.class;
		startActivity(new Intent(this, next));
		// finish removes the launcher, so Back from the next screen leaves the app instead of
		// returning here.
		finish();
	}

	/**
	 * The line-1 number (with '-' turned to 'M') in its national form: "+821012345678" gives
	 * "01012345678". Null stays null, so that callers' NullPointerException handling applies.
	 */
	public static String national_number_to_realnumber(String number) {
		// M is dropped and P becomes a leading +; a number without + is taken as already national
		// and returned as it is.
		String n = number.replace("M", "").replace(" ", "").replace("P", "+");
		if (!n.startsWith("+"))
			return n;
		n = n.substring(1);
		// Country code 1 gets no national 0: "+12125550100" gives "2125550100".
		if (n.startsWith("1"))
			return n.substring(1);
		// 7 is a one-digit code. Two-digit codes are looked up with commas on both sides, so a
		// part of an entry can't match. Anything else counts as three digits: "+35312345" gives
		// "012345".
		int codeLength = n.startsWith("7") ? 1 : TWO_DIGIT_CODES.contains("," + (n.length() >= 2 ? n.substring(0, 2) : n) + ",") ? 2 : 3;
		// A number no longer than its code, such as "+82", comes back as the bare digits "82".
		return n.length() > codeLength ? "0" + n.substring(codeLength) : n;
	}

	static final String TWO_DIGIT_CODES = ",20,27,30,31,32,33,34,36,39,40,41,43,44,45,46,47,48,49,51,52,53,54,55,56,57,58,"
			+ "60,61,62,63,64,65,66,81,82,84,86,90,91,92,93,94,95,98,";
}
