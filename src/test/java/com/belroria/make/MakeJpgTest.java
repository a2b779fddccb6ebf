package com.belroria.make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.online.TM_Tasks_3R;
import com.belroria.util.kinoclass.ClassWallpaperSet;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MakeJpgTest {
    File picture;

    @Before
    public void gallery() throws Exception {
        V.loadAllV();
        FakeMediaStore.install();
        picture = FakeMediaStore.addPicture("sea.png", 60, 40, 0);
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the first cell of a picker's gallery grid once the gallery has loaded. */
    static void pickFirst(Activity picker) throws InterruptedException {
        settle();
        GridView grid = (GridView) picker.findViewById(R.id.myGrid);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
    }

    @Test
    public void aGalleryPictureSavedInMakeJpgBecomesASetOnThePhone() throws Exception {
        MakeMainMenu menu = Robolectric.buildActivity(MakeMainMenu.class).setup().get();
        menu.findViewById(R.id.makeImage).performClick();
        Intent toPicker = shadowOf(menu).getNextStartedActivity();
        SelectGalleryAndMakeJpg picker = Robolectric.buildActivity(SelectGalleryAndMakeJpg.class, toPicker).setup().get();
        pickFirst(picker);
        Intent toEditor = shadowOf(picker).getNextStartedActivity();
        assertEquals(picture.getPath(), toEditor.getStringExtra("imagePath"));

        MakeJpg editor = Robolectric.buildActivity(MakeJpg.class, toEditor).setup().get();
        settle();
        assertNotNull("the editor shows the picture", ReflectionHelpers.getField(editor.findViewById(R.id.imageView), "bm"));
        // a pinch that the system cancels, then one finger drags the picture
        ImageViewMakeJpg picture = (ImageViewMakeJpg) editor.findViewById(R.id.imageView);
        MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        at[1].x = 50;
        picture.ImageViewSimpleTouchListener.onTouch(picture, MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        picture.ImageViewSimpleTouchListener.onTouch(picture, MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        int before = ReflectionHelpers.getField(picture, "cx");
        picture.ImageViewSimpleTouchListener.onTouch(picture, MotionEvent.obtain(20, 20, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picture.ImageViewSimpleTouchListener.onTouch(picture, MotionEvent.obtain(20, 30, MotionEvent.ACTION_MOVE, 40, 10, 0));
        assertTrue("the drag moves the picture", (int) ReflectionHelpers.getField(picture, "cx") != before);
        editor.findViewById(R.id.done1).performClick();

        Intent toTasks = shadowOf(editor).getNextStartedActivity();
        assertEquals(TM_Tasks_3R.class.getName(), toTasks.getComponent().getClassName());
        long setno = toTasks.getLongExtra("setno", 0);
        assertTrue(new File(V.path1 + "/userjpg/" + setno).length() > 0);
        assertTrue(new File(V.path1 + "/thumb/" + setno).length() > 0);
        ClassWallpaperSet set = new ClassWallpaperSet();
        assertTrue(set.readFromFile(setno));
        assertEquals(V.path1 + "/userjpg/" + setno, set.JPGPath);
        assertEquals(setno, set.thumb);
    }

    @Test
    public void anImageSearchOpensThePickedPictureInTheEditor() throws Exception {
        standin.StandInServer server = com.belroria.online.TasksTest.phoneAndServer();
        try {
            for (String title : new String[] { "Blue sea", "Red sea", "Green hills" }) {
                org.json.JSONObject kino = server.share("u1", title, "", "Landscape;", "jpg", "").put("done", true);
                server.addFile(kino, "userjpg", new byte[] { 1 });
                server.addFile(kino, "thumb", new byte[] { 2 });
            }
            SelectGalleryAndMakeJpg picker = Robolectric.buildActivity(SelectGalleryAndMakeJpg.class).setup().get();
            ((android.widget.SearchView.OnQueryTextListener) ReflectionHelpers.getField(picker, "queryTextListener")).onQueryTextSubmit("sea");
            com.belroria.online.TasksTest.settle();
            GridView results = (GridView) picker.findViewById(R.id.myGrid);
            assertEquals(2, results.getAdapter().getCount());
            results.performItemClick(null, 1, 1);
            Intent toEditor = shadowOf(picker).getNextStartedActivity();
            assertTrue(toEditor.getStringExtra("imagePath").endsWith(".userjpg"));
            assertEquals("sea", toEditor.getStringExtra("searchText"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theReturnPathPickersReturnTheChosenFile() throws Exception {
        SelectGalleryAndReturnImagePath images = Robolectric.buildActivity(SelectGalleryAndReturnImagePath.class).setup().get();
        pickFirst(images);
        ShadowActivity shadow = shadowOf(images);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(picture.getPath(), shadow.getResultIntent().getStringExtra("imagePath"));

        FakeMediaStore.addVideo(picture);
        SelectGalleryAndReturnVideoPath videos = Robolectric.buildActivity(SelectGalleryAndReturnVideoPath.class).setup().get();
        pickFirst(videos);
        assertEquals(picture.getPath(), shadowOf(videos).getResultIntent().getStringExtra("videoPath"));
        assertEquals(picture.length(), shadowOf(videos).getResultIntent().getLongExtra("videoSize", 0));
    }

    @Test
    public void aVideoRecordedWhileThePickerWasRecreatedComesBack() throws Exception {
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE), camera);
        org.robolectric.android.controller.ActivityController<SelectGalleryAndReturnVideoPath> videos =
                Robolectric.buildActivity(SelectGalleryAndReturnVideoPath.class).setup();
        videos.get().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.make_video));
        android.net.Uri recorded = shadowOf(videos.get()).getNextStartedActivity().getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.write(new File(recorded.getPath()).toPath(), new byte[] { 1, 2, 3 });
        videos.recreate();
        videos.get().onActivityResult(videos.get().VIDEO_RECORD, Activity.RESULT_OK, null);
        assertEquals(recorded.getPath(), shadowOf(videos.get()).getResultIntent().getStringExtra("videoPath"));
    }
}
