/*
 * Robolectric tests that drive the Gallery65773 grid and its photo screen end to end. They launch
 * the grid and tap or long-press its cells, then check the intents it starts, the bytes it streams
 * or copies, and the permission requests, dialogs, toasts and wallpaper that follow. Background
 * image loads are awaited by idling the main looper. Each expected photo is decoded or read from
 * the same assets the app uses.
 */
package com.velvilia.sempaknaga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Gallery65773Test {
	/**
	 * The asset folder that holds the photos, with a trailing slash so a file name can be
	 * appended.
	 */
	static final String PHOTOS = "Gallery65773/gallery_494477_499341_65773/";

	/** Runs the main looper until the view has an image that the background load gave it. */
	static BitmapDrawable awaitImage(ImageView view) throws InterruptedException {
		// At most 500 rounds of 10 ms, so about five seconds; the cast below returns null if no
		// image came by then.
		for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return (BitmapDrawable) view.getDrawable();
	}

	static Bitmap asset(Context context, int index) throws IOException {
		// The index is zero-based but the files are numbered from one, so index 2 reads
		// photo_3.jpg.
		try (InputStream in = context.getAssets().open(PHOTOS + "photo_" + (index + 1) + ".jpg")) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Long-presses the grid cell and returns the context menu that it builds. */
	static ContextMenuBuilder longPress(Gallery65773 activity, int cell) {
		// The cell's view fills this builder with the items that the activity registers for a long
		// press.
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(cell).createContextMenu(menu);
		return menu;
	}

	static byte[] bytes(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Each read may fill only part of the buffer, so only the n bytes read are copied; -1
			// marks the end of the stream.
			for (int n; (n = stream.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	@Test
	public void launchShowsTitleAndOneThumbnailPerPhoto() throws Exception {
		Gallery65773 activity = Robolectric.buildActivity(Gallery65773.class).setup().get();
		assertEquals("Doll Wallpaper", activity.getSupportActionBar().getTitle());
		RecyclerView recycler = activity.findViewById(R.id.recycler);
		// Three children means one cell per photo, and the third cell's thumbnail must decode to
		// photo_3.
		assertEquals(3, recycler.getChildCount());
		ImageView thumbnail = recycler.getChildAt(2).findViewById(R.id.thumbnail);
		assertTrue(awaitImage(thumbnail).getBitmap().sameAs(asset(activity, 2)));
	}

	@Test
	public void tapOnSecondCellOpensSecondPhoto() throws Exception {
		Gallery65773 activity = Robolectric.buildActivity(Gallery65773.class).setup().get();
		RecyclerView recycler = activity.findViewById(R.id.recycler);
		// A tap on the second cell must open the photo screen with position 1, and that screen
		// must then show photo_2.
		recycler.getChildAt(1).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Gallery65773_Content.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("index_position", -1));

		Gallery65773_Content content = Robolectric.buildActivity(Gallery65773_Content.class, intent).setup().get();
		assertTrue(awaitImage((ImageView) content.findViewById(R.id.photo)).getBitmap().sameAs(asset(activity, 1)));
	}

	@Test
	public void shareStreamsThePhotoThroughTheProvider() throws Exception {
		Gallery65773 activity = Robolectric.buildActivity(Gallery65773.class).setup().get();
		ContextMenuBuilder menu = longPress(activity, 2);
		// Each long press gives two items: group 1 is the wallpaper item that setAsWallpaper
		// picks, and group 3 is sharing. Both carry the cell's position, 2, as their item id.
		assertEquals(2, menu.size());
		assertEquals(1, menu.getItem(0).getGroupId());
		assertEquals(3, menu.getItem(1).getGroupId());
		assertEquals(2, menu.getItem(0).getItemId());
		assertEquals(2, menu.getItem(1).getItemId());

		assertTrue(activity.onContextItemSelected(menu.getItem(1)));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI must resolve through the app's provider, so its type and bytes come from
		// the asset itself.
		assertEquals("image/jpeg", activity.getContentResolver().getType(uri));
		assertArrayEquals(bytes(activity.getAssets().open(PHOTOS + "photo_3.jpg")),
				bytes(activity.getContentResolver().openInputStream(uri)));
	}

	static Intent setAsWallpaper(Gallery65773 activity, int cell) {
		assertTrue(activity.onContextItemSelected(longPress(activity, cell).getItem(0)));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Null means nothing was started, as when permission is missing or the copy failed.
		return chooser == null ? null : chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void setAsWallpaperCopiesPhotoAndOffersItsMediaStoreRow() throws Exception {
		Gallery65773 activity = Robolectric.buildActivity(Gallery65773.class).setup().get();
		// With storage granted, each pick copies its photo and offers a different MediaStore row
		// to ATTACH_DATA.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent first = setAsWallpaper(activity, 0);
		Intent second = setAsWallpaper(activity, 1);
		for (Intent attach : new Intent[] {first, second}) {
			assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
			assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
		}
		assertNotEquals(first.getData(), second.getData());
		// The first copy is wallpaper.jpg and the second gets a suffix, wallpaper1.jpg, so the
		// first is not overwritten.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Doll Wallpaper");
		assertArrayEquals(bytes(activity.getAssets().open(PHOTOS + "photo_1.jpg")),
				bytes(new FileInputStream(new File(folder, "wallpaper.jpg"))));
		assertArrayEquals(bytes(activity.getAssets().open(PHOTOS + "photo_2.jpg")),
				bytes(new FileInputStream(new File(folder, "wallpaper1.jpg"))));
	}

	@Test
	public void setAsWallpaperReusesAnExistingMediaStoreRowAndClosesItsCursor() {
		Gallery65773 activity = Robolectric.buildActivity(Gallery65773.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The fake query result holds one row with _ID 7, so the app must reuse that row's URI
		// instead of inserting a new one.
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Collections.singletonList(MediaStore.Images.Media._ID));
		row.setResults(new Object[][] {{7}});
		shadowOf(activity.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), setAsWallpaper(activity, 0).getData());
		// Reading the row is not enough: the cursor must also be closed afterward.
		assertTrue(row.isClosed());
	}

	@Test
	public void whenThePhotoCannotBeCopiedSetAsWallpaperSaysItFailed() throws Exception {
		Gallery65773 activity = Robolectric.buildActivity(Gallery65773.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		// A plain file takes the folder's name, so the folder cannot be made, the copy fails, and
		// only a failure toast follows.
		assertTrue(new File(pictures, "Doll Wallpaper").createNewFile());
		assertNull(setAsWallpaper(activity, 0));
		assertEquals(activity.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
	}

	/** The number of asset streams that the app's AssetManager holds open. */
	static int openAssets(Context context) throws Exception {
		// The field is private, so reflection reads it; comparing its value before and after an
		// action shows whether a stream was left open.
		Field refs = AssetManager.class.getDeclaredField("mNumRefs");
		refs.setAccessible(true);
		return refs.getInt(context.getAssets());
	}

	@Test
	public void setAsWallpaperAsksForStorageAndResumesWhenGranted() {
		Gallery65773 activity = Robolectric.buildActivity(Gallery65773.class).setup().get();
		// Without the storage permission nothing starts; request code 2 is asked for instead.
		assertNull(setAsWallpaper(activity, 1));
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

		// An empty grant array counts as not granted and starts nothing; a granted result resumes
		// the same pick and opens the chooser.
		activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[0]);
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void whenARationaleIsDueOnlyTheDialogsPositiveButtonAsksAgain() {
		Gallery65773 activity = Robolectric.buildActivity(Gallery65773.class).setup().get();
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		// The negative button goes first: the assert at the top of the next round proves it
		// requested nothing, and then the positive button leads to the request with code 2.
		for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
			assertNull(shadowOf(activity).getLastRequestedPermission());
			assertNull(setAsWallpaper(activity, 1));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(activity.getString(R.string.file_save_permission_request),
					((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
	}

	@Test
	public void withNoAppForTheChooserThePhotoIsSetDirectlyAndToastedOnce() throws Exception {
		Gallery65773 activity = Robolectric.buildActivity(Gallery65773.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Starting an activity that nothing resolves now fails, so the chooser finds no app and
		// the photo is set directly.
		shadowOf(activity.getApplication()).checkActivities(true);
		int openAssets = openAssets(activity);
		assertNull(setAsWallpaper(activity, 2));
		// The direct set must close the asset stream it opened.
		assertEquals(openAssets, openAssets(activity));
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertTrue(wallpaper.sameAs(asset(activity, 2)));

		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
		// A second wallpaper change must not toast again, so only one toast is counted.
		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
