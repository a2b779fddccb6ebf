/*
 * Shows the terms and privacy agreement screen and records the user's consent. onCreate inflates
 * the layout, styles the action bar, registers this activity as click listener and fills two text
 * views with the hard-coded English texts. Tapping either text opens AgreementToss1 or
 * AgreementToss2, while the continue button proceeds only when the checkbox is ticked. On
 * acceptance it stores agreementDone = 1 in the "mywallpaper" preferences, launches TM_MyPang_3R
 * and finishes. Pressing back finishes without saving anything.
 */
package com.belroria.online;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belroria.mywallpaper.R;

public class AgreementToss extends BaseOnlineActivity implements View.OnClickListener {

	ActionBar bar ;
	/**
	 * Set on the first accepted continue tap so a second tap, arriving before finish() takes
	 * effect, cannot save again or start a second TM_MyPang_3R.
	 */
	private boolean checkOk = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ; 
		setContentView(R.layout.agreement_toss);
		
		setActionBar() ;
		// Cleared on every creation, so a recreated screen accepts the continue button again.
		checkOk = false;
		setClick() ;
		setEngAgreement() ;
	}

	
	protected void setActionBar() {
		// Assumes the activity theme supplies an action bar, because every call below dereferences
		// bar directly.
		bar = getActionBar() ;
		bar.setTitle(R.string.bar_agreement1) ;
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.baricon) ;
		
		// Looks up the framework's internal id of the action bar title view by name. If the lookup
		// yields 0 or no such view is in this hierarchy, findViewById returns null and the colour
		// change below is skipped.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) yourTextView.setTextColor(getResources().getColor(R.color.actionbar_title)) ;
	}


	
	
	/**
	 * Both texts are Java literals rather than string resources, so they show the same on every
	 * device locale.
	 */
	private void setEngAgreement () {
		String text1 = "TOSS  User Terms and Conditions\n\nWelcome to TOSS. TOSS is a type of an application for editing and sharing multimedia contents on smartphones top screen, which is provided free-of-charge by Sampleco Inc. Especially, it is the world’s first service in terms of providing Android-based phone users with the capacity to set video clip wallpapers and skin - available at the smartphone home.\nFor use, we encourage you to read the following particulars and agree to our policy.\n\n[ Chapter 1. General provisions]\n\nArticle 1. Objective\nTOSS’s Terms and Conditions of Use (“Terms”) state all the conditions and other requirements for TOSS service (“Service”) - created by Sampleco Inc.(“Company”) - and service users in terms of registration and service use.\n\nArticle 2. Statement and revision of the Terms and Conditions of Use\n1. Our company posts the terms on the first page of our website to promote members’ understanding of the terms.\n2. Our company may frequently revise the terms as long as they do not violate existing rules. Revised terms will come into effect upon being posted online.\n3. By agreeing to the terms, you agree to check revised terms that are posted online on a regular basis. Users are solely responsible for any damages resulted from users’ neglect to check revised terms. \n4. If you do not agree to the revised terms, you may withdraw from (or terminate) the service. For those users who keep using the service without objecting to the terms after 7 days from the day of the terms’ revision, we regard your act as consent to the revised terms.\n\nArticle 3. Definition of terms\nDefinitions stated in the terms are as follows:\n1. User: It refers to someone joining the service by providing personal information and receiving a User ID by signing up for the service of our company.\n2. Signing up: It refers to an agreement between our company and service users.\n3. User ID: It refers to email, a combination of, English alphabets, and/or numbers approved by us in order to identify users and provide services. \n4. Password: It refers to a combination of letters and numbers selected by a user, and the password is used to identify users and to protect their rights and interests.\n5. Termination: It refers to a case in which either our company or users terminate the service use.\n6. System Operator: It refers to a person selected by the company for the purpose of managing and operating general services.\n\nArticle 4. Other rules\n1. The Terms are applicable with other guidelines our company provides.\n2. Other matters unspecified in the terms and the interpretations of the terms are subject to the related laws and regulations." ; 
		String text2 =  "Sampleco Inc. values users’ personal information.\nPersonal Information Policy of TOSS \nSampleco Inc. priorities the protection of users’ personal information according to related rules and information protection policy, and so does the TOSS service. This policy deals with personal information policy of the TOSS service under Sampleco Inc., and more details are available through checking out personal information policy of Sampleco Inc.\n\nItems of personal information and its collecting methods\nOur company is the sole owner of the information collected on this service. We do not sell, share, or rent this information to others in ways different from what is disclosed in this statement without your express permission or unless ordered to do so by a court of law.\nOur company collects personal information from TOSS users and the items are as follows:\n1. Information You Provide to US:\n  a. Basic Contact Information: name, email address, and phone number\n  b. User Password that you have created\n  c. Any information you provide when you create your personal profile page\n  d. Acceptance of our Terms and Conditions, and Privacy Policy\n  e. Your online searches on our service\n2. Information from your personal usage:\n  a. Your phone's IP(internet protocol) address\n  b. Your activities within the TOSS service such as buddycards, logins, and pages visited\n  c. Third-party webpages, advertisements, and links you have clicked while visiting TOSS\n\n3.  In case further personal information is needed, our company will notify users in advance and get permission from them.\n\nThe purpose of collecting and using personal information\nOur company uses personal information of users in order to respond to customer inquiry and to convey notification. Additionally, our company utilizes personal information in order to promote service quality, to study feature development, and to analyze statistics for Sampleco users.\n\nDirector in charge of Personal information management\nSampleco Inc. has an information management department and a director charged with the responsibility to protect personal information and to deal with customer complaints regarding infringement on the personal information.\n<Director in charge of Personal Information management> \nCustomer Service Department : CS Headquarters, Contact number : +00-00-0000-0000, E-mail : cs@sampleco.example\n\n<Supplementary Provision> This policy will come into effect on July 10, 2014.";
		((TextView) findViewById(R.id.editText1)).setText(text1) ;
		((TextView) findViewById(R.id.editText2)).setText(text2) ;
	}

	
	/**
	 * The two text views are clickable as well as the button, so each text acts as a link to its
	 * own full-page activity handled in onClick.
	 */
	protected void setClick () {
		findViewById(R.id.continuebutton1).setOnClickListener(this) ; 
		findViewById(R.id.editText1).setOnClickListener(this) ;
		findViewById(R.id.editText2).setOnClickListener(this) ;
	}
	

	/**
	 * Back counts as declining: the toast is shown and the screen closes without calling savePref,
	 * so agreementDone stays as it was.
	 */
	public void onBackPressed() {
		showToast(R.string.agreement1notok) ;
		finish() ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.editText1 :
				START_ACTIVITY(AgreementToss1.class) ;
				break ;
			case R.id.editText2 :
				START_ACTIVITY(AgreementToss2.class) ;
				break ;
			case R.id.continuebutton1 :
				// The checkbox state is read at tap time rather than tracked by a listener, so
				// whatever is ticked at that moment decides the outcome.
				CheckBox checkBox = ((CheckBox)findViewById(R.id.checkBox1)) ;			
				if (checkBox.isChecked()) {
					// When checkOk is already true, a ticked continue tap does nothing, with no
					// toast and no navigation.
					if (!checkOk) {
						checkOk = true ;
						// The preference is written before the next activity starts, so the
						// consent is stored before TM_MyPang_3R runs.
						savePref() ;
						Intent i = new Intent(getApplicationContext(), TM_MyPang_3R.class);
						// With FLAG_ACTIVITY_CLEAR_TOP, if a TM_MyPang_3R instance is already in
						// the task, the activities above it are removed instead of stacking a new
						// copy on top. The finish() that follows keeps this screen out of the back
						// stack.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish() ;
					}
				}
				else {
					// An unticked checkbox only shows a reminder. The screen stays open and
					// checkOk is unchanged, so the user can tick and try again.
					showToast(R.string.pleaseagreewithtermsconditions) ;
				}
				break ;
		}
	}

	
	
	private void savePref() {
		SharedPreferences pref;
		SharedPreferences.Editor editor;
		// MODE_MULTI_PROCESS makes the "mywallpaper" file be reread when other processes of the
		// app change it, so any process that reads agreementDone sees this write.
		pref = getSharedPreferences("mywallpaper", Context.MODE_MULTI_PROCESS);
		editor = pref.edit();
		editor.putInt("agreementDone",1) ;  
		// commit() writes synchronously on the calling thread, unlike apply(), so the value is on
		// disk before onClick goes on to start the next activity.
		editor.commit() ;
	}
	
}
