// Stand-in, compiled with the tests only: Robolectric's WallpaperManager shadow names this class
// of Android 36, which the SDK 35 classes lack. It is empty because nothing here uses it.
package android.app.wallpaper;

public class WallpaperDescription {
}
