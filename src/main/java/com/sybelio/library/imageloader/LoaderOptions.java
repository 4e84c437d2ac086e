/*
 * Holds the callback interface ImageLoader uses to report how a load ended.
 */
package com.sybelio.library.imageloader;

/** What an image load reports. */
public class LoaderOptions {

    /**
     * ImageLoader calls downloadSuccess and downloadError, passing the model that was loaded.
     */
    public interface ImageDownloadListener {
        void downloadSuccess(Object glideUrl);

        void downloadError(Object glideUrl, String errorMsg);

        void downloadProgress(Object glideUrl, int progress);
    }
}
