/*
 * Shows a selectable list of ringtone tracks loaded from an XML address passed in the launching
 * Intent, plays a preview of the tapped track and returns its details to the caller. onCreate
 * reads the address, then a background task builds a Ringtones table and attaches it to the
 * ListView; only after that is the item listener registered. A tap copies that row's fields into
 * activity fields, downloads or reuses a cached file for the preview, and opens a popup whose
 * buttons read those same fields. One MediaPlayer is shared by the preview, popup dismissal,
 * audio-focus changes and onDestroy, which releases it.
 */
package com.belroria.barobell;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.online.BaseOnlineActivity;
import com.belroria.util.etc.RecycleUtils;

import java.io.File;
import java.io.IOException;

public class ListBellActivity extends BaseOnlineActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, AudioManager.OnAudioFocusChangeListener {

    // this.xml모든 xml을 받게 될 class
    private Ringtones ring = null;
    /**
     * Address of the XML list, taken from the "url" extra; it stays empty when the extras Bundle
     * or that key is missing.
     */
    private String url = "";
    /**
     * Preview address of the last tapped row; play_music takes its last path segment to name the
     * cached file, and onClick returns it as "musicPath".
     */
    private String songPath = "";
    /**
     * Local preview file, written on the background thread of play_music and read back in its
     * onPostExecute on the main thread.
     */
    private String mp3path = "";
    /**
     * These row fields are all set together in onItemClick and feed the popup's result Intent; lid
     * also goes into the query strings of the two request methods.
     */
    private String songTitle = "";
    private String artist = "";
    private String album = "";
    private String lid = "";
    private String imgUrl = "";

    /**
     * Set by each focus-loss branch to record whether the player was running; on regaining focus,
     * playback resumes only when it is true.
     */
    boolean mediaWasPlaying;

    /**
     * Latest popup shown; onClick dismisses whichever one was opened last.
     */
    private PopupWindow pwindo;
    /**
     * Created in onCreateFunc before the list loads, so taps, focus callbacks and onDestroy find a
     * player; released in onDestroy.
     */
    private MediaPlayer mPlayer;
    private ListView listView;
    private LazyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_bell_avtivity);

        Intent intentFrom = getIntent();
        try {
            // A missing extras Bundle or a missing "url" key makes this chain throw
            // NullPointerException, which falls back to an empty address.
            url = intentFrom.getExtras().getString("url").toString();
        } catch (NullPointerException e) {
            url = "";
        }

        if (url == null || url.equals("")) {
            // finish() does not end onCreate: the steps below still run, and with an empty address
            // Ringtones parses nothing, so the list stays empty.
            finish();
        }
        onCreateFunc();
        setActionBar();
        setClick();
        AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Requests transient focus on the music stream, with this activity as listener, so later
        // changes arrive in onAudioFocusChange. The result is only logged, and setup continues
        // either way.
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d("", "Successfull to request audioFocus listener");
        } else {
            Log.d("", "Failure to request focus listener");
        }
    }

    private void onCreateFunc() {
        mPlayer = new MediaPlayer();

        // The fetch and parse run off the main thread, while onPreExecute and onPostExecute run on
        // the main thread and show and hide the progress bar around it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // 링크를 통해서 데이터를 받아내기 xml을 파싱해서 클레스안에 모든거 저장하기
                ring = new Ringtones(url);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // A view missing from the layout throws here; the catch below only prints it, so
                // the list stays without an adapter and the activity stays open.
                try {
                    ((ProgressBar) findViewById(R.id.progressBar1))
                            .setVisibility(View.INVISIBLE);
                    listView = (ListView) findViewById(R.id.listView1);
                    adapter = new LazyAdapter(ListBellActivity.this, ring);
                    listView.setAdapter(adapter);
                    // The item listener is registered only here, after ring exists, so onItemClick
                    // never reads a null table.
                    listView.setOnItemClickListener(ListBellActivity.this);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected void onPreExecute() {
                ((ProgressBar) findViewById(R.id.progressBar1))
                        .setVisibility(View.VISIBLE);
                super.onPreExecute();
            }
        }.execute();
    }

    protected void setActionBar() {
        ActionBar bar = getActionBar();
        bar.setTitle(R.string.bar_music_select);
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayShowTitleEnabled(true);// 화면 타이틀 사용
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setIcon(R.drawable.baricon);
        // The platform's own title view is found by resource name; getIdentifier returns 0 when no
        // such id exists, findViewById then returns null, and the colour change is skipped.
        int titleId = Resources.getSystem().getIdentifier("action_bar_title",
                "id", "android");
        TextView yourTextView = (TextView) findViewById(titleId);
        if (yourTextView != null) yourTextView.setTextColor(getResources().getColor(
                R.color.actionbar_title));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated; returning true only marks the menu to be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like Back, so the caller receives RESULT_CANCELED with no
                // data, because setResult is called only in onClick.
                onBackPressed();
                break;
            default:
                break;
        }
        // Returns true for every item, including unknown ones, so each selection counts as handled
        // here.
        return true;
    }

    private void setClick() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the list never finished loading, listView or adapter is still null; the exception
        // then skips the rest of this block, but the focus release and view recycling below still
        // run.
        try {
            if (mPlayer.isPlaying())
                mPlayer.stop();
            mPlayer.reset();
            // After release the player cannot be used again, so release must stay the last player
            // call.
            mPlayer.release();
            listView.setAdapter(null);

            // 이미지 캐쉬 클리어
            adapter.imageLoader.clearCache();
            ring.clear();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.abandonAudioFocus(this);

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int no,
                            long id) {
        // These column names must match Ringtones.nodeName exactly; an unmatched name or an
        // out-of-range row yields an empty string.
        songPath = ring.getNodeItem("PRELISTENURL1", no);
        songTitle = ring.getNodeItem("SONG", no);
        artist = ring.getNodeItem("SINGER", no);
        album = ring.getNodeItem("ALBUM", no);
        lid = ring.getNodeItem("LID", no);
        imgUrl = ring.getNodeItem("IMGURL", no);
        // Playback starts before the popup opens; the popup's dismiss listener stops it again.
        play_music();
        initiatePopupWindow(view);
    }

    private void play_music() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {

                // The cached name is the last path segment of the preview address with every
                // ".mp3" removed: a songPath ending in "/b/7.mp3" gives path1ringtone plus "7". An
                // address with no slash keeps its whole text, because lastIndexOf returns -1 and
                // the substring starts at 0.
                String tmp = VBaroBell.path1ringtone
                        + songPath.substring(songPath.lastIndexOf("/") + 1);
                mp3path = tmp.replace(".mp3", "");
                File mp3file = new File(mp3path);
                // The file is downloaded only while no cached copy exists; the download's outcome
                // is not checked here.
                if (!mp3file.exists()) {
                    VBaroBell.HttpGetQuickBitmapNoErrorToFile(songPath, mp3path);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // The file is checked again on the main thread because the download may have left
                // no file; in that case nothing plays.
                if (new File(mp3path).exists()) {
                    try {
                        // The shared player is stopped and reset before it gets a new source,
                        // because setDataSource is allowed only in the idle state. prepare() then
                        // runs synchronously on the main thread for the local file.
                        if (mPlayer.isPlaying())
                            mPlayer.stop();
                        mPlayer.reset();
                        mPlayer.setDataSource(mp3path);
                        mPlayer.prepare();
                        mPlayer.start();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

        }.execute();
    }

    /* Make ringtone asp start */
    private String URL_RING_BELL1 = "http://api.bellstore.co.kr/openapi/TB_Bell_Billing.asp";
    private String ret_bell1 = "";

    /**
     * Sends the billing parameters plus the current lid as a GET query in the background; the raw
     * reply goes to ret_bell1 and is logged URL-decoded.
     */
    private void onClick_make_asp_bell() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                String Mpid = "123456";
                String Phone = "0101234567";
                String Subno = "1";
                String Encgbn = "N";
                String Telecom = "1";
                String q = "Mpid=" + Mpid + "&Phone=" + Phone + "&lid=" + lid
                        + "&Subno=" + Subno + "&Encgbn=" + Encgbn + "&Telecom="
                        + Telecom;

                ret_bell1 = VBaroBell.HttpGet(URL_RING_BELL1 + "?" + q);
                LOG("q=" + q + "  ret_bell1= " + VBaroBell.URLDecode(ret_bell1));
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The toast is shown whatever the reply contains.
                showToast("서비스 준비중입니다");
                super.onPostExecute(result);

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

        }.execute();
    }

    String URL_RING_BELL2 = "http://api.bellstore.co.kr/openapi/TB_Bell_download.asp";
    String ret_bell2 = "";

    /* Make ringtone asp start */
    String URL_RING_SETTING = "http://api.bellstore.co.kr/openapi/TB_Ring_Setting.asp";
    String ret_ring = "";

    /**
     * Uses the same request shape as onClick_make_asp_bell against the ring-setting address; the
     * reply is kept in ret_ring and logged URL-decoded.
     */
    private void onClick_make_asp_ring() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                String Mpid = "123456";
                String Phone = "0101234567";
                String Subno = "1";
                String Encgbn = "N";
                String Telecom = "1";
                String q = "Mpid=" + Mpid + "&Phone=" + Phone + "&lid=" + lid
                        + "&Subno=" + Subno + "&Encgbn=" + Encgbn + "&Telecom="
                        + Telecom;
                ret_ring = VBaroBell.HttpGet(URL_RING_SETTING + "?" + q);
                LOG("q=" + q + "  ret_ring= " + VBaroBell.URLDecode(ret_ring));
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // As with the bell request, this toast does not depend on the reply.
                showToast("서비스 준비중입니다");
                super.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

        }.execute();
    }

    /**
     * Clears every file in the app's external folder: each file's MediaStore row, matched by its
     * DATA path, is deleted before the file itself, and then a scan of the folder is requested so
     * the media index catches up.
     */
    private void removeDefaultBell(String mp3path, String songTitle,
                                   String artist) {
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/com.belroria.barobell/";
        // mkdir creates the folder when it is absent and returns false without effect when it
        // already exists.
        new File(path).mkdir();
        File[] k = new File(path).listFiles();

        // 삭제한다.
        for (File file : k) {
            if (file.exists()) {
                // getContentUriForPath chooses the internal or external audio table according to
                // where the file lives.
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(file
                        .getAbsolutePath());
                getContentResolver().delete(uri,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{file.getAbsolutePath()});
                file.delete();
            }
        }
        // MediaScanner 에 스캔 요청
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                .parse("file://" + path)));
    }

    /**
     * Installs a track as the default ringtone: it copies the track under a new name, registers
     * the copy in MediaStore as a ringtone only, and points the system default at the inserted
     * row.
     */
    private void setDefaultBell(String mp3path, String songTitle, String artist) {
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/com.belroria.barobell/";
        new File(path).mkdir();
        // 새로운 이름을 붙여 복사후 링톤 세팅
        String newfile = path + System.currentTimeMillis() + ".mp3";
        try {
            VBaroBell.copyFile(mp3path, newfile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        File k = new File(newfile);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                .parse("file://" + newfile)));
        // insert
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, songTitle);
        values.put(MediaStore.MediaColumns.SIZE, k.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // DURATION is a constant 20000 ms and is not measured from the file.
        values.put(MediaStore.Audio.Media.DURATION, "20000");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri uri = MediaStore.Audio.Media
                .getContentUriForPath(k.getAbsolutePath());
        Uri newUri = getContentResolver().insert(uri, values);
        // The Uri returned by insert is written into the system ringtone setting, which needs the
        // app's permission to write system settings.
        RingtoneManager.setActualDefaultRingtoneUri(this,
                RingtoneManager.TYPE_RINGTONE, newUri);

    }

    /**
     * The cast makes Java pick the ViewGroup overload, which centres the popup, instead of the
     * row-anchored View overload.
     */
    private void initiatePopupWindow() {
        ActionBar bar = getActionBar();
        initiatePopupWindow((ViewGroup) bar.getCustomView());
    }

    /**
     * Anchors the popup to a tapped row; onItemClick passes a View-typed argument, so this
     * overload is the one chosen.
     */
    private void initiatePopupWindow(View view) {
        try {
            getActionBar();
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the popup holds a detached view tree.
            View layout = inflater.inflate(R.layout.popup_music_select_buy,
                    null);
            pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pwindo.setBackgroundDrawable(new BitmapDrawable());
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // y is the row's top edge on screen. Rows above screenH*2/5 get the popup below them
            // and other rows get it above: with screenH 1000 the limit is 400, a 120-tall row at y
            // 300 places the popup top at 420, and a row at y 700 with a 250-tall popup places it
            // at 450. x is always a fifth of the row width.
            int y = location[1];
            // Measuring with unspecified size yields the popup's height before it is shown, which
            // the above-the-row placement needs.
            layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // 화면 위쪽 항목이면 아래에, 아니면 위에 팝업 표시
            if (y < screenH * 2 / 5) {
                pwindo.showAtLocation(layout, Gravity.TOP | Gravity.LEFT, view.getWidth() / 5, view.getMeasuredHeight() + y);
            } else {
                pwindo.showAtLocation(layout, Gravity.TOP | Gravity.LEFT, view.getWidth() / 5, y - layout.getMeasuredHeight());
            }
            pwindo.setFocusable(true);
            pwindo.setOutsideTouchable(true);
            // Closing the popup by any route, whether an outside touch or a button, stops the
            // preview.
            pwindo.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mPlayer.isPlaying())
                        mPlayer.stop();
                }
            });
            // All three buttons route to onClick, which tells them apart by view id.
            layout.findViewById(R.id.selectMusicButton)
                    .setOnClickListener(this);
            layout.findViewById(R.id.buyMP3Button).setOnClickListener(this);
            layout.findViewById(R.id.buyRingToYouButton).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initiatePopupWindow(ViewGroup viewGroup) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // With a non-null root, inflate attaches the layout to viewGroup and returns viewGroup
            // itself, so the popup shows that whole group centred.
            View layout = inflater.inflate(R.layout.popup_music_select_buy,
                    viewGroup);
            pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pwindo.setBackgroundDrawable(new BitmapDrawable());
            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
            pwindo.setFocusable(true);
            pwindo.setOutsideTouchable(true);
            pwindo.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mPlayer.isPlaying())
                        mPlayer.stop();
                }
            });
            layout.findViewById(R.id.selectMusicButton)
                    .setOnClickListener(this);
            layout.findViewById(R.id.buyMP3Button).setOnClickListener(this);
            layout.findViewById(R.id.buyRingToYouButton).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.selectMusicButton:
                pwindo.dismiss();
                // These extra keys form the contract with the caller that started this activity
                // for a result; all six values come from the last tapped row.
                Intent data = new Intent();
                data.putExtra("musicPath", songPath);
                data.putExtra("musicTitle", songTitle);
                data.putExtra("musicArtist", artist);
                data.putExtra("musicAlbum", album);
                data.putExtra("musicLid", lid);
                data.putExtra("musicIconUrl", imgUrl);
                setResult(RESULT_OK, data);
                finish();
                break;

            case R.id.buyMP3Button:
                // Both purchase buttons only show a toast and close the popup, which also stops
                // the preview.
                showToast("준비중입니다");
                pwindo.dismiss();
                break;
            case R.id.buyRingToYouButton:
                showToast("준비중입니다");
                pwindo.dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mPlayer == null) {
                    mPlayer = new MediaPlayer();
                } else if (!mPlayer.isPlaying() && mediaWasPlaying) {
                    mPlayer.start();
                }

                // Full volume is restored on every gain, undoing the 0.1 duck set in the CAN_DUCK
                // branch.
                mPlayer.setVolume(1.0f, 1.0f);
                break;

            // Permanent and transient losses are handled alike: pause, and remember whether
            // playback was running.
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    mediaWasPlaying = true;
                } else {
                    mediaWasPlaying = false;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    mediaWasPlaying = true;
                } else {
                    mediaWasPlaying = false;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking keeps playback running at a tenth of the volume; the next gain finds it
                // still playing, skips start(), and only restores the volume.
                if (mPlayer.isPlaying()) {
                    mPlayer.setVolume(0.1f, 0.1f);
                    mediaWasPlaying = true;
                } else {
                    mediaWasPlaying = false;
                }
                break;

            default:
                break;
        }
    }

}
