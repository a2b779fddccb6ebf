/*
 * Drives a video import end to end. A real clip is made with ffmpeg and added to FakeMediaStore,
 * then picked in SelectGalleryAndVideoTrim. It is trimmed in VideoTrimActivity in one of five
 * modes and given to a screen through SelectScreenNo. The clip files and preferences that result
 * are then checked. Each test runs against the server from TasksTest.phoneAndServer, which is
 * stopped afterwards, with the ABI set to ARM. pick() must come before trim(), since trim launches
 * the intent that pick returns.
 */
package com.belroria.videocapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.widget.GridView;

import com.belroria.make.FakeMediaStore;
import com.belroria.make.SelectGalleryAndVideoTrim;
import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.oldkinoactivity.SelectScreenNo;
import com.belroria.online.TasksTest;
import com.belroria.util.kinoclass.ClassFrame;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * Native graphics make Bitmap and BitmapFactory hold real pixels, which the size and colour checks
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
    StandInServer server;

    /** A video made with Debian's ffmpeg: a test pattern of the given length; the phone's player knows its duration. */
    public static File video(String name, int seconds) throws Exception {
        // The video lands in a DCIM folder one level above V.path1.
        File f = new File(V.path1 + "/../DCIM/" + name);
        f.getParentFile().mkdirs();
        // ffmpeg must be on the PATH; its testsrc pattern is 160 by 120 at 40 frames a second, and
        // that width is checked on the first frame.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=160x120:rate=40", "-pix_fmt", "yuv420p", f.getPath()).redirectErrorStream(true).start();
        // The merged output is read to its end before waitFor, so ffmpeg cannot block on a full
        // pipe; its text is dropped and only the exit code is checked.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        // ShadowMediaPlayer needs media info for a path before it accepts it; the duration is in
        // milliseconds, so 3 seconds gives 3000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return f;
    }

    @Before
    public void phone() throws Exception {
        server = TasksTest.phoneAndServer();
        // an ARM phone, as the decoder library is made for
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi-v7a");
        FakeMediaStore.install();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Picks the video in the gallery; the first time, the decoder library is downloaded as the phone asks. */
    static Intent pick() throws Exception {
        SelectGalleryAndVideoTrim gallery = Robolectric.buildActivity(SelectGalleryAndVideoTrim.class).setup().get();
        TasksTest.settle();
        GridView grid = (GridView) gallery.findViewById(R.id.myGrid);
        // The library is looked for in the parent of the app's files folder.
        String library = RuntimeEnvironment.getApplication().getFilesDir().getParent() + "/libbasicplayer_arm7.so";
        if (!new File(library).exists()) {
            // With no library yet, the first tap is expected to raise a dialog whose positive
            // button starts the download; the loop then settles up to 100 rounds until the file
            // appears, and goes on without failing if it never does.
            grid.performItemClick(null, 0, 0);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 100 && !new File(library).exists(); i++)
                TasksTest.settle();
        }
        // With the library in place, the tap starts the trim screen, and its intent is returned
        // for trim() to launch.
        grid.performItemClick(null, 0, 0);
        return shadowOf(gallery).getNextStartedActivity();
    }

    /** Trims the video in a mode onto a screen; the activity once it finished. */
    static VideoTrimActivity trim(Intent toTrim, int mode, int screen) throws Exception {
        VideoTrimActivity trim = Robolectric.buildActivity(VideoTrimActivity.class, toTrim).setup().get();
        trim.surfaceCreated(null);
        trim.findViewById(R.id.previewbutton1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(new int[] { 0, R.id.video1, R.id.video2, R.id.video3, R.id.video4, R.id.video5 }[mode]).performClick();
        Intent toScreens = shadowOf(trim).getNextStartedActivity();
        SelectScreenNo screens = Robolectric.buildActivity(SelectScreenNo.class, toScreens).setup().get();
        screens.findViewById(new int[] { 0, R.id.imageButton1, R.id.imageButton2 }[screen]).performClick();
        // Robolectric does not deliver activity results by itself, so the screen activity's result
        // intent is handed back to the trim activity by hand.
        shadowOf(trim).receiveResult(toScreens, Activity.RESULT_OK, shadowOf(screens).getResultIntent());
        // Polls up to 1000 times at 20 ms, about 20 seconds, running the main looper's posted work
        // each time; it returns even if the activity never finishes, so callers check isFinishing
        // or the preferences.
        for (int i = 0; i < 1000 && !trim.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return trim;
    }

    @Test
    public void aTrimmedVideoBecomesAClipOfEightFramesASecondOnTheChosenScreen() throws Exception {
        FakeMediaStore.addVideo(video("sea.mp4", 3));
        Intent toTrim = pick();
        assertEquals(VideoTrimActivity.class.getName(), toTrim.getComponent().getClassName());
        VideoTrimActivity trim = trim(toTrim, 1, 2);
        assertTrue(trim.isFinishing());
        SharedPreferences prefs = trim.getSharedPreferences("mywallpaper", 0);
        // Screen 2's keys start with its number: 2setNo holds the new clip's number, and its
        // wallpaper type is expected to be 0.
        long clip = prefs.getLong("2setNo", 0);
        assertEquals(0, prefs.getInt("2WallpaperType", -1));
        ClassFrame frame = new ClassFrame();
        frame.readFromFile(clip);
        // At eight frames a second, 3 seconds give 24 frames; the range 18 to 26 leaves room for
        // where the trim starts and ends.
        assertTrue("about 8 frames a second: " + frame.length, frame.length >= 18 && frame.length <= 26);
        Bitmap first = BitmapFactory.decodeFile(V.path1 + "/clip/" + clip + "/1");
        assertEquals(160, first.getWidth());
        int centre = first.getPixel(80, 60);
        // A sum of red, green and blue above 60 at the centre tells a picture from a black frame.
        assertTrue("a picture of the video", Color.red(centre) + Color.green(centre) + Color.blue(centre) > 60);
        assertTrue(new File(V.path1 + "/set/" + clip).exists());
        assertTrue(new File(V.path1 + "/thumb/" + clip).exists());

        // Mode 2 onto screen 1 must give square frames, found through the key 1setNo.
        VideoTrimActivity square = trim(pick(), 2, 1);
        long clip2 = square.getSharedPreferences("mywallpaper", 0).getLong("1setNo", 0);
        Bitmap frame2 = BitmapFactory.decodeFile(V.path1 + "/clip/" + clip2 + "/1");
        assertEquals(frame2.getWidth(), frame2.getHeight());
    }

    @Test
    public void aCollageOfAShortVideoKeepsItsFramesSetAndThumbnail() throws Exception {
        FakeMediaStore.addVideo(video("short.mp4", 3));
        // Mode 5, the collage, onto screen 1; only the presence of frames, set and thumbnail is
        // checked, not how many frames there are.
        VideoTrimActivity collage = trim(pick(), 5, 1);
        long clip = collage.getSharedPreferences("mywallpaper", 0).getLong("1setNo", 0);
        ClassFrame frame = new ClassFrame();
        frame.readFromFile(clip);
        assertTrue(frame.length > 0);
        assertTrue(new File(V.path1 + "/set/" + clip).exists());
        assertTrue(new File(V.path1 + "/thumb/" + clip).exists());
    }

    @Test
    public void aTapOnThePlayingVideoPausesIt() throws Exception {
        FakeMediaStore.addVideo(video("tap.mp4", 3));
        VideoTrimActivity trim = Robolectric.buildActivity(VideoTrimActivity.class, pick()).setup().get();
        trim.surfaceCreated(null);
        VideoTrimActivity.mMediaPlayer.start();
        android.view.View surface = trim.findViewById(R.id.videocallsurface);
        // A down and an up 50 ms apart at one point make a tap; idling the main looper lets the
        // activity act on it before isPlaying is read.
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VideoTrimActivity.mMediaPlayer.isPlaying());
    }

    @Test
    public void anUnreadableFileShowsTheOpenErrorAndMakesNothing() throws Exception {
        // Four bytes that are no video, given a 3000 ms duration so that the player accepts the
        // path; decoding is then expected to fail.
        File broken = new File(V.path1 + "/../DCIM/broken.mp4");
        broken.getParentFile().mkdirs();
        java.nio.file.Files.write(broken.toPath(), new byte[] { 1, 2, 3, 4 });
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        FakeMediaStore.addVideo(broken);
        VideoTrimActivity trim = trim(pick(), 1, 2);
        // The error toast and a missing 2setNo show that nothing went to screen 2; the contains
        // check tells a stored 0 from no key at all.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Open Movie Error: "));
        assertEquals(0, trim.getSharedPreferences("mywallpaper", 0).getLong("2setNo", 0));
        assertFalse(trim.getSharedPreferences("mywallpaper", 0).contains("2setNo"));
    }
}
