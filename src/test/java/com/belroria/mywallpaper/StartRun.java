package com.belroria.mywallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;

import com.belroria.online.AgreementToss;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The app's start as a phone runs it, with Robolectric as the phone (README: the start command):
 * starts the stand-in server, gives the phone its number, SIM country and IMEI, launches the
 * launcher Activity that the manifest names and follows where it leads, agreeing to the terms as a
 * user would. It prints each screen's title, saves a PNG of each under target/screens/ and prints
 * the login that the server received. Not one of the tests (surefire runs it only by name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {
    int shot;

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(0, new File("target/standin-run")).start();
        server.useAsProxy();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("+82-10-1234-5678");
        shadowOf(tm).setSimCountryIso("kr");
        shadowOf(tm).setDeviceId("356938035643809");

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screens = 0; intent != null && screens < 6; screens++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            idle();
            show(activity);
            if (activity instanceof AgreementToss) {
                ((CheckBox) activity.findViewById(R.id.checkBox1)).setChecked(true);
                activity.findViewById(R.id.continuebutton1).performClick();
            }
            if (activity.getActionBar() != null && activity.getActionBar().getTabCount() > 1) {
                activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
                idle();
                show(activity);
            }
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null)
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
            idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        for (int i = 0; i < 100 && server.users.isEmpty(); i++)
            Thread.sleep(50);
        System.out.println("server logins: " + server.users.values());
        server.stop();
    }

    void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void show(Activity activity) throws Exception {
        CharSequence title = activity.getActionBar() != null && activity.getActionBar().isShowing()
                ? activity.getActionBar().getTitle() : activity.getTitle();
        if (activity.getActionBar() != null && activity.getActionBar().getSelectedTab() != null)
            title = title + " / " + activity.getActionBar().getSelectedTab().getText();
        View root = activity.getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(png);
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen " + shot + ": " + activity.getClass().getSimpleName() + " \"" + title + "\" -> " + png);
    }
}
