/*
 * Builds the photo screen: after the shared setup, it maps the intent's position to an asset path
 * and shows that photo from the memory cache, or leaves the view empty while a background load
 * fetches it.
 */
package com.velvilia.sempaknaga;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The photo screen of Gallery65773: it shows the photo at the "index_position" extra.
 */
public class Gallery65773_Content extends AndromoActivity {

	@Override
	protected final boolean shouldShowAds() {
		return false;
	}

	@Override
	protected final boolean shouldShowInterstitial() {
		return false;
	}

	@Override
	protected final void setLayout() {
		setContentView(R.layout.photo_content);
	}

	@Override
	public final String[] getActivityClasses() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTitle() {
		return this.getString(R.string.Gallery65773_activity_title);
	}

	@Override
	protected final String getScreenName() {
		return "Photo";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActivity();

		// A missing extra opens the first photo; a position outside the array throws.
		int position = getIntent().getIntExtra("index_position", 0);
		String[] photoFiles = this.getResources().getStringArray(R.array.Gallery65773_photo_files);
		String photoPath = "Gallery65773/gallery_494477_499341_65773" + "/" + photoFiles[position];
		ImageView photo = findViewById(R.id.photo);
		// The tag goes on before the cache call, so a load started by that call finds its own path
		// and may set the image.
		photo.setTag(photoPath);
		BitmapDrawable cachedImage = ImageCache.getInstance(this).get(photoPath, new ImageLoadTask(photo, photoPath));
		if (cachedImage != null) {
			photo.setImageDrawable(cachedImage);
			// On a cache hit no load ran, so the tag is cleared here instead.
			photo.setTag(null);
		}
	}
}
