/*
 * Swaps in an image loader whose getBitmap reads MediaStore mini thumbnails by id, of images or of
 * videos according to isTypeVideo. The loader's memory cache and view checks stay as they are.
 */
package com.belroria.util.lazyadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.util.List;

/** Base of the gallery grids: the data are MediaStore ids of images, or of videos. */
public class LazyAdapterLocalThumb extends LazyAdapterNet {
	protected boolean isTypeVideo;

	public LazyAdapterLocalThumb(Activity a, List<String> mediaStoreIds) {
		this(a, mediaStoreIds, false);
	}

	public LazyAdapterLocalThumb(Activity a, List<String> mediaStoreIds, boolean _isTypeVideo) {
		super(a, mediaStoreIds);
		isTypeVideo = _isTypeVideo;
	}

	@Override
	protected ImageLoaderNet newImageLoader(final Context context) {
		// isTypeVideo is read when each load runs, not when the loader is made. newImageLoader is
		// called from the super constructor, before the field is set.
		return new ImageLoaderNet(context) {
			@Override
			public Bitmap getBitmap(String id) {
				try {
					// An id that is not a number throws NumberFormatException, which is caught
					// below and gives no image.
					long mediaId = Long.parseLong(id);
					return isTypeVideo
							? MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), mediaId, MediaStore.Video.Thumbnails.MINI_KIND, null)
							: MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
				} catch (RuntimeException e) {
					return null;
				}
			}
		};
	}
}
