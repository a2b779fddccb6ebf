/*
 * Renders MyWallpaperService6_1's KinoEngine into an in-memory 180×320 bitmap with native graphics
 * and reads back pixels. kino() writes a set to files: a background JPEG, two 20×20 clip frames of
 * 300 ms each, a frame list, and a ClassWallpaperSet. onScreen() points a home page at a set
 * through the "mywallpaper" preferences and flags that page as changed. engine() attaches the
 * engine to the fake holder on page 2. The tests then advance the paused main looper with after()
 * and sample pixels. Background samples go through near() because of JPEG loss, while clip pixels
 * are compared exactly.
 */
package com.belroria.mywallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.belroria.util.kinoclass.ClassFrame;
import com.belroria.util.kinoclass.ClassWallpaperSet;
import com.belroria.util.networkbitmap.VLib;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    static final int W = 180, H = 320;
    Application app;
    final Bitmap surface = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);

    /** The wallpaper's surface: what the engine draws lands in the bitmap surface. */
    final SurfaceHolder holder = new SurfaceHolder() {
        // Every lock draws onto the same bitmap, and unlockCanvasAndPost does nothing, so the last
        // frame drawn stays readable in surface.
        public Canvas lockCanvas() { return new Canvas(surface); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) { }
        public void addCallback(Callback callback) { }
        public void removeCallback(Callback callback) { }
        public boolean isCreating() { return false; }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
        public Rect getSurfaceFrame() { return new Rect(0, 0, W, H); }
        public Surface getSurface() { return null; }
    };

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        // a phone on Android 7 or later, which refuses world-readable preferences
        app.getApplicationInfo().targetSdkVersion = android.os.Build.VERSION_CODES.N;
        V.loadAllV();
    }

    /** A kino set as the makers write it: a background picture and a two-frame clip at (10, 20). */
    static long kino(int background, int frame1, int frame2) throws Exception {
        // The set number comes from the clock. The 2 ms sleep before returning keeps two sets made
        // back to back from sharing a number.
        long setno = System.currentTimeMillis();
        Bitmap bm = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bm.eraseColor(background);
        VLib.copyBitmapToJPGFile(bm, V.path1 + "/userjpg/" + setno);
        ClassFrame frame = new ClassFrame();
        int[] colors = { frame1, frame2 };
        for (int i = 1; i <= 2; i++) {
            Bitmap clip = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            clip.eraseColor(colors[i - 1]);
            // Frames are stored as clip/<setno>/1 and /2, one colour each, so a clip pixel shows
            // which frame is on screen.
            VLib.copyBitmapToFile(clip, V.path1 + "/clip/" + setno + "/" + i);
            frame.add(setno, i, 300);
        }
        frame.writeToFile(setno);
        new ClassWallpaperSet(setno, V.path1 + "/userjpg/" + setno, 10, 20, 1, 0, setno, setno).writeToFile(setno);
        Thread.sleep(2);
        return setno;
    }

    void onScreen(int n, long setno) {
        // Keys carry the page number as a prefix: for n = 2 they are "2setNo", "2WallpaperType" =
        // 0 and "2ischanged" = 1. commit() writes at once, before the engine reads them.
        app.getSharedPreferences("mywallpaper", 0).edit().putLong(n + "setNo", setno).putInt(n + "WallpaperType", 0)
                .putInt(n + "ischanged", 1).commit();
    }

    /** The engine, attached as Android attaches a wallpaper, shown on home page 2. */
    MyWallpaperService6_1.KinoEngine engine() {
        MyWallpaperService6_1 service = Robolectric.setupService(MyWallpaperService6_1.class);
        MyWallpaperService6_1.KinoEngine engine = (MyWallpaperService6_1.KinoEngine) service.onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, 0, W, H);
        // An x offset of 1/6 with an x step of 1/6 selects the second position of seven. The first
        // test checks that the engine reports this as screenNo 2.
        engine.onOffsetsChanged(1 / 6f, 0, 1 / 6f, 0, 0, 0);
        engine.onVisibilityChanged(true);
        // Lets the draws posted during attachment run, so the first frame is on the surface when
        // engine() returns.
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    int background() {
        // Point (175, 315), far from the clip at (10..30, 20..40), so it sees only the background.
        return surface.getPixel(W - 5, H - 5);
    }

    int clip() {
        // (15, 25) lies inside the clip placed at (10, 20), moved down by V.statusbarHeight.
        return surface.getPixel(15, 25 + V.statusbarHeight);
    }

    static void after(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static boolean near(int expected, int actual) {
        // Allows under 40 per channel on each colour, which absorbs JPEG error in the background.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    @Test
    public void theEngineDrawsScreenTwosKinoAndAnimatesItsClip() throws Exception {
        onScreen(2, kino(Color.RED, Color.GREEN, Color.BLUE));
        engine();
        assertEquals(2, MyWallpaperService6_1.screenNo);
        assertTrue(near(Color.RED, background()));
        assertEquals(Color.GREEN, clip());
        // One frame delay of 300 ms later, the clip has moved to its second frame.
        after(300);
        assertEquals(Color.BLUE, clip());
        // The engine clears the changed flag to 0 once it has loaded the page.
        assertEquals(0, app.getSharedPreferences("mywallpaper", 0).getInt("2ischanged", -1));
    }

    @Test
    public void aChangedScreenIsReloadedOnce() throws Exception {
        onScreen(2, kino(Color.RED, Color.GREEN, Color.BLUE));
        engine();
        after(300);
        onScreen(2, kino(Color.YELLOW, Color.CYAN, Color.MAGENTA));
        // Within the next 300 ms the engine must pick up the flagged page and show the new
        // background and the new clip's first frame.
        after(300);
        assertTrue(near(Color.YELLOW, background()));
        assertEquals(Color.CYAN, clip());
        after(300);
        // If the page were reloaded again, the clip would restart at cyan; magenta shows it kept
        // animating instead.
        assertEquals("not reloaded again: the clip goes on", Color.MAGENTA, clip());
    }

    @Test
    public void aThemeAppsInstallShowsAtOnce() throws Exception {
        onScreen(2, kino(Color.RED, Color.GREEN, Color.BLUE));
        engine();
        long theme = kino(Color.YELLOW, Color.CYAN, Color.MAGENTA);
        // Two entries, each given as TYPE, KEY and DATA with index i. Type 3 carries a long value
        // and type 2 an int; they set page 2's set number and wallpaper type.
        Robolectric.buildActivity(ThemeSave105.class, new Intent().putExtra("callfrom", "themeInstall").putExtra("totalnumber", 2)
                .putExtra("0TYPE", 3).putExtra("0KEY", "2setNo").putExtra("0DATA", theme)
                .putExtra("1TYPE", 2).putExtra("1KEY", "2WallpaperType").putExtra("1DATA", 0)).setup();
        after(300);
        assertTrue(near(Color.YELLOW, background()));
    }

    @Test
    public void screenOffStopsDrawing() throws Exception {
        onScreen(2, kino(Color.RED, Color.GREEN, Color.BLUE));
        engine();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyWallpaperService6_1.wasScreenOn);
        // With the screen off, 600 ms (two frame delays) pass without the clip leaving green.
        after(600);
        assertEquals(Color.GREEN, clip());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        after(300);
        // Drawing resumes after screen on, and 300 ms later the clip is on frame two.
        assertEquals(Color.BLUE, clip());
    }

    @Test
    public void anAlbumButtonOpensItsWebPageAndCloseRestoresThePreviousSet() throws Exception {
        long previous = kino(Color.RED, Color.GREEN, Color.BLUE);
        long theme = kino(Color.YELLOW, Color.CYAN, Color.MAGENTA);
        // Three album buttons, each with a label, a position and a goto target: a webview: URL,
        // close, and a path to a sound file.
        VLib.writeFile(V.path1 + "/setalbum/" + theme, "b1=Visit;b1xy=10,100;b1goto=webview:http://album.example/page;"
                + "b2=Close;b2xy=10,200;b2goto=close;b3=Song;b3xy=10,300;b3goto=" + V.path1 + "/song.mp3;");
        // Registers a 60000 ms duration for the song path so the shadow player can prepare and
        // play it.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(V.path1 + "/song.mp3"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        onScreen(2, theme);
        SharedPreferences.Editor e = app.getSharedPreferences("mywallpaper", 0).edit();
        // The _old keys hold the set that the close button must restore on page 2.
        e.putLong("2setNo_old", previous).putInt("2WallpaperType_old", 0).commit();
        MyWallpaperService6_1.KinoEngine engine = engine();

        // A tap on the wallpaper of a set with an album must open the TransBG overlay.
        engine.onCommand("android.wallpaper.tap", 50, 50, 0, null, false);
        Intent toOverlay = shadowOf(app).getNextStartedActivity();
        assertEquals(TransBG.class.getName(), toOverlay.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<TransBG> shown = Robolectric.buildActivity(TransBG.class, toOverlay).setup();
        TransBG overlay = shown.get();
        // Button positions are in a 480×800 space scaled to the screen. A touch at (12, 102) falls
        // on b1 at (10, 100), after adding the status bar height.
        float sx = (float) V.screenW / 480, sy = (float) V.screenH / 800;
        overlay.aImageView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12 * sx, 102 * sy + V.statusbarHeight, 0));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebOpen.class.getName(), web.getComponent().getClassName());
        assertEquals("http://album.example/page", web.getStringExtra("url"));
        WebOpen page = Robolectric.buildActivity(WebOpen.class, web).setup().get();
        assertEquals("http://album.example/page", shadowOf((android.webkit.WebView) page.findViewById(R.id.webviewwindow)).getLastLoadedUrl());

        overlay.aImageView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12 * sx, 302 * sy + V.statusbarHeight, 0));
        // The overlay's player is read from its private field "mp".
        android.media.MediaPlayer song = org.robolectric.util.ReflectionHelpers.getField(overlay, "mp");
        assertTrue(song.isPlaying());

        overlay.aImageView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12 * sx, 202 * sy + V.statusbarHeight, 0));
        // Close must write the previous set back to page 2's setNo and clipPath.
        assertEquals(previous, MyWallpaperService6_1.myWall.setNo[2]);
        assertEquals(previous, MyWallpaperService6_1.myWall.clipPath[2]);
        assertTrue("the overlay shows the previous kino", near(Color.RED, background()));
        shown.pause().stop().destroy();
        // Tearing down the overlay must release the player, leaving it in state END.
        assertEquals("the song ends with the overlay", org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(song).getState());
        after(300);
        // After the overlay is gone, the engine keeps drawing the restored set.
        assertTrue("and it stays once the overlay is gone", near(Color.RED, background()));
    }

    @Test
    public void aGifFromAnotherAppBecomesTheKinoOfTheChosenScreen() throws Exception {
        File gif = new File(V.path1 + "/temp/shared.gif");
        java.io.FileOutputStream out = new java.io.FileOutputStream(gif);
        // A two-frame GIF is written to temp; the conversion is expected to give two frames with a
        // first delay of 100.
        out.write(com.belroria.util.networkbitmap.GIFDecodeTest.gif(new int[][] { { 1, 1, 1, 1 }, { 2, 2, 2, 2 } }, new int[] { 10, 10 }, -1));
        out.close();
        GIFConvertFromGallery convert = Robolectric.buildActivity(GIFConvertFromGallery.class,
                new Intent().putExtra("gifpath", gif.getPath())).setup().get();
        // The test then waits for page 5's keys, which this button is expected to set.
        convert.findViewById(R.id.imageButton5).performClick();
        SharedPreferences prefs = app.getSharedPreferences("mywallpaper", 0);
        // The conversion finishes asynchronously, so this polls at most 100 × 50 ms until 5setNo
        // is no longer 0.
        for (int i = 0; i < 100 && prefs.getLong("5setNo", 0) == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long clip = prefs.getLong("5setNo", 0);
        assertEquals(0, prefs.getInt("5WallpaperType", -1));
        assertEquals(1, prefs.getInt("5ischanged", 0));
        ClassFrame frame = new ClassFrame();
        frame.readFromFile(clip);
        assertEquals(2, frame.length);
        assertEquals(100, frame.getDelayTime(0));
        assertTrue(new File(V.path1 + "/thumb/" + clip).exists());
        // After saving, the activity must finish itself.
        assertTrue(convert.isFinishing());
    }
}
