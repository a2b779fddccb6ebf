/*
 * Runnable that, when run, shows a toast with the same message as the new-set variant, using the
 * context held by its VNet.DownloadSetNormalThread.
 */
package com.belroria.mywallpaper;

import com.belroria.util.networkbitmap.VLib;

class DownloadSetNormalToast implements Runnable {
	final VNet.DownloadSetNormalThread thread;

	DownloadSetNormalToast(
			VNet.DownloadSetNormalThread thread) {

		this.thread = thread;
	}

	@Override
	public void run() {
		VLib.showToast(thread.context, R.string.Kinoiscopiedtohomescreen);

	}

}
