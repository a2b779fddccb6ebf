/*
 * A fragment for picking recipients from a follower list loaded from the server and typing a
 * subject. Every change to the selection or the subject is reported to the host activity through
 * OnZapMessageListener. onCreateView calls onCreateFunc, which wires the listeners, shows up to
 * five recent contacts from SharedPreferences and starts a PostOnline request. That request's
 * onPostExecute refills parallel per-row lists and installs a new adapter. The list-click and
 * recent-contact handlers share checked and userCount and must keep them in step before calling
 * checkUploadMessage.
 */
package com.belroria.online;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.lazyadapter.LazyAdapterNet;
import com.belroria.util.networkbitmap.PostURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentTasksZap extends BaseFragment implements TextWatcher {
	/**
	 * ok is true when at least one user is selected, subject has its double quotes escaped,
	 * userlist holds each selected id followed by ";", and errMess is empty when ok.
	 */
	public interface OnZapMessageListener {
		public void OnZapChanged(boolean ok, String subject, String userlist, String errMess);
	}

	View view;
	Context context;
	ListView listView;
	LazyAdapterOnlineKino imageAdapter;
	JSONPOST json;
	/**
	 * Equals the number of true entries in checked: each toggle moves it by one, and it is zeroed
	 * wherever checked is cleared or set all false.
	 */
	int userCount = 0;
	OnZapMessageListener onZapMessageListener = null;
	ProgressDialog mProgress;
	String userSelected, blockingListFile = "";
	boolean[] blockingList;
	/**
	 * Set by the scroll listener: true only while the list is flinging.
	 */
	private boolean isFlingListView = false;
	/**
	 * Parallel lists: index i in each one describes the same list row, and onPostExecute appends
	 * to all of them in the same loop pass.
	 */
	ArrayList<String> isphone = new ArrayList<String>(), blocked = new ArrayList<String>(), userid = new ArrayList<String>(), thumbList = new ArrayList<String>(), nickname = new ArrayList<String>(), location = new ArrayList<String>();
	ArrayList<Boolean> checked = new ArrayList<Boolean>();
	Bitmap placeholderBitmap = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tasks_zap, container, false);
		// view must be assigned first, because onCreateFunc looks up its child views in it.
		onCreateFunc(inflater);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.activity = activity;
			init_locale_all(this.activity.getApplicationContext());
			// The host must implement OnZapMessageListener; otherwise the cast fails and is
			// rethrown with a clearer message.
			onZapMessageListener = (OnZapMessageListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnZapMessageListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			for (String key : savedInstanceState.keySet()) {
			}
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the adapter's cached images when the fragment is destroyed.
		imageAdapter.clearCache();
		imageAdapter = null;
	}

	protected void onCreateFunc(LayoutInflater inflater) {
		// The adapter is created before the server data arrives so that the recent-contact
		// thumbnails below can use its imageLoader.
		if (imageAdapter == null)
			imageAdapter = new LazyAdapterOnlineKino(activity, null);
		listView = (ListView) view.findViewById(R.id.myList);
		((EditText) view.findViewById(R.id.subjectText))
				.addTextChangedListener(this);

		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Jump to the first listed contact whose name contains the search text
		((EditText) view.findViewById(R.id.searchText))
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						String search = s.toString();
						int pos1;
						// V.C2DM_persons and V.C2DM_C2DM are read by the same index, as name and
						// id of one contact; the match is case-sensitive, and empty text matches
						// the first contact because every string contains "".
						for (int i = 0; i < V.C2DM_persons.size(); i++) {
							if (!V.C2DM_persons.get(i).contains(
									search))
								continue;
							pos1 = userid
									.indexOf(V.C2DM_C2DM.get(i));
							// The search stops at the first matching name even when that contact's
							// id has no row in the list.
							if (pos1 >= 0)
								listView.setSelection(pos1);
							return;
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

		SharedPreferences settings = activity.getSharedPreferences(
				"mywallpaper", Context.MODE_MULTI_PROCESS
						| Context.MODE_PRIVATE);
		// The stored value holds ids separated by ";": for "a;;b" the split gives "a", "", "b",
		// and the empty entry is skipped below.
		final String recentArray[] = settings.getString("recentPang", "")
				.split(";");
		for (int i = 0; i < Math.min(5, recentArray.length); i++) {
			if (recentArray[i].isEmpty())
				continue;
			final int index = i;
			// The i-th slot is found by adding i to the first id, so the five recent-view ids must
			// be consecutive.
			ImageView imageView = (ImageView) view
					.findViewById(R.id.recentView1 + i);
			imageAdapter.imageLoader.DisplayRoundedImage("http://api.example/upload/profile/bm_" + recentArray[i], imageView, false);
			// Tapping a recent contact toggles its selection in the list
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos=0;
					// The loop scans loaded rows only, so a tap before the server rows arrive
					// finds nothing and changes nothing.
					for (pos = 0; pos < checked.size(); pos++) {
						if (!userid.get(pos).equals(recentArray[index]))
							continue;
						if (!checked.get(pos)) {
							checked.set(pos, true);
							userCount++;
						} else {
							checked.set(pos, false);
							userCount--;
						}
						checkUploadMessage();
						imageAdapter.notifyDataSetChanged();
						listView.setSelection(pos);
						return;
					}
				}
			});
		}
		// The counter is reset here, and the selection with it, until the server rows arrive.
		userCount = 0;
		java.util.Collections.fill(checked, false);
		placeholderBitmap = null;
		// pos indexes checked directly, which holds because the adapter's rows and checked are
		// both filled from the same response loop.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				if (!checked.get(pos)) {
					checked.set(pos, true);
					userCount++;
				} else {
					checked.set(pos, false);
					userCount--;
				}
				checkUploadMessage();
				imageAdapter.notifyDataSetChanged();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// When scrolling stops, the list is redrawn.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isFlingListView = false;
					V.INVALIDATE(listView);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isFlingListView = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isFlingListView = true;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		loadAllListViewAndAdapter();
	}

	public void loadAllListViewAndAdapter() {
		HashMap<String, String> hMap = new HashMap<String, String>();
		// The server gets an MD5 of the user id, and an encoded IMEI only when one is known.
		hMap.put("from_id", V.md5(uniqueUserId));
		if (IMEI != null && !IMEI.equals("")) {
			String cryptedIMEI = V.Mcrypt_encode(IMEI);
			hMap.put("imei", cryptedIMEI);
		}
		hMap.put("lang", locale);
		PostOnline task = new PostOnline(
				"http://api.example/upload/follower_panglist.php",
				hMap);
		// Runs in the background; the rows are filled in PostOnline.onPostExecute.
		task.execute();
	}

	public void checkUploadMessage() {
		String errMess = "", temp;
		temp = ((EditText) view.findViewById(R.id.subjectText)).getText()
				.toString();
		boolean readyForSending;
		// Only the selection decides readiness; an empty subject still allows sending.
		if (userCount <= 0) {
			readyForSending = false;
			errMess = getString(R.string.selectAddressee);
		} else
			readyForSending = true;

		// Example: checked [true, false, true] with userid [a, b, c] gives "a;c;".
		userSelected = "";
		for (int i = 0; i < checked.size(); i++)
			if (checked.get(i))
				userSelected += userid.get(i) + ";";

		// Escapes double quotes, so the subject he said "hi" becomes he said \"hi\".
		if (temp != null && !temp.equals(""))
			temp = temp.replace("\"", "\\\"");
		
		// The listener is called on every check, also when not ready, so the host always gets the
		// current state and message.
		if (onZapMessageListener != null)
			onZapMessageListener.OnZapChanged(readyForSending, temp,
					userSelected, errMess);
	}

	public void setOnZapMessageListener(OnZapMessageListener
			 onZapMessageListener) { this.onZapMessageListener =
			 onZapMessageListener; }

	/**
	 * Binds one row per position: data holds the thumbnail URLs given through setData, and the
	 * other columns come from the fragment's parallel lists. The constructor also reads the local
	 * contact list used for display names.
	 */
	protected class LazyAdapterOnlineKino extends LazyAdapterNet {

		public LazyAdapterOnlineKino(Activity a, List<String> filenameList) {
			super(a, filenameList);
			V.readKinoContactList206();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused: a new view gets a ViewHolder in its tag, and a recycled view
			// reads its holder back.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_tasks_zap_list_checkbox, null);

				holder = new ViewHolder();
				holder.checked = (CheckBox) convertView
						.findViewById(R.id.checked);
				holder.profileImageView1 = (ImageView) convertView
						.findViewById(R.id.profileImageView1);
				holder.nickname = (TextView) convertView
						.findViewById(R.id.nickname);
				holder.location = (TextView) convertView
						.findViewById(R.id.location);
				holder.follow = (ImageView) convertView
						.findViewById(R.id.follow);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			try {
				// An empty thumbnail URL shows the default person icon instead of loading an
				// image.
				if (data.get(position).equals(""))
					holder.profileImageView1
							.setImageResource(R.drawable.a_social_person);
				else
					imageAdapter.imageLoader.DisplayRoundedImage(
							data.get(position),
							holder.profileImageView1, false);

				// Prefer the local contact name, adding the nickname if any
				int found = V.C2DM_C2DM.indexOf(userid
						.get(position));
				// Example: contact "Ann" with nickname "ann99" shows "Ann (ann99)"; an unknown
				// contact with an empty nickname shows the raw user id.
				if (found >= 0)
					if (nickname.get(position).equals(""))
						holder.nickname
								.setText(V.C2DM_persons
										.get(found));
					else
						holder.nickname.setText(V.C2DM_persons
								.get(found)
								+ " ("
								+ nickname.get(position)
								+ ")");
				else if (nickname.get(position).equals(""))
					holder.nickname.setText(userid.get(position));
				else
					holder.nickname.setText(nickname.get(position));

				holder.location.setText(location.get(position));
				// The follow icon is hidden for rows flagged "1" but still keeps its layout space.
				if (isphone.get(position).equals("1"))
					holder.follow.setVisibility(View.INVISIBLE);
				else
					holder.follow.setVisibility(View.VISIBLE);

				// The checkbox is set both ways because recycled views carry the previous row's
				// state.
				if (checked.get(position))
					holder.checked.setChecked(true);
				else
					holder.checked.setChecked(false);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			CheckBox checked;
			ImageView profileImageView1, follow;
			TextView nickname, location;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every edit of the subject reports the new state to the host.
		checkUploadMessage();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	protected class PostOnline extends PostURL {
		public PostOnline(String URL, HashMap<String, String> hMap) {
			super(URL, hMap);
		}

		@Override
		protected void onPostExecute(String loadedData) {
			// "ERROR;NETWORK" is tested first because it also contains "ERROR;".
			if (loadedData.contains("ERROR;NETWORK")) {
				showToast(R.string.Pleasetryagain);
				V.INVALIDATE(listView);
			} else if (loadedData.contains("ERROR;")) {
				showToast(R.string.LastrecordfromServer);
				V.INVALIDATE(listView);
			} else {
				json = new JSONPOST(loadedData);
				int i = 0;
				// The lists are cleared first, so that opening the tab again does not repeat the rows.
				V.clearStringList(isphone);
				V.clearStringList(blocked);
				V.clearStringList(userid);
				V.clearStringList(nickname);
				V.clearStringList(location);
				V.clearStringList(thumbList);
				V.clearList(checked);
				userCount = 0;	// the count goes with the selection it counts
				// A NullPointerException while reading a row is logged, and the loop goes on with
				// the next row.
				for (i = 0; i < json.getInt("follow_count"); i++) {
					try {
						isphone.add(json.getString("isphone", i));
						blocked.add(json.getString("blocked",i));
						userid.add(json.getString("userid", i));
						nickname.add(V.URLDecode(json.getString(
							"nickname", i)));
						location.add(V.URLDecode(json.getString(
							"location", i)));
						thumbList.add(json.getString("bm", i));

						// Every row starts unselected, which matches userCount being zero.
						checked.add(false);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				// The old adapter's memory cache is dropped, and a new adapter is attached so that
				// the list shows only the new rows.
				if (imageAdapter != null)
						imageAdapter.clearMemoryCache();
				imageAdapter = null;
				imageAdapter = new LazyAdapterOnlineKino(activity, null);
				listView = (ListView) view.findViewById(R.id.myList);
				listView.setAdapter(imageAdapter);
				// thumbList becomes the adapter's data, which getView reads by position.
				imageAdapter.setData(thumbList);
			}
		}

	}
	
	
}
