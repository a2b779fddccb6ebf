/*
 * Tests GIFDecode.readAndwriteToKinoClip on GIFs that gif() builds byte by byte, so each pixel's
 * palette index and each frame's delay and transparency are known. A decoded file must yield a
 * frame list that ClassFrame reads back, frame files in the clip folder, and Bitmaps in
 * decode.frames in which transparent pixels show the frame before.
 */
package com.belroria.util.networkbitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.belroria.mywallpaper.V;
import com.belroria.util.kinoclass.ClassFrame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GIFDecodeTest {
    static final int[] PALETTE = { 0x000000, 0xff0000, 0x00ff00, 0x0000ff };

    /** A GIF of 2x2 frames of palette indexes; its LZW data sends a clear code before each pixel. */
    public static byte[] gif(int[][] frames, int[] delays, int transparentOfSecond) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('G'); out.write('I'); out.write('F'); out.write('8'); out.write('9'); out.write('a');
        out.write(2); out.write(0); out.write(2); out.write(0);
        // Flags 0x81: the top bit announces a global colour table, and the low three bits give its
        // size as 2^(1+1) = 4 entries, matching PALETTE; then background index 0 and no aspect
        // ratio.
        out.write(0x81); out.write(0); out.write(0);
        for (int c : PALETTE) { out.write(c >> 16); out.write(c >> 8 & 0xff); out.write(c & 0xff); }
        for (int f = 0; f < frames.length; f++) {
            boolean transparent = f == 1 && transparentOfSecond >= 0;
            // Graphic Control Extension with a 4-byte block; bit 0 of its flags, the transparency
            // flag, is set only for the second frame and only when an index is given.
            out.write(0x21); out.write(0xf9); out.write(4); out.write(transparent ? 1 : 0);
            // The delay is in hundredths of a second, low byte first, then the transparent index
            // and the block terminator.
            out.write(delays[f] & 0xff); out.write(delays[f] >> 8); out.write(transparent ? transparentOfSecond : 0); out.write(0);
            // Image Descriptor: left 0, top 0, width 2, height 2, with no local colour table and
            // no interlace.
            out.write(0x2c); out.write(0); out.write(0); out.write(0); out.write(0); out.write(2); out.write(0); out.write(2); out.write(0); out.write(0);
            // LZW minimum code size 2, so the clear code is 4, the end code is 5, and codes start
            // 3 bits wide.
            out.write(2);
            long bits = 0; int n = 0;
            // A clear code before each pixel resets the code table, so every code stays 3 bits;
            // codes are packed from the lowest bit up, and four pixels give eight codes plus the
            // end code, 27 bits.
            for (int p : frames[f]) { bits |= 4L << n; n += 3; bits |= (long) p << n; n += 3; }
            bits |= 5L << n; n += 3;
            // 27 bits round up to 4 bytes, one sub-block far below the 255-byte limit.
            int bytes = (n + 7) / 8;
            out.write(bytes);
            for (int i = 0; i < bytes; i++) out.write((int) (bits >> (8 * i)) & 0xff);
            out.write(0);
        }
        out.write(0x3b);
        return out.toByteArray();
    }

    @Test
    public void writesEachFrameWithItsDelaysAsAClip() throws Exception {
        File file = new File(V.path1 + "/test.gif");
        file.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(file);
        // In row order, frame one is red, red, green, green; frame two is blue and then three
        // pixels of index 0, which the second frame marks transparent.
        fos.write(gif(new int[][] { { 1, 1, 2, 2 }, { 3, 0, 0, 0 } }, new int[] { 50, 0 }, 0));
        fos.close();

        GIFDecode decode = new GIFDecode(null);
        int count = decode.readAndwriteToKinoClip(file.getPath(), 77L);

        assertEquals(2, count);
        ClassFrame frame = new ClassFrame();
        frame.readFromFile(77L);
        assertEquals(2, frame.length);
        // A delay of 50 hundredths becomes 500 ms; the second frame's delay of 0 is expected to
        // come out as 100 ms.
        assertEquals(500, frame.getDelayTime(0));
        assertEquals(100, frame.getDelayTime(1));
        Bitmap first = decode.frames.get(0);
        assertEquals(0xffff0000, first.getPixel(0, 0));
        assertEquals(0xff00ff00, first.getPixel(1, 1));
        Bitmap second = decode.frames.get(1);
        assertEquals(0xff0000ff, second.getPixel(0, 0));
        assertEquals("transparent pixels keep the frame below", 0xff00ff00, second.getPixel(1, 1));
        assertTrue(new File(V.path1 + "/clip/77/2").exists());
    }

    @Test
    public void aFileThatIsNoGifMakesNoClip() throws Exception {
        File file = new File(V.path1 + "/not.gif");
        file.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write("hello".getBytes());
        fos.close();
        // Five bytes without the GIF signature give no frames and a count of 0.
        assertEquals(0, new GIFDecode(null).readAndwriteToKinoClip(file.getPath(), 78L));
    }
}
