/*
 * Each setImageUrl call starts its own background thread, which opens an asset stream for asset
 * URLs and a URL stream otherwise, decodes the image and posts the result back to the main thread.
 * The imageUrl field holds the latest request, so only that request's result is shown and
 * reported.
 */
package com.sybelio.library.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that downloads its picture itself, off the main thread, from a web or file URL or
 * from the assets ("file:///android_asset/..."); a null drawable reports a failed load.
 */
public class AutoDownloadImgView extends AppCompatImageView {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    public interface OnImageLoadListener {
        void onImageLoaded(String imgUrl, Drawable drawable);
    }

    private OnImageLoadListener onImageLoadListener;
    private String imageUrl;

    public AutoDownloadImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImageLoadListener(OnImageLoadListener listener) {
        this.onImageLoadListener = listener;
    }

    public void setImageUrl(final String url) {
        this.imageUrl = url;
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = url.startsWith(ASSET_PREFIX)
                    ? context.getAssets().open(url.substring(ASSET_PREFIX.length()))
                    : new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Drawable drawable = bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
            post(() -> {
                // Example: setImageUrl(A) is followed by setImageUrl(B); if A's thread finishes
                // after B's, A's result is dropped here and is neither shown nor reported.
                if (!url.equals(imageUrl)) {
                    return;
                }
                // A failed load keeps the previous picture but is still passed to the listener.
                if (drawable != null) {
                    setImageDrawable(drawable);
                }
                if (onImageLoadListener != null) {
                    onImageLoadListener.onImageLoaded(url, drawable);
                }
            });
        }).start();
    }
}
