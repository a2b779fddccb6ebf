package com.belroria.make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.GridView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.online.TM_Tasks_3R;
import com.belroria.util.kinoclass.ClassFrame;
import com.belroria.util.kinoclass.ClassWallpaperSet;
import com.belroria.util.networkbitmap.GIFDecodeTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideTest {
    @Before
    public void gallery() {
        V.loadAllV();
        FakeMediaStore.install();
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static int centre(long clip, int frame) {
        Bitmap bm = BitmapFactory.decodeFile(V.path1 + "/clip/" + clip + "/" + frame);
        return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
    }

    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    @Test
    public void threePicturesOneMovedLeftAndOneDeletedMakeATwoFrameSlide() throws Exception {
        FakeMediaStore.addPicture("red.png", 60, 90, Color.RED);
        FakeMediaStore.addPicture("green.png", 60, 90, Color.GREEN);
        FakeMediaStore.addPicture("blue.png", 60, 90, Color.BLUE);
        SelectGalleryMultiAndMakeSlide picker = Robolectric.buildActivity(SelectGalleryMultiAndMakeSlide.class).setup().get();
        settle();
        GridView grid = (GridView) picker.findViewById(R.id.myGrid);
        for (int i = 0; i < 3; i++)
            grid.performItemClick(null, i, i);
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        Intent toEditor = shadowOf(picker).getNextStartedActivity();
        assertEquals(3, toEditor.getStringArrayListExtra("imageList").size());

        MakeSlide editor = Robolectric.buildActivity(MakeSlide.class, toEditor).setup().get();
        settle();
        android.view.View preview = editor.findViewById(R.id.imageView);
        assertEquals("a square as wide as the screen", editor.getWindow().getDecorView().getWidth(), preview.getMeasuredWidth());
        assertEquals(preview.getMeasuredWidth(), preview.getMeasuredHeight());
        assertEquals("a size, not the parent's measure spec", preview.getMeasuredWidth(), preview.getMeasuredWidthAndState());
        Gallery strip = (Gallery) editor.findViewById(R.id.gallery);
        strip.performItemClick(null, 2, 2);
        strip.getAdapter().getView(2, null, strip).findViewById(R.id.leftButton).performClick();
        strip.performItemClick(null, 0, 0);
        strip.getAdapter().getView(0, null, strip).findViewById(R.id.deleteButton).performClick();
        assertEquals(2, strip.getAdapter().getCount());
        editor.findViewById(R.id.done1).performClick();

        Intent toTasks = shadowOf(editor).getNextStartedActivity();
        assertEquals(TM_Tasks_3R.class.getName(), toTasks.getComponent().getClassName());
        long setno = toTasks.getLongExtra("setno", 0);
        ClassWallpaperSet set = new ClassWallpaperSet();
        assertTrue(set.readFromFile(setno));
        assertEquals(setno, set.clipPath);
        ClassFrame frame = new ClassFrame();
        frame.readFromFile(setno);
        assertEquals(2, frame.length);
        assertEquals(V.PHOTOSLIDE_MIN_SPEED, frame.getDelayTime(0));
        assertTrue("blue first", near(Color.BLUE, centre(setno, 1)));
        assertTrue("green second", near(Color.GREEN, centre(setno, 2)));
        assertTrue(new File(V.path1 + "/thumb/" + setno).exists());
        assertTrue(new File(V.path1 + "/thumbani/" + setno + "/2").exists());
    }

    @Test
    public void aGalleryGifBecomesAClipWithItsFramesAndDelays() throws Exception {
        File gif = new File(V.path1 + "/../DCIM/wave.gif");
        gif.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(gif);
        out.write(GIFDecodeTest.gif(new int[][] { { 1, 1, 1, 1 }, { 2, 2, 2, 2 }, { 3, 3, 3, 3 } }, new int[] { 20, 30, 40 }, -1));
        out.close();
        FakeMediaStore.addImage(gif);
        SelectGalleryGIFAndMakeSlide picker = Robolectric.buildActivity(SelectGalleryGIFAndMakeSlide.class).setup().get();
        settle();
        ((GridView) picker.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
        Intent toTasks = null;
        for (int i = 0; i < 40 && toTasks == null; i++) {
            settle();
            toTasks = shadowOf(picker).getNextStartedActivity();
        }
        long clip = toTasks.getLongExtra("setno", 0);
        ClassFrame frame = new ClassFrame();
        frame.readFromFile(clip);
        assertEquals(3, frame.length);
        assertEquals(200, frame.getDelayTime(0));
        assertEquals(400, frame.getDelayTime(2));
        ClassWallpaperSet set = new ClassWallpaperSet();
        assertTrue(set.readFromFile(clip));
        assertEquals(clip, set.clipPath);
        assertEquals(clip, set.thumb);
    }
}
