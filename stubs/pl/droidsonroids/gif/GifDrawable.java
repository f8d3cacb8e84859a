// Stand-in for the GIF library: an animated GIF drawable on Android's own decoder (ImageDecoder), playing in a loop until stopped and telling its listeners when each pass of the animation ends.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ImageDecoder;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes with the platform's ImageDecoder, which needs API level 28, where the library decodes
 * the GIF with its own native code.
 */
public class GifDrawable extends Drawable implements Animatable, Drawable.Callback {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new ArrayList<AnimationListener>();
    private final long loopDuration;
    private Drawable frames;
    private boolean running;
    private boolean recycled;

    /**
     * Completion here is timed, not observed: a main-thread timer fires every loopDuration
     * milliseconds while running, regardless of which frame is actually drawn, so listeners can
     * hear a pass end before or after the picture does.
     */
    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            handler.postDelayed(this, loopDuration);
            for (AnimationListener listener : new ArrayList<AnimationListener>(listeners)) {
                listener.onAnimationCompleted();
            }
        }
    };

    /** Decodes the GIF resource and starts playing it. */
    public GifDrawable(Resources res, int id) throws IOException {
        byte[] bytes = readAll(res.openRawResource(id));
        if (bytes.length < 13 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F') {
            throw new IOException("not a GIF: resource " + id);
        }
        loopDuration = loopDuration(bytes);
        frames = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
        if (frames instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) frames).setRepeatCount(AnimatedImageDrawable.REPEAT_INFINITE);
        }
        frames.setCallback(this);
        start();
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void start() {
        if (running || recycled) {
            return;
        }
        running = true;
        if (frames instanceof Animatable) {
            ((Animatable) frames).start();
        }
        handler.postDelayed(loopEnd, loopDuration);
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(loopEnd);
        if (frames instanceof Animatable) {
            ((Animatable) frames).stop();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Stops the animation and frees the decoded frames; it draws nothing afterwards. */
    public void recycle() {
        if (recycled) {
            return;
        }
        stop();
        recycled = true;
        if (frames instanceof BitmapDrawable) {
            ((BitmapDrawable) frames).getBitmap().recycle();
        }
        frames.setCallback(null);
        frames = null;
        invalidateSelf();
    }

    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public void draw(Canvas canvas) {
        if (frames != null) {
            frames.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (frames != null) {
            frames.setBounds(bounds);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return frames != null ? frames.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return frames != null ? frames.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        if (frames != null) {
            frames.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (frames != null) {
            frames.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Milliseconds of one pass: the sum of the frames' delays in the GIF's graphic control
     * extensions (a delay of 0 shows a frame for 100 ms); 100 ms when the file has none.
     */
    private static long loopDuration(byte[] gif) {
        long total = 0;
        int frameCount = 0;
        int pos = 13;
        int flags = gif[10] & 0xff;
        if ((flags & 0x80) != 0) {
            pos += 3 << ((flags & 7) + 1);
        }
        while (pos < gif.length) {
            int block = gif[pos] & 0xff;
            if (block == 0x21 && pos + 1 < gif.length) {
                int label = gif[pos + 1] & 0xff;
                if (label == 0xF9 && pos + 5 < gif.length) {
                    int delay = (gif[pos + 4] & 0xff) | (gif[pos + 5] & 0xff) << 8;
                    total += delay > 0 ? delay * 10 : 100;
                    frameCount++;
                }
                pos = skipSubBlocks(gif, pos + 2);
            } else if (block == 0x2C && pos + 9 < gif.length) {
                int localFlags = gif[pos + 9] & 0xff;
                pos += 10;
                if ((localFlags & 0x80) != 0) {
                    pos += 3 << ((localFlags & 7) + 1);
                }
                pos = skipSubBlocks(gif, pos + 1);
            } else {
                break;
            }
        }
        return frameCount > 0 && total > 0 ? total : 100;
    }

    private static int skipSubBlocks(byte[] gif, int pos) {
        while (pos < gif.length) {
            int size = gif[pos] & 0xff;
            pos += 1 + size;
            if (size == 0) {
                break;
            }
        }
        return pos;
    }
}
