/*
 * Shows a long toast reading "1" and logs an error line on every broadcast it receives; a
 * media-button action only adds a second identical log line.
 */
package com.belroria.barobell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("", "미디어 버튼 리시버----");
        Toast.makeText(context, "1", Toast.LENGTH_LONG).show();
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            Log.e("", "미디어 버튼 리시버----");
        }
    }

}
