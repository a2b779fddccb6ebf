package com.belroria.util.kinoclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

public class ClassWall {

	final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	BitmapFactory.Options options = new BitmapFactory.Options();
	String TAG = "ClassWall:";
	public ClassListOfClip clipList = null;
	public ClassListOfJPG JPGList = null;
	public ClassSetAlbum setAlbum[] = new ClassSetAlbum[8];

	public int length = 0;

	public int wallNo = -1;

	public long setNo[] = new long[8];
	public int kinoCount[] = new int[8];

	public String JPGName[] = { "", "", "", "", "", "", "", "" };
	public Bitmap JPG[] = new Bitmap[8];
	public Bitmap JPG1 = null;
	public String bPNGName[] = { "", "", "", "", "", "", "", "" };
	public Bitmap bPNGs[] = new Bitmap[8];

	public int bPNGOption[];
	public int bPNGrotate[];
	public int bPNGx[];
	public int bPNGy[];
	public long clipPath[];
	public String setalbum[];
	public int alphaWidth[];
	public int alphaHeight[];

	public ClassWall(int _length) {

		length = _length;

		// Most arrays built by the field initializers with 8 entries are replaced here by arrays
		// of _length, while kinoCount keeps 8 entries.
		setNo = new long[_length];
		JPGName = new String[_length];
		JPG = new Bitmap[_length];
		bPNGName = new String[_length];
		bPNGs = new Bitmap[_length];
		bPNGOption = new int[_length];
		bPNGrotate = new int[_length];
		for (int i = 0; i < _length; i++) {
			bPNGOption[i] = 0;
			bPNGrotate[i] = 0;
			JPGName[i] = "";
			JPG[i] = null;
			bPNGName[i] = "";
		}
		JPG1 = null;
		bPNGx = null;
		bPNGy = null;
		clipPath = null;
		bPNGx = new int[_length];
		bPNGy = new int[_length];
		clipPath = new long[_length];
		setalbum = new String[_length];
		alphaWidth = new int[_length];
		alphaHeight = new int[_length];
		setAlbum = new ClassSetAlbum[_length];

	}

	public void setWall(int no, String jname, String pname, int x, int y) {
		try {
			// wallNo records the last slot written, and clear resets it to -1.
			wallNo = no;
			JPGName[no] = jname;
			bPNGName[no] = pname;
			bPNGOption[no] = 2;
			bPNGx[no] = x;
			bPNGy[no] = y;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setSetNo(int no, long _setNo) {
		setNo[no] = _setNo;
	}

	public void setSetAlbum(Context context, int no, String _setUrl) {
		// clear sets setAlbum to null, so it is rebuilt here with 8 entries before use.
		if (setAlbum == null) {
			setAlbum = new ClassSetAlbum[8];
		}
		// Only slots 1 to 7 with a non-null URL are accepted, and an existing album is cleared
		// before it is replaced.
		if (_setUrl != null && no > 0 && no < 8) {
			if (this.setAlbum[no] != null) {
				this.setAlbum[no].clearAll();
			}
			this.setAlbum[no] = new ClassSetAlbum(context);
			this.setAlbum[no].setUrl(_setUrl);
		}
	}

	public void clear() {
		wallNo = -1;
		try {
			if (JPG1 != null) {
				JPG1.recycle();
			}
			JPG1 = null;

			if (JPG != null) {

				// The loop starts at 1, so slot 0's bitmap and name are not recycled or reset
				// here, though the array itself is dropped below.
				for (int i = 1; i < length; i++) {
					try {
						if (JPG[i] != null) {
							JPG[i].recycle();
							JPG[i] = null;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					JPGName[i] = "";
				}
			}
			JPG = null;
			JPGName = null;

			if (bPNGs != null) {

				for (int i = 1; i < length; i++) {
					try {
						if (bPNGs[i] != null) {
							bPNGs[i].recycle();
							bPNGs[i] = null;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					bPNGName[i] = "";
				}
			}
			bPNGs = null;
			bPNGName = null;

			if (this.clipList != null) {
				this.clipList.clear();
			}
			this.setAlbum = null;
			this.JPG = null;
			this.clipList = null;
			this.JPGList = null;

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Requests a garbage collection once the bitmaps are recycled and their references
		// dropped.
		System.gc();
	}
}
