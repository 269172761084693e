package com.valsazo.buddhify;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Shows the tip authors' pictures round, through the image loader's own circle displayer. A preload
 * (ImageLoader.loadImage in ApiCalls) has no view, so there is nothing to show.
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		if (imageAware instanceof ImageViewAware) {
			super.display(bitmap, imageAware, loadedFrom);
		}
	}
}
