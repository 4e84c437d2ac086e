/*
 * Collects options on a short-lived builder and turns them into one Glide request in into.
 * Transformations run in a fixed order: the caller's own transforms, then blur, then circle crop
 * with an optional border. BlurTransform is a separable box blur whose equals, hashCode and disk
 * key depend only on its radius, so Glide caches each radius apart.
 */
package com.sybelio.library.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sybelio.library.ui.transform.CircleBorderTransform;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Fluent image loading on Glide: ImageLoader.with(context).url(...).asCircle().into(view). */
public class ImageLoader {

    private final Context context;
    /**
     * Holds a String URL or an Integer resource, whichever was set last.
     */
    private Object source;
    /**
     * 0 means no placeholder; the same holds for error.
     */
    private int placeHolder;
    private int error;
    private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
    private boolean circle;
    private int borderWidth;
    private int borderColor;
    /**
     * 0 turns blur off; into adds it only for a positive radius.
     */
    private int blurRadius;
    /**
     * Kept in call order and applied before blur and circle.
     */
    private final List<Transformation<Bitmap>> transforms = new ArrayList<>();
    private LoaderOptions.ImageDownloadListener downloadListener;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader url(String url) {
        source = url;
        return this;
    }

    public ImageLoader res(int drawableRes) {
        source = drawableRes;
        return this;
    }

    public ImageLoader placeHolder(int drawableRes) {
        placeHolder = drawableRes;
        return this;
    }

    public ImageLoader error(int drawableRes) {
        error = drawableRes;
        return this;
    }

    public ImageLoader diskCacheStrategy(DiskCacheStrategy strategy) {
        diskCacheStrategy = strategy;
        return this;
    }

    public ImageLoader blur(int radius) {
        blurRadius = radius;
        return this;
    }

    public ImageLoader asCircle() {
        circle = true;
        return this;
    }

    public ImageLoader asBorder(int width, int color) {
        borderWidth = width;
        borderColor = color;
        return this;
    }

    public ImageLoader setDownloadListener(LoaderOptions.ImageDownloadListener listener) {
        downloadListener = listener;
        return this;
    }

    public ImageLoader transform(BitmapTransformation... transformations) {
        transforms.addAll(Arrays.asList(transformations));
        return this;
    }

    public void into(ImageView view) {
        List<Transformation<Bitmap>> all = new ArrayList<>(transforms);
        // E.g. blur(5).asCircle() gives the list [BlurTransform(5), CircleCrop], so the blur is
        // cut to the circle.
        if (blurRadius > 0) {
            all.add(new BlurTransform(blurRadius));
        }
        if (circle) {
            // A border is drawn only with asCircle; asBorder alone has no effect.
            all.add(borderWidth > 0 ? new CircleBorderTransform(borderWidth, borderColor) : new CircleCrop());
        }
        RequestOptions options = new RequestOptions().diskCacheStrategy(diskCacheStrategy);
        if (placeHolder != 0) {
            options = options.placeholder(placeHolder);
        }
        if (error != 0) {
            options = options.error(error);
        }
        if (!all.isEmpty()) {
            // Java cannot create a generic array, so the raw array needs this unchecked cast.
            @SuppressWarnings("unchecked")
            Transformation<Bitmap>[] array = all.toArray(new Transformation[0]);
            // Glide applies the array in order as one combined transformation.
            options = options.transform(array);
        }
        // load(Object) picks its loader from the runtime type, so a URL string and a resource id
        // both work.
        RequestBuilder<Drawable> request = Glide.with(context).load(source);
        if (downloadListener != null) {
            // Copied into a final local so the anonymous listener can capture it.
            final LoaderOptions.ImageDownloadListener listener = downloadListener;
            request = request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // A failure without an exception reports an empty message.
                    listener.downloadError(model, e == null ? "" : e.getMessage());
                    // Returning false lets Glide go on to show the error drawable.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    listener.downloadSuccess(model);
                    // Returning false lets Glide put the image into the view.
                    return false;
                }
            });
        }
        // into starts the load, and Glide cancels any earlier request on the same view.
        request.apply(options).into(view);
    }

    /** Box blur of the given radius. */
    private static class BlurTransform extends BitmapTransformation {
        private final int radius;

        BlurTransform(int radius) {
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap src, int outWidth, int outHeight) {
            // Works at the source size; outWidth and outHeight are ignored.
            int w = src.getWidth();
            int h = src.getHeight();
            int[] in = new int[w * h];
            int[] tmp = new int[w * h];
            src.getPixels(in, 0, w, 0, 0, w, h);
            // Horizontal pass: h rows of w pixels, neighbours 1 apart, rows w apart, written into
            // tmp.
            blurPass(in, tmp, w, h, 1, w);
            // Vertical pass: w columns of h pixels, neighbours w apart, columns 1 apart, written
            // back into in.
            blurPass(tmp, in, h, w, w, 1);
            // Taken from the pool as ARGB_8888 to match the packed int pixels.
            Bitmap out = pool.get(w, h, Bitmap.Config.ARGB_8888);
            out.setPixels(in, 0, w, 0, 0, w, h);
            return out;
        }

        /** Averages along lines of length n (step apart), for count lines (lineStep apart). */
        private void blurPass(int[] src, int[] dst, int n, int count, int step, int lineStep) {
            for (int line = 0; line < count; line++) {
                int base = line * lineStep;
                for (int i = 0; i < n; i++) {
                    int a = 0, r = 0, g = 0, b = 0, c = 0;
                    // The window is cut at the edges, so fewer pixels count there: radius 2 at i =
                    // 0 averages k = 0..2 (c = 3), while interior pixels average 5.
                    for (int k = Math.max(0, i - radius); k <= Math.min(n - 1, i + radius); k++) {
                        int p = src[base + k * step];
                        // The unsigned shift keeps alpha in 0..255; a signed shift would
                        // sign-extend alpha values of 128 and up.
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                        c++;
                    }
                    // Integer division truncates each channel's average.
                    dst[base + i * step] = (a / c) << 24 | (r / c) << 16 | (g / c) << 8 | (b / c);
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            // Glide's memory cache compares transformations by equals and hashCode, so same-radius
            // blurs share entries.
            return o instanceof BlurTransform && ((BlurTransform) o).radius == radius;
        }

        @Override
        public int hashCode() {
            return radius;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Adds the radius to the disk-cache key, so results for different radii are stored
            // apart.
            messageDigest.update(("BlurTransform" + radius).getBytes(CHARSET));
        }
    }
}
