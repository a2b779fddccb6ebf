/*
 * Shows one shared picture post: its full-size image, its author, like and owner state, and its
 * comment thread, with controls to like, comment, report or delete, and to pass it to another
 * user. onCreate sets up the layout and intent values and starts the comment request, then wires
 * the click listeners, then starts the image download. The two background tasks write into shared
 * fields (the inherited comments string and bm_userjpg) that their onPostExecute steps read back
 * on the UI thread. Result from the user picker comes back through onActivityResult and is
 * forwarded to the icon service.
 */
package com.belroria.online;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.etc.RecycleUtils;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.interfaces.ScrollViewListener;
import com.belroria.util.networkbitmap.PostAsync;
import com.belroria.util.networkbitmap.VLib;
import com.belroria.util.view.ScrollViewWithScrollListener;
import com.lantalin.lib.gview.GView;
import com.lantalin.lib.gview.GViewFactory;

import java.util.HashMap;

public class OnlineKinoView3R_JPG extends BaseOnlineActivity implements
		ScrollViewListener, View.OnClickListener{

	/**
	 * Request code passed to START_ACTIVITY_FOR_RESULT for the user picker and matched again in
	 * onActivityResult.
	 */
	private final int USER_ZAP_RETURN = 4001;

	/**
	 * Full-size image filled in by onLoadBigJPG's background step, shown in its onPostExecute, and
	 * recycled and cleared in onDestroy.
	 */
	Bitmap bm_userjpg;

	GViewFactory factory;
	GView heart;

	JSONPOST json;

	String URLS = "http://media-host.example/upload/share_files/thumbani/";
	Bitmap bm = null;
	String URLS_CopyThumbAni = "http://media-host.example/upload/share_files/thumbani/";
	Bitmap bmCopyThumbAni = null;

    /**
     * setClick looks up views from the layout that onCreateFunc's onPreExecute installs, so
     * onCreateFunc has to run first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        onCreateFunc();
        setClick();
		onLoadBigJPG();
	}

	/**
	 * Sets the layout, reads the post's values from the intent, then fetches the comment data in
	 * the background and fills the views when it returns.
	 */
	private void onCreateFunc() {
        new PostAsync() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                setContentView(R.layout.onlinekinoview3r_jpg);

                Intent intentFrom = getIntent();
                // Any missing sender extra makes toString throw, and then all three sender fields
                // fall back to empty strings, so the screen still opens.
                try {
                    senderId = intentFrom.getExtras().getString("senderId")
                            .toString();
                    senderNick = intentFrom.getExtras().getString("senderNick")
                            .toString();
                    senderBm = intentFrom.getExtras().getString("senderBm")
                            .toString();
                } catch (NullPointerException e) {
                    senderId = "";
                    senderNick = "";
                    senderBm = "";
                }
                // These extras are required: if getExtras() or any of them is null, the activity
                // finishes and the rest of onPreExecute is skipped.
                try {
                    thumb = intentFrom.getExtras().getString("thumb")
                            .toString();
                    groupId = intentFrom.getExtras().getString("groupId")
                            .toString();
                    title = intentFrom.getExtras().getString("title")
                            .toString();
                    tag = intentFrom.getExtras().getString("tag")
                            .toString();
                    otherid = intentFrom.getExtras().getString("otherid")
                            .toString();
                    clipName = intentFrom.getExtras().getString("clipName")
                            .toString();
                    clip = intentFrom.getExtras().getString("clip")
                            .toString();
                    dateTime = intentFrom.getExtras().getString("dateTime")
                            .toString();
                    userId = intentFrom.getExtras().getString("userId")
                            .toString();
                    downCount = intentFrom.getExtras().getString("downCount")
                            .toString();
                    likeCount = intentFrom.getExtras().getString("likeCount")
                            .toString();
                    pangCount = intentFrom.getExtras().getString("pangCount")
                            .toString();
                } catch (NullPointerException e) {
                    e.printStackTrace();
					finish();
					return;
                }
                try {
                    // Sizes the image view to the full screen width and the screen height minus
                    // the status bar, e.g. 1080 by 1920 minus 63 gives 1080 by 1857.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            screenW, (screenH - statusbarHeight));
                    ((ImageView) findViewById(R.id.webpreviewkinoimage))
                            .setLayoutParams(lp);
                    Animation fadeInAnimation = AnimationUtils.loadAnimation(
                            OnlineKinoView3R_JPG.this, R.anim.fadein);
                    ((ImageView) findViewById(R.id.webpreviewkinoimage))
                            .startAnimation(fadeInAnimation);
                    ((ProgressBar) findViewById(R.id.progressBar1))
                            .setVisibility(View.VISIBLE);

                    VLib.HttpBitmapToRoundedImageView(
                            OnlineKinoView3R_JPG.this,
                            "http://media-host.example/upload/profile_bm.php?userid="
                                    + userId, (ImageView) findViewById(R.id.profileImageView1), false);
                } catch (NullPointerException e) {
					 e.printStackTrace();
                }
            }

            @Override
            protected Void doInBackground(Void... param) {
                HashMap<String, String> hMap;
                hMap = new HashMap<String, String>();
                hMap.put("translate", "de");
                hMap.put("g", "" + groupId);
                hMap.put("from_id", V.md5(uniqueUserId));
                if (IMEI != null && !IMEI.equals("")) {
                    final String imei = V.Mcrypt_encode(IMEI);
                    hMap.put("imei", imei);
                }
                hMap.put("lang", locale);

                comments = V.HttpPostEncrypt(
                        "http://media-host.example/upload/share_view_reply3r2_translate.php", hMap);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    ((ProgressBar) findViewById(R.id.progressBar1))
                            .setVisibility(View.INVISIBLE);

                    // Parses the reply stored by doInBackground. The title, tag and date come from
                    // the intent, while the nickname, like flag, owner flag and comments come from
                    // the server.
                    JSONPOST j = new JSONPOST(comments);
                    ((TextView) findViewById(R.id.title)).setText(title);
                    ((TextView) findViewById(R.id.tag)).setText(tag);
                    ((TextView) findViewById(R.id.nickname)).setText(j
                            .getString("nickname"));
                    ((TextView) findViewById(R.id.datetime))
                            .setText(dateTime);

                    // Only the exact string "1" counts as true, and the flag is kept in like so
                    // the heart button can send its opposite.
                    like = j.getString("log_like").equals("1") ? true : false;
                    setLike(like);
                    owner = j.getString("owner").equals("1") ? true : false;
                    setReport(owner);

                    // 코멘트 정보 설정
                    int count = j.getInt("comment_count");
                    // Comment fields are indexed arrays, so comment i is read with index i for
                    // each key. With a comment_count of zero, no talk rows are added.
                    for (int i = 0; i < count; i++) {
                        showTalk(
                                OnlineKinoView3R_JPG.this,
                                3,
                                j.getString("comment_text", i),
                                V.URLDecode(j
                                        .getString("comment_nickname", i)
                                        + " " + getStr(R.string.nim)),
                                j.getString("comment_datetime", i),
                                j.getString("bm", i), j.getString(
                                        "comment_user_id", i));
                    }
                } catch (NullPointerException e) {
					 e.printStackTrace();
                }
            }

        }.execute();
	}

	private void setClick() {
		((ScrollViewWithScrollListener) findViewById(R.id.scrollView1))
				.setScrollViewListener(this);
		findViewById(R.id.sendtome)
				.setOnClickListener(
						OnlineKinoView3R_JPG.this);
		findViewById(R.id.send_pang)
				.setOnClickListener(
						OnlineKinoView3R_JPG.this);
		findViewById(R.id.send_comment).setOnClickListener(
                OnlineKinoView3R_JPG.this);
		findViewById(R.id.profileImageView1)
				.setOnClickListener(
						OnlineKinoView3R_JPG.this);
		
		findViewById(R.id.heart).setOnClickListener(
						OnlineKinoView3R_JPG.this);
		findViewById(R.id.report)
				.setOnClickListener(
						OnlineKinoView3R_JPG.this);
	}

	@Override
	public void onClick(View v) {
		// Each case matches one of the views wired in setClick.
		switch (v.getId()) {
		case R.id.sendtome:
			// After the image is sent to the user's own storage, saveBeforeFinish runs as the next
			// step of the same tap.
			sendKinoToMeFromWeb();

			saveBeforeFinish();
			break;
		case R.id.send_pang:
			START_ACTIVITY_FOR_RESULT(UserZapReturn.class,
					USER_ZAP_RETURN);
			break;
		case R.id.send_comment:
			// 댓글 입력 박스의 정보를 갖고 있는 에디트 텍스트를 가져옮
			EditText comment = (EditText) findViewById(R.id.commentEditText);
			// 실제로 입력된 정보를 가져옮
			String reply = comment.getText().toString();

			// An empty box only shows a hint toast. Otherwise the comment is posted and the box is
			// cleared so the same text is not sent twice.
			if (reply == null || reply.equals("")) {
				// 입력된 정보가 없는걸 알림
				showToast(R.string.entercomment);
			} else {
				writeComment(
						OnlineKinoView3R_JPG.this,
						(EditText) findViewById(R.id.commentEditText), groupId,
						reply);
				((EditText) findViewById(R.id.commentEditText)).setText("");
			}

			break;
		case R.id.profileImageView1:
			START_ACTIVITY(TM_Profile_3R.class,
                    "userId", userId);
			break;
		case R.id.heart:
			// Sends the inverse of the current like state, so each tap toggles it.
			httpSetLike(!like);
			break;
		case R.id.report:
			// Animations are stopped before the delete or report flow starts.
			stop_ani = true;
			stop_ani_CopyThumbAni = true;

		// The owner flag from the comment reply picks the action: the owner deletes the post and
		// sets V.isMyKino_upload, and anyone else reports it.
		if(owner){
			deleteOnlineKino(this);
			V.isMyKino_upload = true;
		} else {
			reportOnlineKino(this);
		}
			
			break;
		}
	}

	/**
	 * Only successful results are handled; a cancelled picker does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 결과 수신이 성공일경우만 반응
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case USER_ZAP_RETURN:
				String subject = data.getExtras().getString("subject");
				String userSelected = data.getExtras()
						.getString("userSelected");
				showToast(R.string.tossupicon);
				// Packs the post and every extra that onCreateFunc reads under the same keys. The
				// icon's openactivity action can then reopen this activity with the same state,
				// along with the chosen user and subject.
				json = new JSONPOST("");
				json.putString("icontype", "thumb");
				json.putInt("iconcount", 1);
				json.putString("iconurl_0", thumb);
				json.putString("iconaction", "openactivity");
				json.putInt("icongravity", 3);
				json.putString("package", "com.belroria.online");
				json.putString("activity", ".OnlineKinoView3R_JPG");
				json.putString("senderId", senderId);
				json.putString("senderNick", senderNick);
				json.putString("senderBm", senderBm);
				json.putString("thumb", thumb);
				json.putString("groupId", groupId);
				json.putString("title", title);
				json.putString("tag", tag);
				json.putString("otherid", otherid);
				json.putString("clipName", clipName);
				json.putString("clip", clip);
				json.putString("dateTime", dateTime);
				json.putString("userId", userId);
				json.putString("downCount", downCount);
				json.putString("likeCount", likeCount);
				json.putString("pangCount", pangCount);
				json.putInt("sendingMode", 1);
				json.putString("subject", subject);
				json.putString("userSelected", userSelected);
				// The intent is limited to this app's own package, so only the GView service
				// bundled with it receives the icon request.
				Intent intent = new Intent(
						"com.lantalin.lib.gview.GViewService");
				intent.setPackage(getPackageName());
				intent.putExtra("json", json.toString());
				intent.putExtra("action", "icon");
				startService(intent);
				break;
			}
		}
	}

	
	/**
	 * Loads the full-size image in two network steps: first the image path for groupId, then the
	 * bitmap at that path.
	 */
	private void onLoadBigJPG() {
		new PostAsync() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				try {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							screenW, (screenH-statusbarHeight));
					((ImageView) findViewById(R.id.webpreviewkinoimage))
							.setLayoutParams(lp);
					((ProgressBar) findViewById(R.id.progressBar1))
							.setVisibility(View.VISIBLE);
				} catch (NullPointerException e) {
					 e.printStackTrace();
				}
			}
			
			@Override
			protected Void doInBackground(Void... param) {
				String apath = V
						.HttpGetOld("http://media-host.example/_viewkino/kino1_jpgpath.php?g="+groupId);
				try {
					 bm_userjpg = VLib.HttpGetQuickBitmapNoError(OnlineKinoView3R_JPG.this, apath, false);
				} catch (NullPointerException e) {
					 e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					((ProgressBar) findViewById(R.id.progressBar1))
							.setVisibility(View.INVISIBLE);

					// The bitmap may be missing after a failed download, or already recycled if
					// onDestroy ran before this step. Either way the view is left unchanged.
					if (bm_userjpg != null && !bm_userjpg.isRecycled()) {
						((ImageView) findViewById(R.id.webpreviewkinoimage))
								.setImageBitmap(bm_userjpg);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before refreshing, so each request for a refresh reloads the
		// comments only once when the screen comes back.
		if (isReplyRefresh) {
			isReplyRefresh = false;
			refreshReply(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops both animations whenever the screen leaves the foreground.
		stop_ani = true;
		stop_ani_CopyThumbAni = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		t_sendto_intent = null;
		t_sendtome = null;

		stop_ani = true;
		stop_ani_CopyThumbAni = true;

		// Recycles the full-size image and clears the field, so a late onLoadBigJPG result sees
		// null and skips setting it.
		if (bm_userjpg != null && !bm_userjpg.isRecycled())
			bm_userjpg.recycle();
		bm_userjpg = null;

		// Recycles the drawables under the whole view tree before asking for a collection.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	@Override
	public void onScrollChanged(ScrollViewWithScrollListener scrollView, int x,
			int y, int oldx, int oldy) {
		// A margin of 10 pixels keeps small jitters from toggling the bar. From oldy 100, y 115
		// shows the comment bar, y 85 hides it, and anything from 90 to 110 leaves it as it was.
		if (y > oldy + 10) {
			if (findViewById(R.id.commentLayout).getVisibility() == View.GONE)
				findViewById(R.id.commentLayout).setVisibility(View.VISIBLE);
		} else if (y < oldy - 10) {
			if (findViewById(R.id.commentLayout).getVisibility() == View.VISIBLE)
				findViewById(R.id.commentLayout).setVisibility(View.GONE);
		}
	}
	
}
