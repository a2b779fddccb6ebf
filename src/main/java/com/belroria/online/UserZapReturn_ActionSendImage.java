/*
 * Receives a text or image shared from another app, lets the user pick recipients, and sends it as
 * a heart icon through the GView service. onCreate posts the user's identity to the server. Only
 * when the reply parses does PostOnline fill the sender fields, create json and dispatch on the
 * intent's action and MIME type. The handlers handleSendText and handleSendImage write the payload
 * into json. Done then adds the subject and recipients and starts the service with the serialized
 * json.
 */
package com.belroria.online;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.EditText;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.lazyadapter.ImageLoaderNet;
import com.belroria.util.networkbitmap.PostURL;
import com.lantalin.lib.gview.GView;
import com.lantalin.lib.gview.GViewFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class UserZapReturn_ActionSendImage extends UserZapReturn {
	GView heart;
	GViewFactory factory;
	JSONPOST resultJson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new ImageLoaderNet(this);

		String URL1 = "http://wallpaper-effects.example/effect/menu_3r.php";
		HashMap<String, String> hMap = new HashMap<String, String>();
		// The user id is sent only through V.md5, and the IMEI only when present and passed
		// through V.Mcrypt_encode.
		hMap.put("from_id", V.md5(uniqueUserId));
		if (IMEI != null && !IMEI.equals("")) {
			String imei = V.Mcrypt_encode(IMEI);
			hMap.put("imei", imei);
		}
		new PostOnline(URL1, hMap).execute();
	}

	protected class PostOnline extends PostURL {
		public PostOnline(String url, HashMap<String, String> hMap) {
			super(url, hMap);
		}

		@Override
		protected synchronized void onPostExecute(final String _result) {
			// network error
			if (_result.contains("ERROR;NETWORK")) {
				showToast(R.string.Pleasetryagain);
			} else if (_result.contains("ERROR;")) {
				showToast(R.string.LastrecordfromServer);
			} else {
				resultJson = new JSONPOST(_result);
				baseurl = resultJson.getString("baseurl");
				senderId = resultJson.getString("senderid");
				senderNick = resultJson.getString("sendernick");
				senderBm = resultJson.getString("senderbm");
				Intent intent = getIntent();
				String action = intent.getAction();
				String type = intent.getType();
				// json exists only after a successful reply, which the done handler's null check
				// relies on.
				json = new JSONPOST("");
				if (Intent.ACTION_SEND.equals(action) && type != null) {
					if ("text/plain".equals(type)) {
						handleSendText(intent); // Handle text being sent
					} else if (type.startsWith("image/")) {
						handleSendImage(intent); // Handle single image
					}
				} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
						&& type != null) {
					if (type.startsWith("image/")) {
						// multiple images are not handled
					}
				} else {
					// Handle other intents, such as being started from the home
					// screen
					finish();
				}
			}
		}

	}

	JSONPOST json;

	void handleSendText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (sharedText == null) {
			sharedText = "";
		}
		String subjectText = intent.getStringExtra(Intent.EXTRA_SUBJECT);
		if (subjectText == null) {
			subjectText = "";
		} else {
			// Double quotes in the subject become single quotes.
			subjectText = subjectText.replaceAll("\"", "\'");
		}

		String shareOption = "";
		if (sharedText != null) {
			int idx = -1;
			if (sharedText.contains("http://")) {
				idx = sharedText.indexOf("http://");
			} else if (sharedText.contains("https://")) {
				idx = sharedText.indexOf("https://");
			}

			// Example: for "Look: " followed by an address and more words, idx is 6. The text
			// before idx is dropped, the rest is split on whitespace, and only the first token is
			// stored URL-encoded as webUrl, with the subject as text.
			if (idx > 0) {
				((EditText) findViewById(R.id.subjectText))
						.setText(subjectText);
				shareOption = sharedText.substring(idx);
				try {
					// 한개 이상의 URL이 공백문자로 나뉘어져 전달된 경우, split해서 하나만 선택->선택된 1개만 URL Encode 해서...
					String[] url1 = shareOption.split("[\\r\\n\\s]+");
					json.putString("webUrl",
							URLEncoder.encode(url1[0], "UTF-8"));
					json.putString("text",
							URLEncoder.encode(subjectText, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (idx == 0) {
				try {
					((EditText) findViewById(R.id.subjectText))
							.setText(subjectText);
					// 한개 이상의 URL이 공백문자로 나뉘어져 전달된 경우, split해서 하나만 선택->선택된 1개만 URL Encode 해서...
					String[] url1 = sharedText.split("[\\r\\n\\s]+");
					json.putString("webUrl",
							URLEncoder.encode(url1[0], "UTF-8"));
					json.putString("text",
							URLEncoder.encode(subjectText, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				// NO URL
				try {
					((EditText) findViewById(R.id.subjectText))
							.setText(subjectText);
					// With no address, webUrl is empty and the whole shared text becomes the
					// encoded text.
					json.putString("webUrl", "");
					json.putString("text",
							URLEncoder.encode(sharedText, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// send icon to chosen users
			json.putString("senderId", senderId);
			json.putString("senderNick", senderNick);
			json.putString("senderBm", senderBm);

			json.putString("icontype", "heart");
			json.putInt("iconcount", 1);
			json.putInt("icongravity", 3); // 3: right & bottom align
			json.putString("iconurl_0",
					"http://wallpaper-effects.example/effect/web/chromeicon.png");
			// The web action pairs with webUrl; the image branch uses the image action with a
			// local path instead.
			json.putString("iconaction", "web");
		}
	}

	public void handleSendImage(Intent intent) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			LOG(imageUri.toString());
			File file = null;
			if (imageUri.toString().startsWith("file://")) {
				file = new File(imageUri.toString().replace("file://", ""));
			} else {
				file = new File(getRealPathFromURI(imageUri));
			}

			final String imagePath = file.getAbsolutePath();

			// and then add image option on the right bottom
			// send icon to chosen users
			json.putString("senderId", senderId);
			json.putString("senderNick", senderNick);
			json.putString("senderBm", senderBm);
			json.putString("icontype", "heart");
			json.putInt("iconcount", 1);
			json.putInt("icongravity", 3); // 3: right & bottom align
			json.putString("iconaction", "image");
			// icon url have to be image url
			json.putString("icontype", "heart");
			json.putInt("iconcount", 1);
			json.putInt("icongravity", 3); // 3: right & bottom align
			// For an image, the icon URL is the local file path itself.
			json.putString("iconurl_0", imagePath);
			json.putString("imagePath", imagePath);
		}
	}

	public String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = getContentResolver().query(contentUri, null, null,
				null, null);
		// Only the first row of the query is read.
		cursor.moveToFirst();
		int idx = cursor
				.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		return cursor.getString(idx);
	}

	String baseurl;

	void handleSendMultipleImages(Intent intent) {
		intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}

	@Override
	protected void userZapFunction() {
		Intent intentFrom = getIntent();
		try {
			senderSelected = intentFrom.getExtras().getString(
					"senderSelected");
			if (senderSelected.endsWith(";")) {
				// Same toggle as UserZapReturn: every ';' is removed, the first matching row is
				// flipped, then the list scrolls to it and refreshes.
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
			// perform as upload page; the toss is built once the server's menu has answered
			if (json == null) {
				showToast(R.string.Pleasetryagain);
			} else if (!isCompleted) {
				showToast(errorMessage);
			} else {
				saveRecentPang(userSelected);
				showToast(R.string.tossupicon); // 싹트는사랑 보내기 시작.
				// Adds sendingMode 1, the subject and the recipients to the payload built when the
				// share arrived.
				json.putInt("sendingMode", 1);
				json.putString("subject", subject);
				json.putString("userSelected", userSelected);
				String gViewText = "";
				if (senderNick != null && !senderNick.equals("")) {
					gViewText = "[" + senderNick + "] ";
				}
				gViewText = gViewText + subject;
				// start send icon
				Intent intent = new Intent(
						"com.lantalin.lib.gview.GViewService");
				// Setting the package limits resolution of the service intent to this app.
				intent.setPackage(getPackageName());
				intent.putExtra("json", json.toString());
				intent.putExtra("action", "icon");
				// Nothing waits for the service; the activity finishes as soon as it is started.
				startService(intent);
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
