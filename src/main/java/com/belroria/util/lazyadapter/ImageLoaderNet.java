/*
 * Each display call records which URL an ImageView should show. It then answers from the memory
 * cache, or hands the load to a pool of three threads that call getBitmap and post the result to
 * the main thread. URLs starting with http go through a disk cache whose file names are the md5 of
 * the URL; other strings are decoded as file paths. Subclasses replace getBitmap to load from
 * another source while keeping the caching and the stale-request checks.
 */
package com.belroria.util.lazyadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.belroria.mywallpaper.V;
import com.belroria.util.networkbitmap.VLib;
import com.belroria.util.view.RoundedDrawable;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images of URLs or local paths into ImageViews in the background, with a memory cache and
 * a disk cache of the downloaded files.
 */
public class ImageLoaderNet {
	static final int MEMORY_CACHE_SIZE = 60;

	/**
	 * Access order plus removeEldestEntry make this an LRU cache: once a 61st bitmap goes in, the
	 * least recently used one is dropped.
	 */
	final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > MEMORY_CACHE_SIZE;
		}
	});
	/**
	 * Holds the URL last requested for each view, and its weak keys let views that are gone be
	 * collected. A load whose URL no longer matches is dropped, which matters when list rows reuse
	 * their views.
	 */
	final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	final ExecutorService executorService = Executors.newFixedThreadPool(3);
	final Handler handler = new Handler(Looper.getMainLooper());
	final File cacheDir;

	public ImageLoaderNet(Context context) {
		cacheDir = new File(context.getCacheDir(), "lazylist");
		cacheDir.mkdirs();
	}

	/** The image if it is in the memory cache, else null. */
	public Bitmap getImage(String url) {
		return url == null ? null : memoryCache.get(url);
	}

	public void DisplayImage(String url, ImageView imageView) {
		display(url, imageView, null, false);
	}

	public void DisplayImage(String url, ImageView imageView, View parent) {
		display(url, imageView, parent, false);
	}

	/** Shows the image drawn round; with noCache the image is fetched again. */
	public void DisplayRoundedImage(String url, ImageView imageView, boolean noCache) {
		if (noCache && url != null) {
			memoryCache.remove(url);
			// Both cache levels are cleared, so the image is fetched again.
			new File(cacheDir, V.md5(url)).delete();
		}
		display(url, imageView, null, true);
	}

	void display(final String url, final ImageView imageView, final View parent, final boolean rounded) {
		if (url == null || imageView == null)
			return;
		// Recorded before the cache check, so an older pending load for this view sees a different
		// URL and does nothing.
		imageViews.put(imageView, url);
		Bitmap bm = memoryCache.get(url);
		if (bm != null) {
			show(imageView, bm, parent, rounded);
			return;
		}
		executorService.submit(new Runnable() {
			public void run() {
				// Checked before the costly load, and again on the main thread, because the view
				// may have been given another URL in the meantime.
				if (!url.equals(imageViews.get(imageView)))
					return;
				final Bitmap loaded = getBitmap(url);
				// A failed load is not cached, so the next request tries again, and the view keeps
				// its old image.
				if (loaded != null)
					memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					public void run() {
						if (loaded != null && url.equals(imageViews.get(imageView)))
							show(imageView, loaded, parent, rounded);
					}
				});
			}
		});
	}

	void show(ImageView imageView, Bitmap bm, View parent, boolean rounded) {
		if (rounded)
			imageView.setImageDrawable(new RoundedDrawable(bm));
		else
			imageView.setImageBitmap(bm);
		if (parent != null)
			parent.invalidate();
	}

	/** Synchronous: decodes a local path, or the downloaded (disk cached) file of a URL. */
	public Bitmap getBitmap(String url) {
		if (url == null)
			return null;
		// display calls this on a pool thread; a direct call blocks until any download finishes.
		String path = url.startsWith("http") ? getFileSaved(url) : url;
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	/** The local file of a URL already downloaded, else null. */
	public String getFileExists(String url, boolean checkEmpty) {
		if (url == null)
			return null;
		File f = url.startsWith("http") ? new File(cacheDir, V.md5(url)) : new File(url);
		// A zero-length file counts as not downloaded.
		return f.exists() && f.length() > 0 ? f.getPath() : null;
	}

	/** Downloads a URL into the disk cache; its local path, or null on failure. */
	public String getFileSaved(String url) {
		String exists = getFileExists(url, true);
		if (exists != null)
			return exists;
		File f = new File(cacheDir, V.md5(url));
		// Downloads straight into the cache file; success is judged only by whether the file
		// exists afterwards.
		VLib.HttpGetQuickBitmapNoErrorToFile(url, f.getPath());
		return f.exists() ? f.getPath() : null;
	}

	public void clearMemoryCache() {
		memoryCache.clear();
	}

	public void clearCache() {
		clearCache(0L);
	}

	/** Forgets the memory cache and deletes the downloaded files older than maxAge ms. */
	public void clearCache(long maxAge) {
		memoryCache.clear();
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		long now = System.currentTimeMillis();
		// With maxAge 0 every file with a past time is deleted, since its age is never negative;
		// with 86400000 only files at least a day old are deleted.
		for (File f : files)
			if (now - f.lastModified() >= maxAge)
				f.delete();
	}
}
