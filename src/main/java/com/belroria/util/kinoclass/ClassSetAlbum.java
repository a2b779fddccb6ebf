/*
 * Reads an album description of key=value entries separated by ';' from a local file or a URL
 * (cached on disk), keeps every page's values in parallel lists indexed by page position, and
 * draws the current page onto a Canvas. Drawing lays out a background image, up to nine pictures
 * and nine text buttons in a 480x800 design space scaled to the screen. checkButtonPressed maps a
 * touch back to the goto target of the button or picture under it. curPage, the lists, the scale
 * factors and isBusy are shared by all methods. The album must be read before drawing, and picture
 * hit tests use sizes that drawPageUnit records.
 */
package com.belroria.util.kinoclass;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.networkbitmap.VLib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ClassSetAlbum {
	/**
	 * Set to true while drawPageUnit or loadBitmap runs and reset at their ends or on their error
	 * paths; loadBitmap does nothing when it finds it true.
	 */
	public boolean isBusy = false;
	final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	public String loadUrl = "";
	public int length = 0;			// 페이지 길이
	public int curPage;				// 현재 페이지
	public int screenPage;
	public String pic_url = "";
	public String title = "";
	public String emblem = "";
	public String author = "";
	public String duedate = "";
	public String width = "";
	public String height = "";
	public Bitmap webBm = null;
	/**
	 * Ratios of the portrait screen size to the 480x800 design size, set by init_locale_all and
	 * used both to scale the canvas and to scale button and picture boxes in touch tests.
	 */
	float scaleW, scaleH;
	int screenW, screenH;
	/**
	 * Status bar offset in screen pixels: 25dp converted for the display's density and floored.
	 * Drawing and hit tests shift by it vertically.
	 */
	int statusbarHeight;
	LoadPageThread loadPageThread = null;
	DrawPageThread drawPageThread = null;
	public Context context;
	/**
	 * Every list below holds one entry per page, at the page's index in page. addNewPage grows
	 * them all together, so an index valid in page is valid in each of them. Entries stay null
	 * until the album sets them.
	 */
	ArrayList<String> page = new ArrayList<String>();;
	ArrayList<String> pic = new ArrayList<String>();;
	ArrayList<String> align = new ArrayList<String>();;
	ArrayList<String> p1 = new ArrayList<String>();;
	ArrayList<String> p2 = new ArrayList<String>();;
	ArrayList<String> p3 = new ArrayList<String>();;
	ArrayList<String> p4 = new ArrayList<String>();;
	ArrayList<String> p5 = new ArrayList<String>();;
	ArrayList<String> p6 = new ArrayList<String>();;
	ArrayList<String> p7 = new ArrayList<String>();;
	ArrayList<String> p8 = new ArrayList<String>();;
	ArrayList<String> p9 = new ArrayList<String>();;
	ArrayList<String> p1goto = new ArrayList<String>();;
	ArrayList<String> p2goto = new ArrayList<String>();;
	ArrayList<String> p3goto = new ArrayList<String>();;
	ArrayList<String> p4goto = new ArrayList<String>();;
	ArrayList<String> p5goto = new ArrayList<String>();;
	ArrayList<String> p6goto = new ArrayList<String>();;
	ArrayList<String> p7goto = new ArrayList<String>();;
	ArrayList<String> p8goto = new ArrayList<String>();;
	ArrayList<String> p9goto = new ArrayList<String>();;
	ArrayList<String> p1xy = new ArrayList<String>();;
	ArrayList<String> p2xy = new ArrayList<String>();;
	ArrayList<String> p3xy = new ArrayList<String>();;
	ArrayList<String> p4xy = new ArrayList<String>();;
	ArrayList<String> p5xy = new ArrayList<String>();;
	ArrayList<String> p6xy = new ArrayList<String>();;
	ArrayList<String> p7xy = new ArrayList<String>();;
	ArrayList<String> p8xy = new ArrayList<String>();;
	ArrayList<String> p9xy = new ArrayList<String>();;
	ArrayList<Integer> p1w = new ArrayList<Integer>();;
	ArrayList<Integer> p2w = new ArrayList<Integer>();;
	ArrayList<Integer> p3w = new ArrayList<Integer>();;
	ArrayList<Integer> p4w = new ArrayList<Integer>();;
	ArrayList<Integer> p5w = new ArrayList<Integer>();;
	ArrayList<Integer> p6w = new ArrayList<Integer>();;
	ArrayList<Integer> p7w = new ArrayList<Integer>();;
	ArrayList<Integer> p8w = new ArrayList<Integer>();;
	ArrayList<Integer> p9w = new ArrayList<Integer>();;
	ArrayList<Integer> p1h = new ArrayList<Integer>();;
	ArrayList<Integer> p2h = new ArrayList<Integer>();;
	ArrayList<Integer> p3h = new ArrayList<Integer>();;
	ArrayList<Integer> p4h = new ArrayList<Integer>();;
	ArrayList<Integer> p5h = new ArrayList<Integer>();;
	ArrayList<Integer> p6h = new ArrayList<Integer>();;
	ArrayList<Integer> p7h = new ArrayList<Integer>();;
	ArrayList<Integer> p8h = new ArrayList<Integer>();;
	ArrayList<Integer> p9h = new ArrayList<Integer>();;
	ArrayList<String> b1 = new ArrayList<String>();;
	ArrayList<String> b2 = new ArrayList<String>();;
	ArrayList<String> b3 = new ArrayList<String>();;
	ArrayList<String> b4 = new ArrayList<String>();;
	ArrayList<String> b5 = new ArrayList<String>();;
	ArrayList<String> b6 = new ArrayList<String>();;
	ArrayList<String> b7 = new ArrayList<String>();;
	ArrayList<String> b8 = new ArrayList<String>();;
	ArrayList<String> b9 = new ArrayList<String>();;
	ArrayList<String> b1goto = new ArrayList<String>();;
	ArrayList<String> b2goto = new ArrayList<String>();;
	ArrayList<String> b3goto = new ArrayList<String>();;
	ArrayList<String> b4goto = new ArrayList<String>();;
	ArrayList<String> b5goto = new ArrayList<String>();;
	ArrayList<String> b6goto = new ArrayList<String>();;
	ArrayList<String> b7goto = new ArrayList<String>();;
	ArrayList<String> b8goto = new ArrayList<String>();;
	ArrayList<String> b9goto = new ArrayList<String>();;
	ArrayList<String> b1xy = new ArrayList<String>();;
	ArrayList<String> b2xy = new ArrayList<String>();;
	ArrayList<String> b3xy = new ArrayList<String>();;
	ArrayList<String> b4xy = new ArrayList<String>();;
	ArrayList<String> b5xy = new ArrayList<String>();;
	ArrayList<String> b6xy = new ArrayList<String>();;
	ArrayList<String> b7xy = new ArrayList<String>();;
	ArrayList<String> b8xy = new ArrayList<String>();;
	ArrayList<String> b9xy = new ArrayList<String>();;

	/**
	 * Keys the parser accepts for per-page values; the list holding a key's values sits at the
	 * same index in tag_name.
	 */
	String[] tag_string = { 
		"page", "pic", "align", // 페이지 담당, 3
		"p1", "p2", "p3", "p4", "p5", "p6", "p7", "p8", "p9", 
		"p1goto", "p2goto", "p3goto", "p4goto", "p5goto", "p6goto", "p7goto", "p8goto", "p9goto", 
		"p1xy", "p2xy", "p3xy", "p4xy", "p5xy", "p6xy", "p7xy", "p8xy", "p9xy", 
		"b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9",  // 버튼 담당
		"b1goto", "b2goto", "b3goto", "b4goto", "b5goto", "b6goto", "b7goto", "b8goto", "b9goto", 
		"b1xy", "b2xy", "b3xy", "b4xy", "b5xy", "b6xy", "b7xy", "b8xy", "b9xy" };
	
	/**
	 * Parallel to tag_string for its first entries; the extra width and height lists at the end
	 * have no key, so the parser never fills them, but addNewPage and clearAll still grow and
	 * clear them with the rest.
	 */
	ArrayList[] tag_name = { page, pic, align, // 페이지 담당, 3
		p1, p2, p3, p4, p5, p6, p7, p8, p9, 
		p1goto, p2goto, p3goto, p4goto, p5goto, p6goto, p7goto, p8goto, p9goto, 
		p1xy, p2xy, p3xy, p4xy, p5xy, p6xy, p7xy, p8xy, p9xy, 
		b1, b2, b3, b4, b5, b6, b7, b8, b9, // 버튼 담당
		b1goto, b2goto, b3goto, b4goto, b5goto, b6goto, b7goto, b8goto, b9goto, 
		b1xy, b2xy, b3xy, b4xy, b5xy, b6xy, b7xy, b8xy, b9xy,
		p1w, p2w, p3w, p4w, p5w, p6w, p7w, p8w, p9w, 
		p1h, p2h, p3h, p4h, p5h, p6h, p7h, p8h, p9h };
	
	/**
	 * Groups the picture lists by slot so slot i (p1 is slot 0) can be read across name, goto,
	 * position and measured size.
	 */
	ArrayList[] pic_name = { p1, p2, p3, p4, p5, p6, p7, p8, p9 }; 
	ArrayList[] pic_goto = { p1goto, p2goto, p3goto, p4goto, p5goto, p6goto, p7goto, p8goto, p9goto }; 
	ArrayList[] pic_xy = { p1xy, p2xy, p3xy, p4xy, p5xy, p6xy, p7xy, p8xy, p9xy }; 
	ArrayList[] pic_w = { p1w, p2w, p3w, p4w, p5w, p6w, p7w, p8w, p9w }; 
	ArrayList[] pic_h = { p1h, p2h, p3h, p4h, p5h, p6h, p7h, p8h, p9h }; 
	
	String[] button_string = { "b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9" }; 
	/**
	 * Same grouping for the nine button slots.
	 */
	ArrayList[] button_name = { b1, b2, b3, b4, b5, b6, b7, b8, b9 }; 
	ArrayList[] button_goto = { b1goto, b2goto, b3goto, b4goto, b5goto, b6goto, b7goto, b8goto, b9goto }; 
	ArrayList[] button_xy = { b1xy, b2xy, b3xy, b4xy, b5xy, b6xy, b7xy, b8xy, b9xy }; 
	
	
	/**
	 * Number of distinct pages read so far.
	 */
	public int size() { return length; }
	
	
	/**
	 * Returns the index of the page named _page, adding it at the end of all lists if it is new.
	 * Example: with pages "1","2" stored, "2" returns 1, and "7" adds a third row and returns 2.
	 */
	public int addNewPage(String _page) {
		int i;
		for ( i = 0; i < length; i++) {
			if(page.get(i).equals(_page)) {
				return i;
			}
		}

		// Appends a null to every list first so the page row exists everywhere before its name is
		// stored; this keeps page.size() equal to length.
		for ( i = 0; i < tag_name.length; i++) {
			tag_name[i].add(null);
		}
		page.set(length++, _page);
		return length - 1;
	}
	
	 /**
	  * Empties the album's header strings and every per-page list; emblem and curPage are left as
	  * they are.
	  */
	 public void clearAll() {
		pic_url = "";
		title = "";
		author = "";
		duedate = "";
		width = "";
		height = "";
		length = 0;	// 페이지 길이
		webBm = null;

		for (int i = 0; i < tag_name.length; i++) {
			tag_name[i].clear();
		}
	}

	/**
	 * init_locale_all needs the passed Context for the window service and display metrics; only
	 * the application Context is kept afterwards.
	 */
	ClassSetAlbum(Context _context, int _screenPage) {
		init_locale_all(_context);
		this.context = _context.getApplicationContext();
		screenPage = _screenPage;
		this.length = 0;	// 페이지 길이
		this.curPage = 0;	// 현재 페이지
		
		clearAll();
	}
	ClassSetAlbum(Context _context) {
		init_locale_all(_context);
		this.context = _context.getApplicationContext();
		this.length = 0;	// 페이지 길이
		this.curPage = 0;	// 현재 페이지
		
		clearAll();
	}	

	/**
	 * Synchronized with reads and draws so a reload never runs while drawPageUnit walks the lists.
	 */
	public synchronized void reloadUrl() {
		this.length = 0;	// 페이지 길이
		this.curPage = 0;	// 현재 페이지
		clearAll();	// the pages are read anew, not added after the old ones
		readFromFile(loadUrl);
	}

	public synchronized void setUrl(String _loadUrl) {
		this.length = 0;	// 페이지 길이
		this.curPage = 0;	// 현재 페이지
		clearAll();	// the new album's pages replace the old ones
		loadUrl = _loadUrl;
		readFromFile(loadUrl);
	}
	
	/**
	 * Reads the album from loadUrl on a new thread and returns at once; loadUrl must be set first.
	 */
	public void loadUrl() {
		(new loadUrlThread()).start();
	}

	/**
	 * Returns true when the album file exists and was parsed, false when there is no file or a
	 * value could not be stored. An http URL is first cached to a file named by V.md5 of the URL
	 * under V.pathInternal. Any other value is read as a local path.
	 */
	public synchronized boolean readFromFile(String _loadUrl) {
		String mFilename = "";
		String _tempfile = _loadUrl;
		// URLs ending in a script or page extension are fetched as text; any other http URL goes
		// through the binary fetch to the same kind of cache file.
		if (_loadUrl.startsWith("http")) {
			if(_loadUrl.contains(".php") 
					|| _loadUrl.contains(".asp") 
					|| _loadUrl.contains(".htm") 
					|| _loadUrl.contains(".jsp") 
					|| _loadUrl.contains(".html") ) {
				_tempfile = V.pathInternal + "/" + V.md5(_loadUrl);
				File afile = new File(_tempfile);
				// 1분 이상 지난 캐시만 다시 받는다
				if (!afile.exists() || afile.lastModified() < System.currentTimeMillis() - 60000) {
					String html = V.HttpGetOld(_loadUrl);
					FileOutputStream fis;
					try {
						fis = new FileOutputStream(_tempfile);
						fis.write(html.getBytes());
						fis.flush();
						fis.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				_tempfile = V.pathInternal + "/" + V.md5(_loadUrl);
				File afile = new File(_tempfile);
				if (!afile.exists() || afile.lastModified() < System.currentTimeMillis() - 60000) {
					VLib.HttpGetQuickBitmapNoErrorToFile(_loadUrl, _tempfile);
				}
			}
		}
		
		// From here on the local file is parsed, whether it was downloaded or passed in as a path.
		mFilename = _tempfile;
		File file = new File(mFilename);
		if (file.exists()) {
			String totalline = "";
			try {
				// The whole file is URL-decoded before splitting, so an encoded ';' or '=' in the
				// text becomes a separator.
				totalline = URLDecoder.decode(totalline + VLib.readFile(mFilename), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				totalline = totalline + VLib.readFile(mFilename);
				e.printStackTrace();
			}
			String[] lines = totalline.split(";");

			
			// Page "1" is created at index 0 up front, so per-page keys that come before any page=
			// line belong to it; a later "page=1" finds the same row.
			int curPos = addNewPage("1");
			for (int i = 0; i < lines.length; i ++) {
				// The text "null" is removed from the whole entry before the split, and the limit
				// of 2 keeps any further '=' inside the value. Example: "p1goto=a=b" gives key
				// "p1goto", value "a=b".
				String[] parse = lines[i].replace("null", "").split("=", 2);
				if (parse != null && parse[0] != null && parse.length >= 2) {
					if (parse[0].equalsIgnoreCase("page")) {
						curPos = addNewPage(parse[1]);
					} else if (parse[0].equalsIgnoreCase("url")
							|| parse[0].equalsIgnoreCase("baseurl")) {
						pic_url = parse[1];
					} else if (parse[0].equalsIgnoreCase("title")) {
						title = parse[1];
					} else if (parse[0].equalsIgnoreCase("emblem")) {
						emblem = parse[1];
					} else if (parse[0].equalsIgnoreCase("author")) {
						author = parse[1];
					} else if (parse[0].equalsIgnoreCase("duedate")) {
						duedate = parse[1];
					} else if (parse[0].equalsIgnoreCase("width")) {
						width = parse[1];
					} else if (parse[0].equalsIgnoreCase("height")) {
						height = parse[1];
					} else {
						// Starts at 1 because "page" was handled above; the matched key's list
						// gets the value at the current page's row, replacing any earlier value
						// for that key on that page.
						for (int k = 1; k < tag_string.length; k++) {
							if (tag_string[k].equalsIgnoreCase(parse[0])) {
								try {
									tag_name[k].set(curPos, parse[1]);
								} catch (ArrayIndexOutOfBoundsException e) {
									isBusy = false;
									e.printStackTrace();
									return false;
								}
								break;
							} 
						}
					}
				}
			}
			
			isBusy = false;
			return true;
		}
		return false;
	}
	
	/**
	 * The previous load thread is interrupted and dropped. Since readFromFile is synchronized, a
	 * new read only starts when any running read has returned.
	 */
	public void loadPage(String _url) {
		if (loadPageThread != null) {
			loadPageThread.interrupt();
			loadPageThread = null;
		}
		loadPageThread = new LoadPageThread(_url);
		loadPageThread.start();
	}

	public void loadPageStop() {
		if (loadPageThread != null) {
			loadPageThread.interrupt();	// Thread.stop is not supported here
			loadPageThread = null;
			isBusy = false;
		}
	}
	
	/**
	 * Draws on the caller's thread and returns once the page is on the canvas.
	 */
	public void drawPage(Canvas _c, Resources _res, boolean _refresh, int _offsetX) {
		if (drawPageThread != null) {
			drawPageThread.interrupt();
			drawPageThread = null;
		}
		
		drawPageUnit(_c, _res, _refresh, _offsetX);
	}
	
	public void drawPageStop() {
		if (drawPageThread != null) {
			drawPageThread.interrupt();
			drawPageThread = null;
			isBusy = false;
		}
	}
	
	/**
	 * Runs readFromFile for one URL without changing loadUrl.
	 */
	class LoadPageThread extends Thread {
		String url = "";
		LoadPageThread(String _url) { 
			url = _url; 
		}
		@Override
		public void run() {
			readFromFile(url);
		}
	}

	
	
	class DrawPageThread extends Thread {
		Canvas c;
		Resources res;
		boolean refresh;
		int offsetX;
		DrawPageThread(Canvas _c, Resources _res, boolean _refresh, int _offsetX) { 
			c = _c;
			res = _res;
			refresh = _refresh;
			offsetX = _offsetX;
		}
		@Override
		public void run() {
				drawPageUnit(c, res, refresh, offsetX);
		}
	}

	/**
	 * Draws the current page onto c in design coordinates: the background from pic, then picture
	 * slots in order, then button slots in order. Each group stops at its first empty slot.
	 * refresh is not used here.
	 */
	public synchronized void drawPageUnit(Canvas c, Resources res, boolean refresh, int offsetX) {
		isBusy = true;
		mPaint.setColor(Color.CYAN);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2f);
		mPaint.setStrokeCap(Cap.ROUND);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(25);
		
		// Saved so the translate and scale below are undone by the restore at the end of the
		// button block, which runs on both its normal and its error path.
		c.save();
		c.translate(0, statusbarHeight);
		c.scale(scaleW, scaleH);

		// Only pic is bounds-checked here; a page index outside the other lists ends their loops
		// through the IndexOutOfBoundsException handlers.
		if(curPage >= 0 && curPage < pic.size() && pic.get(curPage) != null) {
			Bitmap bm1 = BitmapFactory.decodeFile(V.path1 + "/userjpg/" + pic.get(curPage));
			if (bm1 != null) {
				 c.drawBitmap(bm1, 0, 0, mPaint);
				 bm1.recycle();
			}
		}
		try {
			// Slots are filled from p1 up; an empty slot ends the loop, so a later slot after a
			// gap is not drawn.
			for (int i = 0; i < pic_name.length; i++) {
				String bname = (String)pic_name[i].get(curPage);
				if (bname != null && !bname.equals("")) {
					int cx = 0;
					int cy = 0;
					String xystr = (String)pic_xy[i].get(curPage);
					if (xystr != null) {
						try {
							// Position is "x,y" in design pixels; on a bad value the coordinates
							// parsed so far are kept and the rest stay 0.
							String[] xy = xystr.split(",");
							cx = Integer.valueOf(xy[0]);
							cy = Integer.valueOf(xy[1]);
						} catch (NullPointerException e)  {
							isBusy = false;
							e.printStackTrace();
						} catch (java.lang.NumberFormatException e)  {
							isBusy = false;
							e.printStackTrace();
						}
					}
					Bitmap picBm = null;
					File aCache; 
					String aCacheFile;
					// Remote pictures are cached under cachekino by V.md5 of the URL; any other
					// name is taken as a file path.
					if(bname.startsWith("http")) {
						aCache = new File(V.pathInternal + "/cachekino/" + V.md5(bname)); 
						aCacheFile = V.pathInternal + "/cachekino/" + V.md5(bname);
					} else {
						aCache = new File(bname);
						aCacheFile = bname;
					}
					if (aCache.exists() && aCache.length() > 0) {
						try {
							picBm = BitmapFactory.decodeFile(aCacheFile);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						
						if (picBm != null) {
							// The measured size is stored per page and slot, and
							// checkButtonPressed reads it back for the hit box.
							pic_w[i].set(curPage, picBm.getWidth());
							pic_h[i].set(curPage, picBm.getHeight());
						} else {
							// A cache file that exists but does not decode is deleted so the next
							// draw downloads it again.
							aCache.delete();
						}
					} else {
						if (bname.startsWith("http")) {
							picBm = VLib.HttpGetQuickBitmapNoErrorToFileAndBitmap(bname, V.pathInternal + "/cachekino/" + V.md5(bname));
							if (picBm != null) {
								pic_w[i].set(curPage, picBm.getWidth());
								pic_h[i].set(curPage, picBm.getHeight());
							}
						}
					}
					if (picBm != null) {
						if(!picBm.isRecycled()){
							c.drawBitmap(picBm, cx, cy, mPaint);
						}
					} else {
						// Without a bitmap the name is drawn as text at the slot position.
						c.drawText("[pic:" + bname + "]", cx, cy, mPaint);
					}
				} else {
					break;
				}
			}
	
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
		try {
			for (int i = 0; i < button_name.length; i++) {
				String bname = (String)button_name[i].get(curPage);
				if (bname != null && !bname.equals("")) {
					int cx = 0;
					int cy = 0;
					String xystr = (String)button_xy[i].get(curPage);
					if (xystr != null) {
						try {
							String[] xy = xystr.split(",");
							cx = Integer.valueOf(xy[0]);
							cy = Integer.valueOf(xy[1]);
						} catch (NullPointerException e)  {
							isBusy = false;
							e.printStackTrace();
						} catch (java.lang.NumberFormatException e)  {
							isBusy = false;
							e.printStackTrace();
						}
					}
					
					// A button's text is split on '|' into lines; with more than one line each is
					// drawn 30 pixels below the previous one, and d-day lines are placed on a 50
					// pixel step.
					String texts[] = bname.split("\\|");
					// 한 줄짜리 "***" 버튼은 그리지 않는다
					if (texts.length > 1) {
						for(int i1 = 0; i1 < texts.length; i1++) {
							if (texts[i1].toLowerCase().startsWith("d-day:")) {
								try {
									String diff = diffOfDate("", texts[i1].toLowerCase().replaceAll("d-day:", ""));
									mPaint.setColor(Color.WHITE);
									// Each line is drawn twice, offset by 2 pixels, to give it a
									// shadow; the d-day line swaps the two colours.
									c.drawText(diff, cx + 15 + 2, cy + 30 + 2  + (i1 * 50), mPaint);
									mPaint.setColor(0xFF404040);
									c.drawText(diff, cx + 15, cy + 30 + (i1 * 50), mPaint);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								mPaint.setColor(0xFF404040);
								c.drawText(texts[i1], cx + 15 + 2, cy + 30 + 2  + (i1 * 30) , mPaint);
								mPaint.setColor(Color.WHITE);
								c.drawText(texts[i1], cx + 15, cy + 30 + (i1 * 30), mPaint);
							}
						}
					} else if (!texts[0].startsWith("***")) {
						for(int i1 = 0; i1 < texts.length; i1++) {
							if (texts[i1].toLowerCase().startsWith("d-day:")) {
								try {
									String diff = diffOfDate("", texts[i1].toLowerCase().replaceAll("d-day:", ""));
									Bitmap talktalk = BitmapFactory.decodeResource(res, R.drawable.talktalk_center);
									int width = 0;
		
									for (int i2 = 0; i2 < texts.length; i2++) {
										if(mPaint.measureText(texts[i2]) > width) {
											width = (int) mPaint.measureText(diff);
										}
									}
									if (texts.length == 1 && !texts[0].equals("")) {
										// The bubble is scaled to 50 design pixels high and 32
										// pixels wider than the measured width, leaving room for
										// the 15 pixel text inset on each side.
										talktalk = Bitmap.createScaledBitmap(talktalk, width + 32, texts.length * 50, true);
									}
									if(!talktalk.isRecycled()){
										c.drawBitmap(talktalk, cx, cy, mPaint);
									}
									
									mPaint.setColor(Color.WHITE);
									c.drawText(diff, cx + 15 + 2, cy + 30 + 2  + (i1 * 50), mPaint);
									mPaint.setColor(0xFF404040);
									c.drawText(diff, cx + 15, cy + 30 + (i1 * 50), mPaint);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								mPaint.setColor(Color.WHITE);
								c.drawText(texts[i1], cx + 15 + 2, cy + 30 + 2  + (i1 * 50) , mPaint);
								mPaint.setColor(0xFF404040);
								c.drawText(texts[i1], cx + 15, cy + 30 + (i1 * 50), mPaint);
							}
						}
						
					}
				} else {
					break;
				}
			}
	
			// Restoring here pairs with the save above, so later drawing on c is back in unscaled
			// screen coordinates.
			c.restore();
			
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			c.restore();	// a page not loaded yet leaves the canvas as it was
		}
		isBusy = false;
	}
	
	/**
	 * Sets curPage even when busy, then fetches the page's background from the network into webBm,
	 * scales it, and writes a copy to cachekino. It returns without fetching when another call is
	 * busy or when pageNo is outside the page list.
	 */
	public void loadBitmap(int pageNo) {
		curPage = pageNo;
		if (!isBusy) {
			isBusy = true;
			boolean refresh = true;

			mPaint.setColor(Color.CYAN);
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(2f);
			mPaint.setStrokeCap(Cap.ROUND);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(25);

			// refresh is always true here, so webBm is always recycled and fetched again.
			if (webBm != null && refresh) {
				webBm.recycle();
				webBm = null;
			}
			if ((curPage >= page.size()) || (curPage < 0)) {
				isBusy = false;
				return;
			}
			if (refresh || webBm == null) {
				try {
					String s = "";
					if (pic.get(curPage).contains("http")) {
						s = pic.get(curPage);
					} else {
						// A background name without "http" is resolved against a fixed album host,
						// using pic_url as the folder.
						s = "http://webalbum.example/webalbum/" + pic_url + "/" +  pic.get(curPage);
					}
					webBm = VLib.HttpGetQuickBitmapNoError(context, s, false);
					if (scaleW != 1.0f && webBm != null) {
						// Both sides use scaleW, so the aspect ratio is kept. Example: 480x600 at
						// scaleW 1.5 becomes 720x900.
						webBm = Bitmap.createScaledBitmap(webBm, (int)(webBm.getWidth() * scaleW), (int)(webBm.getHeight() * scaleW), true);
					}
					// The cache name joins pic_url and the page index; it is written only when its
					// canonical path lies under the cachekino directory.
					String cacheFile = V.pathInternal + "/cachekino/" +  pic_url + curPage;
					if (isInsideFolder(new File(V.pathInternal + "/cachekino/"), new File(cacheFile))) {
						VLib.copyBitmapToFile(webBm, cacheFile);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
					isBusy = false;
				} catch (ConnectException e) {
					e.printStackTrace();
					isBusy = false;
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					isBusy = false;
				} catch (SocketException e) {
					e.printStackTrace();
					isBusy = false;
				} catch (UnknownHostException e) {
					e.printStackTrace();
					isBusy = false;
				} catch (UnknownServiceException ue) {
					ue.printStackTrace();
					isBusy = false;
				} catch (MalformedURLException e) {
					e.printStackTrace();
					isBusy = false;
				} catch (IOException e) {
					e.printStackTrace();
					isBusy = false;
				}
			}
			isBusy = false;
		}
	}


	/**
	 * Compares canonical paths, so ".." segments and links are resolved before the prefix test.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Appending the separator keeps sibling names from matching. Example: base /d/cachekino
		// and target /d/cachekino2/x give prefix "/d/cachekino/", so the result is false.
		return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	class loadUrlThread extends Thread {
		@Override
		public void run() {
			readFromFile(loadUrl);
		}
	}

	/**
	 * Moves to the first page whose name equals gotopage; an unknown name leaves curPage
	 * unchanged.
	 */
	public void gotoPage(String gotopage) {
		for (int i = 0; i < page.size(); i++) {
			if (page.get(i) != null && page.get(i).equals(gotopage)) {
				curPage = i;
				return;
			}
		}
	}

	/**
	 * Returns the goto value of the first button, then picture, whose box holds the touch given in
	 * screen pixels, or null. Buttons are tested first, so they win where boxes overlap. Text
	 * widths come from mPaint at its current text size, which the draw methods set to 25.
	 */
	public String checkButtonPressed(float mTouchX, float mTouchY) {
		try {
			for (int i = 0; i < button_name.length; i++) {
				if (button_name[i].get(curPage) != null) {
					int cx = 0;
					int cy = 0;
					String xystr = (String)button_xy[i].get(curPage);
					if (xystr != null) {
						try {
							String[] xy = xystr.split(",");
							cx = Integer.valueOf(xy[0]);
							cy = Integer.valueOf(xy[1]);
						} catch (NullPointerException e)  {
							e.printStackTrace();
						} catch (java.lang.NumberFormatException e)  {
							e.printStackTrace();
						}
					}
					
					String texts[] = ((String)button_name[i].get(curPage)).split("\\|");
					int width = 0;
					int height = 0;
	
					// Box for one line: its text width plus 32 scaled pixels, 50 pixels high.
					// Several lines: the widest line, 30 pixels per line plus one more, so 3 lines
					// give 120.
					if(texts.length <= 1) {
						width = (int) (mPaint.measureText((String)button_name[i].get(curPage)) + 32 * scaleW);
						height = 50;
					} else if (texts.length > 1) {
						for(int i1 = 0; i1 < texts.length; i1++) {
							if(mPaint.measureText(texts[i1]) > width) {
								width = (int) mPaint.measureText(texts[i1]);
							}
						}
						height = 30 * (texts.length + 1);
					}
					// The left and top edges come from design coordinates scaled to the screen
					// plus the status bar offset; width and height are added unscaled.
					if (mTouchX > cx * scaleW && mTouchY > cy * scaleH + statusbarHeight
							&& mTouchX < (cx + 15 + 2) * scaleW + width 
							&& mTouchY < (cy * scaleH + statusbarHeight + height)) {
						if (button_goto[i].get(curPage) != null) {
							return (String)button_goto[i].get(curPage);
						}
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
		try {
			for (int i = 0; i < pic_name.length; i++) {
				if (pic_name[i].get(curPage) != null) {
					int cx = 0;
					int cy = 0;
					String xystr = (String)pic_xy[i].get(curPage);
					if (xystr != null) {
						try {
							String[] xy = xystr.split(",");
							cx = Integer.valueOf(xy[0]);
							cy = Integer.valueOf(xy[1]);
						} catch (NullPointerException e)  {
							e.printStackTrace();
						} catch (java.lang.NumberFormatException e)  {
							e.printStackTrace();
						}
					}
					try {
						// A size is null until the picture has been drawn once; unboxing it then
						// throws, the catch skips that slot, and it cannot be hit.
						int width = (Integer)pic_w[i].get(curPage);
						int height = (Integer)pic_h[i].get(curPage);
						// The box reaches a third of the picture's size beyond each side. Example:
						// cx 100 and width 90 cover 70 to 220 design pixels, times scaleW.
						if (mTouchX > (cx - width / 3) * scaleW && mTouchY > (cy - height / 3) * scaleH + statusbarHeight
								&& mTouchX < ((width * 4 / 3) + cx) * scaleW 
								&& mTouchY < (((height * 4 / 3) + cy) * scaleH + statusbarHeight)) {
							if (pic_goto[i].get(curPage) != null) {
								return (String)pic_goto[i].get(curPage);
							}
						}
					} catch (java.lang.NullPointerException e) {
						e.printStackTrace();
					}
	
				}
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Formats the time from begin (now when empty) to end as remaining days, hours and minutes, or
	 * a finished message when none remain. The pattern is chosen from end's length: 8, 12 or 14
	 * digits, anything else falls back to 8. A parse error is thrown to the caller.
	 */
	public String diffOfDate(String begin, String end) throws Exception
	{
		SimpleDateFormat formatter;

		if (end.length() == 8) {
			formatter = new SimpleDateFormat("yyyyMMdd");
		} else if ( end.length() == 12 ) {
			formatter = new SimpleDateFormat("yyyyMMddHHmm");
		} else if ( end.length() == 14 ) {
			formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		} else {
			formatter = new SimpleDateFormat("yyyyMMdd");
		}
		Date beginDate;
		if (begin.equals("")) {
			beginDate = new Date(System.currentTimeMillis());
		} else {
			beginDate = formatter.parse(begin);
		}

		Date endDate = formatter.parse(end);

		long diff = endDate.getTime() - beginDate.getTime();

		// 남은 시간(분)
		long minDate = diff / (60 * 1000);
		String result = "";

		// Larger units force the smaller ones to print. Example: 1500 minutes gives 1 day, 1500 %
		// 1440 / 60 = 1 hour and 0 minutes, so "1 일 1 시간 0 분" is followed by the remaining suffix.
		if(minDate > 0) {
			String day = "";
			String hour = "";
			String minute = "";
			if(minDate / 1440 > 0) {
				day = minDate / 1440 + " 일 ";
			}
			if(minDate / 1440 > 0 || minDate % 1440 / 60 > 0) {
				hour = minDate % 1440 / 60 + " 시간 ";
			}
			if(minDate / 1440 > 0 || minDate % 1440 / 60 > 0 || minDate % 60 > 0) {
				minute = minDate % 60 + " 분";
			}
			result = day + hour + minute;
			result += " 남았습니다.";
		} else {
			result += "종료되었습니다.";
		}
		
		return result;
	}

	
	
	/**
	 * Fills screenW, screenH, scaleW, scaleH and statusbarHeight from the default display; it runs
	 * from the constructors, before any draw or hit test.
	 */
	public synchronized void init_locale_all(Context context) {
		int i;
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenW = display.getWidth();
		screenH = display.getHeight();
		
		
		// Dimensions are swapped to portrait so the scale is the same whichever way the device is
		// held.
		if (screenW > screenH) {
			i = screenW;
			screenW = screenH;
			screenH = i;
		}
		// Example: a 720x1280 screen gives scaleW 1.5 and scaleH 1.6.
		scaleW = screenW / (float)480;
		scaleH = screenH / (float)800;
		// 25dp in pixels for this display; at density 2.0 this is 50, floored into
		// statusbarHeight.
		float mGestureThreshold = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 
				(float)25, context.getResources().getDisplayMetrics());

		statusbarHeight = (int) Math.floor(mGestureThreshold);
	}
}
