/*
 * Shows a checkable list of followers fetched from a server and tracks which ones the user picks
 * as recipients, together with a subject line. onCreate sets up the action bar and widgets, then
 * sends a POST whose reply PostOnline.onPostExecute turns into seven parallel per-row lists that
 * the adapter and click handlers index by the same position. Each toggle, recent-avatar tap or
 * subject keystroke calls checkUploadMessage, which rebuilds the recipient string and completion
 * state and hands them to onZapMessageListener. The listener stores them in fields that the done
 * menu item reads.
 */
package com.belroria.online;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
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
import com.belroria.util.etc.RecycleUtils;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.lazyadapter.LazyAdapterNet;
import com.belroria.util.networkbitmap.PostURL;
import com.belroria.util.networkbitmap.UploaderNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnlineKinoZap extends BaseOnlineActivity implements TextWatcher
{

	/**
	 * When non-empty, the server reply is ignored and the list holds one pre-checked row for this
	 * id, and checkUploadMessage treats the selection as complete regardless of userCount.
	 */
	protected String senderSelected = "";
	/**
	 * Number of true entries in checked, kept in step by the toggle handlers rather than
	 * recounted.
	 */
	protected int userCount = 0;
	protected OnZapMessageListener onZapMessageListener = null;
	protected ListView l;
	private boolean isFlingListView = false;
	protected LazyAdapterOnlineKino imageAdapter;
	/**
	 * These lists are parallel: index i in each describes list row i, so every add or clear must
	 * touch all of them together.
	 */
	protected ArrayList<String> isphone = new ArrayList<String>();
	protected ArrayList<String> blocked = new ArrayList<String>();
	protected ArrayList<String> userid = new ArrayList<String>();
	protected ArrayList<String> thumbList = new ArrayList<String>();
	protected ArrayList<String> nickname = new ArrayList<String>();
	protected ArrayList<String> location = new ArrayList<String>();
	protected ArrayList<Boolean> checked = new ArrayList<Boolean>();
	private UploaderNet uploaderNet;
	private JSONPOST json;
	protected String subject;
	protected String userSelected;
	/**
	 * isCompleted, subject, userSelected and errorMessage are written by onZapMessageListener and
	 * read when the done item is pressed.
	 */
	protected boolean isCompleted;
	String errorMessage;
	private String groupId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBar();
		onCreateFunc();
		setClick();
	}

	protected void setActionBar()
	{
		ActionBar bar = getActionBar();
		bar.setTitle(R.string.bar_selectbuddy);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.baricon);
		// The platform's action bar title view is looked up by resource name to recolor it; when
		// no such id or view exists, the lookup yields null and the recolor is skipped.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) yourTextView.setTextColor(getResources().getColor(R.color.actionbar_title));
	}

	private void onCreateFunc()
	{
		setContentView(R.layout.fragment_tasks_zap);

		if (imageAdapter == null)
		{
			imageAdapter = new LazyAdapterOnlineKino(this, null);
		}
		uploaderNet = new UploaderNet(this);

		Intent intentFrom = getIntent();
		try
		{
			// A missing extras bundle throws and falls back to an empty id. Extras without the key
			// give null, which string concatenation later sends as the text null.
			groupId = intentFrom.getExtras().getString("groupId");
		}
		catch (NullPointerException e1)
		{
			groupId = "";
		}

		
		// Overridable hook that runs after groupId is read and before any listener or list is set
		// up.
		userZapFunction();

		((EditText) findViewById(R.id.subjectText)).addTextChangedListener(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		((EditText) findViewById(R.id.searchText)).addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String search = s.toString();
				// Finds the first entry in V.C2DM_persons containing the typed text and scrolls to
				// the row whose user id matches the entry at the same index in V.C2DM_C2DM. It
				// stops at that first match even when the id has no row.
				for (int i = 0; i < V.C2DM_persons.size(); i++)
				{
					if (V.C2DM_persons.get(i).contains(search))
					{
						int pos = OnlineKinoZap.this.userid.indexOf(V.C2DM_C2DM.get(i));
						if (pos >= 0)
						{
							l.setSelection(pos);
						}
						break;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		// At most five recent ids are shown. Views are found at consecutive ids starting from
		// recentView1, so those resource ids must stay consecutive.
		final String[] recentArray = getSharedPreferences("mywallpaper", MODE_MULTI_PROCESS).getString("recentPang", "").split(";");
		for (int i = 0; i < Math.min(5, recentArray.length); i++)
		{
			// An empty entry such as the middle of "a;;b" is skipped, but i still advances, so the
			// matching image view is left untouched.
			if (recentArray[i].isEmpty())
				continue;
			ImageView imageView = ((ImageView) findViewById(R.id.recentView1 + i));
			imageAdapter.imageLoader.DisplayRoundedImage("http://media.example/upload/profile/bm_" + recentArray[i], imageView, false);
			final int no1 = i;
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Toggles the list row whose user id equals this recent id, keeps userCount in
					// step, and scrolls to it. An id with no row does nothing.
					for (int j = 0; j < OnlineKinoZap.this.checked.size(); j++)
					{
						if (OnlineKinoZap.this.userid.get(j).equals(recentArray[no1]))
						{
							if (!OnlineKinoZap.this.checked.get(j))
							{
								OnlineKinoZap.this.checked.set(j, true);
								OnlineKinoZap.this.userCount++;
							}
							else
							{
								OnlineKinoZap.this.checked.set(j, false);
								OnlineKinoZap.this.userCount--;
							}
							checkUploadMessage();
							imageAdapter.notifyDataSetChanged();
							l.setSelection(j);
							break;
						}
					}
				}
			});
		}

		// userCount restarts at zero because the rows loaded later all begin unchecked.
		userCount = 0;
		l = (ListView) findViewById(R.id.myList);
		l.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int no, long id)
			{
				// Flips the row's checked flag and adjusts userCount; the adapter refresh redraws
				// the checkbox from the flag.
				if (!OnlineKinoZap.this.checked.get(no))
				{
					OnlineKinoZap.this.checked.set(no, true);
					OnlineKinoZap.this.userCount++;
				}
				else
				{
					OnlineKinoZap.this.checked.set(no, false);
					OnlineKinoZap.this.userCount--;
				}
				checkUploadMessage();
				imageAdapter.notifyDataSetChanged();
			}
		});
		l.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				case SCROLL_STATE_FLING:
					isFlingListView = true;
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					isFlingListView = false;
					break;
				case SCROLL_STATE_IDLE:
					isFlingListView = false;
					V.INVALIDATE(l);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
		loadAllListViewAndAdapter();
		// The listener is installed only here, so the earlier checkUploadMessage calls from
		// subject typing find it null and skip the callback.
		onZapMessageListener = new OnZapMessageListener()
		{
			@Override
			public void OnZapChanged(boolean _isCompleted, String _subject, String _userSelected, String _errorMessage)
			{
				isCompleted = _isCompleted;
				subject = _subject;
				userSelected = _userSelected;
				errorMessage = _errorMessage;
			}
		};
		checkUploadMessage();
	}

	private void setClick()
	{

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.action_done:
			// A complete selection does nothing further here; only an incomplete one shows the
			// stored error text.
			if (!isCompleted)
			{
				showToast(errorMessage);
			}
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onDestroy()
	{
		// Clears the row data and passes the whole window view tree to RecycleUtils once the
		// activity is gone.
		super.onDestroy();
		clearListViewAndAdapter();
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	protected void clearListViewAndAdapter()
	{
		// After clearing, each list is replaced by a new empty one.
		V.clearStringList(isphone);
		V.clearStringList(blocked);
		V.clearStringList(userid);
		V.clearStringList(nickname);
		V.clearStringList(location);
		V.clearStringList(thumbList);
		V.clearList(checked);
		System.gc();
		isphone = new ArrayList<String>();
		blocked = new ArrayList<String>();
		userid = new ArrayList<String>();
		nickname = new ArrayList<String>();
		location = new ArrayList<String>();
		thumbList = new ArrayList<String>();
		checked = new ArrayList<Boolean>();
	}

	private void loadAllListViewAndAdapter()
	{
		HashMap<String, String> hMap = new HashMap<String, String>();
		hMap.put("translate", "de");
		hMap.put("g", groupId + "");
		// The IMEI entry is added only when one is known. The request runs asynchronously and its
		// reply is handled in PostOnline.onPostExecute.
		hMap.put("from_id", V.md5(uniqueUserId));
		if (IMEI != null && !IMEI.equals(""))
		{
			String imei = V.Mcrypt_encode(IMEI);
			hMap.put("imei", imei);
		}
		hMap.put("lang", locale);
		new PostOnline("http://media.example/upload/follower_panglist.php", hMap).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.done, menu);
		return true;
	}

	protected void userZapFunction()
	{

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Adapter whose data is the thumbnail list; getView reads the activity's other parallel lists
	 * at the same position.
	 */
	class LazyAdapterOnlineKino extends LazyAdapterNet
	{

		private LazyAdapterOnlineKino(Activity activity, List<String> data)
		{
			super(activity, data);
			V.readKinoContactList206();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View vi = convertView;
			final ViewHolder holder;
			if (convertView == null)
			{
				vi = inflater.inflate(R.layout.fragment_tasks_zap_list_checkbox, null);
				holder = new ViewHolder();

				holder.checked = ((CheckBox) vi.findViewById(R.id.checked));
				holder.profileImageView1 = ((ImageView) vi.findViewById(R.id.profileImageView1));
				holder.nickname = ((TextView) vi.findViewById(R.id.nickname));
				holder.location = ((TextView) vi.findViewById(R.id.location));
				holder.follow = ((ImageView) vi.findViewById(R.id.follow));
				vi.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) vi.getTag();
			}
			try
			{
				// An empty thumbnail string shows a placeholder image instead of loading one.
				if (data.get(position).equals(""))
				{
					holder.profileImageView1.setImageResource(R.drawable.a_social_person);
				}
				else
				{
					imageLoader.DisplayRoundedImage(data.get(position), holder.profileImageView1, true);
				}
				// When the user id is found in V.C2DM_C2DM, the name at the same index of
				// V.C2DM_persons is shown, with the server nickname in brackets if present, e.g.
				// "contactName (nick)". Otherwise the nickname, or the raw user id if that is
				// empty, is shown.
				int found = V.C2DM_C2DM.indexOf(OnlineKinoZap.this.userid.get(position));
				if (found >= 0)
				{
					if (OnlineKinoZap.this.nickname.get(position).equals(""))
					{
						holder.nickname.setText(V.C2DM_persons.get(found));
					}
					else
					{
						holder.nickname.setText(V.C2DM_persons.get(found) + " (" + OnlineKinoZap.this.nickname.get(position) + ")");
					}
				}
				else
				{
					if (OnlineKinoZap.this.nickname.get(position).equals(""))
					{
						holder.nickname.setText(OnlineKinoZap.this.userid.get(position));
					}
					else
					{
						holder.nickname.setText(OnlineKinoZap.this.nickname.get(position));
					}
				}
				holder.location.setText(OnlineKinoZap.this.location.get(position));
				// An isphone value of "1" hides the follow icon; any other value shows it.
				if (OnlineKinoZap.this.isphone.get(position).equals("1"))
				{
					holder.follow.setVisibility(View.INVISIBLE);
				}
				else
				{
					holder.follow.setVisibility(View.VISIBLE);
				}
				if (OnlineKinoZap.this.checked.get(position))
				{
					holder.checked.setChecked(true);
				}
				else
				{
					holder.checked.setChecked(false);
				}
			}
			catch (IndexOutOfBoundsException e)
			{
				// If the parallel lists are shorter than the adapter data, the row keeps whatever
				// its recycled view last showed.
				e.printStackTrace();
			}
			return vi;
		}

		private class ViewHolder
		{
			private CheckBox checked;
			private ImageView profileImageView1;
			private ImageView follow;
			private TextView nickname;
			private TextView location;
		}

	}

	/**
	 * Recomputes completion and the recipient string from the current state. For example, checked
	 * [true,false,true] with user ids [a,b,c] gives "a;c;", and with nothing checked the result is
	 * incomplete with the selectAddressee message.
	 */
	protected void checkUploadMessage()
	{
		boolean _isCompleted;
		String _subject = "";
		String errorMessages = "";
		_subject = ((EditText) findViewById(R.id.subjectText)).getText().toString();
		if (!(senderSelected == null || senderSelected.equals("")))
		{
			_isCompleted = true;
			this.userSelected = senderSelected;
		}
		else
		{
			if (userCount > 0)
			{
				_isCompleted = true;
			}
			else
			{
				_isCompleted = false;
				errorMessages = getString(R.string.selectAddressee);
			}
			this.userSelected = "";
			for (int i = 0; i < checked.size(); i++)
			{
				if (checked.get(i))
				{
					this.userSelected += userid.get(i) + ";";
				}
			}
		}
		// A non-empty subject is passed through replaceJsonQuotes before being reported.
		if (_subject != null && !_subject.equals(""))
		{
			_subject = replaceJsonQuotes(_subject);
		}
		if (onZapMessageListener != null)
		{
			onZapMessageListener.OnZapChanged(_isCompleted, _subject, this.userSelected, errorMessages);
		}
	}

	/**
	 * Callback receiving every recomputed selection state: completion flag, processed subject,
	 * joined recipient ids and any error text.
	 */
	public interface OnZapMessageListener
	{
		public void OnZapChanged(boolean _isCompleted, String _subject, String _userSelected, String errorMessages);

	}

	private class PostOnline extends PostURL
	{

		private PostOnline(String url, HashMap<String, String> hMap)
		{
			super(url, hMap);
		}

		@Override
		protected void onPostExecute(String _result)
		{
			// The network error is tested first because "ERROR;NETWORK" also contains the generic
			// "ERROR;" marker.
			if (_result.contains("ERROR;NETWORK"))
			{
				showToast(R.string.Pleasetryagain);
				V.INVALIDATE(l);
			}
			else if (_result.contains("ERROR;"))
			{
				showToast(R.string.LastrecordfromServer);
				V.INVALIDATE(l);
			}
			else
			{
				json = new JSONPOST(_result);
				if (senderSelected == null || senderSelected.equals(""))
				{
					// Adds one entry to every parallel list per reported follower, each starting
					// unchecked, then points the adapter at thumbList so its positions match the
					// other lists.
					for (int i = 0; i < json.getInt("follow_count"); i++)
					{
						try
						{
							isphone.add(json.getString("isphone", i));
							blocked.add(json.getString("blocked", i));
							userid.add(json.getString("userid", i));
							nickname.add(V.URLDecode(json.getString("nickname", i)));
							location.add(V.URLDecode(json.getString("location", i)));
							thumbList.add(json.getString("bm", i));
							checked.add(false);
						}
						catch (NullPointerException e)
						{
							e.printStackTrace();
						}
					}
					imageAdapter.setData(thumbList);
					l.setAdapter(imageAdapter);
				}
				else
				{
					isphone.add("0");
					blocked.add("0");
					// Semicolons are stripped from the preselected id, so "u1;" becomes "u1".
					// userCount is not raised here because completion comes from senderSelected.
					userid.add(senderSelected.replace(";", ""));
					nickname.add("");
					location.add("");
					thumbList.add("http://media.example/upload/profile_bm.php?userid=" + senderSelected.replace(";", ""));
					checked.add(true);
					imageAdapter.notifyDataSetChanged();
					imageAdapter.setData(thumbList);
					l.setAdapter(imageAdapter);
				}
			}

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Each change to the subject text re-runs checkUploadMessage so the reported subject stays
		// current.
		checkUploadMessage();
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}

}
