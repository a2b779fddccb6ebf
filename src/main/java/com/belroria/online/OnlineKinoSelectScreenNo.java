/*
 * Shows seven thumbnail buttons, one for each screen number from 1 to 7, and lets the user pick
 * the screen that a download should target. onCreate sets the layout and reads each screen's set
 * number and wallpaper type from the "mywallpaper" preferences. It then draws every thumbnail into
 * its own RGB_565 bitmap, wires the clicks and reads the groupId extra. A tap maps the view id
 * back to its screen number, passes that number and groupId to UploaderNet, shows a toast and
 * closes the activity. Screen numbers index the arrays from 1, so index 0 of Rs and imgButton is
 * never used.
 */
package com.belroria.online;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.kinoclass.ClassWall;
import com.belroria.util.kinoclass.ClassWallpaperSet;
import com.belroria.util.networkbitmap.UploaderNet;
import com.belroria.util.view.ImageViewThumbRectangle;

import java.io.File;

public class OnlineKinoSelectScreenNo extends BaseOnlineActivity implements View.OnClickListener {
  /**
   * Every drawBitmap onto a thumbnail canvas uses this paint, so scaled images are filtered and
   * dithered.
   */
  Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
  /**
   * Sized 8 in onCreateFunc so that screen numbers 1 to 7 can index it directly.
   */
  private ImageViewThumbRectangle[] imgButton;
  /**
   * One options object is shared by every decode; drawButton sets its fields before the first
   * decode.
   */
  private BitmapFactory.Options options;
  /* viewのID */
  int[] Rs = {
      R.id.imageView1, R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4,
      R.id.imageView5, R.id.imageView6, R.id.imageView7
  };
  /**
   * Pixel sizes come from the dip constants through dipToInt in drawButton, and are recomputed on
   * each call.
   */
  private int BTN_W;
  int BTN_H;
  int GAP_W, GAP_H;
  private int BTNDIP_W = 90;                                        //サムネイルの幅
  private int BTNDIP_H = 144;                                        //サムネイルの高さ
  /**
   * Used in place of BTNDIP_H when screenW is under 480, so such a screen gets a 135 dip high
   * thumbnail instead of 144.
   */
  int BTNDIP320_H = 135;                                        //サムネイルの高さ（幅480未満の画面用）

  /**
   * Stays null when the intent carries no extras, and it is passed as is to setDownload on a tap.
   */
  String groupId;

  View.OnClickListener ocl = null;
  UploaderNet uploaderNet;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout has to be set first, because setActionBar and setClick look up views in it.
    onCreateFunc();
    setActionBar();
    setClick();
    uploaderNet = new UploaderNet(this);
    Intent intentFrom = this.getIntent();
    // When getExtras returns null the NullPointerException is caught and a toast is shown, but the
    // activity stays open.
    try {
      groupId = intentFrom.getExtras().getString("groupId");

    } catch (NullPointerException npe) {
      showToast(R.string.nofileexists);
    }
  }

  protected void setActionBar() {
    ActionBar actionBar = getActionBar();
    actionBar.setTitle(R.string.bar_selectscreenno);
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);
    //    アイコンを「←」にする
    actionBar.setDisplayHomeAsUpEnabled(true);
    //    アイコンをタップできるようにする
    actionBar.setHomeButtonEnabled(true);
    actionBar.setIcon(R.drawable.baricon);

    // Looks up the platform's own action bar title id by name; when it is not found, findViewById
    // returns null and the colour step is skipped.
    int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
    TextView yourTextView = (TextView) findViewById(titleId);
    //タイトルの色
    if (yourTextView != null) yourTextView.setTextColor(getResources().getColor(R.color.actionbar_title));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean consumed;

    switch (item.getItemId()) {
      // ActionBarのアイコンがタップされた時の処理
      case android.R.id.home:
        // The up arrow behaves like the back key and returns to the previous screen.
        this.onBackPressed();
        consumed = true;
        break;

      default:
        consumed = super.onOptionsItemSelected(item);
        break;
    }

    return consumed;
  }

  protected void onCreateFunc() {
    setContentView(R.layout.fragment_tasks_selectscreenno);
    //////////////////////////////////////////////////////////////////////
    options = new BitmapFactory.Options();
    paint.setFilterBitmap(true);
    //////////////////////////////////////////////////////////////////////
    imgButton = new ImageViewThumbRectangle[8];

    V.loadAllV();
    // Fills the shared wall object before drawButton reads its set numbers and file names.
    ReadWallPrefer(V.myWall);
    drawButton();
  }

  /**
   * For each screen 1 to 7 reads keys such as "3setNo" and "3WallpaperType", both defaulting to 0.
   * A set is loaded from file and applied with setWall only when its set number is above 0 and its
   * type is 0. A NullPointerException skips only that screen.
   */
  public void ReadWallPrefer(ClassWall myWall) {
    int isReinstalledSum = 0;

    // MODE_MULTI_PROCESS makes the preferences be read again, so values written by another process
    // are seen.
    SharedPreferences pref = this.getSharedPreferences("mywallpaper", MODE_MULTI_PROCESS);

    for (int i = 1; i < 8; i++) {
      try {
        myWall.setNo[i] = pref.getLong(i + "setNo", 0);
        V.WallpaperType[i] = pref.getInt(i + "WallpaperType", 0);
        if (myWall.setNo[i] > 0) {
          if (V.WallpaperType[i] == 0) {
            ClassWallpaperSet wset = new ClassWallpaperSet();
            wset.readFromFile(myWall.setNo[i]);
            wset.setWall(this, i, myWall);
          }
          isReinstalledSum++;
        }
      } catch (NullPointerException ne) {
        ne.printStackTrace();
      }
    }
  }

  private void drawButton() {
    Bitmap aFlameb = null;
    Bitmap btnb = null;

    // A sample size of 1 decodes at full resolution, and turning off inScaled stops density
    // scaling, so createScaledBitmap alone sets the final size.
    options.inSampleSize = 1;
    options.inPurgeable = true;
    options.inScaled = false;

    boolean isRecycle = false;
    BTN_W = dipToInt(BTNDIP_W);
    BTN_H = dipToInt(BTNDIP_H);
    GAP_W = dipToInt(10);
    GAP_H = dipToInt(8);

    // For example, a screenW of 320 makes BTN_H come from 135 dip, while BTN_W stays at 90 dip.
    if (screenW < 480) {
      BTN_H = dipToInt(BTNDIP320_H);
    }

    for (int screenno = 1; screenno < 8; screenno++) {
      if (isRecycle) {
        aFlameb.recycle();
      }
      aFlameb = null;
      isRecycle = false;
      imgButton[screenno] = (ImageViewThumbRectangle) findViewById(Rs[screenno]);
      try {
        Canvas btnc;

        SharedPreferences pref = getApplicationContext().getSharedPreferences(
            "mywallpaper", MODE_MULTI_PROCESS);

        // The preferences are read again here, so each thumbnail matches the stored values even
        // when ReadWallPrefer failed for that screen.
        V.WallpaperType[screenno] = pref.getInt(screenno + "WallpaperType", 0);

        V.myWall.setNo[screenno] = pref.getLong(screenno + "setNo", 0);

        long tempSetNo = pref.getLong(screenno + "setNo", 0);
        LOG("selectScreen :  setNo=" + tempSetNo);

        // A new button bitmap is made for each screen and is handed to the view in the finally
        // block.
        btnb = Bitmap.createBitmap(BTN_W, BTN_H, Bitmap.Config.RGB_565);
        btnc = new Canvas(btnb);


//////////////////////////////////////////////////////////////////////
//背景でサムネイルを表示
/////////////////////////////////////////////////////////////////////
        if (V.WallpaperType[screenno] == 0) {
          // A thumbnail is used only when both it and the set file exist and the thumbnail is not
          // empty.
          File fileThumb = new File(V.path1 + "/thumb/" + V.myWall.setNo[screenno]);
          File fileP2 = new File(V.path1 + "/set/" + V.myWall.setNo[screenno]);
          if (fileP2.exists() && fileThumb.exists() && fileThumb.length() > 0) {
            try {

              aFlameb = BitmapFactory
                  .decodeFile(V.path1 + "/thumb/" + V.myWall.setNo[screenno], options);

              // The height adds the status bar's share of the screen. For example, BTN_H 288,
              // statusbarHeight 48 and screenH 1920 give 288 + 13824/1920 + 1 = 288 + 7 + 1 = 296.
              // The bitmap is then taller than btnb, and the rows below it are clipped when drawn
              // at 0,0.
              aFlameb = Bitmap.createScaledBitmap(aFlameb, BTN_W, BTN_H + ((BTN_H * statusbarHeight) / screenH)
                  + 1, true);
            } catch (NullPointerException ne) {
              ne.printStackTrace();
            } catch (OutOfMemoryError o) {
              showToast(R.string.OutOfmemory);
            }
            if (btnb != null && aFlameb != null) {
              btnc.drawBitmap(aFlameb, 0, 0, paint);
            }
//サムネイルがない場合は壁紙の画像から読み込む
          } else if (fileP2.exists()) {
            int wallno = screenno;
            // The directory is reloaded when the JPG name for this screen is missing, so that the
            // decode below has a path.
            if (V.myWall == null || V.myWall.JPGName[wallno] == null) {
              showToast(R.string.Reloadingimagefiles);
              V.LoadDirectory();
            }
            try {
              // An OutOfMemoryError while decoding leaves the thumbnail blank but still lets the
              // frame be drawn.
              aFlameb = BitmapFactory.decodeFile(V.myWall.JPGName[wallno], options);
            } catch (OutOfMemoryError o) {
              aFlameb = null;
            }
            if (aFlameb != null) {
              try {
                aFlameb = Bitmap.createScaledBitmap(aFlameb, BTN_W, BTN_H + ((BTN_H * statusbarHeight) / screenH)
                    + 1, true);
              } catch (OutOfMemoryError o) {
                showToast(R.string.OutOfmemory);
              }
            }
            if (btnb != null) {
              if (aFlameb != null) {
                btnc.drawBitmap(aFlameb, 0, 0, paint);
              }
//////////////////////////////////////////////////////////////////////
//フレームを表示する
/////////////////////////////////////////////////////////////////////
              try {
                // A frame is drawn only when the clip bitmap exists, its directory number is above
                // 0 and its frame number is 0 or more. Any NullPointerException on the way skips
                // the frame.
                if (V.myWall.clipList.screenNoToClipListBitmap(screenno) != null) {
                  int realpath = V.myWall.clipList
                      .screenNoToClipList(screenno);
                  long tempDir = V.myWall.clipList.frame.get(
                      realpath).getDir(0);
                  int frameName = V.myWall.clipList.frame.get(
                      realpath).getNo(0);

                  if (frameName >= 0) {
                    if (tempDir > 0) {
                      try {
                        Bitmap bTemp2 = BitmapFactory.decodeFile(V.path1
                            + "/clip/" + tempDir + "/" + frameName);
                        // The frame keeps its screen proportion: its size is scaled by
                        // BTN_W/screenW times scaleW, and by BTN_H/screenH times scaleH.
                        Bitmap aTemp = Bitmap.createScaledBitmap(bTemp2, (int) (bTemp2.getWidth()
                                * BTN_W * scaleW / screenW),
                            (int) (bTemp2.getHeight() * BTN_H * scaleH / screenH),
                            true);
                        // The offset is mapped in the same way; for example, bPNGx 540 with BTN_W
                        // 270 and screenW 1080 gives 540*270/1080 = 135.
                        btnc.drawBitmap(aTemp,
                            (V.myWall.bPNGx[screenno]
                                * BTN_W / screenW),
                            (V.myWall.bPNGy[screenno]
                                * BTN_H / screenH), paint);
                        // Both temporaries can be freed at once, because drawBitmap has already
                        // copied their pixels into btnb.
                        aTemp.recycle();
                        bTemp2.recycle();
                      } catch (OutOfMemoryError o) {
                        showToast(R.string.OutOfmemory);
                      }
                    }
                  }
                }
              } catch (NullPointerException ne) {
                // フレーム情報がない場合は描画しない
              }
            }
          }
        }
      } catch (NullPointerException ne) {
        ne.printStackTrace();
      } catch (OutOfMemoryError o) {
        showToast(R.string.OutOfmemory);
      } finally {
        // The button gets its bitmap even after a failure, so it shows whatever was drawn before
        // the error.
        if ((btnb != null) && (!btnb.isRecycled())) {
          imgButton[screenno].setImageBitmap(btnb);
        }
        // The decoded image is recycled here because its pixels already sit in btnb, so only one
        // full bitmap is held at a time.
        if (aFlameb != null) {
          aFlameb.recycle();
        }
        aFlameb = null;
      }
    }
  }

  /**
   * The seven ids here must match the cases in onClick, or a tap does nothing.
   */
  private void setClick() {
    // ボタン1
    View v = findViewById(R.id.imageView1);
    v.setOnClickListener(this);
    // ボタン2
    v = findViewById(R.id.imageView2);
    v.setOnClickListener(this);
    // ボタン3
    v = findViewById(R.id.imageView3);
    v.setOnClickListener(this);
    // ボタン4
    v = findViewById(R.id.imageView4);
    v.setOnClickListener(this);
    // ボタン5
    v = findViewById(R.id.imageView5);
    v.setOnClickListener(this);
    // ボタン6
    v = findViewById(R.id.imageView6);
    v.setOnClickListener(this);
    // ボタン7
    v = findViewById(R.id.imageView7);
    v.setOnClickListener(this);

  }


  @Override
  public void onClick(View v) {
    int screenno;
    switch (v.getId()) {
      case R.id.imageView1: {
        screenno = 1;
        break;
      }
      case R.id.imageView2: {
        screenno = 2;
        break;
      }
      case R.id.imageView3: {
        screenno = 3;
        break;
      }
      case R.id.imageView4: {
        screenno = 4;
        break;
      }
      case R.id.imageView5: {
        screenno = 5;
        break;
      }
      case R.id.imageView6: {
        screenno = 6;
        break;
      }
      case R.id.imageView7: {
        screenno = 7;
        break;
      }
      default:
        // Any other id leaves without starting a download or closing the screen.
        return;
    }

    // The download is started for the chosen screen and groupId, and finish closes this picker
    // right away.
    uploaderNet.setDownload(screenno, groupId);
    showToast(R.string.downloading);
    finish();
  }


}
