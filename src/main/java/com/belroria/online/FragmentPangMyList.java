/*
 * Shows the wallpaper sets stored as files under V.path1 + "/set" in a three-column thumbnail
 * grid. A tap opens a set in TM_Tasks_3R, and a long press starts a numbered selection used for
 * multi-delete. LoadSetDirectory runs on a background task: it rebuilds the parallel static lists
 * setList, thumbList, g_bool and g_number, plus a FileCounter of the JPG and clip references, then
 * posts to refreshHandler to rebind the grid. When scrolling settles, mAnimatedThumbDown steps the
 * visible cells through frames stored under "/thumbani/". DoThemeDelete removes the selected sets
 * from last to first, deleting shared files only at their last reference, and the hosting activity
 * must implement OnMyListUpdateListener to receive the selection count.
 */
package com.belroria.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.mywallpaper.VNet;
import com.belroria.util.etc.FileCounter;
import com.belroria.util.kinoclass.ClassListOfJPG;
import com.belroria.util.kinoclass.ClassWallpaperSet;
import com.belroria.util.lazyadapter.LazyAdapterLocal;
import com.belroria.util.networkbitmap.VLib;
import com.belroria.util.view.ImageViewThumbRectangle;
import com.belroria.util.view.TextViewThumbRectangle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Index i in setList, thumbList, g_bool and g_number refers to the same set, and each add or
 * remove in this class touches all four lists together. Because these lists are static, every
 * instance shares them.
 */
public class FragmentPangMyList extends BaseFragment {

	/**
	 * Column count applied to the grid in onCreateFunc.
	 */
	int NumColumns = 3;

	/**
	 * Used here only to size categoryTag_isSelected.
	 */
	static final int THUMB_BLOCK_SIZE = 12;
	/**
	 * Set to 1 to let mAnimatedThumbDown reschedule itself and to 0 to stop it. Touch, fling and
	 * touch-scroll clear it; an idle scroll and the end of loading set it; the handler clears it
	 * after frame 49.
	 */
	int mAnimatedThumbDownFlag = 0;
	/**
	 * Grid position range that the animation updates, captured from the grid on fling and on idle
	 * scroll.
	 */
	int firstVisibleNo = 0, firstVisibleCount = 0;

	/**
	 * Written by the touch listener: oldy is the Y at ACTION_DOWN, and gap is the vertical
	 * distance moved since then.
	 */
	int oldy, gap;
	
	/**
	 * Number of selected sets, which is also the highest selection number handed out, so the
	 * selected items carry the numbers 1 to lastNumber.
	 */
	public static int lastNumber = 0;
	
	static GridView gridView;

	private AlertDialog.Builder alert = null;
	FileCounter fileCounter = new FileCounter();

	RelativeLayout.LayoutParams params;
	View view;
	
	boolean[] categoryTag_isSelected = new boolean[THUMB_BLOCK_SIZE];
	ProgressDialog loadingDialog = null;

	boolean onScroll_DoNotGetBitmap = false;

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
			| Paint.DITHER_FLAG);

	LazyAdapterLocal imageAdapter = null;

	int realProfileLayoutHeight = 0;

	ProgressDialog mProgress3;

	// Button action list
	final int COMMAND_BG = 0;
	final int COMMAND_UPLOAD = 1;
	final int COMMAND_ZAP = 2;
	final int COMMAND_DELETE = 3;
	final int COMMAND_EDIT = 4;


	/**
	 * Each message moves every visible cell whose frame file exists to frame aniFrame, rebinds the
	 * adapter, and re-posts itself after 100 ms while the flag is 1. For example, set path V.path1
	 * + "/set/1234" at frame 7 becomes V.path1 + "/thumbani/1234/7". Frames run 1 to 49, so one
	 * pass takes about 4.9 s before the flag is cleared.
	 */
	final Handler mAnimatedThumbDown = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Returning without re-posting is what ends the loop when nothing is visible or the
			// flag is off.
			if (firstVisibleCount == 0 || mAnimatedThumbDownFlag == 0)
				return true;
			try {
				if (aniFrame < 50) {
					for (int i = firstVisibleNo; i < firstVisibleNo
							+ firstVisibleCount; i++) {
						String path1 = V.path1 + "/thumbani/"
								+ setList.getPath(i).replace(
										V.path1 + "/set/", "")
								+ "/" + aniFrame;
						File thumbFile = new File(path1);
						if (thumbFile.exists()) {
							// The thumbList entry keeps pointing at the last frame found until
							// LoadSetDirectory rebuilds the list.
							thumbList.set(i, path1);
						}
					}
				}
				imageAdapter.setData(thumbList);
				imageAdapter.notifyDataSetChanged();
			}

			catch (NullPointerException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// The frame advances even when the try block failed, so a bad position cannot stall
			// the pass.
			aniFrame++;
			if (aniFrame >= 50) {
				aniFrame = 1;
				mAnimatedThumbDownFlag = 0;
			}

			if (mAnimatedThumbDownFlag == 1) {
				mAnimatedThumbDown.sendEmptyMessageDelayed(0, 100);
			}
			return true;
		}
	});

	/**
	 * Both codes first give the adapter the current thumbList, because LoadSetDirectory replaces
	 * it with a new object. Code 0, sent after the tenth entry, clears the image cache and re-sets
	 * the adapter so the grid rebuilds; any other code only invalidates the grid.
	 */
	Handler refreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				imageAdapter.setData(thumbList);
				imageAdapter.notifyDataSetChanged();
				if (msg.what == 0) {
					if (imageAdapter != null)
						imageAdapter.clearMemoryCache();
				gridView.setAdapter(imageAdapter);
				} else {
					V.INVALIDATE(gridView);
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}
	});

	/**
	 * Full set file paths in grid order; its screenNo list drives the number badge in getView and
	 * is recomputed by compareScreenNo.
	 */
	static ClassListOfJPG setList;

	/**
	 * Thumbnail path per set, given to the adapter as its data.
	 */
	static ArrayList<String> thumbList = new ArrayList<String>();
	/**
	 * Selected flag per set for multi-delete.
	 */
	static ArrayList<Boolean> g_bool = new ArrayList<Boolean>();
	/**
	 * Selection order number per set, or 0 when it is not selected.
	 */
	static ArrayList<Integer> g_number = new ArrayList<Integer>();

	static int setlistno = 0;

	String deleteFileName;
	long set;

	/**
	 * Current animation frame, from 1 to 49.
	 */
	int aniFrame = 1;

	String copySetFileName;
	VNet.DoSetUpload uploadSetThread;


	/**
	 * Indexed directly by screenNo. getView reads it only for values 1 to 7, so entry 0 is a
	 * placeholder.
	 */
	int[] noTemp = new int[] { 0, R.drawable.no1, R.drawable.no2,
			R.drawable.no3, R.drawable.no4, R.drawable.no5, R.drawable.no6,
			R.drawable.no7, R.drawable.no7 };

	ArrayList<ClassWallpaperSet> themeList = new ArrayList<ClassWallpaperSet>();

	/**
	 * Counted by DoThemeDelete and reset when mDeleteFinish runs.
	 */
	int totalDeletedSkins = 0;
	int totalDeletedClips = 0;

	/**
	 * Sent by DoThemeDelete from its worker thread. The work runs on the UI thread because it
	 * shows a toast and touches the grid.
	 */
	final Handler mDeleteFinish = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					showToast(R.string.deleteok);
					totalDeletedSkins = 0;
					totalDeletedClips = 0;
					setList.compareScreenNo();
					V.INVALIDATE(gridView);

					SharedPreferences mPrefs = activity
							.getApplicationContext().getSharedPreferences(
									"mywallpaper", Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.commit();
				}
			});
			return true;
		}
	});

	/**
	 * Code 1 shows a non-cancelable spinner before the delete thread starts, and code 0 dismisses
	 * it after DoThemeDelete returns.
	 */
	private Handler multiDeleteHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					mProgress3 = new ProgressDialog(activity);	// a dialog needs the activity's window
					mProgress3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgress3
							.setMessage("Delete selected kino filess. Wait a moment, please.");
					mProgress3.setCancelable(false);
					mProgress3.show();
				} catch (WindowManager.BadTokenException e) {
				}
			} else if (msg.what == 0) {
				mProgress3.dismiss();
			}
			return true;
		}
	});

	/** The callback interface the hosting activity must implement */
	public interface OnMyListUpdateListener {
		/** Called when the My List Updated */
		public void onMyListUpdated(int updateNo);
	}

	/**
	 * Assigned in onAttach; receives lastNumber after each selection toggle.
	 */
	OnMyListUpdateListener myListUpdateListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_pang_mykino, container, false);

		paint.setFilterBitmap(true);

		// Runs after inflation because it looks up the grid inside view.
		onCreateFunc();

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;

		init_locale_all(activity.getApplicationContext());
		
			// This makes sure that the container activity has implemented
	        // the callback interface. If not, it throws an exception
	        try {
	        	// The cast is made at attach time so that a host without the interface fails at
	        	// once rather than on the first selection.
	        	myListUpdateListener = (OnMyListUpdateListener) activity;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString()
	                    + " must implement OnMyListUpdateListener");
	        }
		}

	/**
	 * Binds the grid and its listeners with an empty adapter, then loads the set directory off the
	 * UI thread. The grid shows items once refreshHandler delivers them. onResume calls this again
	 * whenever TM_Home_3R.myListChanged is set.
	 */
	protected void onCreateFunc() {
		try {
			gridView = (GridView) view.findViewById(R.id.myGrid);
			gridView.setNumColumns(NumColumns);

			// attach touch, scroll and click listeners
			setPangTouch(gridView);
			setPangScrollMyKino(gridView);
			setPangClickMyKino(gridView);

			// Starts with no data; refreshHandler supplies thumbList later.
			imageAdapter = new LazyAdapterMyKino(activity, null);
			gridView.setAdapter(imageAdapter);

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					LoadSetDirectory();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Loading is done, so the refresh flag is cleared and the frame animation is
					// started over the current visible range.
					V.mustRefreshKinoGrid = false;
					mAnimatedThumbDownFlag = 1;
					mAnimatedThumbDown.sendEmptyMessage(0);
					super.onPostExecute(result);
				}
			}.execute();

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Any touch stops the animation. Returning false leaves scrolling and item clicks to the grid.
	 */
	private void setPangTouch(GridView gridView) {
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mAnimatedThumbDownFlag = 0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					oldy = (int) event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					gap = (int) event.getY() - oldy;
					break;
				}
				return false;
			}
		});
	}

	private void setPangScrollMyKino(GridView gridView) {
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_FLING:
					mAnimatedThumbDownFlag = 0;
					firstVisibleNo = view.getFirstVisiblePosition();
					firstVisibleCount = view.getChildCount();
					break;
				// On settling, the visible range is captured again and the animation restarts from
				// frame 1.
				case SCROLL_STATE_IDLE:
					mAnimatedThumbDownFlag = 1;
					/*
					 * ani thread
					 */
					firstVisibleNo = view.getFirstVisiblePosition();
					firstVisibleCount = view.getChildCount();
					aniFrame = 1;
					mAnimatedThumbDown.sendEmptyMessage(0);
					break;
				// Dragging stops the animation without changing the captured range.
				case SCROLL_STATE_TOUCH_SCROLL:
					mAnimatedThumbDownFlag = 0;
					break;
				}
			}

			@Override
			public void onScroll(final AbsListView view,
					final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {

			}
		});
	}

	private void setPangClickMyKino(GridView gridView) {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int no,
					long id) {

				// In multi-delete mode a tap toggles selection and keeps the numbers contiguous.
				// For example, with items numbered 1, 2 and 3, deselecting 2 turns 3 into 2 and
				// lowers lastNumber from 3 to 2. Unselected entries hold 0, so they are never
				// shifted.
				if (TM_Home_3R.multi_delete_mode) {

					setList.getPath(no).replace(
							V.path1 + "/set/", "");
					if (g_bool.get(no)) {
						int curNumber = g_number.get(no);
						for (int i = 0; i < g_number.size(); i++) {
							if (g_number.get(i) > curNumber) {
								g_number.set(i, g_number.get(i) - 1);
							}
						}
						g_bool.set(no, false);
						g_number.set(no, 0);
						lastNumber--;
					} else {
						g_bool.set(no, true);
						// A newly selected item takes the next number.
						g_number.set(no, ++lastNumber);
					}
					V.INVALIDATE(gridView);
					  myListUpdateListener.onMyListUpdated(lastNumber);
				} else {

					// Outside that mode, the set file name is parsed as the set number.
					// Long.valueOf throws NumberFormatException for a non-numeric name, and this
					// listener does not catch it.
					String setpath = setList.getPath(no);
					if (setpath != null && !setpath.equals("")) {
						long setno = Long.valueOf(setpath.replace(
								V.path1 + "/set/", ""));
						if (setno > 0) {

							Intent intent = new Intent(activity
									.getApplicationContext(),
									TM_Tasks_3R.class);

							intent.putExtra("setno", setno);
							intent.putExtra("searchText", "");
							intent.putExtra("imagePath", "");
							startActivity(intent);

							// Makes onResume reload the directory when the user comes back.
							TM_Home_3R.myListChanged = true;
						}
					}
				}
			}
		});

		/*
		 * long click starts the multi delete selection
		 */
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int no, long id) {

				// A long press enters multi-delete mode, swaps the visible menu items, and toggles
				// the pressed item the same way a tap does in that mode. Returning true consumes
				// the event, so the click listener does not also fire.
				TM_Home_3R.multi_delete_mode = true;
				TM_Home_3R.doneMenuItem.setVisible(true);
				TM_Home_3R.newItem.setVisible(false);
				TM_Home_3R.searchItem.setVisible(false);
				
				getActivity().getActionBar().setTitle(R.string.bar_selectdeletefile);
				
				setList.getPath(no).replace(
						V.path1 + "/set/", "");
				if (g_bool.get(no)) {
					int curNumber = g_number.get(no);
					for (int i = 0; i < g_number.size(); i++) {
						if (g_number.get(i) > curNumber) {
							g_number.set(i, g_number.get(i) - 1);
						}
					}
					g_bool.set(no, false);
					g_number.set(no, 0);
					lastNumber--;
				} else {
					g_bool.set(no, true);
					g_number.set(no, ++lastNumber);
				}
				V.INVALIDATE(gridView);
				 myListUpdateListener.onMyListUpdated(lastNumber);
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when a set was opened or changed since the last load, and clears the flag
		// so the next resume does not reload again.
		if(TM_Home_3R.myListChanged){
			onCreateFunc();
			TM_Home_3R.myListChanged = false;
		}
	}
	

	/*
	 * Main Function of Pang
	 */
	void LoadSetDirectory() {
		// Runs on the background thread. It replaces all the lists and the FileCounter with new
		// objects, then reads every entry of /set in the order set by VLib.sortByModify.
		boolean compareNumberOnce = false;
		lastNumber = 0;
		
		if (thumbList != null)
			thumbList.clear();
		thumbList = new ArrayList<String>();
		g_bool = new ArrayList<Boolean>();
		g_number = new ArrayList<Integer>();
		if (fileCounter != null) {
			fileCounter.clear();
		}
		fileCounter = new FileCounter();
		if (setList != null) {

			setList.clear();
		}
		setList = new ClassListOfJPG();

		int jpgno = 1;
		File setpath = new File(V.path1 + "/set");
		int firstLoadingCounter = 0;
		// A missing /set directory leaves all lists empty, and the final refresh still runs.
		if (setpath.isDirectory()) {
			File[] jpgs = setpath.listFiles();

			VLib.sortByModify(jpgs, V.myWall);

			for (File jpgfile : jpgs) {
				if(jpgfile.getName().length()>0){
					firstLoadingCounter++;
					String jpg = jpgfile.getName();
					String fullpath1 = V.path1 + "/set/" + jpg;
					String thumbpath1 = V.path1 + "/thumb/" + jpg;
					File athumb = new File(thumbpath1);
					File aset = new File(fullpath1);
					ClassWallpaperSet wset = new ClassWallpaperSet();
					wset.readFromFile(jpg);
					File cfile = null;
					boolean cfileok = false;
					boolean jfileok = false;
					// A positive clipPath names a clip directory under /clip; with 0 or less, no
					// clip is checked and cfileok stays false.
					if (wset.clipPath > 0) {
						cfile = new File(V.path1 + "/clip/"
								+ wset.clipPath);
						cfileok = cfile.exists();
					}
					if (wset.JPGPath != null && !wset.JPGPath.equals(""))
						jfileok = new File(wset.JPGPath).exists();
					// A missing thumbnail is made from the JPG when only the JPG exists, or from
					// the first file listed in the clip directory when only the clip exists. The
					// set is then rewritten with its thumb field. When both or neither exist, no
					// thumbnail is made here.
					if (athumb.exists() == false && aset.exists()) {
						if (cfileok == false || jfileok == false) {
							if (cfileok == false && jfileok == true) {
								try {
									VLib.copyBitmapThumbToFile(wset.JPGPath,
											thumbpath1);
									wset.thumb = wset.thisFile;
									wset.writeToFile(wset.thisFile);
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else if (cfileok == true && jfileok == false) {
								try {
									String[] clist = cfile.list();
									VLib.copyBitmapThumbToFile(
											V.path1 + "/clip/"
													+ wset.clipPath + "/"
													+ clist[0], thumbpath1);
									wset.thumb = wset.thisFile;
									wset.writeToFile(wset.thisFile);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

					}
					// The File objects are made again so that the check below sees any thumbnail
					// just written.
					athumb = new File(thumbpath1);
					aset = new File(fullpath1);
					// A set is listed only when its set file and thumbnail both exist. The four
					// branches add the same entries and differ only in which references they
					// count, so a missing JPG or clip is not counted.
					if (athumb.exists() && aset.exists()) {
						if (cfileok == true && jfileok == true) {
							setList.add(jpgno++, fullpath1, null);
							thumbList.add(thumbpath1);
							g_bool.add(false);
							g_number.add(0);
							fileCounter.addClip(wset.clipPath);
							fileCounter.addJPG(wset.JPGPath);
						} else if (cfileok == false && jfileok == true) {
							setList.add(jpgno++, fullpath1, null);
							thumbList.add(thumbpath1);
							g_bool.add(false);
							g_number.add(0);
							fileCounter.addJPG(wset.JPGPath);
						} else if (cfileok == true && jfileok == false) {
							setList.add(jpgno++, fullpath1, null);
							thumbList.add(thumbpath1);
							g_bool.add(false);
							g_number.add(0);
							fileCounter.addClip(wset.clipPath);
						} else if (cfileok == false && jfileok == false) {
							setList.add(jpgno++, fullpath1, null);
							thumbList.add(thumbpath1);
							g_bool.add(false);
							g_number.add(0);
						}
					}
					// After the tenth directory entry, counted before the existence checks, one
					// early refresh with code 0 shows the first items while loading continues.
					// That is also the only compareScreenNo call when there are at least ten
					// entries.
					if (firstLoadingCounter == 10) {
						compareNumberOnce = true;
						setList.compareScreenNo();
						refreshHandler.sendEmptyMessage(0);
					}
				
				}
			}
		}
		try {
			if (!compareNumberOnce) {
				setList.compareScreenNo();
			}
			// The final refresh uses code 1, so the grid is only invalidated and not re-bound from
			// scratch.
			refreshHandler.sendEmptyMessage(1);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts the selected items. If there are any, it asks for confirmation and then shows the
	 * spinner and runs DoThemeDelete on a new thread; with none selected, it shows a hint instead.
	 */
	public void onClick_deletemulti() {
		{
			int totalcount = 0;
			for (int i = 0; i < g_bool.size(); i++) {
				if (g_bool.get(i)) {
					totalcount++;
				}
			}

			if (totalcount > 0) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						activity).setTitle(R.string.Delete);
				alert.setMessage(totalcount + " "
						+ getStr(R.string.Doyoureallywanttodelete));
				alert.setPositiveButton(R.string.OkText,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								multiDeleteHandler.sendEmptyMessage(1);
								new Thread(new Runnable() {
									@Override
									public void run() {
										DoThemeDelete();
										multiDeleteHandler.sendEmptyMessage(0);
										// Reset because the selected entries have been removed
										// from the lists.
										lastNumber = 0;
									}
								}).start();
							}
						});
				alert.setNegativeButton(R.string.cancelText,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						});
				alert.show();
			} else {
				AlertShow(getStr(R.string.presstrashbutton));
			}
		}
	}

	private void AlertShow(String msg) {
		AlertDialog.Builder alert_internet_status = new AlertDialog.Builder(
				activity);
		alert_internet_status.setMessage(msg);

		alert_internet_status.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		alert_internet_status.show();
	}

	/**
	 * Walks from the last index down so that removing entry i never shifts an index not yet
	 * visited. It is synchronized on this fragment so that two delete runs on it cannot
	 * interleave.
	 */
	private synchronized void DoThemeDelete() {

		for (int i = (setList.Length-1); i >= 0; i--) {
			if (g_bool.get(i)) {
				String setpath = setList.getPath(i);
				if (setpath != null && !setpath.equals("")) {

					// The set file name, parsed as a number, selects which set record to read.
					long deleteset = Long.valueOf(setpath.replace(
							V.path1 + "/set/", ""));
					ClassWallpaperSet wset = new ClassWallpaperSet();
					File atemp = new File(setpath);
					if (atemp.exists() == true) {
						// 1. delete set and the (clip or jpg)
						try {
							wset.readFromFile(deleteset);
							// jpg is deleted only when no other set uses it
							if (wset.JPGPath != null && !wset.JPGPath.equals("")) {
								// Shared JPGs are reference-counted. For example, if two sets
								// share one JPG, its count is 2; the first deletion only lowers it
								// to 1, and the second sees 1 and deletes the file.
								if (fileCounter.getJpgCount(wset.JPGPath) == 1) {
									File deleteimagefile = new File(
											wset.JPGPath);
									if (deleteimagefile.exists()) {
										deleteimagefile.delete();
									}
									fileCounter.deleteJpgCount(wset.JPGPath);
								} else if (fileCounter.getJpgCount(wset.JPGPath) > 1) {
									fileCounter.deleteJpgCount(wset.JPGPath);
								}
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						// Delete set information
						if (atemp.delete()) {
							totalDeletedSkins++;
						}
						// 2. delete thumb files
						File btemp = new File(setpath.replace("/set/",
								"/thumb/"));
						if (btemp.exists()) {
							btemp.delete();
						}
						File btemp1 = new File(V.path1
								+ "/thumb/" + wset.thumb);
						if (btemp1.exists()) {
							btemp1.delete();
						}
						// 2. delete setalbum files
						File btemp_setalbum = new File(setpath.replace(
								"/set/", "/setalbum/"));
						if (btemp_setalbum.exists()) {
							btemp_setalbum.delete();
						}
						// 3. ani files
						File ctemp = new File(setpath.replace("/set/",
								"/thumbani/"));
						if (ctemp.exists()) {
							File[] cfiles = ctemp.listFiles();
							for (File delcfile : cfiles) {
								delcfile.delete();
							}
							ctemp.delete();
						}
						// Delete clip - clipPath
						File dtemp = new File(V.path1
								+ "/clip/" + wset.clipPath);
						if (dtemp.exists()) {
							LOG("multiDelete - " + wset.clipPath
									+ " fc.getClipCount(wset.clipPath)="
									+ fileCounter.getClipCount(wset.clipPath));
							// As with JPGs, the clip directory and its /frame entry are deleted
							// only at the last reference; otherwise the count is just lowered.
							if (fileCounter.getClipCount(wset.clipPath) == 1) {
								File[] dfiles = dtemp.listFiles();
								for (File delcfile : dfiles) {
									delcfile.delete();
								}
								dtemp.delete();
								File d2temp = new File(V.path1
										+ "/frame/" + wset.clipPath);
								d2temp.delete();
								totalDeletedClips++;
								fileCounter.deleteClipCount(wset.clipPath);
							} else if (fileCounter.getClipCount(wset.clipPath) > 1) {
								fileCounter.deleteClipCount(wset.clipPath);
							}
						}
					}
					// Entries leave the lists even when the set file was already missing on disk,
					// as long as the path is non-empty.
					// The grid's adapter reads these lists on the UI thread, so they change there;
					// this thread waits, so the lower indices it reads next are not yet shifted.
					final int at = i;
					java.util.concurrent.FutureTask<Void> onUiThread = new java.util.concurrent.FutureTask<Void>(new Runnable() {
						public void run() {
							setList.remove(at);
							thumbList.remove(at);
							g_bool.remove(at);
							g_number.remove(at);
						}
					}, null);
					activity.runOnUiThread(onUiThread);
					try { onUiThread.get(); } catch (Exception e) { e.printStackTrace(); }
				}
			}
		}
		// Screen numbers are recomputed once after all removals, before the finish handler
		// refreshes the grid.
		setList.compareScreenNo();
		mDeleteFinish.sendEmptyMessage(0);
	}

	/**
	 * Binds each cell from the shared lists: the thumbnail at data[position], a screen number
	 * badge, and the selection number when the item is selected.
	 */
	class LazyAdapterMyKino extends LazyAdapterLocal {

		public LazyAdapterMyKino(Activity a, List<String> d) {
			super(a, d);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				vi = inflater.inflate(R.layout.pang_mykino_mylist, null);
				holder.logo = (ImageViewThumbRectangle) vi
						.findViewById(R.id.logo);
				holder.no = (ImageView) vi.findViewById(R.id.no);
				holder.imageCheck = (TextViewThumbRectangle) vi.findViewById(R.id.imageCheck);
				vi.setTag(holder);
			} else
				holder = (ViewHolder) vi.getTag();

			try {
				// Calls imageLoader.getImage first, and only when that returns null does it call
				// getBitmap for the same path.
				Bitmap bm = imageLoader.getImage(data.get(position));
				if (bm != null) {
					holder.logo.setImageBitmap(bm);
				} else {

					Bitmap bm1 = imageLoader.getBitmap(data.get(position));
					holder.logo.setImageBitmap(bm1);
				}

				// The badge appears only for screenNo values 1 to 7, the range that noTemp covers.
				if (setList.screenNo.get(position) > 0
						&& setList.screenNo.get(position) < 8) {
					holder.no.setVisibility(View.VISIBLE);
					holder.no.setImageResource(noTemp[setList.screenNo
							.get(position)]);
				} else {
					holder.no.setVisibility(View.INVISIBLE);
				}
				
				if(g_bool.get(position)){
					holder.imageCheck.setText(""+g_number.get(position));
					holder.imageCheck.setVisibility(View.VISIBLE);
				}else{
					holder.imageCheck.setVisibility(View.INVISIBLE);
				}
			}

			catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			return vi;
		}

		/**
		 * Stored as the row tag so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageViewThumbRectangle logo;
			ImageView no;
			TextViewThumbRectangle imageCheck;
		}

	}

	
}
