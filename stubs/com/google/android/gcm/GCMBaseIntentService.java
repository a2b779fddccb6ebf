// Stand-in for the Google Cloud Messaging client library (gcm.jar), which no registry serves.
// An IntentService that hands the push service's intents to the app's callbacks:
// RECEIVE goes to onMessage, REGISTRATION with registration_id to onRegistered (or error to onError).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        Context context = getApplicationContext();
        if (RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (REGISTRATION.equals(intent.getAction())) {
            // The id goes straight to onRegistered; the library's own service first stores it, so
            // that GCMRegistrar.getRegistrationId returns it later.
            String id = intent.getStringExtra("registration_id");
            if (id != null) onRegistered(context, id);
            else if (intent.getStringExtra("unregistered") != null) onUnregistered(context, intent.getStringExtra("unregistered"));
            else onError(context, intent.getStringExtra("error"));
        }
    }

    protected abstract void onMessage(Context context, Intent intent);
    protected abstract void onError(Context context, String errorId);
    protected abstract void onRegistered(Context context, String registrationId);
    protected abstract void onUnregistered(Context context, String registrationId);
}
