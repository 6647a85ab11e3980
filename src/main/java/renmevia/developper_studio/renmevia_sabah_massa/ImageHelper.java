/*
 * Decodes a drawable resource into an ImageView at a power-of-two sample size. It reads only the
 * image's bounds first, picks the largest sample that still covers the target size, then decodes
 * the pixels.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Sets a screen's background image, decoded no larger than needed to cover the view.
 */
final class ImageHelper {
    /**
     * The view is not laid out yet when onCreate calls this, so the display's size stands in for
     * it. The sample size halves the image while it still covers that size.
     */
    static void loadImage(ImageView view, Resources res, int drawableRes) {
        DisplayMetrics display = res.getDisplayMetrics();
        int width = (view.getWidth() > 0) ? view.getWidth() : display.widthPixels;
        int height = (view.getHeight() > 0) ? view.getHeight() : display.heightPixels;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeResource(res, drawableRes, options);
        int sampleSize = 1;
        // For a 2048x1536 image and a 480x320 target, sample 2 gives 1024x768 and sample 4 gives
        // 512x384, both still covering the target. Sample 8 would give 256 wide, below 480, so the
        // loop stops at 4.
        while ((options.outWidth / (sampleSize * 2) >= width) && (options.outHeight / (sampleSize * 2) >= height)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        view.setImageBitmap(BitmapFactory.decodeResource(res, drawableRes, options));
    }
}
