/*
 * Binds one DadosArquivos list entry to a FileDownloader and keeps that entry's row buttons in
 * step with the download. User actions such as download, open or save, open in browser and delete
 * are passed to the downloader. As its Callback, it switches the waiting, open, delete and
 * download buttons and updates the entry's saved and downloading flags when the download ends.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solranor.sophia.beans.DadosArquivos;
import com.solranor.sophiaPadrao.R;

import app.connection.AppState;

public class FileItemController implements FileDownloader.Callback {
    private FileDownloader downloader;
    private DadosArquivos item;

    /**
     * A null item still gets a downloader with empty name and url, but methods that read item need
     * a non-null one.
     */
    public FileItemController(DadosArquivos item) {
        this.item = item;
        if(this.item == null) {
            this.downloader = new FileDownloader("", "",this);
        }
        else {
            this.downloader = new FileDownloader(item.getNomeArquivo(), item.getEndereco(), this);
        }
    }

    /**
     * Função que será com o usuario vai escolher a pasta e o nome do arquivo
     * para salvar em qualquer lugar do telefone
     */
    public void chooseSaveLocation(Activity activity, int request) {
        // From API 28 the user picks a target document, whose Uri later goes to saveToUri; below
        // that the file is opened where it lies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.downloader.createDocument(activity, request);
        }
        else {
            this.downloader.openFile(activity);
        }
    }

    public void saveToUri(Context c, Uri uri) {
        this.downloader.saveTo(c, uri);
    }

    public void openInBrowser(Context context) {
        String url = item.getEndereco();
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public void deleteFiles(Context c){
        downloader.deleteFiles(c);
    }

    /**
     * Changes the buttons only when the file was really deleted; unlike the callbacks, it expects
     * getViewButtons to be non-null.
     */
    public void resetButtons(Context c) {
        if (this.downloader.deleteFile(c)) {
            View buttons = (View) this.item.getViewButtons();
            ImageButton btDownload = buttons.findViewById(R.id.bt_download_file);
            ImageButton btOpen = buttons.findViewById(R.id.bt_open_file);
            ImageButton btDelete = buttons.findViewById(R.id.bt_delete_file);

            btOpen.setVisibility(View.GONE);
            btDelete.setVisibility(View.GONE);
            btDownload.setVisibility(View.VISIBLE);
            this.item.setArquivoSalvo(false);
        }
    }

    public void startDownload(Context context){
        // The flag keeps a second tap from queuing the same file again; both callbacks clear it.
        if (!this.item.isDownloading()) {
            this.item.setIsDownloading(true);
            this.downloader.startDownload(context);
        }
    }

    @Override
    public void onDownloadSuccess() {

        Log.i(AppState.getAppName(), "Download Finish: " + this.item.getEndereco());
        this.item.setArquivoSalvo(true);
        View buttons = (View) this.item.getViewButtons();
        // With no button view, for example a row not bound to a view, only the flags change.
        if (buttons != null) {
            ImageView btWaiting = buttons.findViewById(R.id.bt_waiting);
            btWaiting.clearAnimation();
            btWaiting.setVisibility(View.GONE);

            ImageButton btOpen = buttons.findViewById(R.id.bt_open_file);
            btOpen.setVisibility(View.VISIBLE);

            ImageButton btDelete = buttons.findViewById(R.id.bt_delete_file);
            btDelete.setVisibility(View.VISIBLE);
        }
        this.item.setIsDownloading(false);
    }

    @Override
    public void onDownloadError() {
        Log.i(AppState.getAppName(), "It's not possible to load the image: " + this.item.getEndereco() + " erro: Download Status File ");
        View buttons = (View) this.item.getViewButtons();
        if (buttons != null) {
            ImageView btWaiting = buttons.findViewById(R.id.bt_waiting);
            btWaiting.clearAnimation();
            btWaiting.setVisibility(View.GONE);
            ImageButton btDownload = buttons.findViewById(R.id.bt_download_file);
            btDownload.setVisibility(View.VISIBLE);
        }
        this.item.setIsDownloading(false);
    }
}
