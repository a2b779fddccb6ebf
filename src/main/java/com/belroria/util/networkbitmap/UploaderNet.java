/*
 * Runs every upload, download and toss on its own background thread, so the caller returns before
 * anything is sent. An upload first posts the kino's fields, encrypted, together with the identity
 * fields from user(). Only an answer starting with "OK;" gives a group id. Each file is then sent
 * under that id with a name matching its place under V.path1, and a final done call follows. A
 * download fetches the listed files into a temporary folder, then renames each piece into V.path1
 * under one new number taken from the clock and rewrites the set and frame records to that number.
 */
package com.belroria.util.networkbitmap;

import android.content.Context;

import com.belroria.mywallpaper.V;
import com.belroria.mywallpaper.VNet;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.kinoclass.ClassFrame;
import com.belroria.util.kinoclass.ClassWallpaperSet;

import java.io.File;
import java.util.HashMap;

/**
 * Sends kinos and tosses to the server and fetches shared kinos, each in the background.
 * A kino goes up as a group (share_upload318.php answers "OK;<groupid>") and then its files one by
 * one, named as they lie under V.path1 (set, userjpg, thumb, thumbani/<i>, clip/<i>, frame).
 */
public class UploaderNet {
	/**
	 * Prefix of every endpoint this class posts to; each call appends a script name to it.
	 */
	public static final String HOST = "http://app-server.example/upload/";
	/**
	 * Keys of a toss's JSON whose values may be local media paths; effectPang uploads each such
	 * file and puts the returned URL in place of the path.
	 */
	static final String[] TOSS_MEDIA = { "iconurl_0", "imagePath", "soundPath", "videoPath" };

	/**
	 * Used for category strings and passed on to the download thread and VNet.
	 */
	final Context context;

	public UploaderNet(Context context) {
		this.context = context;
	}

	/** A public upload, listed in Hot, New, search and the user's profile. */
	public void setUpload(String setPath, String jpgPath, long thumb, int bPNGoption, long clipPath, String subject,
			String tag, boolean[] categorySelected) {
		// Each selected index adds the string of V.categoryTag_item at that index plus ';'. For
		// example, selecting indexes 0 and 2 gives "<item0>;<item2>;". A null array gives "". The
		// array must not be longer than V.categoryTag_item.
		StringBuilder category = new StringBuilder();
		for (int i = 0; categorySelected != null && i < categorySelected.length; i++)
			if (categorySelected[i])
				category.append(context.getString(V.categoryTag_item[i])).append(';');
		upload(setPath, jpgPath, thumb, bPNGoption, clipPath, subject, tag, category.toString(), "");
	}

	/** A kino sent to the chosen users only ("id1;id2;"). */
	public void setUploadPrivate(String setPath, String jpgPath, long thumb, int bPNGoption, long clipPath,
			String subject, String userSelected) {
		// A private upload sends empty tag and category and carries only its recipients.
		upload(setPath, jpgPath, thumb, bPNGoption, clipPath, subject, "", "", userSelected);
	}

	/**
	 * All values are captured by the thread; results and failures are never reported back to the
	 * caller.
	 */
	void upload(final String setPath, final String jpgPath, final long thumb, final int bPNGoption, final long clipPath,
			final String subject, final String tag, final String category, final String userSelected) {
		new Thread() {
			public void run() {
				HashMap<String, String> hMap = user();
				hMap.put("subject", subject);
				hMap.put("tag", tag);
				hMap.put("category", category);
				hMap.put("cliptype", clipType(clipPath));
				hMap.put("bpngoption", "" + bPNGoption);
				hMap.put("userSelected", userSelected);
				// Any answer not starting with "OK;" ends the thread silently, so no file is sent
				// and no done call is made.
				String answer = V.HttpPostEncrypt(HOST + "share_upload318.php", hMap);
				if (!answer.startsWith("OK;"))
					return;
				// The group id is the rest of the answer, trimmed; for example "OK;4521\n" gives
				// "4521". Every file below is sent under it.
				String groupId = answer.substring(3).trim();
				// uploadFile already skips paths that are not files, so the JPEG check here only
				// spares a needless call.
				uploadFile(groupId, "set", setPath);
				if (jpgPath != null && new File(jpgPath).exists())
					uploadFile(groupId, "userjpg", jpgPath);
				// The thumb number names both the thumbnail file and the folder of animated
				// thumbnail frames.
				uploadFile(groupId, "thumb", V.path1 + "/thumb/" + thumb);
				uploadFolder(groupId, "thumbani", V.path1 + "/thumbani/" + thumb);
				// Zero means no clip, matching clipType's "jpg". In that case neither the clip
				// folder nor its frame record is sent.
				if (clipPath != 0) {
					uploadFolder(groupId, "clip", V.path1 + "/clip/" + clipPath);
					uploadFile(groupId, "frame", V.path1 + "/frame/" + clipPath);
				}
				// A fresh map, so the done call carries only the identity fields and the group id.
				// The results of the file uploads are not checked before it.
				hMap = user();
				hMap.put("groupid", groupId);
				V.HttpPostEncrypt(HOST + "share_upload_done318.php", hMap);
			}
		}.start();
	}

	/** "jpg" for a set without a clip; a clip is a "slide" when its frames show at photo-slide speed, else a "video". */
	static String clipType(long clipPath) {
		if (clipPath == 0)
			return "jpg";
		// Reads the clip's frame record by its number, and only the first frame's delay decides. A
		// delay at or above V.PHOTOSLIDE_MIN_SPEED gives "slide"; an empty record gives "video".
		ClassFrame frame = new ClassFrame();
		frame.readFromFile(clipPath);
		return frame.length > 0 && frame.getDelayTime(0) >= V.PHOTOSLIDE_MIN_SPEED ? "slide" : "video";
	}

	/**
	 * Identity fields sent with every request: the MD5 of V.uniqueUserId and the IMEI passed
	 * through V.Mcrypt_encode. A new map is built on each call, so requests never share entries.
	 */
	HashMap<String, String> user() {
		HashMap<String, String> hMap = new HashMap<String, String>();
		hMap.put("from_id", V.md5(V.uniqueUserId));
		hMap.put("imei", V.Mcrypt_encode(V.IMEI));
		return hMap;
	}

	void uploadFolder(String groupId, String name, String folder) {
		File[] files = new File(folder).listFiles();
		VLib.sortByName(files);
		for (int i = 0; files != null && i < files.length; i++)
			uploadFile(groupId, name + "/" + files[i].getName(), files[i].getPath());
	}

	/**
	 * Returns the stored file's URL, or null when the path is not a regular file or the answer
	 * lacks the http prefix, as with "ERROR;NETWORK".
	 */
	String uploadFile(String groupId, String name, String path) {
		if (!new File(path).isFile())
			return null;
		HashMap<String, String> hMap = user();
		hMap.put("groupid", groupId);
		hMap.put("name", name);
		String url = VLib.HttpPostFileUpload(HOST + "share_uploadfile318.php", hMap, path).trim();
		return url.startsWith("http") ? url : null;
	}

	/**
	 * Downloads a shared kino (share_download318.php answers its files as parallel arrays name and
	 * url) into V.path1 under new numbers, and puts it on the home screen.
	 */
	public void setDownload(final int screenno, final String groupId) {
		// The work is a Runnable handed to VNet.DownloadSetNewThread, which is started at once.
		new VNet.DownloadSetNewThread(context, new Runnable() {
			public void run() {
				HashMap<String, String> hMap = user();
				hMap.put("groupid", groupId);
				JSONPOST j = new JSONPOST(V.HttpPostEncrypt(HOST + "share_download318.php", hMap));
				// The clock value names the temp folder and becomes the number of every renamed
				// piece, so the set, thumb, clip and frame of this kino all share one number.
				long setNo = System.currentTimeMillis();
				File temp = new File(V.path1 + "/temp/" + setNo);
				// Each file is written to temp/<name>. Names like thumbani/3 land in subfolders
				// because writeBytes creates parent folders. A failed download just leaves that
				// file missing.
				for (int i = 0; i < j.getInt("count"); i++)
					VLib.HttpGetQuickBitmapNoErrorToFile(j.getString("url", i), temp + "/" + j.getString("name", i));
				// Without the set file nothing is moved or shown, and the temp folder is left as
				// it is.
				if (!new File(temp, "set").exists())
					return;
				ClassWallpaperSet wset = new ClassWallpaperSet();
				// The set must be moved before readFromFile, which finds it by number; its thumb
				// is then pointed at the new number.
				new File(temp, "set").renameTo(new File(V.path1 + "/set/" + setNo));
				wset.readFromFile(setNo);
				wset.thumb = setNo;
				new File(temp, "thumb").renameTo(new File(V.path1 + "/thumb/" + setNo));
				new File(temp, "thumbani").renameTo(new File(V.path1 + "/thumbani/" + setNo));
				// JPGPath gets the new path only if the move succeeded, otherwise "".
				wset.JPGPath = new File(temp, "userjpg").renameTo(new File(V.path1 + "/userjpg/" + setNo))
						? V.path1 + "/userjpg/" + setNo : "";
				// A clip counts only if its folder was moved. Its frame record is then read and
				// written again through add(setNo, ...), keeping each frame's number and delay.
				if (new File(temp, "clip").renameTo(new File(V.path1 + "/clip/" + setNo))) {
					wset.clipPath = setNo;
					ClassFrame old = new ClassFrame();
					new File(temp, "frame").renameTo(new File(V.path1 + "/frame/" + setNo));
					old.readFromFile(setNo);
					ClassFrame frame = new ClassFrame();
					for (int i = 0; i < old.length; i++)
						frame.add(setNo, old.getNo(i), old.getDelayTime(i));
					frame.writeToFile(setNo);
				} else
					wset.clipPath = 0;
				// The set is written last, once its fields point at setNo, and only then is it put
				// on home screen screenno.
				wset.writeToFile(setNo);
				VNet.writeWallpreferAsKino(context, screenno, setNo);
			}
		}).start();
	}

	/**
	 * Sends a toss: uploads the local media that the toss names, puts their URLs in their place,
	 * then posts it to the users of userSelected with its subject.
	 */
	public void effectPang(final JSONPOST j) {
		new Thread() {
			public void run() {
				// Only values that are non-empty, not already http URLs and name an existing file
				// are uploaded. A failed upload leaves the local path in the JSON.
				for (String key : TOSS_MEDIA) {
					String path = j.getString(key);
					if (path.length() > 0 && !path.startsWith("http") && new File(path).isFile()) {
						HashMap<String, String> hMap = user();
						hMap.put("name", key);
						String url = VLib.HttpPostFileUpload(HOST + "pang_uploadfile318.php", hMap, path).trim();
						if (url.startsWith("http"))
							j.putString(key, url);
					}
				}
				// Sent only after all media uploads, so the json string carries the URLs that were
				// obtained.
				HashMap<String, String> hMap = user();
				hMap.put("userSelected", j.getString("userSelected"));
				hMap.put("subject", j.getString("subject"));
				hMap.put("json", j.toString());
				V.HttpPostEncrypt(HOST + "pang_send318.php", hMap);
			}
		}.start();
	}
}
