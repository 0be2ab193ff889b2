package com.velvilia.sempaknaga;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an asset's bitmap off the main thread and keeps it in ImageCache. The image is set only
 * while the view's tag is still this path, since a recycled view may wait for another photo by
 * then; the tag is cleared once it is set.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
	private final ImageView imageView;
	private final String assetPath;

	public ImageLoadTask(ImageView imageView, String assetPath) {
		this.imageView = imageView;
		this.assetPath = assetPath;
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		try (InputStream in = imageView.getContext().getAssets().open(assetPath)) {
			BitmapDrawable image = new BitmapDrawable(imageView.getResources(), BitmapFactory.decodeStream(in));
			ImageCache.getInstance(imageView.getContext()).put(assetPath, image);
			return image;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable image) {
		if (image != null && assetPath.equals(imageView.getTag())) {
			imageView.setImageDrawable(image);
			imageView.setTag(null);
		}
	}
}
