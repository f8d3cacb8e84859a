/*
 * Image files become display-sized bitmaps in two decode passes: one reads only the bounds, the
 * second decodes pixels subsampled by a power of two, and a final scale makes the result fit.
 * getPictureDegree gives an angle that rotate can take. Rounded-corner results live in a static
 * LRU cache that every caller in the process shares, and that cache is the only state the methods
 * share with each other.
 */
package com.dalrotia.tata.libs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.LruCache;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Bitmap helpers: scaled decoding, EXIF rotation, rounded corners with a small cache.
 */
public class ImageUtil {
    /**
     * Rounded bitmaps by cache key, up to 4 MB.
     */
    private static final LruCache<String, Bitmap> roundedCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sizes are counted in pixel bytes, so the 4 MB limit bounds memory rather than entry
            // count; for example, a 100x100 ARGB_8888 bitmap has 400 bytes per row and so costs
            // 40,000 bytes.
            return value.getRowBytes() * value.getHeight();
        }
    };

    /**
     * Guarded by synchronizing on the list itself.
     */
    private static final ArrayList<WeakReference<Bitmap>> bitmapRefs = new ArrayList<WeakReference<Bitmap>>();

    /**
     * Decodes the file scaled down to fit within maxWidth x maxHeight, keeping its proportions;
     * null when the file cannot be decoded.
     */
    public static Bitmap zoomBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, decodeFile fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // When the header cannot be read, the sizes are not positive, so nothing is decoded.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubling stops once halving again would make either side smaller than its bound. For
        // example, 4000x3000 into 800x600 goes 1, then 2, then 4 (1000x750), and stops because 500
        // < 800.
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // No upscaling: an image that already fits is returned as decoded.
        if (scale >= 1) {
            return bitmap;
        }
        // The max(1, …) keeps a very thin image at least one pixel wide and high. In the 1000x750
        // example, the scale is 0.8 and the result is 800x600.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap can return the same instance; recycling it then would destroy the
        // result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * The rotation the file's EXIF orientation asks for: 0, 90, 180 or 270.
     */
    public static int getPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // With a missing tag the default is NORMAL, and flip or transpose orientations also
            // fall through to 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            // An unreadable file yields 0.
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * createBitmap with the matrix fits the output to the rotated bounds, so 90 and 270 swap width
     * and height. The source is recycled only when asked and only if a new bitmap came back.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree, boolean recycleSource) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycleSource && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * The bitmap with corners of the given radius, kept under key so the next call for the same
     * key returns the same bitmap.
     */
    public static Bitmap getRoundedCornerBitmapLruCache(Bitmap bitmap, int radius, String key) {
        // A hit ignores the bitmap and radius passed in, so the key must distinguish both.
        Bitmap output = roundedCache.get(key);
        if (output != null) {
            return output;
        }
        // ARGB_8888 gives the alpha channel that leaves the cut corners transparent.
        output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff000000);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the source's pixels only where the opaque rounded rectangle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        roundedCache.put(key, output);
        return output;
    }

    /**
     * Keeps a weak reference to a decoded bitmap.
     */
    public static void addBitmapRef(Bitmap bitmap) {
        synchronized (bitmapRefs) {
            bitmapRefs.add(new WeakReference<Bitmap>(bitmap));
        }
    }
}
