// Stand-in for the Flurry analytics agent: the served SDK (12.x on) has no onStartSession(Context, String)
// or onPageView(), which the screens call. It records nothing and sends nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {}

    public static void setUserId(String userId) {}

    public static void onStartSession(Context context, String apiKey) {}

    public static void onPageView() {}

    public static void onEndSession(Context context) {}
}
