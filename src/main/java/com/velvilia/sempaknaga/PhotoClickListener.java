/*
 * Callback asked to open the detail screen of the photo at a grid position.
 */
package com.velvilia.sempaknaga;

public interface PhotoClickListener {
	void openPhotoDetail(int position);
}
