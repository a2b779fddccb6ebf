/*
 * Follows one kino from upload to download and deletion: a clip set made on the phone is uploaded
 * with UploaderNet, put on screen 3 through OnlineKinoSelectScreenNo, checked in its set, frame
 * and clip files, found in My List, and deleted there. A second set that plays the downloaded clip
 * shows that deleting a set keeps a clip still in use. Upload and download finish off the main
 * thread, so the test sleeps in bounded loops until the server or the preferences show the result.
 */
package com.belroria.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.kinoclass.ClassFrame;
import com.belroria.util.kinoclass.ClassWallpaperSet;
import com.belroria.util.networkbitmap.UploaderNet;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SendToMeTest {
    StandInServer server;

    @Before
    public void start() throws Exception {
        server = TasksTest.phoneAndServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Returns the index in FragmentPangMyList.setList of the set whose path ends in "/" plus
     * setno, or -1 if there is none; the slash keeps set 12 from matching a path ending in 112.
     */
    static int position(long setno) {
        for (int i = 0; i < FragmentPangMyList.setList.Length; i++)
            if (FragmentPangMyList.setList.getPath(i).endsWith("/" + setno))
                return i;
        return -1;
    }

    @Test
    public void aSharedKinoComesDownOntoScreenThreeShowsInMyListAndIsDeleted() throws Exception {
        long mine = TasksTest.madeClipSet();
        // Twelve category flags with only index 3 set.
        boolean[] categories = new boolean[12];
        categories[3] = true;
        // Uploads the set file at V.path1/set/ plus the made set number, titled "Waves".
        new UploaderNet(RuntimeEnvironment.getApplication()).setUpload(V.path1 + "/set/" + mine, "", mine, 1, mine, "Waves", "", categories);
        // Up to 100 waits of 50 ms, about 5 seconds, until the server's first kino is done.
        for (int i = 0; i < 100 && (server.kinos.isEmpty() || !server.kinos.get(0).getBoolean("done")); i++)
            Thread.sleep(50);
        String groupId = server.kinos.get(0).getString("groupid");

        OnlineKinoSelectScreenNo picker = Robolectric.buildActivity(OnlineKinoSelectScreenNo.class,
                new Intent().putExtra("groupId", groupId)).setup().get();
        // After the click the test waits up to 5 seconds for the screen 3 keys to be written.
        picker.findViewById(R.id.imageView3).performClick();
        SharedPreferences prefs = picker.getSharedPreferences("mywallpaper", 0);
        for (int i = 0; i < 100 && prefs.getLong("3setNo", 0) == 0; i++)
            Thread.sleep(50);
        TasksTest.settle();
        long setno = prefs.getLong("3setNo", 0);
        assertNotEquals(0, setno);
        assertEquals(1, prefs.getInt("3ischanged", 0));
        ClassWallpaperSet set = new ClassWallpaperSet();
        // The download makes a new set number, whose set file reads back and names a clip with
        // that same number.
        assertTrue(set.readFromFile(setno));
        assertEquals(setno, set.clipPath);
        ClassFrame frame = new ClassFrame();
        frame.readFromFile(setno);
        // Two frames; frame 1 takes its images from the clip directory of setno and waits 120
        // between frames.
        assertEquals(2, frame.length);
        assertEquals(setno, frame.getDir(1));
        assertEquals(120, frame.getDelayTime(1));
        // Frame file "2" in the downloaded clip directory is not empty.
        assertTrue(new File(V.path1 + "/clip/" + setno + "/2").length() > 0);
        assertEquals(picker.getString(R.string.Kinoiscopiedtohomescreen), ShadowToast.getTextOfLatestToast());

        // another set that plays the downloaded clip
        long other = setno + 1;
        // Set number setno + 1 is written with setno in its clip fields, so it plays the same
        // clip.
        new ClassWallpaperSet(other, "", 80, 0, 1, 0, setno, setno).writeToFile(other);
        TM_Home_3R home = Robolectric.buildActivity(TM_Home_3R.class).setup().get();
        home.getActionBar().selectTab(home.getActionBar().getTabAt(3));
        TasksTest.settle();
        // The grid is read from a static field of FragmentPangMyList.
        GridView grid = FragmentPangMyList.gridView;
        int pos = position(setno);
        View cell = grid.getAdapter().getView(pos, null, grid);
        // The "no" view of the downloaded set's cell is visible.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.no).getVisibility());

        // A long press on the downloaded set's cell, then done and the positive button, deletes
        // that set.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, pos, pos);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settles up to 40 times until the set file is gone.
        for (int i = 0; i < 40 && new File(V.path1 + "/set/" + setno).exists(); i++)
            TasksTest.settle();
        assertFalse(new File(V.path1 + "/set/" + setno).exists());
        assertFalse(new File(V.path1 + "/thumb/" + setno).exists());
        // The clip stays because the set numbered setno + 1 still refers to it.
        assertTrue("the other set still plays the clip", new File(V.path1 + "/clip/" + setno + "/1").exists());
    }
}
