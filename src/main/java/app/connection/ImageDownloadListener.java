/*
 * Finishes a layout refresh once the layout zip has downloaded. It reaches through the owning
 * LayoutRequestListener to its LayoutLoader's downloader, unzips the file into the app's files
 * directory, deletes the zip, saves the layout JSON and reports the layout to the loader's
 * callback. A failed download or any exception in these steps is reported as an error with its own
 * code.
 */
package app.connection;

import android.util.Log;

import app.download.FileDownloader;
import app.download.FileUtils;

import java.io.File;

class ImageDownloadListener implements FileDownloader.Callback {

    private final LayoutRequestListener requestListener;

    ImageDownloadListener(LayoutRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    @Override
    public void onDownloadSuccess() {
        Log.v(AppUtils.getAppName(), "Download Layout - Download file OK");

        try {
            // Uses the downloader that LayoutRequestListener stored on the loader just before
            // starting this download.
            File zipFile = this.requestListener.loader.downloader.getFile(this.requestListener.activity.getApplicationContext());
            // Unzips into the root of the files directory, where loadBitmap looks images up by
            // file name.
            File dir = new File(this.requestListener.activity.getApplicationContext().getFilesDir(), "");
            FileUtils extractzip = new FileUtils();
            extractzip.unzip(zipFile, dir);
            Log.v(AppUtils.getAppName(), "Download Image - Unzip Successful");
            this.requestListener.loader.downloader.deleteFile(this.requestListener.activity.getApplicationContext());
            // Saving only after a successful unzip means an exception leaves the JSON and the
            // image timestamp saved earlier in place.
            this.requestListener.loader.saveLayoutInfo(this.requestListener.activity, this.requestListener.loader.layoutJson);
            if (this.requestListener.loader.callback != null){
                // Passes the info that parseLayoutInfo stored in AppState while handling the
                // server reply.
                this.requestListener.loader.callback.onLayoutLoaded(AppState.getInstance().getLayoutInfo());
            }
        } catch (Exception e) {
            // -98 is also the code LayoutRequestListener uses for a parse failure.
            Log.v(AppUtils.getAppName(), "Download Image - Unzip Error");
            if (this.requestListener.loader.callback != null)
                this.requestListener.loader.callback.onLayoutError("Error Download", -98);
        }

    }

    @Override
    public void onDownloadError() {
        Log.v(AppUtils.getAppName(), "Download Layout - Download Error");
        if (this.requestListener.loader.callback != null)
            this.requestListener.loader.callback.onLayoutError("Download File error", -97);
    }
}
