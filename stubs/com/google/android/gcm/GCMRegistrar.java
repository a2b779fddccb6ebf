// Stand-in for the GCM client library's registrar. It hands the app a registration id the way
// the push service would: a REGISTRATION intent with extra registration_id to the app's
// GCMIntentService (<package>.GCMIntentService). The id is derived from the package and sender ids.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import java.util.UUID;

public final class GCMRegistrar {
    private GCMRegistrar() {}

    public static void register(Context context, String... senderIds) {
        // The same package and senders always give the same id here; the push service issues its
        // own.
        String id = "APA91" + UUID.nameUUIDFromBytes((context.getPackageName() + String.join(",", senderIds)).getBytes())
                .toString().replace("-", "");
        Intent intent = new Intent(GCMBaseIntentService.REGISTRATION);
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        intent.putExtra("registration_id", id);
        context.startService(intent);
    }
}
