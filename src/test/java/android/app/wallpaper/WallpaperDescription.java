package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its method signatures,
 * and android-all 15 lacks it, so WallpaperManager could not load on SDK 35. This empty class lets
 * the shadow load; no SDK 35 code uses it.
 */
public final class WallpaperDescription {
}
