/*
 * Carries the two collections shared while graphics load: the image names to skip and the list
 * that collects bitmaps created during loading.
 */
package com.miletec.pitman.view;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashSet;

public final class LoadingContext {
	private final HashSet<String> imagesToIgnore;
	private final ArrayList<Bitmap> createdDuringLoadingBitmaps;

	/**
	 * Both collections are kept by reference, so what loaders add to the list is visible to every
	 * holder. Null for either one is rejected with IllegalArgumentException.
	 */
	public LoadingContext(HashSet<String> imagesToIgnore, ArrayList<Bitmap> createdDuringLoadingBitmaps) {
		if (null == imagesToIgnore) {
			throw new IllegalArgumentException("'imagesToIgnore' must be non-null reference");
		}
		if (null == createdDuringLoadingBitmaps) {
			throw new IllegalArgumentException("'createdDuringLoadingBitmaps' must be non-null reference");
		}

		this.imagesToIgnore = imagesToIgnore;
		this.createdDuringLoadingBitmaps = createdDuringLoadingBitmaps;
	}

	public ArrayList<Bitmap> getCreatedDuringLoadingBitmaps() {
		return createdDuringLoadingBitmaps;
	}

	public HashSet<String> getImagesToIgnore() {
		return imagesToIgnore;
	}
}
