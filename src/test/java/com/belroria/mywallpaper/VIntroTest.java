/*
 * Drives the intro activity under Robolectric, with a fresh StandInServer started and set as proxy
 * for each test. It checks three things: the first-run agreement flow, push registration reaching
 * the server, and normalisation of phone numbers. The @Before method builds a fake phone: target
 * SDK N, READ_PHONE_STATE granted, and a telephony shadow with a line number, a SIM country and a
 * device id. The @After method stops the server. Within one test the "mywallpaper" preferences
 * carry over, so a later VIntro launch sees what an earlier step wrote.
 */
package com.belroria.mywallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;


import com.belroria.online.AgreementToss;
import com.belroria.online.TM_MyPang_3R;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VIntroTest {
    StandInServer server;

    @Before
    public void phone() throws Exception {
        // The server keeps its files under target/standin-test; the last assertion of the
        // registration test looks there through server.dir.
        server = new StandInServer(0, new File("target/standin-test")).start();
        server.useAsProxy();
        Context app = RuntimeEnvironment.getApplication();
        // a phone on Android 7 or later, which refuses world-readable preferences
        app.getApplicationInfo().targetSdkVersion = android.os.Build.VERSION_CODES.N;
        ShadowApplication shadowApp = shadowOf((android.app.Application) app);
        // Granted so the app is allowed to read the line number and device id set below, which the
        // registration test later expects on the server.
        shadowApp.grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // International form with dashes; the registration test expects it stored as 01012345678
        // and combined with the SIM country "kr" to build the user id.
        shadowOf(tm).setLine1Number("+82-10-1234-5678");
        shadowOf(tm).setSimCountryIso("kr");
        shadowOf(tm).setDeviceId("356938035643809");
    }

    @After
    public void stop() {
        server.stop();
    }

    Intent next(Activity a) {
        // Idles the main looper first so that any activity start posted to it has run before the
        // next started intent is read; returns null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void firstStartAgreesThenOpensTheHubAndLaterStartsGoStraightThere() throws Exception {
        VIntro intro = Robolectric.buildActivity(VIntro.class).setup().get();
        Intent toAgreement = next(intro);
        assertEquals(AgreementToss.class.getName(), toAgreement.getComponent().getClassName());

        AgreementToss agreement = Robolectric.buildActivity(AgreementToss.class, toAgreement).setup().get();
        agreement.findViewById(R.id.continuebutton1).performClick();
        // Without the checkbox ticked, the click must start nothing.
        assertNull("continue without the tick stays", next(agreement));
        ((CheckBox) agreement.findViewById(R.id.checkBox1)).setChecked(true);
        agreement.findViewById(R.id.continuebutton1).performClick();
        // A ticked click stores agreementDone = 1, which is what lets the later launch skip the
        // agreement.
        assertEquals(1, agreement.getSharedPreferences("mywallpaper", 0).getInt("agreementDone", 0));
        Intent toHub = next(agreement);
        assertEquals(TM_MyPang_3R.class.getName(), toHub.getComponent().getClassName());
        TM_MyPang_3R hub = Robolectric.buildActivity(TM_MyPang_3R.class, toHub).setup().get();
        // The hub must come up with two action bar tabs.
        assertEquals(2, hub.getActionBar().getTabCount());

        VIntro again = Robolectric.buildActivity(VIntro.class).setup().get();
        // Same preferences as above, so agreementDone is already 1 and VIntro goes straight to the
        // hub.
        assertEquals(TM_MyPang_3R.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void pushRegistrationTellsTheServerWhoThisUserIs() throws Exception {
        Robolectric.buildActivity(VIntro.class).setup();
        // Setting up VIntro alone must start GCMIntentService with the registration intent.
        Intent registration = shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());

        // Flags 0 and start id 1; this makes the service handle the registration intent.
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        // The expected user id is V.md5 of the SIM country plus the national number: "kr" +
        // "01012345678".
        String userId = V.md5("kr01012345678");
        // The user reaches the server asynchronously, so this polls at most 100 × 50 ms = 5 s. It
        // idles the main looper each round so that callbacks posted there can run.
        for (int i = 0; i < 100 && !server.users.containsKey(userId); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        JSONObject user = server.users.get(userId);
        assertEquals(registration.getStringExtra("registration_id"), user.getString("registration_id"));
        assertEquals("356938035643809", user.getString("imei"));
        assertEquals("01012345678", user.getString("phone"));
        // The server must also have written the user to a file named by the id under its users
        // folder.
        assertTrue(new File(server.dir, "users/" + userId).exists());
    }

    @Test
    public void nationalNumbersDropTheCountryCode() {
        // Expected cases: "+82" becomes a leading 0, so +821012345678 gives 01012345678. Non-digit
        // separators such as M are dropped. A number already in national form is unchanged. A +1
        // prefix is simply removed, while +33 turns into a leading 0.
        assertEquals("01012345678", VIntro.national_number_to_realnumber("+821012345678"));
        assertEquals("01012345678", VIntro.national_number_to_realnumber("+82M10M1234M5678"));
        assertEquals("01012345678", VIntro.national_number_to_realnumber("01012345678"));
        assertEquals("2025550143", VIntro.national_number_to_realnumber("+12025550143"));
        assertEquals("0612345678", VIntro.national_number_to_realnumber("+33612345678"));
    }
}
