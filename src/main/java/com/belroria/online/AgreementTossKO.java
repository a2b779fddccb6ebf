/*
 * Shows the Korean terms of use and privacy policy and makes the user tick four checkboxes before
 * continuing. On continue, all four must be checked. It then stores an agreement flag in shared
 * preferences, opens TM_MyPang_3R and finishes itself. Tapping either text block opens its own
 * screen, and pressing back leaves without saving anything.
 */
package com.belroria.online;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belroria.mywallpaper.R;

/**
 * The activity is the click listener for its own views, so every tap goes through onClick and is
 * dispatched by view id.
 */
public class AgreementTossKO extends BaseOnlineActivity implements
		View.OnClickListener {

	ActionBar bar;
	/**
	 * Guards against a second continue tap launching the next screen again before finish takes
	 * effect; onCreate resets it for each new instance.
	 */
	private boolean checkOk=false;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first because setClick and setKorAgreement both look up views
		// with findViewById.
		setContentView(R.layout.agreement_ko_toss);

		setActionBar();
		checkOk=false;
		
		setClick();
		setKorAgreement();
	}

	

	/**
	 * Configures the title, icon and up navigation on the platform action bar.
	 */
	protected void setActionBar() {
		bar = getActionBar();
		bar.setTitle(R.string.bar_agreement1);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.baricon);

		// change title color
		int titleId = Resources.getSystem().getIdentifier("action_bar_title",
				"id", "android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) yourTextView.setTextColor(getResources().getColor(
				R.color.actionbar_title));

	}
	
	/**
	 * Both texts are built from string literals and shown in the views editText1 and editText2,
	 * each cast to TextView.
	 */
	private void setKorAgreement() {

		 
		String agreement1="토스(Toss)는 샘플소프트㈜에 의해 무료로 제공되는 스마트폰최상위 화면을 기반으로 멀티미디어 콘텐츠를 다른 사용자와 주고 받을 수 있는 어플입니다. 특히 안드로이드폰 사용자를 위해 동영상에서 추출한 움짤 형태의 배경화면을 스마트폰홈에 지정할 수 있는 세계 최초 서비스입니다.\n" +
				 "이용을 위해 아래의 몇 가지 사항들을 읽어주시고 동의 바랍니다.\n" +					 
				 "[제1장 총 칙]\n" +					 
				 "제1조 목 적\n" +					 
				 "토스 이용약관(이하 '본 약관')은 샘플소프트㈜ (이하 '회사')에서 제공하는 토스 서비스(영문명: Toss, 이하 '서비스')와 서비스를 이용하는 회원간의 가입 및 이용에 관한 제반 사항과 기타 필요한 사항을 구체적으로 규정함을 목적으로 합니다.\n" +					 
				 "제2조 약관의 명시 및 개정\n" +					 
				 "1. 회사는 본 약관의 내용을 회원이 쉽게 알 수 있도록 회사의 초기 서비스 화면에 게시합니다.\n" +					 
				 "2. 회사는 본 약관을 관련법령을 위배하지 않는 범위에서 수시로 개정할 수 있습니다. 개정된 약관은 온라인에 명시됨으로써 효력을 발생합니다.\n" +					 
				 "3. 본 약관에 동의하는 것은 정기적으로 서비스를 방문하여 본 약관의 변경사항을 확인하는 것에 동의함을 의미합니다. 변경된 약관에 대한 정보를 알지 못해 발생하는 이용자의 피해는 회사에서 책임지지 않습니다.\n" +					 
				 "4. 회원이 개정된 약관에 동의하지 않는 경우 회원은 탈퇴(해지)를 할 수 있으며. 변경된 약관의 효력 발생일로부터 7일 이후에도 거부의사를 표시하지 아니하고 서비스를 계속 이용할 경우 개정된 약관에 동의한 것으로 간주됩니다.\n" +					 	 
				 "제3조 용어의 정의\n" +					 
				 "본 약관에서 사용되는 주요한 용어의 정의는 다음과 같습니다.\n" +					 				 						
				 "1. 회원 : 회사에 개인정보를 제공하여 회원등록을 한 자로서, 회사와 서비스 이용계약을 체결하고 회원 아이디(이하 '아이디')를 부여 받은 자를 말합니다.\n" +					
				 "2. 이용계약 : 서비스 이용과 관련하여 회사와 회원간에 체결 하는 계약을 말합니다.\n" +					 
				 "3. 아이디(ID) : 회원의 식별과 회원의 서비스 이용을 위하여 회원이 선정하고 회사가 승인하는 이메일을 말합니다.\n" +					 
				 "4. 비밀번호 : 회원이 부여받은아이디와 일치된 회원임을 확인하고 회원의 권익보호를 위하여 회원이 선정한 문자와 숫자의 조합을 말합니다.\n" +					 
				 "5. 해지 : 회사 또는 회원이 이용계약을 해약하는 것을 말합니다.\n" +					 
				 "6. 운영자 : 서비스의 전반적인 관리와 원활한 운영을 위하여 회사에서 선정한 자를 말합니다.\n" +					 
				 "제4조 약관외 준칙\n" +					 
				 "1.본 약관은 회사가 제공하는 서비스에 관한 별도의 이용안내와 함께 적용합니다.\n" +					 
				 "2. 이 약관에 명시되지 아니한 사항과 본 약관의 해석에 관하여는 관계법령 및 상관례에 따릅니다.";
		
		
		String agreement2="토스(Toss) 서비스 개인정보 취급방침\n" +
				 "샘플소프트주식회사(이하 ‘회사’)는 관계 법령 및 개인정보 취급방침에 따라 회원 개인정보를 최우선으로 관리하며, 토스 서비스 역시 관계 법령 및 샘플소프트(주) 개인정보취급방침의 적용을 받습니다. 본 정책은 샘플소프트(주)의 토스 서비스 전용 개인정보 취급방침을 설명한 것으로, 보다 자세한 내용은 샘플소프트(주) 개인정보 취급방침을 통해 확인하실 수 있습니다.\n" +
				 "수집하는 개인정보의 항목 및 수집방법\n" +
				 "회사는 토스 서비스에서 수집된 정보의 유일한 소유자입니다. 회사는 회원의 허락이나 법원의 명령이 없이는 본 취급방침에서 규정된 내용과 달리 어떠한 방법으로도 회원의 개인정보를 판매나 공유, 임대를 하지 않습니다.\n" +
				 "회사는 토스 서비스를 이용하는 회원으로부터 아래 사항에 기재된 개인정보를 수집하고 있습니다.\n" +
				 "1. 회원이 회사에 제공하는 정보 \n" +
				 "a. 기본 정보 : 이름, 이메일 주소, 전화번호\n" +
				 "b. 회원이 생성하는 비밀번호\n" +
				 "c. 회원이 직접 생성하는 프로필 페이지 정보\n" +
				 "d. 약관동의, 개인정보 취급방침 동의\n" +
				 "e. 토스 서비스 검색 관련 정보\n" +
				 "2. 회원의 서비스 이용에 따른 정보\n" +
				 "a. 단말 IP 주소\n" +
				 "b. 버디카드, 로그인, 방문 페이지 \n" +
				 "c. 회원이 클릭한 써드파티웹페이지, 광고, 링크   \n" +
				 "3. 서비스 이용 도중 추가적으로 개인정보 수집이 필요한 경우, 회사는 회원에게 미리 이러한 사실을 고지하고 동의를 받습니다.\n" +
				 "개인정보의 수집 및 이용목적\n" +
				 "회사는 회원 정보를 토스 서비스에 대한 고객 문의 응대, 고지사항 전달 등을 위해 사용합니다. 또한, 토스 서비스 이용을 위한 서비스 품질 향상과 새로운 기능 개발을 위한 연구목적 및 통계서비스로 사용하고 있습니다.\n" +
				 "개인정보 관리 책임자\n" +
				 "샘플소프트(주)는 고객의 개인정보를 보호하고 개인정보와 관련한 불만을 처리하기 위하여 아래와 같이 관련 부서 및 개인정보관리책임자를 지정하고 있습니다.\n" + 
				 "<개인정보 관리책임자>\n" +
				 "고객서비스 담당 부서 :서비스 사업본부 전화번호 : 070-0000-0000이메일 : cs@samplesoft.example\n" +
				 "<부칙> 본 방침은 2014년 6월 15일부터 시행합니다";
		
		((TextView) findViewById(R.id.editText1)).setText(agreement1);
		((TextView) findViewById(R.id.editText2)).setText(agreement2);
	}
		

	
	protected void setClick() {

		// All three views share this listener, and onClick tells them apart by id.
		findViewById(R.id.continuebutton1).setOnClickListener(this);
		findViewById(R.id.editText1).setOnClickListener(this);
		findViewById(R.id.editText2).setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {

		// Back counts as declining: a toast is shown and the activity closes without calling
		// savePref, so agreementDone is not written.
		showToast(R.string.agreement1notok);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

		case R.id.editText1:

			// START_ACTIVITY comes from BaseOnlineActivity; here it opens AgreementTossKO1, and
			// the second text opens AgreementTossKO2.
			START_ACTIVITY(AgreementTossKO1.class);
			break;
		case R.id.editText2:

			START_ACTIVITY(AgreementTossKO2.class);
			break;
		case R.id.continuebutton1:

			CheckBox c1=(CheckBox) findViewById(R.id.checkBox1);
			CheckBox c2=(CheckBox) findViewById(R.id.checkBox2);
			CheckBox c3=(CheckBox) findViewById(R.id.checkBox3);
			CheckBox c4=(CheckBox) findViewById(R.id.checkBox4);
			
			// All four boxes are required. For example, with three checked and one unchecked, the
			// else branch shows a toast and nothing is saved or opened.
			if(c1.isChecked() && c2.isChecked() && c3.isChecked() && c4.isChecked())
			{
				if(checkOk==false)
				{
					checkOk=true;
					// The flag is written with commit before navigation, so it is already stored
					// when the next activity starts.
					savePref();
					Intent intent=new Intent(getApplicationContext(), TM_MyPang_3R.class);
		    		// With FLAG_ACTIVITY_CLEAR_TOP, if TM_MyPang_3R is already in the task, the
		    		// activities above it are removed instead of a second copy being stacked on
		    		// top.
		    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		startActivity(intent);
					finish();
				}
				
			}
			else
			{
				showToast(R.string.pleaseagreewithtermsconditions);
			}
		

			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Writes the int 1 under agreementDone in the "mywallpaper" preferences file, opened with
	 * MODE_MULTI_PROCESS. commit writes synchronously, and its boolean result is not checked.
	 */
	private void savePref() {
		SharedPreferences prefs = getSharedPreferences("mywallpaper",
				MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
			
		
		editor.putInt("agreementDone", 1);
		editor.commit();
	}
	

	
}
