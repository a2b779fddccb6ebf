/*
 * Validates an upload form made of a subject field, a tag field and up to twelve category
 * checkboxes. Every keystroke in either field and every checkbox toggle runs checkUploadMessage,
 * which decides whether the upload can be sent. It then passes that decision, the current values
 * and an error message to an OnUploadMessageListener. onAttach requires the host activity to
 * implement that listener.
 */
package com.belroria.online;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.interfaces.JSONPOST;

public class FragmentTasksUpload extends BaseFragment implements CompoundButton.OnCheckedChangeListener,TextWatcher {
	View view;
	JSONPOST jsonPoster;
	
	public FragmentTasksUpload() {
		
	}

	/**
	 * Kept up to date by each toggle instead of being recounted, and reset to 0 when the views are
	 * built: checking two boxes and unchecking one leaves 1.
	 */
	int categoryCount=0;
	boolean[] categoryTag_isSelected = new boolean[12];
	
	CheckBox[] checkBoxes;
	/**
	 * Holds twelve ids, so V.categoryTag_item must have at most twelve items when the checkboxes
	 * are wired.
	 */
	int[] checkBoxId={R.id.checkBox1,R.id.checkBox2,R.id.checkBox3,R.id.checkBox4,R.id.checkBox5,
			          R.id.checkBox6,R.id.checkBox7,R.id.checkBox8,R.id.checkBox9,R.id.checkBox10,
			          R.id.checkBox11,R.id.checkBox12}; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.fragment_tasks_upload, container, false);
		onCreateFunc();
		return view;
	}

	/**
	 * Throws when the activity does not implement OnUploadMessageListener, so a wrong host fails
	 * at attach time.
	 */
	@Override
	public void onAttach(Activity _activity) {
		super.onAttach(_activity);
		try {
			activity=_activity;
			init_locale_all(activity.getApplicationContext());
			onUploadMessage = (OnUploadMessageListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(_activity.toString()
					+ " must implement OnUploadMessageListener");
		}
	}

	protected void onCreateFunc() {
		((EditText)view.findViewById(R.id.subjectText)).addTextChangedListener(this);
		((EditText)view.findViewById(R.id.tagText)).addTextChangedListener(this);
		categoryCount=0;
		checkBoxes=new CheckBox[V.categoryTag_item.length];
		for(int i=0;i<V.categoryTag_item.length;i++){
			checkBoxes[i]=(CheckBox)view.findViewById(checkBoxId[i]);
			checkBoxes[i].setOnCheckedChangeListener(this);
		}
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			categoryCount++;
		}else{
			categoryCount--;
		}
		
		checkUploadMessage();
		 
	}
	
	/**
	 * The same categoryTag_isSelected array is refilled and handed to the listener on every call.
	 */
	public void checkUploadMessage(){
		String ErrorMessage="";
		String subject="";
		String tag="";
		boolean isSend=false;
		subject = ((EditText)view.findViewById(R.id.subjectText)).getText().toString();
		tag = ((EditText)view.findViewById(R.id.tagText)).getText().toString();
		for (int i = 0; i < V.categoryTag_item.length; i++) {
		try{
			if (checkBoxes[i].isChecked()) {
				categoryTag_isSelected[i] = true;
			} else {
				
				categoryTag_isSelected[i] = false;
			}
		} catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		}
	}

		// No category is checked before an empty subject; the tag text is optional and never
		// blocks sending.
		if(categoryCount<=0){
			isSend=false;
			ErrorMessage="tag 를 1개 이상 선택해 주세요";
		}else if(subject==null || subject.equals("")){
			isSend=false;
			ErrorMessage="제목을 입력해 주세요";
		}else{
			isSend=true;
		}
		
		if(onUploadMessage!=null){
			onUploadMessage.OnUploadChanged(isSend,subject, tag, categoryTag_isSelected, ErrorMessage);
			
		}
		
	}
	
	public interface OnUploadMessageListener {
		public void OnUploadChanged(boolean isSend, String subject, String tags,
				boolean[] categoryTag_isSelected, String ErrorMessage);
	}

	OnUploadMessageListener onUploadMessage = null;

	/**
	 * Replaces the listener set in onAttach.
	 */
	public void setOnUploadMessage(OnUploadMessageListener _onUploadMessage) {
		onUploadMessage = _onUploadMessage;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Runs the check on each edit, so the listener sees every intermediate state of the text.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		checkUploadMessage();
	}

	public void afterTextChanged(Editable s) {
	}
}
