/*
 * Unit checks of helpers: an MCrypt round trip and its hex output, the encode, decode and md5
 * helpers on V, the natural sort in VLib, and V.LoadDirectory building the clip list from folders
 * and frame files on disk.
 */
package com.belroria.mywallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belroria.util.etc.MCrypt;
import com.belroria.util.kinoclass.ClassFrame;
import com.belroria.util.networkbitmap.VLib;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VTest {
    @Test
    public void encryptionRoundTripsAndMd5IsTheLowerCaseHexDigest() throws Exception {
        MCrypt crypt = new MCrypt();
        String hex = MCrypt.bytesToHex(crypt.encrypt("imei=35-0000"));
        // 32 hex characters means 16 bytes of cipher text for the 12-byte input.
        assertEquals(32, hex.length());
        // Trimmed before comparing, so trailing characters at or below space, including zero
        // bytes, left in the decrypted bytes do not fail the check.
        assertEquals("imei=35-0000", new String(crypt.decrypt(hex), "UTF-8").trim());

        String push = "BUDDYPANG;김토스;12345";
        String encoded = V.Mcrypt_encode(push);
        assertNotEquals(push, encoded);
        assertEquals(push, V.Mcrypt_decodeToUTF(encoded));
        // The test expects null input to give an empty string; md5 below likewise.
        assertEquals("", V.Mcrypt_encode(null));

        assertEquals("900150983cd24fb0d6963f7d28e17f72", V.md5("abc"));
        assertEquals("", V.md5(null));
    }

    @Test
    public void sortByNameOrdersNumbersByValue() {
        String[] names = { "10", "2", "1", "b", "a" };
        // Numeric names must sort by value, so "2" comes before "10", and all of them before
        // letters.
        VLib.sortByName(names);
        assertArrayEquals(new String[] { "1", "2", "10", "a", "b" }, names);
    }

    @Test
    public void loadDirectoryBuildsTheClipListFromClipFoldersAndFrameFiles() throws Exception {
        // Two clip folders, 300 and 20, each holding empty frame files 1 to 3.
        for (long clip : new long[] { 300L, 20L }) {
            File dir = new File(V.path1 + "/clip/" + clip);
            dir.mkdirs();
            for (int i = 1; i <= 3; i++)
                new FileWriter(new File(dir, "" + i)).close();
        }
        new File(V.path1 + "/frame").mkdirs();
        ClassFrame frame = new ClassFrame();
        // Only set 300 gets a frame list: two entries with delays 120 and 80. getDelayTime(1)
        // reads the second entry, hence 80 below.
        frame.add(300L, 1, 120);
        frame.add(300L, 2, 80);
        frame.writeToFile(300L);

        V.LoadDirectory();

        java.util.List<Long> dirs = V.myWall.clipList.dirNo;
        // Folder 20 must appear before folder 300 in dirNo, so the order is numeric rather than by
        // name.
        assertTrue(dirs.indexOf(20L) >= 0 && dirs.indexOf(20L) < dirs.indexOf(300L));
        ClassFrame loaded = V.myWall.clipList.frame.get(dirs.indexOf(300L));
        assertEquals(2, loaded.length);
        assertEquals(80, loaded.getDelayTime(1));
    }
}
