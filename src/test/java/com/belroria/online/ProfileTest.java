/*
 * Tests of the profile screens: a user's uploads, likes and nickname, following and unfollowing,
 * editing the nickname, and picking, cropping and uploading an avatar. Profiles open through
 * TM_Profile_3R with a userId extra; the avatar test goes through ProfileEdit, the gallery picker
 * and the crop screen, building each from the intent the last one started and handing results back
 * by hand. Native graphics mode is on so that bitmaps are really encoded and decoded and the
 * cropped file's size can be read back.
 */
package com.belroria.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.belroria.make.FakeMediaStore;
import com.belroria.make.MakeJpgAnySize;
import com.belroria.make.SelectGalleryAndMakeJpgAnySize;
import com.belroria.mywallpaper.R;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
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
     * Opens the profile of userId and settles so it has loaded before the checks.
     */
    TM_Profile_3R profile(String userId) throws Exception {
        TM_Profile_3R p = Robolectric.buildActivity(TM_Profile_3R.class, new Intent().putExtra("userId", userId)).setup().get();
        TasksTest.settle();
        return p;
    }

    /**
     * A grid without an adapter counts as empty rather than failing.
     */
    static int cells(Activity a) {
        GridView grid = (GridView) a.findViewById(R.id.myGrid);
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    @Test
    public void aProfileShowsTheUsersUploadsAndLikes() throws Exception {
        // u1 gets a nickname, two uploads of its own and one like on a kino of u2.
        server.user("u1").put("nickname", "Sea lover");
        server.share("u1", "one", "", "News;", "jpg", "").put("done", true);
        server.share("u1", "two", "", "News;", "jpg", "").put("done", true);
        server.share("u2", "theirs", "", "News;", "jpg", "").put("done", true).getJSONArray("likes").put("u1");
        TM_Profile_3R p = profile("u1");
        // The grid first shows u1's two uploads.
        assertEquals(2, cells(p));
        assertEquals("Sea lover", ((android.widget.TextView) p.findViewById(R.id.nickname)).getText().toString());
        // The heart switches the grid to the kinos u1 liked, of which there is one.
        p.findViewById(R.id.heart).performClick();
        TasksTest.settle();
        assertEquals(1, cells(p));
    }

    @Test
    public void followThenUnfollowChangesTheServersFollowersAndTheButton() throws Exception {
        TM_Profile_3R p = profile("u1");
        // On another user's profile the profile_edit button is the follow button.
        Button button = (Button) p.findViewById(R.id.profile_edit);
        assertEquals(p.getString(R.string.dofollow), button.getText().toString());
        button.performClick();
        TasksTest.settle();
        // The server records a follow as the string follower, ">", followed.
        assertTrue(server.follows.contains(TasksTest.me + ">u1"));
        assertEquals(p.getString(R.string.following), button.getText().toString());
        button.performClick();
        TasksTest.settle();
        assertFalse(server.follows.contains(TasksTest.me + ">u1"));
        assertEquals(p.getString(R.string.dofollow), button.getText().toString());
    }

    /**
     * All five profile extras empty, so editing starts from a blank profile.
     */
    Intent edit() {
        return new Intent().putExtra("profileImagePath", "").putExtra("profileBgPath", "").putExtra("profileNickName", "")
                .putExtra("profileLocation", "").putExtra("profileMemo", "");
    }

    @Test
    public void editingTheNicknameSavesItOnTheServer() throws Exception {
        ProfileEdit e = Robolectric.buildActivity(ProfileEdit.class, edit()).setup().get();
        ((EditText) e.findViewById(R.id.nickname)).setText("Wave rider");
        e.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // Settles up to 40 times until the server holds the new nickname.
        for (int i = 0; i < 40 && !"Wave rider".equals(server.user(TasksTest.me).optString("nickname")); i++)
            TasksTest.settle();
        assertEquals("Wave rider", server.user(TasksTest.me).getString("nickname"));
    }

    @Test
    public void theAvatarIsCroppedToTheAskedSizeAndUploaded() throws Exception {
        // One 400 by 300 picture in the fake media store for the picker to show.
        FakeMediaStore.install();
        File picture = FakeMediaStore.addPicture("me.png", 400, 300, 0);

        ProfileEdit e = Robolectric.buildActivity(ProfileEdit.class, edit()).setup().get();
        e.findViewById(R.id.profileImageView1).performClick();
        Intent toPicker = shadowOf(e).getNextStartedActivity();
        // The edit screen asks the picker for a size in the width and height extras, and the
        // cropped image must come out at exactly that size.
        int w = toPicker.getIntExtra("width", 0), h = toPicker.getIntExtra("height", 0);
        assertTrue(w > 0 && h > 0);
        SelectGalleryAndMakeJpgAnySize picker = Robolectric.buildActivity(SelectGalleryAndMakeJpgAnySize.class, toPicker).setup().get();
        TasksTest.settle();
        ((GridView) picker.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
        Intent toCrop = shadowOf(picker).getNextStartedActivity();
        MakeJpgAnySize crop = Robolectric.buildActivity(MakeJpgAnySize.class, toCrop).setup().get();
        TasksTest.settle();
        // Done writes the cropped image and returns its file path in "imagePath".
        crop.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        Intent cropped = shadowOf(crop).getResultIntent();
        Bitmap avatar = BitmapFactory.decodeFile(cropped.getStringExtra("imagePath"));
        assertEquals(w, avatar.getWidth());
        assertEquals(h, avatar.getHeight());

        // Results go back in reverse order: from the crop screen to the picker, then from the
        // picker to the edit screen.
        shadowOf(picker).receiveResult(toCrop, Activity.RESULT_OK, cropped);
        shadowOf(e).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Done on the edit screen uploads the avatar; this settles up to 40 times until the
        // server's "bm" field is set.
        e.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        JSONObject me = server.user(TasksTest.me);
        for (int i = 0; i < 40 && me.optString("bm").isEmpty(); i++)
            TasksTest.settle();
        // The server keeps the file under "profile/bm_" plus the user id and puts a path ending
        // that way in "bm".
        assertTrue(me.getString("bm").endsWith("/profile/bm_" + TasksTest.me));
        assertTrue(new File(server.dir, "profile/bm_" + TasksTest.me).length() > 0);
    }
}
