package com.velvilia.sempaknaga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Gallery65773Test {
	static final String PHOTOS = "Gallery65773/gallery_494477_499341_65773/";

	/** Runs the main looper until the view has an image that the background load gave it. */
	static BitmapDrawable awaitImage(ImageView view) throws InterruptedException {
		for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return (BitmapDrawable) view.getDrawable();
	}

	static Bitmap asset(Context context, int index) throws IOException {
		try (InputStream in = context.getAssets().open(PHOTOS + "photo_" + (index + 1) + ".jpg")) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Long-presses the grid cell and returns the context menu that it builds. */
	static ContextMenuBuilder longPress(Gallery65773 activity, int cell) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(cell).createContextMenu(menu);
		return menu;
	}

	static byte[] bytes(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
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
		assertEquals(3, recycler.getChildCount());
		ImageView thumbnail = recycler.getChildAt(2).findViewById(R.id.thumbnail);
		assertTrue(awaitImage(thumbnail).getBitmap().sameAs(asset(activity, 2)));
	}

	@Test
	public void tapOnSecondCellOpensSecondPhoto() throws Exception {
		Gallery65773 activity = Robolectric.buildActivity(Gallery65773.class).setup().get();
		RecyclerView recycler = activity.findViewById(R.id.recycler);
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
		assertEquals("image/jpeg", activity.getContentResolver().getType(uri));
		assertArrayEquals(bytes(activity.getAssets().open(PHOTOS + "photo_3.jpg")),
				bytes(activity.getContentResolver().openInputStream(uri)));
	}
}
