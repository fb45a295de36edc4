// 替身: 代替 android.app.wallpaper.WallpaperDescription。Robolectric 4.18.1 的 ShadowWallpaperManager 用到它, Android SDK 35 没有; 只在测试的 classpath 上。
package android.app.wallpaper;

public class WallpaperDescription {
}
