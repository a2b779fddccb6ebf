/*
 * Gathers network, file and bitmap helpers; most of them block the calling thread, which Android
 * refuses for network use on the main thread. Network reads go through getBytes, which returns the
 * whole body or null. File writes go through writeBytes or compress, both of which create parent
 * folders first. Bitmap loaders accept an http URL or a local path, told apart by the http prefix,
 * and turn errors and out-of-memory into null. The ImageView and thumbnail loaders decode on the
 * AsyncTask thread pool and touch the view only in onPostExecute.
 */
package com.belroria.util.networkbitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.belroria.make.ImageViewMakeJpg;
import com.belroria.util.kinoclass.ClassWall;
import com.belroria.util.view.RoundedDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/** The HTTP, file and bitmap helpers. */
public class VLib {

	/** Loads a URL or local path into the view in the background. */
	public static void HttpBitmapToImageView(Context context, String urlOrPath, ImageView view, boolean noCache) {
		toImageView(urlOrPath, view, false);
	}

	/** Same, drawn round. */
	public static void HttpBitmapToRoundedImageView(Context context, String urlOrPath, ImageView view, boolean noCache) {
		toImageView(urlOrPath, view, true);
	}

	/**
	 * Runs on the shared thread pool so several views load at once. A null bitmap leaves the
	 * view's image as it was. ImageViewMakeJpg is checked first, so it gets setBitmap even when
	 * rounded is true.
	 */
	static void toImageView(final String urlOrPath, final ImageView view, final boolean rounded) {
		if (urlOrPath == null || view == null)
			return;
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return HttpGetQuickBitmapNoError(null, urlOrPath, false);
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				if (bm == null)
					return;
				if (view instanceof ImageViewMakeJpg)
					((ImageViewMakeJpg) view).setBitmap(bm);
				else if (rounded)
					view.setImageDrawable(new RoundedDrawable(bm));
				else
					view.setImageBitmap(bm);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Synchronous load of a URL or local path. */
	public static Bitmap HttpGetBitmapOfImageView(Context context, String urlOrPath, boolean noCache) {
		return HttpGetQuickBitmapNoError(context, urlOrPath, noCache);
	}

	/** Synchronous load of a URL or local path; null on any error. */
	public static Bitmap HttpGetQuickBitmapNoError(Context context, String urlOrPath, boolean noCache) {
		try {
			if (urlOrPath == null)
				return null;
			// Anything without the http prefix is decoded as a file path. https URLs also start
			// with http and go to the network.
			if (!urlOrPath.startsWith("http"))
				return BitmapFactory.decodeFile(urlOrPath);
			byte[] bytes = getBytes(urlOrPath);
			return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** Downloads the raw bytes to a file; on failure no file is left. */
	public static void HttpGetQuickBitmapNoErrorToFile(String url, String path) {
		// The bytes are stored as received, not decoded, so any file type can be saved this way.
		byte[] bytes = getBytes(url);
		if (bytes == null)
			return;
		try {
			writeBytes(bytes, path);
		} catch (IOException e) {
			new File(path).delete();
		}
	}

	public static Bitmap HttpGetQuickBitmapNoErrorToFileAndBitmap(String url, String path) {
		HttpGetQuickBitmapNoErrorToFile(url, path);
		// Decodes whatever is at path whether or not this download wrote it; null if there is no
		// decodable file.
		return BitmapFactory.decodeFile(path);
	}

	public static void saveUrlToFile(String url, String path) {
		HttpGetQuickBitmapNoErrorToFile(url, path);
	}

	/** GET; the body, "" on failure. */
	public static String HttpGet(String url) {
		byte[] bytes = getBytes(url);
		// Decoded with the platform's default charset.
		return bytes == null ? "" : new String(bytes);
	}

	/**
	 * A HEAD request; true only when the final status is 200. Any exception reads as false.
	 */
	public static boolean isUrlExists(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("HEAD");
			boolean ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			conn.disconnect();
			return ok;
		} catch (Exception e) {
			return false;
		}
	}

	/** Multipart upload of a file with the form fields; the server's answer (the stored file's URL). */
	public static String HttpPostFileUpload(String url, HashMap<String, String> params, String filePath) {
		// The boundary is made from the clock, for example "----kino" followed by the current
		// millis.
		String boundary = "----kino" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream os = conn.getOutputStream();
			// Each field is its own part, and null values go as empty text.
			if (params != null)
				for (Map.Entry<String, String> e : params.entrySet())
					os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
							+ (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
			File f = new File(filePath);
			// The file part always uses the field name uploadedfile and the file's own name.
			os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadedfile\"; filename=\"" + f.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// The whole file is read into memory before it is written to the stream.
			os.write(readBytes(f));
			os.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			os.close();
			// For a status of 400 or above the error body is read instead, so the server's error
			// text is returned. readAll gives an empty array if that stream is null.
			byte[] body = readAll(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream());
			conn.disconnect();
			return new String(body, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception ends here with this fixed text, which callers tell apart from a URL by
			// its missing http prefix.
			return "ERROR;NETWORK";
		}
	}

	static byte[] getBytes(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 15 s to connect and 30 s between reads; a timeout lands in the catch and
			// gives null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Statuses of 400 and above give null rather than the error body.
			if (conn.getResponseCode() >= 400) {
				conn.disconnect();
				return null;
			}
			byte[] bytes = readAll(conn.getInputStream());
			conn.disconnect();
			return bytes;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads until read returns 0 or -1, then closes the stream. A null stream gives an empty
	 * array.
	 */
	static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (is == null)
			return bos.toByteArray();
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) > 0)
			bos.write(buf, 0, n);
		is.close();
		return bos.toByteArray();
	}

	static byte[] readBytes(File f) throws IOException {
		return readAll(new FileInputStream(f));
	}

	/**
	 * Overwrites any existing file; the stream is closed even when the write throws.
	 */
	static void writeBytes(byte[] bytes, String path) throws IOException {
		File f = new File(path);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(f);
		try {
			fos.write(bytes);
		} finally {
			fos.close();
		}
	}

	public static void copyBitmapToJPGFile(Bitmap bm, String path) throws IOException {
		compress(bm, path, Bitmap.CompressFormat.JPEG);
	}

	public static void copyBitmapToFile(Bitmap bm, String path) throws IOException {
		compress(bm, path, Bitmap.CompressFormat.PNG);
	}

	/**
	 * Quality 90 applies to JPEG, and PNG ignores it. The stream closes even if compress throws.
	 */
	static void compress(Bitmap bm, String path, Bitmap.CompressFormat format) throws IOException {
		File f = new File(path);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(f);
		try {
			bm.compress(format, 90, fos);
		} finally {
			fos.close();
		}
	}

	/** A w x h JPEG thumbnail of the bitmap. */
	public static void copyBitmapThumbToFile(Bitmap bm, int w, int h, String path) throws IOException {
		// createScaledBitmap may hand back the same bitmap when the sizes already match, so only a
		// distinct copy is recycled; the caller's bitmap is never recycled here.
		Bitmap thumb = Bitmap.createScaledBitmap(bm, w, h, true);
		copyBitmapToJPGFile(thumb, path);
		if (thumb != bm)
			thumb.recycle();
	}

	/** A 135 x 216 JPEG thumbnail of an image file. */
	public static void copyBitmapThumbToFile(String srcPath, String dstPath) throws IOException {
		// A file that does not decode is reported as FileNotFoundException.
		Bitmap bm = BitmapFactory.decodeFile(srcPath);
		if (bm == null)
			throw new FileNotFoundException(srcPath);
		// 135 x 216 keeps the home screen's 90:144 shape at 1.5 times that size.
		copyBitmapThumbToFile(bm, 135, 216, dstPath);
		bm.recycle();
	}

	public static void copyFile(String src, String dst) throws IOException {
		writeBytes(readBytes(new File(src)), dst);
	}

	/** Decodes a file, first shrunk by powers of two until it fits maxSize (0: as it is). */
	public static Bitmap decodeFile(File f, int maxSize) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		if (maxSize > 0) {
			// The first pass reads only the size. Scale doubles while either side divided by it
			// exceeds maxSize: 3000 x 2000 with maxSize 1000 goes 2 (1500 is too wide), then 4
			// (750 x 500), so inSampleSize is 4.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getPath(), o);
			int scale = 1;
			while (o.outWidth / scale > maxSize || o.outHeight / scale > maxSize)
				scale *= 2;
			// Fresh options, so the second pass decodes pixels and not just bounds.
			o = new BitmapFactory.Options();
			o.inSampleSize = scale;
		}
		try {
			return BitmapFactory.decodeFile(f.getPath(), o);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap decodeFile(String path) {
		return decodeFile(new File(path), 0);
	}

	/** Shows the gallery thumbnail of a MediaStore image id. */
	public static void decodeThumbToImageView(final Context context, final String id, final ImageView view) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					// The id is parsed as a number. A non-numeric id throws NumberFormatException,
					// a RuntimeException, so nothing is shown.
					return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Long.parseLong(id),
							MediaStore.Images.Thumbnails.MINI_KIND, null);
				} catch (RuntimeException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				if (bm != null)
					view.setImageBitmap(bm);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static int getBitmapOfWidth(String path) throws FileNotFoundException {
		return bounds(path).outWidth;
	}

	public static int getBitmapOfHeight(String path) throws FileNotFoundException {
		return bounds(path).outHeight;
	}

	/**
	 * Throws for a missing file. An existing file that does not decode leaves BitmapFactory's -1
	 * in outWidth and outHeight.
	 */
	static BitmapFactory.Options bounds(String path) throws FileNotFoundException {
		if (!new File(path).exists())
			throw new FileNotFoundException(path);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return o;
	}

	/** The whole text of a file, its lines joined without separators; null if it can't be read. */
	public static String readFile(String path) {
		try {
			// Both \r and \n are removed, so "a\r\nb" reads "ab".
			return new String(readBytes(new File(path)), "UTF-8").replace("\r", "").replace("\n", "");
		} catch (IOException e) {
			return null;
		}
	}

	public static void writeFile(String path, String text) {
		try {
			// Failures are only printed; callers cannot tell that nothing was written.
			writeBytes(text.getBytes("UTF-8"), path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap rotate(Bitmap bm, int degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// Returns a new bitmap; the source is left as it is and not recycled.
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}

	/** Toasts from any thread. */
	public static void showToast(final Context context, final int resId) {
		// Posted to the main looper, so any thread may call this; it returns before the toast
		// shows.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Ascending by name, numbers by value ("2" before "10"). */
	public static void sortByName(File[] files) {
		if (files != null)
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File a, File b) {
					return compareNames(a.getName(), b.getName());
				}
			});
	}

	public static void sortByName(String[] names) {
		if (names != null)
			Arrays.sort(names, new Comparator<String>() {
				public int compare(String a, String b) {
					return compareNames(a, b);
				}
			});
	}

	/**
	 * Two numbers compare by value. Otherwise a digit-only name comes before any other, and the
	 * rest compare as text, so "2" < "10" < "a". Digit strings too long for a long fall back to
	 * text order.
	 */
	static int compareNames(String a, String b) {
		try {
			return Long.compare(Long.parseLong(a), Long.parseLong(b));
		} catch (NumberFormatException e) {
			boolean an = a.matches("\\d+"), bn = b.matches("\\d+");
			return an != bn ? (an ? -1 : 1) : a.compareTo(b);
		}
	}

	/** Newest first. */
	public static void sortByModify(File[] files, ClassWall wall) {
		if (files != null)
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File a, File b) {
					// The arguments are swapped to give the newest first.
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
	}
}
