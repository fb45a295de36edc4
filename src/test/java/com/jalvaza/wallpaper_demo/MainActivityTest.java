/*
 * Drives MainActivity under Robolectric and checks what a user would see: wallpapers loaded into
 * the gallery behind a progress dialog, optionally saved to external storage, switched by
 * thumbnail or swipe, and applied through a launcher that may first have to be installed from an
 * asset. Each test builds the activity through start(), which waits for background loading, so
 * assertions always see the finished item list. Helpers idle the main looper after each simulated
 * click, touch or broadcast so posted callbacks run before asserting. Package broadcasts then
 * check how the activity reacts to the launcher being added or removed.
 */
package com.jalvaza.wallpaper_demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Gallery;

import com.jalvaza.wallpaper.app.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Kept so a test can later drive the rest of the lifecycle, as exitRecyclesEveryBitmap does
	 * with pause, stop and destroy.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	// 像系统一样启动 MainActivity, 等后台的 LoadImagesTask 关闭进度框
	private void start() throws InterruptedException {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		awaitLoad();
	}

	/**
	 * Polls at most 500 times at 10 ms, roughly five seconds, and returns early once the latest
	 * dialog is hidden; a timeout is not reported here, so the following assertions fail instead.
	 */
	private static void awaitLoad() throws InterruptedException {
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 500 && progress.isShowing(); i++) {
			Thread.sleep(10);
			// Idling on each pass lets work posted back to the main thread by the loader run,
			// including the dialog dismissal the loop waits for.
			idle();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private WallpaperItem item(int index) {
		return activity.wallpaperItems.get(index);
	}

	private int shownResource() {
		// The shadow reports which resource id the displayed drawable was decoded from, so tests
		// compare against R.drawable ids rather than pixels.
		return shadowOf(activity.wallpaperView.getDrawable()).getCreatedFromResId();
	}

	private static File saved(String name) {
		return new File(Environment.getExternalStorageDirectory(),
				"jalvaza_download/shangcheng/brwallpaper/com_jalvaza_wallpaper_app_" + name + ".jpg");
	}

	// 在大图上从 fromX 横向滑到 toX
	private void swipe(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// All three events share the same down time so they form one gesture; the y coordinate
		// stays at 100, making the move purely horizontal.
		activity.wallpaperView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		activity.wallpaperView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 100, 0));
		activity.wallpaperView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
		idle();
	}

	@Test
	public void startLoadsEveryWallpaperIntoTheGallery() throws Exception {
		start();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.loading_title), shadowOf(progress).getTitle().toString());
		assertEquals("当前进度:100%", shadowOf(progress).getMessage().toString());
		assertFalse(progress.isShowing());
		// Two items are expected, with h70 at index 0 and h71 at index 1, which the later
		// selection and swipe tests rely on.
		assertEquals(2, activity.gallery.getCount());
		assertEquals("h71", item(1).name);
		// 1280 px 宽的壁纸减半, 更窄的保持原尺寸
		assertEquals(640, item(0).fullBitmap.getWidth());
		assertEquals(960, item(1).fullBitmap.getWidth());
		assertEquals(128, item(0).thumbBitmap.getWidth());
		assertSame(item(0), activity.selectedItem);
		assertEquals(R.drawable.h70, shownResource());
	}

	@Test
	public void mountedStorageSavesEachWallpaperOnce() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File old = saved("h71");
		old.getParentFile().mkdirs();
		// A one-byte file already at the h71 path shows that existing files are kept: after
		// loading it is still one byte, while h70 is newly written with real image data.
		Files.write(old.toPath(), new byte[] {1});
		start();
		assertTrue(saved("h70").length() > 1);
		assertEquals(1, old.length());
	}

	@Test
	public void unmountedStorageSavesNothing() throws Exception {
		start();
		// External storage is not set to mounted here, and the save directory is not even created.
		assertFalse(saved("h70").getParentFile().exists());
	}

	@Test
	@Config(shadows = SuggestedDimensions.class)
	public void wallpaperWidthIsSuggestedWithScreenHeight() throws Exception {
		start();
		// The suggestion arrives from another thread, so this loop only sleeps and needs no looper
		// idling; it stops as soon as the shadow records a value.
		for (int i = 0; i < 500 && SuggestedDimensions.suggested == null; i++) {
			Thread.sleep(10);
		}
		// 默认屏幕 320x470: 两倍短边大于长边
		assertArrayEquals(new int[] {640, 470}, SuggestedDimensions.suggested);
	}

	// 记下 DimensionThread 向 WallpaperManager 建议的尺寸
	@Implements(WallpaperManager.class)
	public static class SuggestedDimensions extends ShadowWallpaperManager {
		/**
		 * Volatile because it is written on the background thread and read by the polling test
		 * thread.
		 */
		static volatile int[] suggested;

		@Implementation
		protected void suggestDesiredDimensions(int width, int height) {
			// Records the call instead of applying it, so the test can read back the exact width
			// and height.
			suggested = new int[] {width, height};
		}
	}

	@Test
	public void selectingAThumbnailShowsItsWallpaper() throws Exception {
		start();
		activity.gallery.setSelection(1);
		idle();
		assertEquals(1, activity.selectedIndex);
		assertSame(item(1), activity.selectedItem);
		assertEquals(R.drawable.h71, shownResource());
	}

	@Test
	public void swipeSwitchesOnlyPastTheMinimumDistance() throws Exception {
		start();
		// Moving right to left by 100 px advances to the next wallpaper; the 19 px move that
		// follows leaves the selection unchanged, and left to right by 100 px goes back.
		swipe(200, 100);
		assertSame(item(1), activity.selectedItem);
		assertEquals(R.drawable.h71, shownResource());
		swipe(100, 119);
		assertSame(item(1), activity.selectedItem);
		swipe(100, 200);
		assertSame(item(0), activity.selectedItem);
	}

	@Test
	public void swipeStopsAtEitherEnd() throws Exception {
		start();
		// Already on the first item, a backward swipe keeps index 0; two forward swipes from there
		// stop at the last index, 1, rather than passing the end.
		swipe(100, 200);
		assertEquals(0, activity.selectedIndex);
		swipe(200, 100);
		swipe(200, 100);
		assertEquals(1, activity.selectedIndex);
	}

	@Test
	public void exitRecyclesEveryBitmap() throws Exception {
		start();
		controller.pause().stop().destroy();
		for (WallpaperItem item : activity.wallpaperItems) {
			assertTrue(item.fullBitmap.isRecycled());
			assertTrue(item.thumbBitmap.isRecycled());
		}
	}

	private static void installLauncher() {
		PackageInfo launcher = new PackageInfo();
		// Registering this package name is enough for the activity to find the launcher and skip
		// the install dialog.
		launcher.packageName = "com.jalvaza.launcher2";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(launcher);
	}

	private void clickSetWallpaper() {
		activity.findViewById(R.id.set_wallpaper).performClick();
		idle();
	}

	private static void clickInstallDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private static File tempApk() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "jalvaza_launcher_temp.apk");
	}

	@Test
	public void setWallpaperStartsTheInstalledLauncher() throws Exception {
		installLauncher();
		start();
		clickSetWallpaper();
		// One click applies the selected resource as the wallpaper, starts the launcher's
		// component, finishes the activity, writes a copy to external storage and clears the
		// firstrun preference.
		assertTrue(WallpaperManager.getInstance(activity).hasResourceWallpaper(R.drawable.h70));
		assertEquals(new ComponentName("com.jalvaza.launcher2", "com.jalvaza.launcher3d.Launcher"),
				shadowOf(activity).getNextStartedActivity().getComponent());
		assertTrue(activity.isFinishing());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "jalvaza_wallpaper/jalvaza_wallpaper.jpg").exists());
		assertFalse(activity.preferences.getBoolean("firstrun", true));
	}

	@Test
	public void failedLauncherStartShowsToast() throws Exception {
		installLauncher();
		// With activity checking on, starting an activity that nothing resolves throws, which the
		// activity turns into the toast asserted below while staying open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		start();
		clickSetWallpaper();
		assertEquals("启动桌面出错", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	/**
	 * No launcher is installed here, so the click opens the install dialog and the positive button
	 * accepts it.
	 */
	private void confirmInstall() throws Exception {
		start();
		clickSetWallpaper();
		clickInstallDialog(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void missingLauncherIsInstalledFromTheAsset() throws Exception {
		confirmInstall();
		assertEquals(activity.getString(R.string.install_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The temporary apk must match the bundled asset byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/assets/launcher3.apk")), Files.readAllBytes(tempApk().toPath()));
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(tempApk()), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void cancellingTheInstallStartsNothing() throws Exception {
		start();
		clickSetWallpaper();
		clickInstallDialog(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Declining must not copy the asset at all.
		assertFalse(tempApk().exists());
	}

	@Test
	public void failedCopyShowsInstallError() throws Exception {
		start();
		clickSetWallpaper();
		// A directory occupying the temporary apk path makes writing the file fail, so the
		// installer is never started and an error toast appears.
		assertTrue(tempApk().mkdir());
		clickInstallDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.install_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private static void sendPackageBroadcast(String action, String packageName) {
		// The package: URI is the data form package broadcasts carry, so receivers filtering on
		// that scheme match it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
		idle();
	}

	private static boolean receiverRegistered() {
		// True while some receiver matches a removal of the launcher package, i.e. while the
		// activity is still listening.
		return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
				new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.jalvaza.launcher2")));
	}

	@Test
	public void launcherInstallReloadsEachWallpaperOnce() throws Exception {
		confirmInstall();
		Gallery first = activity.gallery;
		sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.jalvaza.launcher2");
		awaitLoad();
		// A new gallery instance proves the list was rebuilt, and a count still at 2 shows items
		// were reloaded rather than appended; the receiver is also gone.
		assertNotSame(first, activity.gallery);
		assertEquals(2, activity.gallery.getCount());
		assertFalse(receiverRegistered());
	}

	@Test
	public void onlyTheLaunchersRemovalUnregisters() throws Exception {
		confirmInstall();
		Gallery first = activity.gallery;
		// A broadcast for an unrelated package is ignored and the receiver stays registered; the
		// launcher's removal then unregisters it without reloading the gallery.
		sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
		assertTrue(receiverRegistered());
		sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.jalvaza.launcher2");
		assertFalse(receiverRegistered());
		assertSame(first, activity.gallery);
	}
}
