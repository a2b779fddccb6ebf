/*
 * Keeps a list of image entries as three parallel lists: a directory number, a trimmed path and a
 * screen slot, with Length counting the entries. add and remove change all three together so one
 * index names one entry in each list, and compareScreenNo fills in the slots from the shared V
 * settings.
 */
package com.belroria.util.kinoclass;

import android.graphics.Bitmap;

import com.belroria.mywallpaper.V;

import java.util.ArrayList;
import java.util.List;

public class ClassListOfJPG {

	public int Length = 0;

	public List<Integer> dirNo = new ArrayList<Integer>();
	public List<String> path = new ArrayList<String>();
	public List<Integer> screenNo = new ArrayList<Integer>();

	public ClassListOfJPG() {
	}

	public void add(int no, String _path, Bitmap JPG) {

		dirNo.add(Integer.valueOf(no));
		// Removes every ".j" and ".p" substring, so "/d/42.j" becomes "/d/42", which is the form
		// compareScreenNo matches against a set number.
		path.add(_path.replace(".j", "").replace(".p", ""));

		screenNo.add(Integer.valueOf(0));
		Length++;

	}

	public void remove(int no) {
		// Out-of-range indexes are ignored rather than thrown.
		if (no < Length && no >= 0) {
			dirNo.remove(no);
			path.remove(no);
			screenNo.remove(no);
			Length--;
		}
	}

	public void clear() {
		Length = 0;
		try {
			if (dirNo != null) {
				dirNo.clear();
			}
			dirNo = null;
			if (path != null) {
				path.clear();
			}
			path = null;
			if (screenNo != null) {
				screenNo.clear();
			}
			screenNo = null;

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		System.gc();
	}

	public int getInteger(int no) {
		if (no < Length) {
			return dirNo.get(no);
		} else {
			return -1;
		}
	}

	public String getPath(int no) {
		if (no < Length) {
			return path.get(no);
		} else {
			return null;
		}

	}

	public int getScreenNo(int no) {
		if (no < Length) {
			return screenNo.get(no);

		} else {
			return 0;
		}
	}

	public void sortByScreenNo() {
	}

	public void compareScreenNo() {
		for (int i = 0; i < this.path.size(); i++) {
			screenNo.set(i, Integer.valueOf(0));

			// Slots 1 to 7 are checked in order, so the last match wins; e.g. path "/d/42" with
			// setNo[3] of 42 and WallpaperType[3] of 0 gives screenNo 3.
			for (int j = 1; j < 8; j++) {
				if ((V.WallpaperType[j] == 0) && (V.myWall.setNo[j] > 0)) {
					if (path.get(i).endsWith("/" + V.myWall.setNo[j])) {
						screenNo.set(i, Integer.valueOf(j));
					}
				}
			}
		}
	}
}
