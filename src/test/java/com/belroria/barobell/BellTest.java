/*
 * Drives the ringtone chooser under Robolectric against a server from TasksTest.phoneAndServer,
 * filled with three bells before each test. Searches start in ChoiceMusicActivity, whose next
 * started intent is built into a ListBellActivity. That list fills in the background, so the
 * helpers call TasksTest.settle until an adapter appears. The tests cover keyword and category
 * listing, the preview download and the result intent passed back, how Ringtones reads an XML
 * feed, and the billing answer.
 */
package com.belroria.barobell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belroria.mywallpaper.R;
import com.belroria.online.TasksTest;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BellTest {
    /**
     * Made in store and stopped in stop for each test, so one test's bells and state do not reach
     * the next.
     */
    StandInServer server;

    @Before
    public void store() throws Exception {
        server = TasksTest.phoneAndServer();
        // The keyword test expects the two titles containing "rain" when case is ignored, Rain
        // song and Rainbow. The category test expects the two entries sharing "02".
        server.addBell("Rain song", "Blue Band", "Weather", "01", new byte[] { 1, 2, 3 }, new byte[] { 4 });
        server.addBell("Sunny day", "Blue Band", "Weather", "02", new byte[] { 5 }, new byte[] { 6 });
        server.addBell("Rainbow", "Colours", "Arc", "02", new byte[] { 7 }, new byte[] { 8 });
    }

    @After
    public void stop() {
        server.stop();
    }

    ChoiceMusicActivity menu() {
        return Robolectric.buildActivity(ChoiceMusicActivity.class).setup().get();
    }

    /**
     * Returns null when the menu starts no activity, which the empty-keyword test relies on.
     */
    ListBellActivity search(ChoiceMusicActivity menu, String keyword) throws Exception {
        ((EditText) menu.findViewById(R.id.editText1)).setText(keyword);
        menu.onclick_search(null);
        Intent toList = shadowOf(menu).getNextStartedActivity();
        if (toList == null)
            return null;
        ListBellActivity list = Robolectric.buildActivity(ListBellActivity.class, toList).setup().get();
        // Waits at most 20 settle rounds for the adapter; if none appears the list is returned
        // anyway and the caller's checks fail.
        for (int i = 0; i < 20 && ((ListView) list.findViewById(R.id.listView1)).getAdapter() == null; i++)
            TasksTest.settle();
        return list;
    }

    @Test
    public void aKeywordListsTheMatchingBellsAndTheChosenOneGoesBackWithItsPreview() throws Exception {
        ChoiceMusicActivity menu = menu();
        ListBellActivity list = search(menu, "rain");
        ListView rows = (ListView) list.findViewById(R.id.listView1);
        assertEquals(2, rows.getAdapter().getCount());

        // Index 2 is Rainbow, the third bell stored. Its LID names the file the preview is saved
        // to.
        String lid = server.bells.get(2).getString("LID");
        // Registers a 60 000 ms duration for that file so the shadow player can prepare and play
        // it.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(VBaroBell.path1ringtone + lid),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        // Row 1 is Rainbow, as the later checks confirm. The click downloads its preview and
        // starts playback.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        TasksTest.settle();
        assertTrue(new File(VBaroBell.path1ringtone + lid).exists());
        // Reads the private mPlayer field by reflection to see that playback started.
        assertTrue("the preview plays", ((android.media.MediaPlayer) org.robolectric.util.ReflectionHelpers.getField(list, "mPlayer")).isPlaying());
        // The select button lives in the popup window that the row click opened.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.selectMusicButton).performClick();
        Intent chosen = shadowOf(list).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("Rainbow", chosen.getStringExtra("musicTitle"));
        assertEquals("Colours", chosen.getStringExtra("musicArtist"));
        assertEquals("Arc", chosen.getStringExtra("musicAlbum"));
        assertEquals(lid, chosen.getStringExtra("musicLid"));
        assertEquals(server.bells.get(2).getString("PRELISTENURL1"), chosen.getStringExtra("musicPath"));
        assertEquals(server.bells.get(2).getString("IMGURL"), chosen.getStringExtra("musicIconUrl"));

        // Feeds the chosen intent back to the menu as the result of the request it started, then
        // expects the menu to pass it on as its own result.
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosen);
        assertEquals("Rainbow", shadowOf(menu).getResultIntent().getStringExtra("musicTitle"));
    }

    @Test
    public void aCategoryListsItsBellsAndAnEmptyKeywordSearchesNothing() throws Exception {
        ChoiceMusicActivity menu = menu();
        // An empty keyword must start no list.
        assertNull(search(menu, ""));
        menu.onclick_cat02(null);
        ListBellActivity list = Robolectric.buildActivity(ListBellActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 20 && ((ListView) list.findViewById(R.id.listView1)).getAdapter() == null; i++)
            TasksTest.settle();
        assertEquals(2, ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void aFeedItemWithoutAFieldReadsEmptyAndAClearedListReadsNothing() throws Exception {
        // The second item has no SINGER, so it reads "". After clear, an index that held data also
        // reads "".
        File feed = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "feed.xml");
        java.nio.file.Files.write(feed.toPath(),
                "<list><item><LID>1</LID><SINGER>A</SINGER></item><item><LID>2</LID></item></list>".getBytes());
        Ringtones ring = new Ringtones(feed.toURI().toString());
        assertEquals(2, ring.size());
        assertEquals("", ring.getNodeItem("SINGER", 1));
        ring.clear();
        assertEquals("", ring.getNodeItem("LID", 0));
    }

    @Test
    public void theStoresBillingAnswersUnpaid() {
        // URL-decodes the store's answer to a billing query and expects it to start with
        // result=unpaid.
        String answer = VBaroBell.URLDecode(VBaroBell.HttpGet(
                "http://api.bellstore.co.kr/openapi/TB_Bell_Billing.asp?Mpid=123456&Phone=01012345678&lid=7&Subno=1&Encgbn=N&Telecom=1"));
        assertTrue(answer, answer.startsWith("result=unpaid"));
    }
}
