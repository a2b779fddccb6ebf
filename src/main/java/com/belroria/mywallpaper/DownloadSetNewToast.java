/*
 * Runnable that, when run, shows the R.string.Kinoiscopiedtohomescreen message as a toast, using
 * the context held by its VNet.DownloadSetNewThread.
 */
package com.belroria.mywallpaper;

import com.belroria.util.networkbitmap.VLib;

class DownloadSetNewToast implements Runnable {
	final VNet.DownloadSetNewThread thread;

	DownloadSetNewToast(
			VNet.DownloadSetNewThread thread) {

		this.thread = thread;
	}

	@Override
	public void run() {
		VLib.showToast(thread.context, R.string.Kinoiscopiedtohomescreen);

	}

}
