package com.velvilia.sempaknaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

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
}
