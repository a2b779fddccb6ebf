/*
 * read walks the GIF's blocks in order. A graphic control extension sets the delay, disposal and
 * transparent index for the next image. Each image descriptor is LZW decoded, drawn onto one
 * shared full-size canvas and copied out as a bitmap. The previous frame's disposal is applied
 * before the next image is drawn, so every stored frame is a complete picture.
 * readAndwriteToGifClip fills frames and delays, and readAndwriteToKinoClip writes them to files,
 * reading first if nothing was read yet.
 */
package com.belroria.util.networkbitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.belroria.mywallpaper.V;
import com.belroria.util.kinoclass.ClassFrame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF file's frames (whole pictures, with the frames' disposal applied) and their delays,
 * and writes them as a kino clip. Pure Java, since android.graphics.Movie gives no frames.
 */
public class GIFDecode {
	static final int DEFAULT_DELAY = 100;

	final Context context;
	public int width, height;
	public final List<Bitmap> frames = new ArrayList<Bitmap>();
	public final List<Integer> delays = new ArrayList<Integer>();

	public GIFDecode(Context context) {
		this.context = context;
	}

	/** Reads the GIF's frames into frames and delays; the frame count, 0 if it is no readable GIF. */
	public int readAndwriteToGifClip(String gifPath) {
		frames.clear();
		delays.clear();
		try {
			read(VLib.readBytes(new File(gifPath)));
		} catch (IOException e) {
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return frames.size();
	}

	/**
	 * Writes the GIF's frames to V.path1/clip/<clipPath>/1..n and their delays to the frame file
	 * V.path1/frame/<clipPath>; the frame count, 0 on failure.
	 */
	public int readAndwriteToKinoClip(String gifPath, long clipPath) {
		// Frames read earlier are reused, and gifPath is then not read again.
		if (frames.isEmpty() && readAndwriteToGifClip(gifPath) == 0)
			return 0;
		new File(V.path1 + "/clip/" + clipPath).mkdirs();
		new File(V.path1 + "/frame").mkdirs();
		ClassFrame frameInfo = new ClassFrame();
		try {
			for (int i = 0; i < frames.size(); i++) {
				// Frames are numbered from 1: clipPath 42 with three frames gives clip/42/1, 2 and
				// 3.
				VLib.copyBitmapToFile(frames.get(i), V.path1 + "/clip/" + clipPath + "/" + (i + 1));
				frameInfo.add(clipPath, i + 1, delays.get(i));
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A write error returns 0 before the frame file is written, but the clip files written
			// so far are left in place.
			return 0;
		}
		frameInfo.writeToFile(clipPath);
		return frames.size();
	}

	void read(byte[] b) {
		// The 13-byte header is "GIF" and a version, then the screen width and height at 6 and 8
		// and a packed byte at 10.
		if (b.length < 13 || b[0] != 'G' || b[1] != 'I' || b[2] != 'F')
			return;
		width = u16(b, 6);
		height = u16(b, 8);
		int p = 13;
		int[] globalColors = null;
		if ((b[10] & 0x80) != 0) {
			// A colour table has 2 << size entries of three bytes each: size 7 gives 256 colours,
			// or 768 bytes.
			int n = 2 << (b[10] & 7);
			globalColors = colors(b, p, n);
			p += 3 * n;
		}
		int[] canvas = new int[width * height];
		int[] saved = null;
		int delay = DEFAULT_DELAY, disposal = 0, transparent = -1;
		int lastDisposal = 0, lx = 0, ly = 0, lw = 0, lh = 0;
		while (p < b.length) {
			int block = b[p++] & 0xff;
			if (block == 0x21) {
				int label = b[p++] & 0xff;
				if (label == 0xf9) {
					// p is at the block-size byte, so the packed field is at p + 1, the delay at p
					// + 2 and the transparent index at p + 4.
					int packed = b[p + 1] & 0xff;
					disposal = (packed >> 2) & 7;
					// Delays are stored in hundredths of a second, so 5 gives 50 ms; a delay of 0
					// falls back to 100 ms.
					delay = u16(b, p + 2) * 10;
					if (delay == 0)
						delay = DEFAULT_DELAY;
					transparent = (packed & 1) != 0 ? b[p + 4] & 0xff : -1;
				}
				// Every extension, known or not, is skipped by its sub-blocks.
				p = skipSubBlocks(b, p);
			} else if (block == 0x2c) {
				int ix = u16(b, p), iy = u16(b, p + 2), iw = u16(b, p + 4), ih = u16(b, p + 6);
				int packed = b[p + 8] & 0xff;
				p += 9;
				int[] colors = globalColors;
				if ((packed & 0x80) != 0) {
					int n = 2 << (packed & 7);
					colors = colors(b, p, n);
					p += 3 * n;
				}
				int minCodeSize = b[p++] & 0xff;
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				// The image data comes in sub-blocks of up to 255 bytes, joined here and ended by
				// a zero-size block.
				while (b[p] != 0) {
					int size = b[p] & 0xff;
					data.write(b, p + 1, size);
					p += size + 1;
				}
				p++;
				byte[] pixels = lzw(data.toByteArray(), minCodeSize, iw * ih);

				// The previous frame's disposal: 2 clears its rectangle to transparent 0, and 3
				// restores the canvas saved before that frame was drawn.
				if (lastDisposal == 2)
					fill(canvas, lx, ly, lw, lh, 0);
				else if (lastDisposal == 3 && saved != null)
					System.arraycopy(saved, 0, canvas, 0, canvas.length);
				// The snapshot is taken before drawing, so the next frame can restore it.
				if (disposal == 3)
					saved = canvas.clone();
				boolean interlaced = (packed & 0x40) != 0;
				for (int row = 0; row < ih; row++) {
					int y = iy + (interlaced ? interlacedRow(row, ih) : row);
					if (y >= height)
						continue;
					for (int col = 0; col < iw; col++) {
						int x = ix + col;
						int index = pixels[row * iw + col] & 0xff;
						// Transparent pixels and out-of-range indexes leave what the canvas
						// already holds, and pixels outside the screen are skipped.
						if (x < width && index != transparent && colors != null && index < colors.length)
							canvas[y * width + x] = colors[index];
					}
				}
				// A copy, since the canvas keeps changing for the following frames.
				frames.add(Bitmap.createBitmap(canvas.clone(), width, height, Bitmap.Config.ARGB_8888));
				delays.add(delay);
				lastDisposal = disposal;
				lx = ix;
				ly = iy;
				lw = iw;
				lh = ih;
				// Reset so that an image without its own control block gets the defaults.
				delay = DEFAULT_DELAY;
				disposal = 0;
				transparent = -1;
			} else {
				// The trailer, or any other byte, ends the file.
				break;
			}
		}
	}

	static int u16(byte[] b, int p) {
		// Little-endian: the bytes 0x40, 0x01 give 320.
		return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8;
	}

	static int[] colors(byte[] b, int p, int n) {
		int[] c = new int[n];
		for (int i = 0; i < n; i++, p += 3)
			c[i] = 0xff000000 | (b[p] & 0xff) << 16 | (b[p + 1] & 0xff) << 8 | (b[p + 2] & 0xff);
		return c;
	}

	static int skipSubBlocks(byte[] b, int p) {
		while (b[p] != 0)
			p += (b[p] & 0xff) + 1;
		// Returns the index just past the zero terminator.
		return p + 1;
	}

	void fill(int[] canvas, int x0, int y0, int w, int h, int color) {
		for (int y = y0; y < Math.min(y0 + h, height); y++)
			for (int x = x0; x < Math.min(x0 + w, width); x++)
				canvas[y * width + x] = color;
	}

	/** The picture row of the n-th stored row of an interlaced image: rows 0,8,.. then 4,12,.. then 2,6,.. then 1,3,... */
	static int interlacedRow(int n, int h) {
		// For h = 10 the first three passes hold 2, 1 and 2 rows, so stored rows 0 to 5 map to
		// picture rows 0, 8, 4, 2, 6 and 1.
		int pass1 = (h + 7) / 8, pass2 = (h + 3) / 8, pass3 = (h + 1) / 4;
		if (n < pass1)
			return n * 8;
		n -= pass1;
		if (n < pass2)
			return 4 + n * 8;
		n -= pass2;
		if (n < pass3)
			return 2 + n * 4;
		return 1 + (n - pass3) * 2;
	}

	/** The GIF variant of LZW: the colour indexes of npix pixels. */
	static byte[] lzw(byte[] data, int minCodeSize, int npix) {
		byte[] out = new byte[npix];
		// For minCodeSize 2: clear is 4, end is 5, the first free code is 6, and codes start at 3
		// bits.
		int clear = 1 << minCodeSize, end = clear + 1;
		int codeSize = minCodeSize + 1, mask = (1 << codeSize) - 1, next = clear + 2;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++)
			suffix[i] = (byte) i;
		int old = -1, bits = 0, datum = 0, in = 0, op = 0;
		byte first = 0;
		while (op < npix) {
			// Codes are read least significant bit first across byte boundaries; if the data runs
			// out, the pixels not reached stay at index 0.
			while (bits < codeSize) {
				if (in >= data.length)
					return out;
				datum |= (data[in++] & 0xff) << bits;
				bits += 8;
			}
			int code = datum & mask;
			datum >>>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				mask = (1 << codeSize) - 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end)
				break;
			if (old == -1) {
				first = suffix[code];
				out[op++] = first;
				old = code;
				continue;
			}
			int current = code, sp = 0;
			// A code not yet in the table stands for the previous string plus that string's own
			// first byte.
			if (code >= next) {
				stack[sp++] = first;
				code = old;
			}
			// Follows the prefix chain down to a root code, collecting the bytes in reverse on the
			// stack.
			while (code > end) {
				stack[sp++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code];
			stack[sp++] = first;
			// The table stops at 4096 entries, the 12-bit limit; after that, codes are used
			// without adding new ones.
			if (next < 4096) {
				prefix[next] = (short) old;
				suffix[next] = first;
				next++;
				// The code width grows once next reaches a power of two: at 3 bits, next reaching
				// 8 gives 4 bits.
				if ((next & mask) == 0 && next < 4096) {
					codeSize++;
					mask = (1 << codeSize) - 1;
				}
			}
			old = current;
			// Popping the stack writes the string in order; output stops at npix even in the
			// middle of a string.
			while (sp > 0 && op < npix)
				out[op++] = stack[--sp];
		}
		return out;
	}
}
