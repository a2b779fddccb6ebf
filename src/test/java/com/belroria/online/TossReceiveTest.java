/*
 * Tests for the receiving side of tosses: a push handed to GCMIntentService, the GViewService
 * start it leads to, and the floating GView icons and bars with their downloads, replies, taps and
 * audio focus. Each test reuses TossSendTest.serverWithFriend, so "friend" follows this user and
 * the composer's icons are on the server. The helpers chain: tossFromFriend stores a group on the
 * server and returns the push kept for this user, push delivers it, serviceStart waits for the
 * service start it causes, and show runs that start and returns the icon. Other tests build
 * service intents directly, or open screens without the phone permission, the timeline hub, or
 * screens with a toolbar action bar.
 */
package com.belroria.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.belroria.mywallpaper.GCMIntentService;
import com.belroria.mywallpaper.R;
import com.lantalin.lib.gview.GView;
import com.lantalin.lib.gview.GViewService;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TossReceiveTest {
    StandInServer server;
    Application app;

    @Before
    public void start() throws Exception {
        server = TossSendTest.serverWithFriend();
        // The ringer is set to vibrate before every test, so the receive path always runs in that
        // mode.
        app = RuntimeEnvironment.getApplication();
        ((android.media.AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_VIBRATE);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** What the push service hands the app: the RECEIVE intent with the push the server kept. */
    void push(String msg) throws Exception {
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg);
        // startCommand runs the service's start with flags 0 and start id 1 on the test thread.
        Robolectric.buildService(GCMIntentService.class, receive).create().startCommand(0, 1);
    }

    /** A toss from the friend to this user, as the friend's phone would have sent it; the push kept for this user. */
    String tossFromFriend(JSONObject toss) throws Exception {
        // The toss gains the sender fields the receiver reads and goes to a recipient list ending
        // in ";", as the app writes it, with "Look" as the subject.
        server.sendGroup("friend", toss.put("senderId", "friend").put("senderNick", "Friend").put("sendingMode", 0).toString(),
                TasksTest.me + ";", "Look");
        // The newest push for this user is the one just sent.
        return server.pushes.get(TasksTest.me).get(server.pushes.get(TasksTest.me).size() - 1);
    }

    /** The GViewService start that the push leads to, 700 ms after the group arrived. */
    Intent serviceStart() throws Exception {
        // Each round advances the looper's clock by 100 ms, so the start posted 700 ms later comes
        // due after about 7 rounds; the cap is 200 rounds.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(app).getNextStartedService();
            // The start counts whether it names GViewService by component or by its action string.
            if (started != null && GViewService.class.getName().equals(started.getComponent() == null ? null
                    : started.getComponent().getClassName()) || started != null && "com.lantalin.lib.gview.GViewService".equals(started.getAction()))
                return started;
        }
        throw new AssertionError("no toss shown");
    }

    GView show(Intent toService) throws Exception {
        Robolectric.buildService(GViewService.class, toService).create().startCommand(0, 1);
        return TossSendTest.icon();
    }

    @Test
    public void aPushShowsTheGroupsIconAndItsFlingOpensTheKino() throws Exception {
        // An "openactivity" icon whose activity is named relative to the package and whose
        // groupId, title and otherid are to reach the viewer.
        JSONObject toss = new JSONObject().put("icontype", "thumb").put("iconcount", 1).put("icongravity", 3).put("iconaction", "openactivity")
                .put("iconurl_0", "http://wallpaper-effects.example/effect/web/chromeicon.png").put("activity", ".OnlineKinoView3R_JPG")
                .put("groupId", "77").put("title", "Sea").put("otherid", "friend").put("clipName", "77").put("clip", "0");
        push(tossFromFriend(toss));
        Intent toService = serviceStart();
        assertEquals("icon", toService.getStringExtra("action"));
        JSONObject shown = new JSONObject(toService.getStringExtra("json"));
        assertEquals("openactivity", shown.getString("iconaction"));
        assertEquals("77", shown.getString("groupId"));

        // An upward fling from y 500 to y 100 runs the icon's action.
        TossSendTest.drag(show(toService), 100, 500, 100, 100);
        Intent viewer = null;
        // The viewer starts after the icon's fling animation, so frames are run until an activity
        // start appears.
        for (int i = 0; i < 200 && viewer == null; i++) {
            TossSendTest.frames(5);
            viewer = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(OnlineKinoView3R_JPG.class.getName(), viewer.getComponent().getClassName());
        assertEquals("77", viewer.getStringExtra("groupId"));
        assertEquals("Sea", viewer.getStringExtra("title"));
        assertEquals("friend", viewer.getStringExtra("senderId"));
    }

    @Test
    public void anImageTossDownloadsItsPictureAndItsReplyTicksTheSender() throws Exception {
        // The picture is a 50 × 40 PNG kept on the server under the web effects.
        server.addEffect("web", "", "photo.jpg", TossSendTest.png(50, 40));
        String url = "http://wallpaper-effects.example/effect/web/photo.jpg";
        JSONObject toss = new JSONObject().put("icontype", "heart").put("iconaction", "image").put("iconurl_0", url).put("imagePath", url);
        // Built directly, not through a push, to test the image bar alone.
        Intent image = new Intent("com.lantalin.lib.gview.GViewService").putExtra("json",
                toss.put("senderId", "friend").put("senderNick", "Friend").put("sendingMode", 0).toString()).putExtra("action", "image");
        GView bar = show(image);
        View layout = ReflectionHelpers.getField(bar, "mLayout");
        layout.findViewById(R.id.downloadButton1).performClick();
        // The download button saves exactly one non-empty file under TossDownload on external
        // storage and toasts that it did.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "TossDownload").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals(app.getString(R.string.Imagedownloaded), ShadowToast.getTextOfLatestToast());

        // Reply opens TM_PangReply_3R; its effect tab (tag "2") starts the same recording and
        // picking steps as sending a new toss.
        layout.findViewById(R.id.replyButton1).performClick();
        Intent toReply = shadowOf(app).getNextStartedActivity();
        assertEquals(TM_PangReply_3R.class.getName(), toReply.getComponent().getClassName());
        TM_PangReply_3R reply = Robolectric.buildActivity(TM_PangReply_3R.class, toReply).setup().get();
        TasksTest.settle();
        FragmentPangEffect effect = (FragmentPangEffect) reply.getFragmentManager().findFragmentByTag("2");
        effect.getView().findViewById(R.id.voiceButton).performClick();
        // A recorder result with soundPath "/none.m4a" skips the recorder screen.
        shadowOf(reply).receiveResult(shadowOf(reply).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putExtra("soundPath", "/none.m4a"));
        Intent toPicker = shadowOf(reply).getNextStartedActivity();
        UserZapReturn picker = Robolectric.buildActivity(UserZapReturn.class, toPicker).setup().get();
        TasksTest.settle();
        picker.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_done));
        // Done without clicking a row still returns "friend;": the reply picker starts with the
        // sender chosen.
        assertEquals("friend;", shadowOf(picker).getResultIntent().getStringExtra("userSelected"));
    }

    @Test
    public void aPhoneThatKeepsItsNumberPrivateOpensTheScreensAndShowsTosses() throws Exception {
        // Without READ_PHONE_STATE the home, profile and web screens must still open and an image
        // bar must still be built.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(TM_Home_3R.class).setup();
        Robolectric.buildActivity(TM_Profile_3R.class, new Intent().putExtra("userId", "friend")).setup();
        TossWebOpen page = Robolectric.buildActivity(TossWebOpen.class, new Intent()
                .putExtra("json", "{\"senderNick\":\"Friend\"}").putExtra("text", "Hello")).setup().get();
        assertEquals("Hello", ((android.widget.TextView) page.findViewById(R.id.textView1)).getText().toString());
        String url = "http://wallpaper-effects.example/effect/web/photo.jpg";
        Intent image = new Intent("com.lantalin.lib.gview.GViewService").putExtra("json", new JSONObject().put("icontype", "heart")
                .put("iconaction", "image").put("iconurl_0", url).put("imagePath", url).put("senderId", "friend").toString()).putExtra("action", "image");
        assertTrue(ReflectionHelpers.getField(show(image), "mLayout") != null);
    }

    @Test
    public void aTappedGifIconTurnsIntoTheSendersPicture() throws Exception {
        // A two-frame GIF as the icon, and a PNG as the sender's picture.
        server.addEffect("web", "", "spin.gif", com.belroria.util.networkbitmap.GIFDecodeTest.gif(new int[][] { { 1, 2, 3, 4 }, { 4, 3, 2, 1 } }, new int[] { 20, 20 }, -1));
        server.addEffect("web", "", "face.png", TossSendTest.png(30, 30));
        String base = "http://wallpaper-effects.example/effect/web/";
        GView icon = show(new Intent("com.lantalin.lib.gview.GViewService").putExtra("action", "icon").putExtra("json", new JSONObject()
                .put("icontype", "heart").put("iconaction", "close").put("iconurl_0", base + "spin.gif").put("senderBm", base + "face.png")
                .put("senderId", "friend").put("sendingMode", 0).toString()));
        View layout = ReflectionHelpers.getField(icon, "mLayout");
        android.widget.ImageView picture = (android.widget.ImageView) layout.findViewById(R.id.imageView1);
        android.graphics.drawable.Drawable gif = picture.getDrawable();
        long t = android.os.SystemClock.uptimeMillis();
        ((View.OnTouchListener) icon).onTouch(layout, android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 500, 0));
        Thread.sleep(60);
        ((View.OnTouchListener) icon).onTouch(layout, android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, 100, 500, 0));
        // Runs up to 1000 looper tasks until the image view no longer shows the GIF's drawable.
        for (int i = 0; i < 100 && picture.getDrawable() == gif; i++)
            TossSendTest.frames(10);
        assertTrue(picture.getDrawable() != gif);
    }

    @Test
    public void aPausedMusicOrSoundBarStaysPausedWhenFocusComesBackAfterADuck() throws Exception {
        String song = app.getFilesDir() + "/song.mp3";
        // The shadow media player only prepares sources it has been told about: here 60 s long,
        // with no preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(song),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        for (String kind : new String[] { "music", "sound" }) {
            GView bar = show(new Intent("com.lantalin.lib.gview.GViewService").putExtra("action", kind)
                    .putExtra("json", new JSONObject().put(kind + "Path", song).put("senderId", "friend").toString()));
            // Read through reflection, as GView keeps its player private.
            android.media.MediaPlayer player = ReflectionHelpers.getField(bar, "mPlayer");
            ((android.media.MediaPlayer.OnPreparedListener) bar).onPrepared(player);	// as the platform calls it
            assertTrue(player.isPlaying());
            bar.playContent();	// the user's pause
            ((android.media.AudioManager.OnAudioFocusChangeListener) bar).onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
            ((android.media.AudioManager.OnAudioFocusChangeListener) bar).onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_GAIN);
            assertTrue(kind, !player.isPlaying());
        }
        // Focus is lost before any player is made for the video, and the bar must take that
        // without making one.
        GView video = show(new Intent("com.lantalin.lib.gview.GViewService").putExtra("action", "video")
                .putExtra("json", new JSONObject().put("videoPath", song).put("senderId", "friend").toString()));
        ((android.media.AudioManager.OnAudioFocusChangeListener) video).onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS);
        assertTrue("focus lost before the video's player exists", ReflectionHelpers.getField(video, "mPlayer") == null);
    }

    @Test
    public void theScreensOpenWhereTheActionBarHasNoTitleView() throws Exception {
        // Intents line up with screens by index: Tasks needs a set number and Profile a user id.
        Intent[] intents = { new Intent(), new Intent().putExtra("setno", TasksTest.madeSet()), new Intent().putExtra("userId", "friend"),
                new Intent(), new Intent() };
        Class<?>[] screens = { TM_Home_3R.class, TM_Tasks_3R.class, TM_Profile_3R.class, AgreementToss.class, AgreementTossKO.class };
        for (int i = 0; i < screens.length; i++) {
            org.robolectric.android.controller.ActivityController<? extends android.app.Activity> screen =
                    Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), intents[i]);
            // Set before setup, so the theme is in place when the activity builds its action bar.
            screen.get().setTheme(android.R.style.Theme_Material_Light);	// a toolbar action bar
            screen.setup();
            assertTrue(screens[i].getSimpleName(), screen.get().getActionBar() != null);
        }
    }

    @Test
    public void anAnimatedIconWithAFrameMissingStillFloats() throws Exception {
        // Only the first of the two frames exists on the server; "missing.png" is never added.
        server.addEffect("web", "", "a0.png", TossSendTest.png(40, 40));
        String base = "http://wallpaper-effects.example/effect/web/";
        GView icon = show(new Intent("com.lantalin.lib.gview.GViewService").putExtra("action", "icon").putExtra("json", new JSONObject()
                .put("icontype", "ani").put("iconaction", "close").put("iconcount", 2).put("iconurl_0", base + "a0.png")
                .put("iconurl_1", base + "missing.png").put("senderId", "friend").put("sendingMode", 0).toString()));
        // The frame array keeps both slots although one picture failed to load.
        assertEquals(2, ((android.graphics.Bitmap[]) ReflectionHelpers.getField(icon, "bm_list")).length);
    }

    @Test
    public void anAlertPushToastsItsText() throws Exception {
        // An "ALERT;" push toasts its third field instead of showing an icon.
        push("ALERT;Toss;Server maintenance tonight");
        // Polls for up to 50 rounds of 20 ms, running the main looper each time.
        for (int i = 0; i < 50 && !"Server maintenance tonight".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Server maintenance tonight", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTimelineListsASentTossAndDeletesIt() throws Exception {
        // this user has logged in (the server knows the phone by its IMEI) and sent a toss
        server.user(TasksTest.me).put("imei", "356938035643809");
        // 21 tosses are more than one page: the timeline shows 20 at first.
        for (int i = 0; i < 21; i++)
            server.sendGroup(TasksTest.me, new JSONObject().put("icontype", "heart").put("iconaction", "close").toString(), "friend;", "Hi " + i);
        TM_MyPang_3R hub = Robolectric.buildActivity(TM_MyPang_3R.class).setup().get();
        TasksTest.settle();
        // Tag "1" is the hub's timeline fragment.
        final ListView list = (ListView) hub.getFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.listView1);
        assertEquals(20, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Clicking a row opens a popup window whose delete button removes that toss.
        list.performItemClick(row, 0, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.deleteButton).performClick();
        // The delete goes to the server and back, so the test settles until the list shrinks to
        // 19.
        for (int i = 0; i < 40 && list.getAdapter().getCount() > 19; i++)
            TasksTest.settle();
        assertEquals(19, list.getAdapter().getCount());
        // The server keeps the group and marks it deleted for this user.
        assertTrue(server.groups.toString().contains("\"deleted\":[\"" + TasksTest.me + "\"]"));

        // the list comes to rest at its end: the next page starts where the server's rows now are
        shadowOf(list).getOnScrollListener().onScrollStateChanged(new ListView(app) {
            boolean built = true; // false while ListView's constructor runs
            // With 7 children from position 12, the last visible row is 18, the last of the 19
            // rows, so the listener sees that the list has reached its end.
            @Override public int getFirstVisiblePosition() { return built ? 12 : super.getFirstVisiblePosition(); }
            @Override public int getChildCount() { return built ? 7 : super.getChildCount(); }
        }, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Of the 21 tosses one is deleted, leaving 20 on the server; the next page must bring
        // exactly the one not yet shown.
        for (int i = 0; i < 40 && list.getAdapter().getCount() < 20; i++)
            TasksTest.settle();
        assertEquals("no toss is skipped", 20, list.getAdapter().getCount());
    }
}
