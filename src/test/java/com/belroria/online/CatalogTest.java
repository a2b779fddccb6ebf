/*
 * Checks that the sticker catalog from the server shows one action-bar tab per group and a grid of
 * that group's files, and that tapping a cell returns the file's URL in the "imagePath" result
 * extra. The server from TossSendTest.serverWithFriend gets three stickers in two groups, two
 * under "animals" and one under "food".
 */
package com.belroria.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.belroria.mywallpaper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    StandInServer server;

    @Before
    public void start() throws Exception {
        server = TossSendTest.serverWithFriend();
        server.addEffect("sticker", "animals", "cat.png", TossSendTest.png(40, 40));
        server.addEffect("sticker", "animals", "dog.png", TossSendTest.png(40, 40));
        server.addEffect("sticker", "food", "pie.png", TossSendTest.png(40, 40));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aStickerIsPickedFromTheServersCatalog() throws Exception {
        GeneralImageSelectorActivity catalog = Robolectric.buildActivity(GeneralImageSelectorActivity.class,
                new Intent().putExtra("name", "sticker")).setup().get();
        TasksTest.settle();
        // Two groups, "animals" and "food", give two tabs.
        assertEquals(2, catalog.getActionBar().getTabCount());
        GridView grid = (GridView) catalog.findViewById(R.id.myGalleryGrid);
        // The first tab's grid shows the two "animals" stickers.
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second "animals" file, so the returned path ends in the group name and
        // "dog.png".
        grid.performItemClick(null, 1, 1);
        assertEquals("http://api.example/effect/files/sticker/animals/dog.png", shadowOf(catalog).getResultIntent().getStringExtra("imagePath"));
    }
}
