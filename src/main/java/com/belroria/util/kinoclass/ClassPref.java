package com.belroria.util.kinoclass;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class ClassPref {
	private final String TAG = "ClassPref";

	public int type = 0;
	public String title = "";
	public String s = "";
	public int i = 0;
	public long l = 0;

	public ClassPref(String _title, String _s) {
		type = 1;
		title = _title;
		s = _s;
	}

	public ClassPref(String _title, int _i) {
		type = 2;
		title = _title;
		i = _i;
	}

	public ClassPref(String _title, long _l) {
		type = 3;
		title = _title;
		l = _l;
	}

	public void writePref(Intent _intent, int no) {
		switch (type) {
		case 1:
			// For no 3 the extras are "3TYPE", "3KEY" and "3DATA", and readPref must be given the
			// same no to find them.
			_intent.putExtra(String.valueOf(no) + "TYPE", 1);
			_intent.putExtra(String.valueOf(no) + "KEY", title);
			_intent.putExtra(String.valueOf(no) + "DATA", s);
			break;
		case 2:
			_intent.putExtra(String.valueOf(no) + "TYPE", 2);
			_intent.putExtra(String.valueOf(no) + "KEY", title);
			_intent.putExtra(String.valueOf(no) + "DATA", i);
			break;
		case 3:
			_intent.putExtra(String.valueOf(no) + "TYPE", 3);
			_intent.putExtra(String.valueOf(no) + "KEY", title);
			_intent.putExtra(String.valueOf(no) + "DATA", l);
			break;
		}
	}

	public void readPref(Intent _intent, int no) {
		// A missing "TYPE" extra reads as 0, which matches no case, so title is still replaced but
		// type and the values keep their old contents.
		int temptype =
				_intent.getExtras().getInt(String.valueOf(no) + "TYPE", 0);

		title = _intent.getExtras().getString(String.valueOf(no) + "KEY");
		switch (temptype) {
		case 1:
			type = 1;
			s =
					_intent.getExtras().getString(String.valueOf(no) + "DATA");
			// The unused value fields are reset so only the field matching the type carries data.
			i = 0;
			l = 0;
			break;
		case 2:
			type = 2;
			s = "";
			i =
					_intent.getExtras().getInt(String.valueOf(no) + "DATA");
			l = 0;
			break;
		case 3:
			type = 3;
			s = "";
			i = 0;
			l =
					_intent.getExtras().getLong(String.valueOf(no) + "DATA");

			break;

		}
	}

	public void writeToEditor(SharedPreferences.Editor e) {
		switch (type) {
		case 1:
			e.putString(title, s);
			LOG("::writeToEditor::String " + s);
			break;
		case 2:
			e.putInt(title, i);
			LOG("::writeToEditor::Int  " + i);
			break;
		case 3:
			e.putLong(title, l);
			LOG("::writeToEditor::Long  " + l);
			break;
		}
	}

	public void LOG(String message) {
		Log.e(TAG, message);
	}
}
