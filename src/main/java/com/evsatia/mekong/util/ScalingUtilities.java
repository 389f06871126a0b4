/*
 * Shrinks an image in two steps. decodeFile subsamples while decoding, so the bitmap is only a
 * little larger than needed. createScaledBitmap then resizes it exactly to fit the box, keeping
 * its aspect ratio.
 */
package com.evsatia.mekong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes and scales images to a destination size before they are stored and uploaded.
 */
public class ScalingUtilities {

	/** FIT keeps the whole image, with its aspect ratio, inside the destination size. */
	public enum ScalingLogic {
		FIT
	}

	/** Decodes the file, subsampled by a power of two so that it is not much larger than needed. */
	public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		float ratio = Math.max((float) options.outWidth / dstWidth, (float) options.outHeight / dstHeight);
		options.inSampleSize = 1;
		// The sample size doubles while it stays within ratio. For a 4000x3000 file and a 128x128
		// box, ratio is 31.25 and the sample stops at 16, which decodes to about 250x188.
		while (options.inSampleSize * 2 <= ratio) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	/** Returns a new bitmap of the source scaled to fit inside dstWidth x dstHeight. */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		// Continuing that example, scale is min(0.512, 0.681) = 0.512, which gives 128x96;
		// Math.max keeps each side at least 1 pixel.
		float scale = Math.min((float) dstWidth / unscaledBitmap.getWidth(), (float) dstHeight / unscaledBitmap.getHeight());
		int width = Math.max(1, Math.round(unscaledBitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(unscaledBitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(unscaledBitmap, width, height, true);
	}
}
