package com.belroria.mywallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.belroria.make.FakeMediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import standin.StandInServer;

/**
 * The app as a phone runs it, with Robolectric as the phone (README: the start command): starts
 * the stand-in server, gives the phone its number, SIM country, IMEI and a gallery picture,
 * launches the launcher Activity that the manifest names and follows where it leads, doing what a
 * user would: agrees to the terms, opens the wallpapers from the hub's Effect tab, makes a JPG kino
 * from the gallery picture, uploads it, finds it in New and likes and comments on it. It prints
 * each screen's title, saves a PNG of each under target/screens/ and prints what the server holds.
 * Not one of the tests (surefire runs it only by name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {
    int shot;
    Application app;
    StandInServer server;

    @Test
    public void run() throws Exception {
        server = new StandInServer(0, new File("target/standin-run")).start();
        server.useAsProxy();
        // what the servers hold before this phone starts: the composer's icons and a bell in the store
        for (String icon : new String[] { "sound", "music", "image", "video", "callme" })
            server.addEffect("menu", "", icon + ".png", pngBytes(Color.rgb(240, 80, 120)));
        com.belroria.oldkinoactivity.ThemeTest.theme(server, "com.example.theme.seas", "Nature");
        server.addEffect("web", "", "chromeicon.png", pngBytes(Color.rgb(60, 130, 240)));
        server.addBell("Rain song", "Blue Band", "Weather", "01", new byte[] { 0 }, pngBytes(Color.rgb(90, 90, 200)));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("+82-10-1234-5678");
        shadowOf(tm).setSimCountryIso("kr");
        shadowOf(tm).setDeviceId("356938035643809");
        File picture = new File(app.getExternalFilesDir(null), "DCIM/sea.png");
        picture.getParentFile().mkdirs();
        Bitmap sea = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        sea.eraseColor(Color.rgb(30, 110, 200));
        FileOutputStream out = new FileOutputStream(picture);
        sea.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        FakeMediaStore.install();
        FakeMediaStore.addImage(picture);
        int[] colors = { Color.RED, Color.rgb(250, 200, 0), Color.rgb(40, 160, 60) };
        for (int i = 0; i < colors.length; i++) {
            File f = new File(picture.getParentFile(), "slide" + i + ".png");
            Bitmap bm = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
            bm.eraseColor(colors[i]);
            out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            FakeMediaStore.addImage(f);
        }
        File gif = new File(picture.getParentFile(), "wave.gif");
        out = new FileOutputStream(gif);
        out.write(com.belroria.util.networkbitmap.GIFDecodeTest.gif(new int[][] { { 1, 2, 3, 1 }, { 2, 3, 1, 2 }, { 3, 1, 2, 3 } },
                new int[] { 20, 20, 20 }, -1));
        out.close();
        FakeMediaStore.addImage(gif);

        Activity intro = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity agreement = open(next(intro));
        ((CheckBox) agreement.findViewById(R.id.checkBox1)).setChecked(true);
        agreement.findViewById(R.id.continuebutton1).performClick();
        Activity hub = open(next(agreement));
        runServices();
        tab(hub, 1);

        // tosses to a follower, whose phone comes later: a picture, and a bell from the store
        String follower = V.md5("kr01098765432");
        server.user(follower).put("nickname", "Bora");
        server.follow(follower, V.md5(V.uniqueUserId));
        android.app.Fragment effect = hub.getFragmentManager().findFragmentByTag("2");
        effect.getView().findViewById(R.id.imageButton).performClick();
        Intent toGallery = next(hub);
        Activity pick = open(toGallery);
        ((GridView) pick.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
        shadowOf(hub).receiveResult(toGallery, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        toss(hub, "A picture for you");
        effect.getView().findViewById(R.id.musicButton).performClick();
        Intent toMusic = next(hub);
        Activity music = open(toMusic);
        ((EditText) music.findViewById(R.id.editText1)).setText("rain");
        ((com.belroria.barobell.ChoiceMusicActivity) music).onclick_search(null);
        Intent toBells = next(music);
        Activity bells = open(toBells);
        android.widget.ListView bellList = (android.widget.ListView) bells.findViewById(R.id.listView1);
        bellList.performItemClick(bellList.getAdapter().getView(0, null, bellList), 0, 0);
        idle();
        show(bells);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.selectMusicButton).performClick();
        shadowOf(music).receiveResult(toBells, Activity.RESULT_OK, shadowOf(bells).getResultIntent());
        shadowOf(hub).receiveResult(toMusic, Activity.RESULT_OK, shadowOf(music).getResultIntent());
        toss(hub, "Listen");
        // a link shared from the browser
        Activity share = open(new Intent(Intent.ACTION_SEND).setClass(app, com.belroria.online.UserZapReturn_ActionSendImage.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see http://sea.example/waves"));
        android.widget.ListView shareList = (android.widget.ListView) share.findViewById(R.id.myList);
        shareList.performItemClick(shareList.getAdapter().getView(0, null, shareList), 0, 0);
        ((EditText) share.findViewById(R.id.subjectText)).setText("Waves");
        share.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        runServices();
        com.lantalin.lib.gview.GView web = shownGView();
        int sent = server.groups.size();
        fling(web);
        for (int i = 0; i < 100 && server.groups.size() == sent; i++) {
            frames(5);
            Thread.sleep(30);
        }
        System.out.println("server pushes: " + server.pushes);
        hub.findViewById(R.id.wallpaperButton).performClick();
        Activity home = open(next(hub));
        for (int t = 1; t < home.getActionBar().getTabCount(); t++)
            tab(home, t);
        tab(home, 0);

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        Activity make = open(next(home));
        make.findViewById(R.id.makeImage).performClick();
        Activity gallery = open(next(make));
        GridView grid = (GridView) gallery.findViewById(R.id.myGrid);
        grid.performItemClick(null, 0, 0);
        Activity editor = open(next(gallery));
        editor.findViewById(R.id.done1).performClick();
        Activity tasks = open(next(editor));
        tab(tasks, 2);
        tasks.findViewById(R.id.imageView1).performClick();
        next(tasks);
        show(tasks);
        tab(tasks, 1);
        ((EditText) tasks.findViewById(R.id.subjectText)).setText("Blue sea");
        ((CheckBox) tasks.findViewById(R.id.checkBox4)).setChecked(true);
        show(tasks);
        tasks.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        for (int i = 0; i < 100 && (server.kinos.isEmpty() || !server.kinos.get(0).getBoolean("done")); i++)
            Thread.sleep(50);

        home = open(new Intent(app, com.belroria.online.TM_Home_3R.class));
        tab(home, 1);
        GridView newGrid = (GridView) home.getFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.myGrid);
        newGrid.performItemClick(null, 0, 0);
        Activity viewer = open(next(home));
        viewer.findViewById(R.id.heart).performClick();
        ((EditText) viewer.findViewById(R.id.commentEditText)).setText("What a blue");
        viewer.findViewById(R.id.send_comment).performClick();
        idle();
        show(viewer);
        viewer.findViewById(R.id.sendtome).performClick();
        Activity screens = open(next(viewer));
        screens.findViewById(R.id.imageView3).performClick();
        for (int i = 0; i < 100 && app.getSharedPreferences("mywallpaper", 0).getLong("3setNo", 0) == 0; i++)
            Thread.sleep(50);
        idle();
        home = open(new Intent(app, com.belroria.online.TM_Home_3R.class));
        tab(home, 3);

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        Activity search = open(next(home));
        ((EditText) search.findViewById(R.id.subjectText)).setText("sea");
        search.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        Activity results = open(next(search));
        ((GridView) results.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
        viewer = open(next(results));
        viewer.findViewById(R.id.report).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // a slide from three pictures, put on home screen 2, and a kino from a GIF
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        make = open(next(home));
        make.findViewById(R.id.makeSlide).performClick();
        gallery = open(next(make));
        grid = (GridView) gallery.findViewById(R.id.myGrid);
        for (int i = 1; i <= 3; i++)
            grid.performItemClick(null, i, i);
        show(gallery);
        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        Activity slide = open(next(gallery));
        slide.findViewById(R.id.done1).performClick();
        tasks = open(next(slide));
        tab(tasks, 2);
        tasks.findViewById(R.id.imageView2).performClick();
        next(tasks);
        tab(tasks, 1);
        ((EditText) tasks.findViewById(R.id.subjectText)).setText("Three colours");
        ((CheckBox) tasks.findViewById(R.id.checkBox2)).setChecked(true);
        tasks.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        for (int i = 0; i < 100 && (server.kinos.isEmpty() || !server.kinos.get(server.kinos.size() - 1).getBoolean("done")); i++)
            Thread.sleep(50);
        make.findViewById(R.id.makeGif).performClick();
        gallery = open(next(make));
        ((GridView) gallery.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
        Intent gifTasks = null;
        for (int i = 0; i < 40 && gifTasks == null; i++)
            gifTasks = next(gallery);
        open(gifTasks);

        // another user's video kino that the server holds; New lists it first, then the slide
        org.json.JSONObject video = server.share("friend", "Waves", "sea", "Landscape;", "video", "");
        for (int i = 0; i <= 4; i++) {
            Bitmap bm = Bitmap.createBitmap(180, 320, Bitmap.Config.RGB_565);
            bm.eraseColor(Color.rgb(20, 60 + 40 * i, 200));
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            server.addFile(video, i == 0 ? "thumb" : "clip/" + i, bytes.toByteArray());
        }
        video.put("done", true);
        home = open(new Intent(app, com.belroria.online.TM_Home_3R.class));
        tab(home, 1);
        newGrid = (GridView) home.getFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.myGrid);
        newGrid.performItemClick(null, 0, 0);
        viewer = open(next(home));
        viewer.findViewById(R.id.playButton1).performClick();
        idle();
        show(viewer);
        viewer.findViewById(R.id.report).performClick();
        android.app.AlertDialog report = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        shadowOf(report).clickOnItem(5);
        report.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // the sender's profile: follow them
        viewer.findViewById(R.id.profileImageView1).performClick();
        Activity theirs = open(next(viewer));
        theirs.findViewById(R.id.profile_edit).performClick();
        idle();
        show(theirs);
        newGrid.performItemClick(null, 1, 1);
        viewer = open(next(home));
        ((EditText) viewer.findViewById(R.id.commentEditText)).setText("My colours");
        viewer.findViewById(R.id.send_comment).performClick();
        idle();
        // own profile from own comment: the followed user among followings, then a new avatar
        ((android.widget.LinearLayout) viewer.findViewById(R.id.editor2)).getChildAt(0).findViewById(R.id.profile_image).performClick();
        Activity mine = open(next(viewer));
        mine.findViewById(R.id.following).performClick();
        open(next(mine));
        mine.findViewById(R.id.profile_edit).performClick();
        Intent toEdit = next(mine);
        Activity edit = open(toEdit);
        ((EditText) edit.findViewById(R.id.nickname)).setText("Colour maker");
        edit.findViewById(R.id.profileImageView1).performClick();
        Intent toPicker = next(edit);
        Activity picker = open(toPicker);
        ((GridView) picker.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
        Intent toCrop = next(picker);
        Activity crop = open(toCrop);
        crop.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        shadowOf(picker).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        shadowOf(edit).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        show(edit);
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        for (int i = 0; i < 50 && server.user(server.users.keySet().iterator().next()).optString("bm").isEmpty(); i++)
            idle();
        shadowOf(mine).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idle();
        show(mine);
        System.out.println("server follows: " + server.follows);

        // the live wallpaper, attached as Android attaches it, on home screen 2
        final Bitmap surface = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        android.view.SurfaceHolder holder = (android.view.SurfaceHolder) java.lang.reflect.Proxy.newProxyInstance(
                android.view.SurfaceHolder.class.getClassLoader(), new Class<?>[] { android.view.SurfaceHolder.class },
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(surface)
                        : method.getReturnType() == boolean.class ? false : null);
        MyWallpaperService6_1 service = Robolectric.setupService(MyWallpaperService6_1.class);
        MyWallpaperService6_1.KinoEngine engine = (MyWallpaperService6_1.KinoEngine) service.onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, 0, 360, 640);
        engine.onOffsetsChanged(1 / 6f, 0, 1 / 6f, 0, 0, 0);
        engine.onVisibilityChanged(true);
        for (int frame = 1; frame <= 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(V.PHOTOSLIDE_MIN_SPEED));
            save(surface, "wallpaper-screen2-frame" + frame);
        }

        // a theme from the Theme tab, previewed and installed onto the seven screens; screen 5 drawn
        home = open(new Intent(app, com.belroria.online.TM_Home_3R.class));
        tab(home, 2);
        android.support.v4.view.ViewPager themeGroups = (android.support.v4.view.ViewPager) home.getFragmentManager()
                .findFragmentByTag("3").getView().findViewById(R.id.pager2);
        android.widget.ListView themeList = (android.widget.ListView) themeGroups.getChildAt(0).findViewById(R.id.listView1);
        themeList.performItemClick(themeList.getAdapter().getView(0, null, themeList), 0, 0);
        Activity detail = open(next(home));
        detail.findViewById(R.id.theme_preview_down).performClick();
        Intent toPreview = next(detail);
        Activity preview = open(toPreview);
        preview.findViewById(R.id.imageButton8).performClick();
        shadowOf(detail).receiveResult(toPreview, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        for (int i = 0; i < 200 && !detail.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        next(detail);
        engine.onOffsetsChanged(4 / 6f, 0, 1 / 6f, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(V.PHOTOSLIDE_MIN_SPEED));
        save(surface, "wallpaper-screen5-theme");

        // a video from the gallery (made by Debian's ffmpeg), trimmed into a kino on screen 2, drawn
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.class, "CPU_ABI", "armeabi-v7a");
        FakeMediaStore.addVideo(com.belroria.videocapture.VideoTest.video("waves.mp4", 3));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        make = open(next(home));
        make.findViewById(R.id.makeVideo).performClick();
        Activity videos = open(next(make));
        GridView videoGrid = (GridView) videos.findViewById(R.id.myGrid);
        videoGrid.performItemClick(null, 0, 0);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        File library = new File(app.getFilesDir().getParent(), "libbasicplayer_arm7.so");
        for (int i = 0; i < 100 && !library.exists(); i++)
            idle();
        System.out.println("decoder library downloaded: " + library + " " + library.length() + " bytes");
        videoGrid.performItemClick(null, 0, 0);
        com.belroria.videocapture.VideoTrimActivity trim = (com.belroria.videocapture.VideoTrimActivity) open(next(videos));
        trim.surfaceCreated(null);
        trim.findViewById(R.id.previewbutton1).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.video1).performClick();
        Intent toScreens = next(trim);
        Activity screenPicker = open(toScreens);
        screenPicker.findViewById(R.id.imageButton2).performClick();
        shadowOf(trim).receiveResult(toScreens, Activity.RESULT_OK, shadowOf(screenPicker).getResultIntent());
        for (int i = 0; i < 300 && !trim.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long videoClip = app.getSharedPreferences("mywallpaper", 0).getLong("2setNo", 0);
        System.out.println("video kino on screen 2: " + videoClip + ", frames " + java.util.Arrays.toString(new File(V.path1 + "/clip/" + videoClip).list()));
        engine.onOffsetsChanged(1 / 6f, 0, 1 / 6f, 0, 0, 0);
        for (int frame = 1; frame <= 2; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(125));
            save(surface, "wallpaper-screen2-video-frame" + frame);
        }

        // the follower's phone: the pushes arrive, the icons fly, their actions run
        shadowOf(tm).setLine1Number("+82-10-9876-5432");
        shadowOf(tm).setDeviceId("356938035643810");
        V.loadAllV();
        ((android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(android.media.AudioManager.RINGER_MODE_VIBRATE);
        for (String msg : server.pushes.get(follower)) {
            Robolectric.buildService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg))
                    .create().startCommand(0, 1);
            Intent toIcon = null;
            for (int i = 0; i < 60 && toIcon == null; i++) {
                Thread.sleep(30);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                toIcon = shadowOf(app).getNextStartedService();
            }
            Robolectric.buildService(com.lantalin.lib.gview.GViewService.class, toIcon).create().startCommand(0, 1);
            com.lantalin.lib.gview.GView icon = shownGView();
            saveView(org.robolectric.util.ReflectionHelpers.getField(icon, "mLayout"), "toss-icon");
            fling(icon);
            Intent toBar = null, toPage = null;
            for (int i = 0; i < 200 && toBar == null && toPage == null; i++) {
                frames(5);
                toBar = shadowOf(app).getNextStartedService();
                toPage = shadowOf(app).getNextStartedActivity();
            }
            if (toPage != null) {
                Activity page = open(toPage);
                page.findViewById(R.id.replyButton1).performClick();
                System.out.println("reply: " + next(page).getStringExtra("sendUserId"));
                continue;
            }
            Robolectric.buildService(com.lantalin.lib.gview.GViewService.class, toBar).create().startCommand(0, 1);
            com.lantalin.lib.gview.GView bar = shownGView();
            View barLayout = org.robolectric.util.ReflectionHelpers.getField(bar, "mLayout");
            saveView(barLayout, "toss-" + toBar.getStringExtra("action"));
            if (barLayout.findViewById(R.id.downloadButton1) != null)
                barLayout.findViewById(R.id.downloadButton1).performClick();
            barLayout.findViewById(R.id.replyButton1).performClick();
            Intent toReply = shadowOf(app).getNextStartedActivity();
            System.out.println("reply: " + toReply.getComponent().getShortClassName() + " to " + toReply.getStringExtra("sendUserId"));
        }
        System.out.println("downloaded: " + java.util.Arrays.toString(new File(android.os.Environment.getExternalStorageDirectory(), "TossDownload").list()));

        System.out.println("home screens: " + app.getSharedPreferences("mywallpaper", 0).getAll());

        System.out.println("server logins: " + server.users.values());
        System.out.println("server kinos: " + server.kinos);
        server.stop();
    }

    /** The next screen of this app that the activity started; other apps' screens (the wallpaper chooser) are printed. */
    Intent next(Activity a) throws InterruptedException {
        idle();
        Intent intent;
        while ((intent = shadowOf(a).getNextStartedActivity()) != null && intent.getComponent() == null)
            System.out.println("other app: " + intent.getAction() + " " + intent.getExtras());
        return intent;
    }

    void runServices() throws Exception {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            String name = service.getComponent() != null ? service.getComponent().getClassName()
                    : app.getPackageManager().resolveService(service, 0).serviceInfo.name;
            Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
        }
    }

    Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        idle();
        show(activity);
        return activity;
    }

    void tab(Activity activity, int index) throws Exception {
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(index));
        idle();
        show(activity);
    }

    void idle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static byte[] pngBytes(int color) {
        Bitmap bm = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /** Picks the follower and a subject in the recipient picker; the icon then shows and is flung to the top. */
    void toss(Activity hub, String subject) throws Exception {
        Intent toPicker = next(hub);
        Activity picker = open(toPicker);
        android.widget.ListView list = (android.widget.ListView) picker.findViewById(R.id.myList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((EditText) picker.findViewById(R.id.subjectText)).setText(subject);
        show(picker);
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        shadowOf(hub).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        com.lantalin.lib.gview.GView icon = shownGView();
        saveView(org.robolectric.util.ReflectionHelpers.getField(icon, "mLayout"), "toss-icon-sending");
        int groups = server.groups.size();
        fling(icon);
        for (int i = 0; i < 100 && server.groups.size() == groups; i++) {
            frames(5);
            Thread.sleep(30);
        }
    }

    /** The icon's frame loop posts itself again at once: the main looper runs a task at a time. */
    static void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            if (i % 20 == 0)
                Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    static com.lantalin.lib.gview.GView shownGView() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            frames(10);
            java.util.List<com.lantalin.lib.gview.GView> list = com.lantalin.lib.gview.GView.gvlist;
            if (!list.isEmpty()) {
                com.lantalin.lib.gview.GView g = list.get(list.size() - 1);
                View layout = org.robolectric.util.ReflectionHelpers.getField(g, "mLayout");
                if (layout != null && layout.getParent() != null)
                    return g;
            }
        }
        throw new AssertionError("no toss shown");
    }

    /** A finger that flings the icon to the top of the screen. */
    static void fling(com.lantalin.lib.gview.GView icon) {
        View layout = org.robolectric.util.ReflectionHelpers.getField(icon, "mLayout");
        long t = android.os.SystemClock.uptimeMillis();
        View.OnTouchListener touch = (View.OnTouchListener) icon;
        touch.onTouch(layout, android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 500, 0));
        touch.onTouch(layout, android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_MOVE, 100, 300, 0));
        touch.onTouch(layout, android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
    }

    void saveView(View view, String name) throws Exception {
        Bitmap bm = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bm));
        save(bm, name);
    }

    void save(Bitmap bm, String name) throws Exception {
        File png = new File("target/screens", String.format("%02d-%s.png", ++shot, name));
        FileOutputStream out = new FileOutputStream(png);
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen " + shot + ": " + name + " -> " + png);
    }

    void show(Activity activity) throws Exception {
        CharSequence title = activity.getActionBar() != null && activity.getActionBar().isShowing()
                ? activity.getActionBar().getTitle() : activity.getTitle();
        if (activity.getActionBar() != null && activity.getActionBar().getSelectedTab() != null)
            title = title + " / " + activity.getActionBar().getSelectedTab().getText();
        View root = activity.getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(png);
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen " + shot + ": " + activity.getClass().getSimpleName() + " \"" + title + "\" -> " + png);
    }
}
