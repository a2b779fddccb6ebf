/*
 * Shows a full-width top banner with the sender's avatar, an image or animated GIF, the sender's
 * nickname and subject, and close, reply and download buttons. initGView fetches the avatar in a
 * background task and picks the GIF or still-image path by the imagePath extension, resolving a
 * local file for it. onPostExecute then runs initParameter, initAnimation and playContent on the
 * main thread. initParameter builds the window and wires the buttons; download copies the local
 * file to external storage. Dragging is disabled, and a short tap calls playContent.
 */
package com.lantalin.lib.gview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.make.ImageViewMakeJpgTransparent;
import com.belroria.mywallpaper.R;
import com.belroria.online.TM_PangReply_3R;
import com.belroria.util.networkbitmap.VLib;
import com.belroria.util.view.RoundedDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class GViewTopImage extends GViewTop {

	public GViewTopImage(Context context, String name, String type) {
		super(context, name, type);
		stopFloating = 1;
		// Default still-image layout, swapped for the GIF layout when imagePath ends in ".gif".
		layout_id = R.layout.gv_simple_image;
	}
	/**
	 * Set in the background task and read later by initParameter and the download button to choose
	 * layout, display path and file extension.
	 */
	private boolean isGif = false;

	private String url_imagePath;
	private Bitmap imageBm;
	private AnimatedGifImageView gifImageView = null;
	
	@Override
	public void initGView() {
		new AsyncTask<Void, Void, Void>() {
			@Override protected Void doInBackground(Void... params) {
				String url = j.getString("senderBm");
				// bm is fetched off the main thread and may stay null; initParameter and
				// setMaxPosition use it afterwards.
				bm = VLib.HttpGetQuickBitmapNoError(context, url, true);

				
				url_imagePath = j.getString("imagePath");
				if(inflater == null) inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				// Lowercasing with Locale.US makes the check case-insensitive regardless of device
				// locale, so "PIC.GIF" counts as a GIF.
				if(url_imagePath.toLowerCase(Locale.US).endsWith(".gif")) {
					isGif = true;
					layout_id = R.layout.gv_simple_gif;
					// The GIF layout is inflated here so its AnimatedGifImageView's imageLoaderNet
					// can resolve the file; initParameter skips inflating when isGif, keeping this
					// instance.
					mLayout = (RelativeLayout) inflater.inflate(layout_id,null);
					gifImageView = (AnimatedGifImageView) mLayout.findViewById(R.id.imageView1);
					// An existing local file is looked up first, and getFileSaved is called only
					// when that returns null.
					localGifPath = gifImageView.imageLoaderNet.getFileExists(url_imagePath, false);
					if(localGifPath == null) localGifPath = gifImageView.imageLoaderNet.getFileSaved(url_imagePath);
				}else{
					// This view is created only to reach imageLoaderNet for the local path used by
					// download; the displayed bitmap is fetched separately below.
					gifImageView = new AnimatedGifImageView(context);
					localJpgPath = gifImageView.imageLoaderNet.getFileExists(url_imagePath, false);
					if(localJpgPath == null) localJpgPath = gifImageView.imageLoaderNet.getFileSaved(url_imagePath);
					imageBm = VLib.HttpGetQuickBitmapNoError(context, url_imagePath, true);
				}
				
				return null;
			}
			// Runs on the main thread after the fetch, so window setup happens only once bm, paths
			// and layout choice are known.
			@Override protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				initParameter();
				initAnimation();
				iconPos = 0;
				playContent();
			}
		}.execute();
		
		iconPos = 0;
	}
	private String localGifPath = null;
	private String localJpgPath = null;
	@Override
	protected void initParameter() {
		// Only the still-image case inflates here, because the GIF case already inflated in the
		// background.
		if(!isGif) mLayout = (RelativeLayout) inflater.inflate(layout_id,null);
		mParam = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, 
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mParam.gravity = gravity;
		mParam.x = pIconPos.x;
		mParam.y = pIconPos.y;

		// The avatar is set only when the fetch returned a bitmap.
		if(bm!=null)((ImageView)mLayout.findViewById(R.id.iconItem)).setImageDrawable(new RoundedDrawable(bm));
		
		if(isGif) {
			try {
				gifImageView.setAnimatedGif(localGifPath
						, AnimatedGifImageView.TYPE_GIF_STRETCH.FIT_CENTER
					);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			if(imageBm != null) {
				((ImageViewMakeJpgTransparent)(mLayout.findViewById(R.id.imageView1))).setBitmap(imageBm);
				((ImageViewMakeJpgTransparent)(mLayout.findViewById(R.id.imageView1))).invalidate();
			}
		}
		((TextView)mLayout.findViewById(R.id.nickName1)).setText(j.getString("senderNick"));
		((TextView)mLayout.findViewById(R.id.nickName1)).setSelected(true);
		((TextView)mLayout.findViewById(R.id.subject1)).setText(j.getString("subject"));
		((TextView)mLayout.findViewById(R.id.subject1)).setSelected(true);
		(mLayout.findViewById(R.id.closeButton1)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeGView();
			}
		});
		(mLayout.findViewById(R.id.replyButton1)).setOnClickListener(new View.OnClickListener() {
			// The banner closes first, then the reply screen opens with sendUserId set to the
			// sender id plus ";", for example "42;".
			public void onClick(View v) {
				closeGView();
				HashMap<String,String> hm = new HashMap<String,String>();
				hm.put("sendUserId", j.getString("senderId")+";");
				START_ACTIVITY(TM_PangReply_3R.class, hm);
			}
		});
		
		(mLayout.findViewById(R.id.downloadButton1)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isGif) {
					// The result of mkdir is ignored, so an existing folder is fine. The name
					// comes from the current milliseconds so repeated downloads do not collide.
					new File(Environment.getExternalStorageDirectory().getPath() + "/TossDownload").mkdir();
					try {
						String newfile = Environment.getExternalStorageDirectory().getPath() + "/TossDownload/"+System.currentTimeMillis()+".gif";
						VLib.copyFile(localGifPath, newfile);
						showToast(R.string.Imagedownloaded);
						// The media-scanner broadcast asks the system to index the new file so
						// gallery apps can list it.
						Uri uri=Uri.parse("file://"+newfile);
						Intent i=new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
						i.setData(uri);
						context.sendBroadcast(i);
					} catch (IOException e) {
						showToast(R.string.fileiswrong);
						e.printStackTrace();
					}
				}else{
					new File(Environment.getExternalStorageDirectory().getPath() + "/TossDownload").mkdir();
					try {
						String newfile = Environment.getExternalStorageDirectory().getPath() + "/TossDownload/"+System.currentTimeMillis()+".jpg";
						VLib.copyFile(localJpgPath, newfile);
						showToast(R.string.Imagedownloaded);
						Uri uri=Uri.parse("file://"+newfile);
						Intent i=new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
						i.setData(uri);
						context.sendBroadcast(i);
					} catch (IOException e) {
						showToast(R.string.fileiswrong);
						e.printStackTrace();
					}
				}
			}
		});
		
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(mLayout, mParam);
		// Runs after addView, and only while either maximum coordinate is still -1.
		if(pMax.x == -1 || pMax.y == -1) setMaxPosition(mLayout, pMax, bm);
	}
	
	@Override
	protected void actionDown(MotionEvent motionEvent) {
		// Only the press time is kept, since moves are ignored.
		downtime = System.currentTimeMillis();
	}


	@Override
	protected void actionMove(MotionEvent event) {
		// Returning at once keeps the banner fixed in place.
		return;
	}
	
	@Override
	protected void actionUp(MotionEvent motionEvent) {
		isInTouch = false;
		// Elapsed time is clamped into 20..500 ms, with zero or negative values becoming 20. A 150
		// ms tap plays the content, a 350 ms press does not, and a negative elapsed time becomes
		// 20 and plays.
		long time = System.currentTimeMillis() - downtime;
		if(time > 500) time = 500;
		else if(time <= 0) time = 20;
		// A short tap plays the content
		if(time >= 20 && time < 200) playContent();
	}
	
	@Override
	public void playContent() {
	}
}
