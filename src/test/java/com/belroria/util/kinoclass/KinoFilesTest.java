/*
 * Exercises the kino file classes against the phone's storage folders. ClassFrame writes a clip's
 * frame list and rebuilds one from a clip folder. ClassListOfClip saves frame info and removes
 * entries. ClassSetAlbum loads album files and draws pages. The setup makes the frame and internal
 * folders after V.loadAllV, and each test writes its files there before calling a class.
 */
package com.belroria.util.kinoclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.belroria.mywallpaper.V;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KinoFilesTest {
    @Before
    public void phone() {
        V.loadAllV();
        new File(V.path1 + "/frame").mkdirs();
        new File(V.pathInternal).mkdirs();
    }

    @Test
    public void aClipListWithoutItsFramesKeepsTheFrameFilesAndRemovesWhole() throws Exception {
        ClassFrame frames = new ClassFrame();
        frames.add(41, 1, 300);
        frames.add(41, 2, 300);
        frames.writeToFile(41);
        long before = new File(V.path1 + "/frame/41").length();
        ClassListOfClip clips = new ClassListOfClip();
        clips.add(41, null);
        clips.add(42, null);
        // The list holds clips 41 and 42 with no frames loaded, so saving must leave clip 41's
        // frame file at the length written above.
        clips.SaveFrameInfoBeforeClearAllFrameList();
        assertEquals(before, new File(V.path1 + "/frame/41").length());

        // Removing index 0 must shrink Length, dirBitmap and dirNo together, leaving clip 42
        // first.
        clips.remove(0);
        assertEquals(1, clips.Length);
        assertEquals(1, clips.dirBitmap.size());
        assertEquals(42L, (long) clips.dirNo.get(0));
    }

    @Test
    public void aNumberedFrameHoldingTheClipsDigitsKeepsItsNumber() throws Exception {
        File clip = new File(V.path1 + "/clip/12");
        clip.mkdirs();
        // With clip 12's frame list gone, only the files in its clip folder can make up the
        // frames.
        new File(V.path1 + "/frame/12").delete();
        // Each file's one byte equals its name, so the byte read back from file 3 shows whether
        // another file took its place; 123 holds the clip's digits 12 and must keep its name.
        Files.write(new File(clip, "3").toPath(), new byte[] { 3 });
        Files.write(new File(clip, "123").toPath(), new byte[] { 123 });
        ClassFrame frames = new ClassFrame();
        frames.readFromFile(12);
        assertEquals(2, frames.length);
        assertEquals(3, Files.readAllBytes(new File(clip, "3").toPath())[0]);
        assertTrue(new File(clip, "123").exists());
    }

    @Test
    public void aNewAlbumReplacesTheOldPagesAndAnEmptyOneDraws() throws Exception {
        File first = new File(V.pathInternal, "album-a");
        File second = new File(V.pathInternal, "album-b");
        // Each page= starts a page whose pic and p1 follow it: album-a has two pages with p1 only
        // on the first, album-b one page with no p1.
        Files.write(first.toPath(), "page=1;pic=a.jpg;p1=Hello;page=2;pic=b.jpg".getBytes());
        Files.write(second.toPath(), "page=1;pic=c.jpg".getBytes());
        ClassSetAlbum album = new ClassSetAlbum(RuntimeEnvironment.getApplication());
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
        // Drawing before any album is loaded must leave the canvas at its starting save count of
        // 1, so every save is matched by a restore.
        album.drawPage(canvas, RuntimeEnvironment.getApplication().getResources(), true, 0);
        assertEquals(1, canvas.getSaveCount());

        // The second album must replace the first one's pages rather than add to them: one page,
        // pic c.jpg, and a null p1 instead of the first album's Hello.
        album.setUrl(first.getPath());
        album.setUrl(second.getPath());
        assertEquals(1, album.length);
        assertEquals(1, album.pic.size());
        assertEquals("c.jpg", album.pic.get(0));
        assertNull(album.p1.get(0));
        album.drawPage(canvas, RuntimeEnvironment.getApplication().getResources(), true, 0);
        assertFalse("drawn, so a later load is not refused", album.isBusy);
    }
}
