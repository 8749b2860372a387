/*
 * Handles the server's reply to LayoutLoader.checkServerLayout. A connection error or an
 * unparsable reply goes to the loader's callback as an error. A parsed reply either starts the
 * image zip download, which ImageDownloadListener finishes, or is saved and reported as loaded.
 */
package app.connection;

import android.app.Activity;
import android.util.Log;

import app.download.FileDownloader;

import com.android.volley.VolleyError;
import com.solranor.sophia.beans.SchoolLayoutInfo;

class LayoutRequestListener implements VolleyConnection.ConnectionListener {
    /**
     * ImageDownloadListener reads both fields to reach the loader and a Context.
     */
    final LayoutLoader loader;
    final Activity activity;

    LayoutRequestListener(LayoutLoader loader, Activity activity) {
        this.loader = loader;
        this.activity = activity;
    }

    @Override
    public void onError(int responseCode, VolleyError error) {
        Log.v(AppUtils.getAppName(), "Download Layout - Connection error");
        if (this.loader.callback != null)
            this.loader.callback.onLayoutError("Connection error", -99);
    }

    @Override
    public void onStart() {
        Log.i(AppUtils.getAppName(), "Inicio da Conexao!");
    }

    @Override
    public void onSuccess(String responseStr) {
        Log.v(AppUtils.getAppName(), responseStr);
        // Stored before parsing so ImageDownloadListener can save it after unzipping.
        this.loader.layoutJson = responseStr;
        // Also installs the layout in AppState even if a later step fails.
        SchoolLayoutInfo info = this.loader.parseLayoutInfo(this.activity, responseStr);
        if (info == null) {
            Log.v(AppUtils.getAppName(), "Download Layout - Parse Error");
            if (this.loader.callback != null)
                this.loader.callback.onLayoutError("Parser error", -98);
            return;
        }
        Log.v(AppUtils.getAppName(), "Download Layout - Parser OK");

        if (this.loader.hasNewImages(this.activity, info)) {
            Log.v(AppUtils.getAppName(), "Download Layout - Has File to Zip");
            // Stored on the loader so ImageDownloadListener can fetch and delete the zip under
            // this fixed local name.
            this.loader.downloader = new FileDownloader("Sophialayout.zip", info.getInfo().getZipFile(),new ImageDownloadListener(this));
            this.loader.downloader.startDownload(this.activity);
        } else {
            // For school type 1 the JSON is not cached, yet success is still reported.
            if(info.getInfo().getSchoolType() != 1)
            this.loader.saveLayoutInfo(this.activity, this.loader.layoutJson);
            if (this.loader.callback != null){

                this.loader.callback.onLayoutLoaded(info);
            }

        }

    }

}
