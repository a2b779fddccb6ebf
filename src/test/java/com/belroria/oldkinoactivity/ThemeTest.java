/*
 * Robolectric tests of theme handling: listing the server's themes on the home screen's third tab,
 * installing a seven-screen kino theme through the detail and preview activities, applying a theme
 * app's preference intent while keeping the old values, and the toast shown when the detail
 * activity gets no theme. Each test starts with the phone and server from TasksTest.phoneAndServer
 * plus one theme in the "Nature" group, and stops the server afterwards.
 */
package com.belroria.oldkinoactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.ThemeSave105;
import com.belroria.online.TM_Home_3R;
import com.belroria.online.TasksTest;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    /**
     * A fresh server for each test, stopped in stop(); tests add themes to it before building the
     * activities that list or install them.
     */
    StandInServer server;

    /**
     * Builds n JPEG images of w by h pixels at quality 80, each filled with one colour whose green
     * part grows by 15 per index so that no two are alike; for n = 7 green runs from 120 to 210,
     * inside the 0 to 255 range.
     */
    static byte[][] pictures(int n, int w, int h) {
        byte[][] all = new byte[n][];
        for (int i = 0; i < n; i++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            bm.eraseColor(android.graphics.Color.rgb(0, 120 + 15 * i, 140));
            bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
            all[i] = out.toByteArray();
        }
        return all;
    }

    /** A kino theme of seven screens in the store. */
    public static void theme(StandInServer s, String pkg, String group) throws Exception {
        // Seven images of 72 by 128 and a second set of seven smaller ones of 27 by 43, one of
        // each per screen.
        s.addTheme(pkg, "Seven seas", group, pictures(7, 72, 128), pictures(7, 27, 43));
    }

    @Before
    public void start() throws Exception {
        server = TasksTest.phoneAndServer();
        theme(server, "com.example.theme.seas", "Nature");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theThemeTabListsTheServersThemes() throws Exception {
        // A second theme in the same group, so the list is expected to hold two rows.
        theme(server, "com.example.theme.hills", "Nature");
        TM_Home_3R home = Robolectric.buildActivity(TM_Home_3R.class).setup().get();
        // Tab index 2 is the third tab, and its fragment is found under tag "3", one above the
        // index.
        home.getActionBar().selectTab(home.getActionBar().getTabAt(2));
        TasksTest.settle();
        ViewPager groups = (ViewPager) home.getFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.pager2);
        // Both themes share one group, so the first page of the group pager is expected to hold
        // both.
        ListView themes = (ListView) groups.getChildAt(0).findViewById(R.id.listView1);
        assertEquals(2, themes.getAdapter().getCount());
    }

    @Test
    public void installingAKinoThemePutsItsSetsOnTheSevenScreens() throws Exception {
        // The "theme" extra joins the kino prefix and the package added in start() with "=".
        TM_Theme3_Detail detail = Robolectric.buildActivity(TM_Theme3_Detail.class,
                new Intent().putExtra("theme", "theme_kino=com.example.theme.seas")).setup().get();
        TasksTest.settle();
        // One pager page per picture, seven in all.
        assertEquals(7, ((ViewPager) detail.findViewById(R.id.pager1)).getAdapter().getCount());
        detail.findViewById(R.id.theme_preview_down).performClick();
        // The download button starts the preview activity; the test builds the preview from that
        // very intent and later hands its result back to the detail by hand, because Robolectric
        // does not pass results between activities on its own.
        Intent toPreview = shadowOf(detail).getNextStartedActivity();
        SelectScreenNoThemeDetail preview = Robolectric.buildActivity(SelectScreenNoThemeDetail.class, toPreview).setup().get();
        preview.findViewById(R.id.imageButton8).performClick();
        shadowOf(detail).receiveResult(toPreview, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        // The install finishes off the main thread, so this polls up to 500 times at 20 ms (about
        // 10 seconds), draining the main looper each round, until the detail activity finishes.
        for (int i = 0; i < 500 && !detail.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SharedPreferences prefs = detail.getSharedPreferences("mywallpaper", 0);
        // the install writes under the phone's external storage, where V.path1 lies on a phone
        File path1 = new File(android.os.Environment.getExternalStorageDirectory(), ".framegrabber");
        // Screens are numbered 1 to 7, and each screen's preference keys begin with its number,
        // for example "3setNo" and "3ischanged".
        for (int n = 1; n <= 7; n++) {
            long set = prefs.getLong(n + "setNo", 0);
            assertTrue(set > 0);
            assertEquals(1, prefs.getInt(n + "ischanged", 0));
            // Both the set file and its image file are named by the set number read from the
            // preferences.
            assertTrue(new File(path1, "set/" + set).exists());
            assertTrue(new File(path1, "userjpg/" + set).length() > 0);
        }
        // Once installed, the detail activity starts the live wallpaper chooser.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
    }

    @Test
    public void aThemeAppsIntentWritesItsPreferencesAndKeepsTheOldOnes() {
        SharedPreferences prefs = com.belroria.mywallpaper.MyApplication.getAppContext().getSharedPreferences("mywallpaper", 0);
        // Existing values for screen 3, which the install is expected to move to keys ending in
        // "_old".
        prefs.edit().putLong("3setNo", 111L).putInt("3WallpaperType", 0).commit();
        // Entries are numbered 0 to totalnumber minus 1, each with TYPE, KEY and DATA extras; here
        // type 3 comes with a long and type 2 with an int, matching the getLong and getInt checks
        // below.
        Intent install = new Intent().putExtra("callfrom", "themeInstall").putExtra("themePackageName", "com.example.theme.app")
                .putExtra("totalnumber", 2).putExtra("0TYPE", 3).putExtra("0KEY", "3setNo").putExtra("0DATA", 222L)
                .putExtra("1TYPE", 2).putExtra("1KEY", "3WallpaperType").putExtra("1DATA", 10);
        ThemeSave105 save = Robolectric.buildActivity(ThemeSave105.class, install).setup().get();
        // The activity does its work during setup, so the preferences are checked right after it
        // is built.
        assertEquals(222L, prefs.getLong("3setNo", 0));
        assertEquals(10, prefs.getInt("3WallpaperType", 0));
        assertEquals(111L, prefs.getLong("3setNo_old", 0));
        // The default of -1 shows that a 0 was really written under "3WallpaperType_old".
        assertEquals(0, prefs.getInt("3WallpaperType_old", -1));
        assertTrue(save.isFinishing());
    }

    @Test
    public void aThemeDetailWithoutAThemeSaysSo() {
        // No extras at all, so there is no theme to show.
        Robolectric.buildActivity(TM_Theme3_Detail.class).setup();
        // The main looper is drained first so that queued work, the toast included, has run before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no theme error", ShadowToast.getTextOfLatestToast());
    }
}
