/*
 * Tests of the online screens against the server: the Hot grid's order and paging, the Channel
 * tab's app list, keyword and category search, likes, comments and reports on a jpg kino, deleting
 * from My List by long press, and deleting one's own kino. Kinos are put on the server with
 * shared(), which marks them done; each test builds activities with Robolectric, calls
 * TasksTest.settle after each action, and checks grids, dialogs, toasts or the server's JSON. The
 * home tabs' fragments are found by tags "1" to "5", one above each tab's index.
 */
package com.belroria.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.mywallpaper.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /**
     * A fresh server per test, stopped in stop().
     */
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
     * Returns the server's JSON for the new kino with "done" set to true; tests change this object
     * to set counts or add comments, and read it back to see what the app sent, such as likes and
     * reports.
     */
    JSONObject shared(String user, String title, String category) throws Exception {
        return server.share(user, title, "", category, "jpg", "").put("done", true);
    }

    /** A grid's scroll coming to rest with these rows on screen. */
    static void restAt(GridView grid, final int first, final int count) {
        // Robolectric does not lay out the grid, so a subclass reports the wanted first visible
        // position and child count, and is handed to the real grid's scroll listener as if a
        // scroll had just stopped. The flag is set in an instance initializer, which runs after
        // the GridView constructor, so while that constructor runs the overrides still defer to
        // super.
        GridView shown = new GridView(grid.getContext()) {
            boolean scrolled;
            { scrolled = true; }
            @Override public int getFirstVisiblePosition() { return scrolled ? first : super.getFirstVisiblePosition(); }
            @Override public int getChildCount() { return scrolled ? count : super.getChildCount(); }
        };
        // Only the listener is called; the real grid does not move.
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(shown, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void theHotGridShowsTheServersKinosAndTheNextPage() throws Exception {
        // This kino has the most likes yet is not among the first two below, while kino 0, with
        // one like and one download, comes first and kino 24, the last shared, second.
        shared("uploader", "old", "News;").put("datetime", "2020-01-01 00:00:00").put("likecount", 9);
        shared("uploader", "kino 0", "News;").put("likecount", 1).put("downcount", 1);
        // Twenty-six kinos in all: "old", kino 0, and kino 1 to kino 24.
        for (int i = 1; i < 25; i++)
            shared("uploader", "kino " + i, "News;");
        TM_Home_3R home = Robolectric.buildActivity(TM_Home_3R.class).setup().get();
        TasksTest.settle();
        GridView grid = (GridView) home.getFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.myGrid);
        // The first page holds 20 kinos.
        assertEquals(20, grid.getAdapter().getCount());
        assertEquals("the most liked and downloaded first, then the newest", "kino 0 kino 24", title(grid, 0) + " " + title(grid, 1));
        // With 8 rows shown from row 12, rows 12 to 19 are on screen, so the last of the 20 is
        // visible; after that the count grows to 25 of the 26 shared.
        restAt(grid, 12, 8);
        TasksTest.settle();
        assertEquals(25, grid.getAdapter().getCount());
        assertEquals("Hot, New, Theme, My List and Channel", 5, home.getActionBar().getTabCount());
    }

    /**
     * Builds a fresh cell for the position through the adapter, rather than reading a child of the
     * grid, and returns its title text.
     */
    static String title(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void theChannelTabListsTheRecommendedAppsAndOpensTheirStorePage() throws Exception {
        // One app in the "plus" group, with a single byte as its image data.
        server.addChannelApp("plus", "Sea clock", "A clock of waves", "com.example.seaclock", new byte[] { 1 });
        TM_Home_3R home = Robolectric.buildActivity(TM_Home_3R.class).setup().get();
        // Tab index 4 is the fifth tab, so its fragment has tag "5".
        home.getActionBar().selectTab(home.getActionBar().getTabAt(4));
        TasksTest.settle();
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) home.getFragmentManager().findFragmentByTag("5")
                .getView().findViewById(R.id.pager2);
        android.widget.ListView apps = (android.widget.ListView) pages.getChildAt(0).findViewById(R.id.listView1);
        assertEquals(1, apps.getAdapter().getCount());
        // A click on the row opens the store page for the app's package through a market URI.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        assertEquals("market://details?id=com.example.seaclock", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void searchByKeywordAndByCategoryFindsOnlyMatchingKinos() throws Exception {
        // "Blue" is in two titles with a capital letter while the search word is lower case, and
        // each of the two categories is held by two kinos, so both searches expect two results.
        shared("a", "Blue sea", "Landscape;");
        shared("b", "Red car", "Vehicle;Landscape;");
        shared("c", "Blue car", "Vehicle;");

        OnlineKinoSearch form = Robolectric.buildActivity(OnlineKinoSearch.class).setup().get();
        ((EditText) form.findViewById(R.id.subjectText)).setText("blue");
        // Done starts the result activity; its intent goes to results().
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(2, results(shadowOf(form).getNextStartedActivity()));

        // A new form, so the keyword of the first search is not carried over to the category
        // search.
        form = Robolectric.buildActivity(OnlineKinoSearch.class).setup().get();
        ((CheckBox) form.findViewById(R.id.checkBox4)).setChecked(true);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(2, results(shadowOf(form).getNextStartedActivity()));
    }

    /**
     * Builds the result activity from the search intent, settles, and returns how many kinos its
     * grid lists.
     */
    int results(Intent search) throws Exception {
        OnlineKinoSearchResult result = Robolectric.buildActivity(OnlineKinoSearchResult.class, search).setup().get();
        TasksTest.settle();
        return ((GridView) result.findViewById(R.id.myGrid)).getAdapter().getCount();
    }

    /**
     * Eight extras all get "0"; only the ids come from the kino, the group id as groupId and
     * clipName and the user id as otherid and userId.
     */
    Intent viewerIntent(JSONObject kino) throws Exception {
        Intent i = new Intent();
        for (String key : new String[] { "thumb", "title", "tag", "clip", "dateTime", "downCount", "likeCount", "pangCount" })
            i.putExtra(key, "0");
        return i.putExtra("groupId", kino.getString("groupid")).putExtra("otherid", kino.getString("userid"))
                .putExtra("clipName", kino.getString("groupid")).putExtra("userId", kino.getString("userid"));
    }

    @Test
    public void aJpgKinoShowsItsCommentsAndTakesLikesCommentsAndReports() throws Exception {
        JSONObject kino = shared("uploader", "Sea", "Landscape;");
        // The comment is added on the server before the viewer loads, so it must come down with
        // the kino.
        kino.getJSONArray("comments").put(new JSONObject().put("text", "nice").put("userid", "friend").put("datetime", "2026-12-01"));
        OnlineKinoView3R_JPG viewer = Robolectric.buildActivity(OnlineKinoView3R_JPG.class, viewerIntent(kino)).setup().get();
        TasksTest.settle();
        LinearLayout comments = (LinearLayout) viewer.findViewById(R.id.editor2);
        // One row per comment.
        assertEquals(1, comments.getChildCount());
        assertEquals("nice", ((TextView) comments.getChildAt(0).findViewById(R.id.comment)).getText().toString());

        // The first tap on the heart likes the kino and the second takes the like back, so the
        // server's count goes from 0 to 1 and back to 0.
        viewer.findViewById(R.id.heart).performClick();
        TasksTest.settle();
        assertEquals(1, kino.getInt("likecount"));
        viewer.findViewById(R.id.heart).performClick();
        TasksTest.settle();
        assertEquals(0, kino.getInt("likecount"));

        // With the comment box empty a toast asks for a comment and nothing is sent, so the server
        // still holds one comment.
        viewer.findViewById(R.id.send_comment).performClick();
        TasksTest.settle();
        assertEquals(viewer.getString(R.string.entercomment), ShadowToast.getTextOfLatestToast());
        assertEquals(1, kino.getJSONArray("comments").length());
        ((EditText) viewer.findViewById(R.id.commentEditText)).setText("lovely");
        // A real comment reaches the server as the second entry and adds a second row to the list.
        viewer.findViewById(R.id.send_comment).performClick();
        TasksTest.settle();
        assertEquals("lovely", kino.getJSONArray("comments").getJSONObject(1).getString("text"));
        assertEquals(2, comments.getChildCount());

        // Report opens a list dialog; item 5, the sixth, is picked and confirmed, and the server
        // stores that item's text as the report's "msg".
        viewer.findViewById(R.id.report).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The report is sent in the background, so this settles up to 40 times until the server
        // has it.
        for (int i = 0; i < 40 && kino.getJSONArray("reports").length() == 0; i++)
            TasksTest.settle();
        assertEquals("스팸", kino.getJSONArray("reports").getJSONObject(0).getString("msg"));
    }

    @Test
    public void aLongPressedKinoOfMyListIsDeleted() throws Exception {
        // TasksTest.madeSet is called first so that My List has a set to delete.
        TasksTest.madeSet();
        TM_Home_3R home = Robolectric.buildActivity(TM_Home_3R.class).setup().get();
        // The options menu is created by hand with a RoboMenu before the done item is selected
        // below.
        home.onCreateOptionsMenu(new org.robolectric.fakes.RoboMenu(home));
        home.getActionBar().selectTab(home.getActionBar().getTabAt(3));
        TasksTest.settle();
        GridView grid = (GridView) home.getFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.myGrid);
        int before = grid.getAdapter().getCount();
        // A long press on position 0 selects that cell; done then asks for confirmation, and the
        // positive button deletes it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settles up to 40 times until the grid shrinks.
        for (int i = 0; i < 40 && grid.getAdapter().getCount() == before; i++)
            TasksTest.settle();
        assertEquals(before - 1, grid.getAdapter().getCount());
    }

    @Test
    public void deletingOwnKinoRemovesItFromTheServer() throws Exception {
        // Shared as TasksTest.me, the phone's own user, so the viewer treats this kino as the
        // user's own.
        JSONObject kino = shared(TasksTest.me, "Mine", "News;");
        shared("uploader", "Theirs", "News;");
        org.robolectric.android.controller.ActivityController<TM_Home_3R> home = Robolectric.buildActivity(TM_Home_3R.class).setup();
        home.get().getActionBar().selectTab(home.get().getActionBar().getTabAt(1));
        TasksTest.settle();
        GridView grid = (GridView) home.get().getFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.myGrid);
        // Tab index 1, fragment tag "2", lists both kinos.
        assertEquals(2, grid.getAdapter().getCount());
        // Two taps in a row on imageButtonAll; the count must stay 2, so the second load must not
        // add the kinos again.
        home.get().getFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.imageButtonAll).performClick();
        home.get().getFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.imageButtonAll).performClick();
        TasksTest.settle();
        assertEquals("a second tap before the answer lists each kino once", 2, grid.getAdapter().getCount());
        OnlineKinoView3R_JPG viewer = Robolectric.buildActivity(OnlineKinoView3R_JPG.class, viewerIntent(kino)).setup().get();
        TasksTest.settle();
        // For one's own kino the report button is labelled as delete, and the same button then
        // asks to delete it.
        assertEquals(viewer.getString(R.string.dodelete), ((TextView) viewer.findViewById(R.id.report)).getText().toString());
        viewer.findViewById(R.id.report).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server holds only the other user's kino.
        for (int i = 0; i < 40 && server.kinos.size() > 1; i++)
            TasksTest.settle();
        assertEquals(1, server.kinos.size());
        // Pausing and resuming the home activity reloads the grid from the start.
        home.pause().resume();
        TasksTest.settle();
        assertEquals("the grid starts over without it", 1, grid.getAdapter().getCount());
    }
}
