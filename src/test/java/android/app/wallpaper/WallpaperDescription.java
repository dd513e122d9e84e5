// Test-only: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class, which the
// SDK 35 framework lacks; without it WallpaperManager cannot load under Robolectric at SDK 35.
package android.app.wallpaper;

public final class WallpaperDescription {
}
