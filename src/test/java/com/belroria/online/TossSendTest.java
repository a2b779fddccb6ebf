/*
 * Tests for sending tosses from the TM_MyPang_3R hub and from another app's share: compose on the
 * effect tab, pick a picture, recording or link, choose recipients, then fling the floating GView
 * icon so the server stores a group and pushes it. serverWithFriend builds on
 * TasksTest.phoneAndServer and is also used by TossReceiveTest, as are png, frames, icon and drag.
 * The usual order is hub, effect tab, content screen, recipients picker, icon, drag, then
 * sentGroup to read what the server kept. Other tests stop the server or make the effects host
 * unreachable and check that the app asks to try again.
 */
package com.belroria.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.belroria.make.FakeMediaStore;
import com.belroria.make.SelectGalleryAndReturnImagePath;
import com.belroria.make.VoiceRecorder;
import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.lantalin.lib.gview.GView;
import com.lantalin.lib.gview.GViewService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TossSendTest {
    /**
     * Set in start and read by sentGroup; stopped after every test.
     */
    public static StandInServer server;

    /**
     * A blank ARGB_8888 bitmap of w × h, encoded as PNG bytes for the server's effect files.
     */
    static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The server, a follower "friend" of this user, the composer's icons and a gallery picture. */
    public static StandInServer serverWithFriend() throws Exception {
        // Starts the phone and server first, so TasksTest.me is known before the follow.
        StandInServer s = TasksTest.phoneAndServer();
        s.user("friend").put("nickname", "Friend");
        s.follow("friend", TasksTest.me);
        // The five composer buttons each load a menu icon from the server; without them the
        // buttons ask to try again.
        for (String icon : new String[] { "sound", "music", "image", "video", "callme" })
            s.addEffect("menu", "", icon + ".png", png(60, 60));
        // The icon that link and openactivity tosses show.
        s.addEffect("web", "", "chromeicon.png", png(60, 60));
        return s;
    }

    @Before
    public void start() throws Exception {
        server = serverWithFriend();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the main looper's tasks one at a time: an icon's frame loop posts itself again at once. */
    public static void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // Every 20 tasks a short sleep lets background threads post their results.
            if (i % 20 == 0)
                Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** The newest icon on the screen, once its picture has loaded. */
    public static GView icon() throws InterruptedException {
        // Up to 3000 tasks: the newest entry in GView.gvlist is returned once its layout has a
        // parent, which means it has been added to the screen.
        for (int i = 0; i < 300; i++) {
            frames(10);
            if (!GView.gvlist.isEmpty()) {
                GView g = GView.gvlist.get(GView.gvlist.size() - 1);
                if (ReflectionHelpers.getField(g, "mLayout") != null && ((View) ReflectionHelpers.getField(g, "mLayout")).getParent() != null)
                    return g;
            }
        }
        throw new AssertionError("no icon shown");
    }

    /** A finger that presses the icon at (x, y) and lets go at (x2, y2). */
    public static void drag(GView icon, float x, float y, float x2, float y2) {
        View layout = ReflectionHelpers.getField(icon, "mLayout");
        View.OnTouchListener touch = (View.OnTouchListener) icon;
        long t = SystemClock.uptimeMillis();
        // Down, a move to the midpoint and up, 30 ms apart: drag(icon, 100, 500, 100, 100) moves
        // through (100, 300), an upward fling of 400 px in 60 ms.
        touch.onTouch(layout, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        touch.onTouch(layout, MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (x + x2) / 2, (y + y2) / 2, 0));
        touch.onTouch(layout, MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    static JSONObject sentGroup() throws Exception {
        // Sending follows the fling's animation, so frames and sleeps alternate for up to 300
        // rounds; then exactly one group must be on the server.
        for (int i = 0; i < 300 && server.groups.isEmpty(); i++) {
            frames(5);
            Thread.sleep(30);
        }
        assertEquals(1, server.groups.size());
        return server.groups.values().iterator().next();
    }

    /** Picks the friend and a subject in the recipient picker and returns its result. */
    static Intent recipients(Intent toPicker) throws Exception {
        Activity picker = Robolectric.buildActivity(UserZapReturn.class, toPicker).setup().get();
        TasksTest.settle();
        ListView list = (ListView) picker.findViewById(R.id.myList);
        // Row 0 is "friend", the only follower.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((EditText) picker.findViewById(R.id.subjectText)).setText("Hello");
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        return shadowOf(picker).getResultIntent();
    }

    FragmentPangEffect effectTab(TM_MyPang_3R hub) throws Exception {
        // Tab 1 holds the effect fragment, tagged "2".
        hub.getActionBar().selectTab(hub.getActionBar().getTabAt(1));
        TasksTest.settle();
        return (FragmentPangEffect) hub.getFragmentManager().findFragmentByTag("2");
    }

    @Test
    public void anImageTossFlungToTheTopReachesTheServerForTheFriend() throws Exception {
        // Must come before the gallery screen opens so that it lists the added picture.
        FakeMediaStore.install();
        File picture = FakeMediaStore.addPicture("smile.png", 80, 80, 0);

        TM_MyPang_3R hub = Robolectric.buildActivity(TM_MyPang_3R.class).setup().get();
        FragmentPangEffect effect = effectTab(hub);
        effect.getView().findViewById(R.id.imageButton).performClick();
        Intent toGallery = shadowOf(hub).getNextStartedActivity();
        SelectGalleryAndReturnImagePath gallery = Robolectric.buildActivity(SelectGalleryAndReturnImagePath.class, toGallery).setup().get();
        TasksTest.settle();
        ((GridView) gallery.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
        // The gallery's result goes back to the hub, which then starts the recipients picker.
        shadowOf(hub).receiveResult(toGallery, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        Intent toPicker = shadowOf(hub).getNextStartedActivity();
        shadowOf(hub).receiveResult(toPicker, Activity.RESULT_OK, recipients(toPicker));
        // Choosing recipients records them as the recent pick.
        assertEquals("friend;", hub.getSharedPreferences("mywallpaper", 0).getString("recentPang", ""));

        GView icon = icon();
        drag(icon, 100, 500, 100, 100);
        JSONObject group = sentGroup();
        assertEquals("friend", group.getJSONArray("to").getString(0));
        JSONObject toss = new JSONObject(group.getString("json"));
        assertEquals("image", toss.getString("iconaction"));
        assertEquals(0, toss.getInt("sendingMode"));
        String url = toss.getString("imagePath");
        // The toss carries a URL to the uploaded picture, and the server holds a non-empty file at
        // the path after "pang/".
        assertTrue(url, url.startsWith("http://") && new File(server.dir, url.substring(url.indexOf("pang/"))).length() > 0);
        assertEquals(1, server.pushes.get("friend").size());
        // The friend's single push starts with "BUDDYPANG;".
        assertTrue(server.pushes.get("friend").get(0).startsWith("BUDDYPANG;"));
    }

    @Test
    public void withoutTheServersMenuTheMusicAndVoiceButtonsAskToTryAgain() throws Exception {
        // With the server stopped before the hub opens, the effect menu never loads, so both
        // buttons only toast and start nothing.
        server.stop();
        TM_MyPang_3R hub = Robolectric.buildActivity(TM_MyPang_3R.class).setup().get();
        FragmentPangEffect effect = effectTab(hub);
        effect.getView().findViewById(R.id.musicButton).performClick();
        effect.getView().findViewById(R.id.voiceButton).performClick();
        assertEquals(hub.getString(R.string.Pleasetryagain), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(hub).getNextStartedActivity());
    }

    /** A link shared from another app, sent to the friend with a subject; the sharing screen. */
    static UserZapReturn_ActionSendImage shareLink() throws Exception {
        // A plain-text share with a link inside other text; the link is what must be sent.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look http://site.example/page");
        UserZapReturn_ActionSendImage sender = Robolectric.buildActivity(UserZapReturn_ActionSendImage.class, share).setup().get();
        TasksTest.settle();
        ListView list = (ListView) sender.findViewById(R.id.myList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((EditText) sender.findViewById(R.id.subjectText)).setText("A page");
        sender.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        return sender;
    }

    @Test
    public void aLinkSharedFromAnotherAppIsSentTheSameWay() throws Exception {
        shareLink();
        // Sharing ends in a GViewService start rather than an activity, so the test runs that
        // start itself.
        Intent toService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GViewService.class, toService).create().startCommand(0, 1);
        drag(icon(), 100, 500, 100, 100);
        JSONObject toss = new JSONObject(sentGroup().getString("json"));
        assertEquals("web", toss.getString("iconaction"));
        // The link is sent URL-encoded in webUrl.
        assertEquals("http://site.example/page", V.URLDecode(toss.getString("webUrl")));
    }

    @Test
    public void aLinkSharedWhileTheEffectsServerIsUnreachableAsksToTryAgain() throws Exception {
        // Requests to the effects host then skip the server's proxy and fail, so the share cannot
        // load its icon.
        System.setProperty("http.nonProxyHosts", "wallpaper-effects.example");
        try {
            UserZapReturn_ActionSendImage sender = shareLink();
            assertEquals(sender.getString(R.string.Pleasetryagain), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        } finally {
            // Reset in finally so later tests reach the effects host again.
            System.setProperty("http.nonProxyHosts", "");
        }
    }

    @Test
    public void aVoiceTossCarriesTheRecordedFile() throws Exception {
        TM_MyPang_3R hub = Robolectric.buildActivity(TM_MyPang_3R.class).setup().get();
        FragmentPangEffect effect = effectTab(hub);
        effect.getView().findViewById(R.id.voiceButton).performClick();
        Intent toRecorder = shadowOf(hub).getNextStartedActivity();
        VoiceRecorder recorder = Robolectric.buildActivity(VoiceRecorder.class, toRecorder).setup().get();
        // The first click starts recording and the second stops it.
        recorder.findViewById(R.id.btnStartRec).performClick();
        // Robolectric's recorder writes nothing: the microphone's file is made here.
        String soundPath = ReflectionHelpers.getField(recorder, "soundPath");
        // The recording is eight bytes long, so the uploaded file's length can be checked against
        // it.
        FileOutputStream voice = new FileOutputStream(soundPath);
        voice.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        voice.close();
        recorder.findViewById(R.id.btnStartRec).performClick();
        recorder.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // The recorder's result goes to the hub, which starts the recipients picker next.
        shadowOf(hub).receiveResult(toRecorder, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        Intent toPicker = shadowOf(hub).getNextStartedActivity();
        shadowOf(hub).receiveResult(toPicker, Activity.RESULT_OK, recipients(toPicker));
        drag(icon(), 100, 500, 100, 100);
        JSONObject toss = new JSONObject(sentGroup().getString("json"));
        assertEquals("sound", toss.getString("iconaction"));
        String url = toss.getString("soundPath");
        // The uploaded sound file has exactly the eight bytes written above.
        assertTrue(url, url.startsWith("http://") && new File(server.dir, url.substring(url.indexOf("pang/"))).length() == 8);
    }

    @Test
    public void aFlingOffTheBottomRightCancelsAndSendsNothing() throws Exception {
        TM_MyPang_3R hub = Robolectric.buildActivity(TM_MyPang_3R.class).setup().get();
        FragmentPangEffect effect = effectTab(hub);
        effect.getView().findViewById(R.id.voiceButton).performClick();
        Intent toRecorder = shadowOf(hub).getNextStartedActivity();
        // A recorder result given directly, with no recording made, is enough to bring up the
        // picker and the icon.
        shadowOf(hub).receiveResult(toRecorder, Activity.RESULT_OK, new Intent().putExtra("soundPath", "/none.m4a"));
        Intent toPicker = shadowOf(hub).getNextStartedActivity();
        shadowOf(hub).receiveResult(toPicker, Activity.RESULT_OK, recipients(toPicker));
        GView icon = icon();
        int w = V.screenW, h = V.screenH;
        // From near the top left to twice the screen's size, which throws the icon off the bottom
        // right.
        drag(icon, 50, 50, w * 2, h * 2);
        // Runs the fling animation to its end, where the cancel toast appears.
        frames(200);
        assertEquals(hub.getString(R.string.Cancelled), ShadowToast.getTextOfLatestToast());
        // Leaves time for any upload to arrive before checking that nothing was stored.
        Thread.sleep(300);
        assertTrue(server.groups.isEmpty());
    }
}
