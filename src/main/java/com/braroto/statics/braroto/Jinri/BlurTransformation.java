/*
 * Shrinks the source by the sampling factor into a pooled or new bitmap, then blurs it with two
 * one-dimensional box-blur passes, rows first and then columns. Each pass reads one pixel array
 * and writes a fresh one. The id encodes both settings so Glide caches each combination
 * separately.
 */
package com.braroto.statics.braroto.Jinri;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Scales an image down by sampling and blurs it with a box blur of the given radius, for the
 * reciter's backdrop.
 */
public class BlurTransformation implements Transformation<Bitmap> {
    private BitmapPool pool;
    private int radius;
    private int sampling;

    public BlurTransformation(Context context, int radius, int sampling) {
        this.pool = Glide.get(context).getBitmapPool();
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // Integer division by sampling, so sampling must be at least 1. Clamping to 1 keeps a tiny
        // source from giving a zero-sized bitmap: a 3-pixel width with sampling 4 gives 0, which
        // becomes 1.
        int width = Math.max(1, source.getWidth() / sampling);
        int height = Math.max(1, source.getHeight() / sampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas makes the full-size source land exactly inside the smaller bitmap.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        // getPixels fills the array row by row, so index y * width + x holds pixel (x, y).
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // 先横向再纵向各模糊一遍
        pixels = blur(pixels, width, height, 1, width);
        // Vertical pass: one line per column (width lines), each height long. Neighbours are width
        // apart and columns start 1 apart.
        pixels = blur(pixels, height, width, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return BitmapResource.obtain(bitmap, pool);
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction: count lines of
     * length pixels each, step apart along a line and lineStep apart between lines.
     */
    private int[] blur(int[] in, int length, int count, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so fewer pixels are averaged there. With
                // radius 2, pixel 0 averages indexes 0 to 2, so n is 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    // The unsigned shift keeps the alpha byte from carrying the sign bit into the
                    // sum.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // The four channel averages are packed back into one ARGB int at the same position
                // in the output array.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
        return out;
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
