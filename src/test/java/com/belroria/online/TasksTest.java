/*
 * Robolectric tests for TM_Tasks_3R, the screen that takes a wallpaper set by its "setno" extra
 * and offers three tabs: send it privately to a follower, upload it under categories, or put it on
 * a home screen. Each test starts a StandInServer through phoneAndServer, which also gives the
 * phone its number, SIM country and IMEI and loads V. The helpers here are shared with
 * TossReceiveTest and TossSendTest: phoneAndServer sets the static me and current that madeSet,
 * settle and the other classes rely on, so it must run first. The tests drive the screen through
 * its views and menu, then check what the server stored.
 */
package com.belroria.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.kinoclass.ClassWallpaperSet;
import com.belroria.util.networkbitmap.VLib;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    /**
     * Set in start and stopped in stop, so every test gets its own server.
     */
    public static StandInServer server;
    /**
     * The user id the tests expect the app to use for this phone; uploads' otherid and push keys
     * are compared with it.
     */
    public static String me;

    /** The stand-in server, and a phone with a number, SIM country and IMEI. */
    public static StandInServer phoneAndServer() throws Exception {
        StandInServer s = new StandInServer(0, new File("target/standin-test")).start();
        // The app's HTTP requests go through this server, which is why the example hosts in the
        // URLs answer; TossSendTest makes a host unreachable by listing it in http.nonProxyHosts.
        s.useAsProxy();
        Context app = RuntimeEnvironment.getApplication();
        // a phone on Android 7 or later, which refuses world-readable preferences
        app.getApplicationInfo().targetSdkVersion = android.os.Build.VERSION_CODES.N;
        // Granted before V.loadAllV reads the phone's identity; TossReceiveTest denies it again to
        // cover the case where the number stays private.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("+82-10-1234-5678");
        shadowOf(tm).setSimCountryIso("kr");
        shadowOf(tm).setDeviceId("356938035643809");
        // The md5 of the SIM country followed by the national form of the line number:
        // "+82-10-1234-5678" becomes "kr" + "01012345678". If the number above changes, this
        // string must change with it.
        me = V.md5("kr01012345678");
        // Runs after the telephony values are set, so V's loaded state reflects this phone.
        V.loadAllV();
        // Lets settle watch this server's in-flight requests.
        current = s;
        return s;
    }

    /** A JPG set on the phone, as MakeJpg writes it; its number. */
    public static long madeSet() throws Exception {
        // The current time serves as the set number, so the userjpg, thumb and set files share one
        // name; two calls in the same millisecond would write to the same files.
        long setno = System.currentTimeMillis();
        Bitmap bm = Bitmap.createBitmap(72, 128, Bitmap.Config.RGB_565);
        VLib.copyBitmapToJPGFile(bm, V.path1 + "/userjpg/" + setno);
        VLib.copyBitmapThumbToFile(bm, 135, 216, V.path1 + "/thumb/" + setno);
        // The set points at the JPG just written and is stored under the same number, which tasks
        // passes on as the "setno" extra.
        new ClassWallpaperSet(setno, V.path1 + "/userjpg/" + setno, 0, 0, 0, 0, 0L, setno).writeToFile(setno);
        return setno;
    }

    /** A clip kino on the phone: two frames, their frame file, a thumb and the set; its number. */
    public static long madeClipSet() throws Exception {
        // Same numbering as madeSet; here it names the clip directory, the frame file, the thumb
        // and the set.
        long clip = System.currentTimeMillis();
        Bitmap bm = Bitmap.createBitmap(40, 40, Bitmap.Config.RGB_565);
        com.belroria.util.kinoclass.ClassFrame frame = new com.belroria.util.kinoclass.ClassFrame();
        for (int i = 1; i <= 2; i++) {
            // Frames are numbered from 1, each saved as clip/<clip>/<i>.
            VLib.copyBitmapToJPGFile(bm, V.path1 + "/clip/" + clip + "/" + i);
            // Each frame is registered with 120 as its third argument.
            frame.add(clip, i, 120);
        }
        // The frame file is written before the set that points to it through clipPath.
        frame.writeToFile(clip);
        VLib.copyBitmapThumbToFile(bm, 135, 216, V.path1 + "/thumb/" + clip);
        ClassWallpaperSet set = new ClassWallpaperSet();
        set.thisFile = clip;
        // An empty JPGPath and bPNGoption 1 give a set that carries its picture through clipPath
        // instead of a JPG.
        set.JPGPath = "";
        set.bPNGoption = 1;
        set.clipPath = clip;
        set.thumb = clip;
        set.writeToFile(clip);
        return clip;
    }

    /** The server of the test that runs now. */
    static StandInServer current;

    /** Runs the main looper until the app has gone quiet: no request to the server for a while (at most 10 s). */
    public static void settle() throws InterruptedException {
        // A hard cap: if the server never goes quiet, settle returns after 10 s without failing.
        long end = System.currentTimeMillis() + 10000;
        for (int i = 0; System.currentTimeMillis() < end; i++) {
            // The sleep gives background threads time to finish their requests before the looper
            // runs what they posted.
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idle();
            // Since && binds tighter than ||, this waits at least 8 rounds (about 480 ms) and then
            // returns once there is no server, or once the server has nothing in flight and its
            // last request was more than 300 ms ago.
            if (i >= 7 && (current == null || current.inFlight.get() == 0 && System.currentTimeMillis() - current.lastActivity > 300))
                return;
        }
    }

    @Before
    public void start() throws Exception {
        server = phoneAndServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The tests use tab 0 to send privately, tab 1 to upload and tab 2 to put the set on a screen;
     * settle lets the tab's requests to the server finish before the test touches its views.
     */
    TM_Tasks_3R tasks(long setno, int tab) throws Exception {
        TM_Tasks_3R tasks = Robolectric.buildActivity(TM_Tasks_3R.class,
                new android.content.Intent().putExtra("setno", setno)).setup().get();
        tasks.getActionBar().selectTab(tasks.getActionBar().getTabAt(tab));
        settle();
        return tasks;
    }

    /**
     * Queries the server directly from the test thread, with the category URL-encoded and the form
     * encrypted as the app does it.
     */
    JSONPOST search(String category) {
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("category", V.URLEncode(category));
        return new JSONPOST(V.HttpPostEncrypt("http://media-host.example/upload/share_kino3_search_json_3r.php", form));
    }

    @Test
    public void anUploadIsFoundInItsCategoriesWithItsFiles() throws Exception {
        long setno = madeSet();
        TM_Tasks_3R tasks = tasks(setno, 1);
        ((EditText) tasks.findViewById(R.id.subjectText)).setText("Blue sea");
        ((CheckBox) tasks.findViewById(R.id.checkBox4)).setChecked(true);
        ((CheckBox) tasks.findViewById(R.id.checkBox11)).setChecked(true);
        // Done on the upload tab with a subject and two categories checked; a finishing activity
        // means the upload was accepted.
        tasks.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertTrue(tasks.isFinishing());
        // Uploading goes on after the screen closes, so the test polls for up to 5 s (100 × 50 ms)
        // until the server's first kino is marked done.
        for (int i = 0; i < 100 && (server.kinos.isEmpty() || !server.kinos.get(0).getBoolean("done")); i++)
            Thread.sleep(50);

        // Looks the category up by its localized name: one hit means the kino was filed there, and
        // Sports, left unchecked, returns nothing.
        JSONPOST found = search(tasks.getString(R.string.Landscape));
        assertEquals(1, found.getInt("count"));
        assertEquals("Blue sea", V.URLDecode(found.getString("title", 0)));
        assertEquals(me, V.URLDecode(found.getString("otherid", 0)));
        assertEquals(0, search(tasks.getString(R.string.Sports)).getInt("count"));
        // The server keeps the thumb, the JPG and the set as three files named by groupid under
        // this user's folder.
        JSONObject kino = server.kino(found.getString("groupid", 0));
        assertEquals("jpg", kino.getString("cliptype"));
        assertTrue(new File(server.dir, "share_files/" + me + "/" + kino.getString("groupid") + ".thumb").isFile());
        assertTrue(new File(server.dir, "share_files/" + me + "/" + kino.getString("groupid") + ".userjpg").isFile());
        assertTrue(new File(server.dir, "share_files/" + me + "/" + kino.getString("groupid") + ".set").isFile());
    }

    @Test
    public void anUploadWithoutASubjectIsRefused() throws Exception {
        // Only a category is checked; with no subject the screen stays open and nothing reaches
        // the server.
        TM_Tasks_3R tasks = tasks(madeSet(), 1);
        ((CheckBox) tasks.findViewById(R.id.checkBox4)).setChecked(true);
        tasks.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertFalse(tasks.isFinishing());
        assertTrue(server.kinos.isEmpty());
    }

    @Test
    public void aPrivateSendReachesOnlyTheChosenUser() throws Exception {
        // Two followers give the private tab two rows; only "friend" has a nickname.
        server.user("friend").put("nickname", "Friend");
        server.follow("friend", me);
        server.follow("other", me);
        TM_Tasks_3R tasks = tasks(madeSet(), 0);
        ListView list = (ListView) tasks.findViewById(R.id.myList);
        assertEquals(2, list.getAdapter().getCount());
        // the rows come in the order of the follows: "friend" first
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        tasks.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertTrue(tasks.isFinishing());
        // The push is sent after the screen finishes, so the test waits up to 5 s for it.
        for (int i = 0; i < 100 && server.pushes.getOrDefault("friend", List.of()).isEmpty(); i++)
            Thread.sleep(50);

        assertEquals(1, server.pushes.get("friend").size());
        assertFalse(server.pushes.containsKey("other"));
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("from_id", "friend");
        // The timeline endpoint lists one entry from friend's side and none from other's, so the
        // kino was stored for the chosen user only.
        assertEquals(1, new JSONPOST(V.HttpPostEncrypt("http://media.example/upload/kino_getpang_list318_timeline_json.php", form)).getInt("count"));
        form.put("from_id", "other");
        assertEquals(0, new JSONPOST(V.HttpPostEncrypt("http://media.example/upload/kino_getpang_list318_timeline_json.php", form)).getInt("count"));
    }

    @Test
    public void aUserPickedBeforeTheTabCameBackIsCountedOnce() throws Exception {
        server.follow("friend", me);
        // A recent pick of "friend" makes the recent view show an entry when the tab opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("mywallpaper", 0).edit().putString("recentPang", "friend;").commit();
        TM_Tasks_3R tasks = tasks(madeSet(), 0);
        ListView list = (ListView) tasks.findViewById(R.id.myList);
        // Picks friend once; the tab switches that follow rebuild the tab's view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        tasks.getActionBar().selectTab(tasks.getActionBar().getTabAt(1));
        tasks.getFragmentManager().executePendingTransactions();
        tasks.getActionBar().selectTab(tasks.getActionBar().getTabAt(0));
        tasks.getFragmentManager().executePendingTransactions();
        // the tab's view is new and its rows are still on their way from the server
        tasks.findViewById(R.id.recentView1).performClick();
        settle();
        list = (ListView) tasks.findViewById(R.id.myList);
        // Clicks friend's row once the reloaded rows are in; together with the earlier pick and
        // the recent click, all of these name the same user, and done must still send.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        tasks.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertTrue("one user is chosen, so the kino is sent", tasks.isFinishing());
    }

    @Test
    public void puttingItOnScreenFourWritesScreenFoursPreferences() throws Exception {
        long setno = madeSet();
        TM_Tasks_3R tasks = tasks(setno, 2);
        // Tab 2's fourth picture puts the set on screen 4.
        tasks.findViewById(R.id.imageView4).performClick();
        SharedPreferences prefs = tasks.getSharedPreferences("mywallpaper", 0);
        assertEquals(setno, prefs.getLong("4setNo", 0));
        assertEquals(0, prefs.getInt("4WallpaperType", -1));
        assertEquals(1, prefs.getInt("4ischanged", 0));
        assertEquals(4, prefs.getInt("lastBGWallpaper", 0));
        // Screen 3's slot stays empty: only the screen chosen is written.
        assertEquals(0L, prefs.getLong("3setNo", 0));
        assertEquals(V.path1 + "/userjpg/" + setno, V.myWall.JPGName[4]);
        // After writing the preferences the screen asks the platform to set the app's live
        // wallpaper service.
        android.content.Intent chooser = shadowOf(tasks).getNextStartedActivity();
        assertEquals(android.app.WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(tasks.getPackageName() + ".MyWallpaperService6_1", ((android.content.ComponentName) chooser
                .getParcelableExtra(android.app.WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
    }
}
