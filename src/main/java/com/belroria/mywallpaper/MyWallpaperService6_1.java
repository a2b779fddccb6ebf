/*
 * Runs the live wallpaper: a KinoEngine reads, for screens 1 to 7, the set and frame list named in
 * shared preferences, and on each tick composes the current screen's picture, clip frame and album
 * into transBG, then copies it to the surface. The draw loop is a runnable that reposts itself,
 * runs only while visible and waits each frame's own delay. Most state is static, so the overlay
 * activity can read and change the walls, sets and current screen that the engine draws.
 */
package com.belroria.mywallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.belroria.util.kinoclass.ClassFrame;
import com.belroria.util.kinoclass.ClassWall;
import com.belroria.util.kinoclass.ClassWallpaperSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The live wallpaper: each of the seven home screens shows its kino, the background picture with
 * its animated clip and its album, composed into transBG[screen] and drawn on the surface.
 */
public class MyWallpaperService6_1 extends WallpaperService {
	/**
	 * Index 0 is unused because screens are numbered 1 to 7.
	 */
	static final int SCREENS = 8;
	static final int DEFAULT_DELAY = 100;

	public static KinoEngine engine;
	public static int screenNo = 1;
	public static int transBGMode;
	public static int boot_complete_reload;
	public static boolean wasScreenOn = true;
	public static int[] WallpaperType = new int[SCREENS];
	public static int[] delaytime = new int[SCREENS];
	/** The screens' walls; a wall's picture follows its name, whether the engine or the overlay's album sets it. */
	public static ClassWall myWall = new ClassWall(SCREENS) {
		// The old picture is recycled before the new one is decoded, and a null or empty name
		// leaves the screen with no picture.
		@Override
		public void setWall(int no, String jname, String pname, int x, int y) {
			super.setWall(no, jname, pname, x, y);
			if (JPG[no] != null)
				JPG[no].recycle();
			String jpg = V.jpgPath(jname);
			JPG[no] = jpg == null || jpg.length() == 0 ? null : BitmapFactory.decodeFile(jpg);
		}
	};
	public static Bitmap[] transBG = new Bitmap[SCREENS];
	public static boolean[] transBG_loadDone = new boolean[SCREENS];
	public static boolean[] adjustClipLocationOption = new boolean[SCREENS];
	public static int[] adjustCliplocationX = new int[SCREENS];
	public static int[] adjustCliplocationY = new int[SCREENS];
	public static SurfaceHolder holder;
	public static ClassWallpaperSet[] wset = new ClassWallpaperSet[SCREENS];
	public static List<ClassFrame> frameForService = new ArrayList<ClassFrame>();
	static {
		for (int n = 0; n < SCREENS; n++) {
			wset[n] = new ClassWallpaperSet();
			frameForService.add(new ClassFrame());
		}
	}

	@Override
	public Engine onCreateEngine() {
		engine = new KinoEngine();
		return engine;
	}

	public class KinoEngine extends Engine {
		final Handler handler = new Handler();
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		final int[] frameNo = new int[SCREENS];
		int width = V.screenW, height = V.screenH;
		boolean visible;
		/** What the preferences held for each screen at the last read. */
		final long[] readSetNo = new long[SCREENS];
		final int[] readType = new int[SCREENS];

		/** Draws the current screen's next frame, then comes back after that frame's delay. */
		public final Runnable mDrawCube = new Runnable() {
			public void run() {
				// Clears any pending post first, so that posts from visibility, surface and offset
				// changes still leave a single loop.
				handler.removeCallbacks(mDrawCube);
				if (!visible)
					return;
				// Preferences are checked on every frame, so a change written by another process
				// is picked up while the wallpaper runs.
				if (changed(getPrefs(), screenNo))
					readSetAndFrameInfo();
				drawKino();
				// A frame delay of zero or less falls back to 100 ms.
				handler.postDelayed(mDrawCube, delaytime[screenNo] > 0 ? delaytime[screenNo] : DEFAULT_DELAY);
			}
		};

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			holder = surfaceHolder;
			setTouchEventsEnabled(true);
			boot_complete_reload = 1;
			readSetAndFrameInfo();
		}

		SharedPreferences getPrefs() {
			return getSharedPreferences("mywallpaper", Context.MODE_MULTI_PROCESS);
		}

		/** After boot, or when screen n is flagged changed or its preferences differ from what was last read (a theme app's install). */
		boolean changed(SharedPreferences prefs, int n) {
			// The comparison is with readSetNo and readType, not with myWall, so album changes
			// made to myWall don't count as preference changes.
			return boot_complete_reload == 1 || prefs.getInt(n + "ischanged", 0) == 1
					|| prefs.getLong(n + "setNo", 0L) != readSetNo[n] || prefs.getInt(n + "WallpaperType", 0) != readType[n];
		}

		/**
		 * Reloads the seven screens' sets and frame lists, and clears their ischanged flags. A changed screen takes its
		 * preferences; the others keep the set they hold, which the overlay's album may have changed.
		 */
		public void readSetAndFrameInfo() {
			SharedPreferences prefs = getPrefs();
			SharedPreferences.Editor editor = prefs.edit();
			for (int n = 1; n < SCREENS; n++) {
				if (changed(prefs, n)) {
					WallpaperType[n] = readType[n] = prefs.getInt(n + "WallpaperType", 0);
					// The mirror and the wall take the same value, so changed stays false until
					// the preferences move again.
					myWall.setNo[n] = readSetNo[n] = prefs.getLong(n + "setNo", 0L);
				}
				long setNo = myWall.setNo[n];
				ClassWallpaperSet set = new ClassWallpaperSet();
				// A set number of 0, or a file that won't read, blanks the wall: no picture, no
				// clip and set number 0.
				if (setNo > 0 && set.readFromFile(setNo)) {
					set.setWall(MyWallpaperService6_1.this, n, myWall);
					myWall.setNo[n] = setNo;
				} else {
					myWall.setWall(n, "", null, 0, 0);
					myWall.clipPath[n] = 0;
					myWall.setNo[n] = 0;
				}
				wset[n] = set;
				ClassFrame frame = new ClassFrame();
				if (myWall.clipPath[n] > 0)
					frame.readFromFile(myWall.clipPath[n]);
				frameForService.set(n, frame);
				// The first frame's delay is used until drawing advances, and an empty list gets
				// 100 ms.
				delaytime[n] = frame.length > 0 ? frame.getDelayTime(0) : DEFAULT_DELAY;
				frameNo[n] = 0;
				transBG_loadDone[n] = false;
				editor.putInt(n + "ischanged", 0);
			}
			// A single commit clears every ischanged flag, and boot_complete_reload is cleared
			// only afterwards, so changed() stays true for every screen throughout the loop.
			editor.commit();
			boot_complete_reload = 0;
		}

		/** Composes the current screen's picture, clip frame and album into transBG and draws it now. */
		public void drawKino() {
			// While wasScreenOn is false nothing is composed or drawn, but the loop keeps
			// reposting at the frame delay.
			if (!wasScreenOn)
				return;
			int n = screenNo;
			if (transBG[n] == null || transBG[n].getWidth() != width || transBG[n].getHeight() != height)
				transBG[n] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(transBG[n]);
			c.drawColor(Color.BLACK);
			if (myWall.JPG[n] != null)
				c.drawBitmap(myWall.JPG[n], null, new Rect(0, V.statusbarHeight, width, height), paint);
			ClassFrame frame = frameForService.get(n);
			if (WallpaperType[n] == 0 && frame.length > 0 && myWall.bPNGOption[n] > 0) {
				// The modulo wraps playback: with 5 frames, frameNo 5 draws frame 0 again.
				int i = frameNo[n] % frame.length;
				Bitmap clip = BitmapFactory.decodeFile(V.path1 + "/clip/" + frame.getDir(i) + "/" + frame.getNo(i));
				if (clip != null) {
					// An adjusted location, when enabled, replaces the set's stored position, and
					// both are shifted down by the status-bar height.
					int x = adjustClipLocationOption[n] ? adjustCliplocationX[n] : myWall.bPNGx[n];
					int y = adjustClipLocationOption[n] ? adjustCliplocationY[n] : myWall.bPNGy[n];
					c.drawBitmap(clip, x, y + V.statusbarHeight, paint);
					clip.recycle();
				}
				// The delay of the frame just drawn decides when the loop comes back.
				delaytime[n] = frame.getDelayTime(i);
				frameNo[n] = i + 1;
			}
			if (myWall.setAlbum[n] != null)
				myWall.setAlbum[n].drawPage(c, getResources(), true, 0);
			transBG_loadDone[n] = true;
			Canvas surface = null;
			try {
				// lockCanvas may return null while the surface isn't ready, and the frame is then
				// composed but not shown.
				surface = holder == null ? null : holder.lockCanvas();
				if (surface != null)
					surface.drawBitmap(transBG[n], 0, 0, null);
			} finally {
				if (surface != null)
					holder.unlockCanvasAndPost(surface);
			}
		}

		@Override
		public void onVisibilityChanged(boolean isVisible) {
			visible = isVisible;
			if (visible)
				handler.post(mDrawCube);
			else
				handler.removeCallbacks(mDrawCube);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
			super.onSurfaceChanged(surfaceHolder, format, w, h);
			holder = surfaceHolder;
			width = w;
			height = h;
			handler.post(mDrawCube);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			// The screen is 1 plus the page index: with xStep 1/6 and xOffset 0.5, round(3.0)
			// gives screen 4. A step of zero stays on screen 1, and pages past seven are ignored.
			int screen = xStep > 0 ? 1 + Math.round(xOffset / xStep) : 1;
			if (screen != screenNo && screen > 0 && screen < SCREENS) {
				screenNo = screen;
				handler.post(mDrawCube);
			}
		}

		/** A tap on a screen that shows an album opens its overlay, whose buttons run the album's actions. */
		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			// A service starts the overlay activity with NEW_TASK, and only for a tap on a type-0
			// screen that has an album.
			if ("android.wallpaper.tap".equals(action) && WallpaperType[screenNo] == 0 && myWall.setAlbum[screenNo] != null)
				startActivity(new Intent(MyWallpaperService6_1.this, TransBG.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return null;
		}

		@Override
		public void onDestroy() {
			handler.removeCallbacks(mDrawCube);
			// Cleared only if no newer engine has taken its place.
			if (engine == this)
				engine = null;
			super.onDestroy();
		}
	}
}
