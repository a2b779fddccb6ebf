// Stand-in for the Flurry analytics agent, which no registry serves: it records nothing and sends nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {}

    public static void setUserId(String userId) {}

    public static void onStartSession(Context context, String apiKey) {}

    public static void onPageView() {}

    public static void onEndSession(Context context) {}
}
