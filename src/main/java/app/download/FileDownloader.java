/*
 * Tracks one file's download as a DownloadQueue listener and reports the outcome through Callback.
 * startDownload deletes any earlier copy and enqueues itself. The queue passes the system id to
 * onDownloadStarted; onDownloadComplete uses that id to ignore broadcasts for other downloads and
 * to query the final status. The remaining methods act on the copied file: opening it in a viewer,
 * asking the user for a document to save to, writing it there, and deleting it.
 */
package app.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.solranor.sophiaPadrao.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import app.connection.AppState;

public class FileDownloader implements DownloadQueue.DownloadListener {
    private String url;
    private String fileName;
    /**
     * 0 until onDownloadStarted; onDownloadComplete ignores any broadcast whose id differs.
     */
    private long downloadId;
    /**
     * Set in startDownload and queried in onDownloadComplete, so startDownload must run before any
     * completion arrives.
     */
    private DownloadManager downloadManager;
    private Callback callback;

    public FileDownloader(String fileName, String url, Callback callback) {
        this.fileName = fileName;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onDownloadComplete(Context c, Intent intent) {
        long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        if (completedId != this.downloadId) {
            Log.v(AppState.getAppName(), "Download Image = Ingnoring unrelated download " + completedId + " | " + this.downloadId);
            return;
        }
        Log.v(AppState.getAppName(), "Download Image = Downloaded " + completedId);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            // A failed copy into the docs location comes as STATUS_FAILED in the intent.
            int status = intent.getIntExtra(DownloadManager.COLUMN_STATUS, cursor.getInt(columnIndex));
            // Pending, running or paused statuses, and a cursor with no row, fire no callback.
            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                this.callback.onDownloadSuccess();
            } else if (DownloadManager.STATUS_FAILED == status) {
                this.callback.onDownloadError();
            }
        }
        cursor.close();
    }

    @Override
    public void onDownloadStarted(long id) {
        this.downloadId = id;
        Log.v(AppState.getAppName(), "Download Image = Starting in Download Image" + id);
    }

    /**
     * Mirrors the path the queue copies into; returns null only when building the path throws.
     */
    public File getFile(Context c) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String path = c.getExternalFilesDirs(null)[0].getPath();
                return new File(path + "/" + this.fileName);
            }
            return new File(Environment.getExternalStorageDirectory().toString() + AppState.getDocsFolder() + "/" + this.fileName);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * MIME type comes from the text after the last dot, lower-cased: "Report.PDF" gives "pdf" and
     * then application/pdf. A name without a dot uses the whole name as extension. The chosen Uri
     * comes back through the activity's result for this request code and is meant for saveTo.
     */
    public void createDocument(Activity activity, int request) {
        String[] vetorExt = fileName.split("\\.");
        String ext = vetorExt[vetorExt.length - 1];
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_TITLE, fileName); // você pode definir um nome padrão aqui
        activity.startActivityForResult(intent, request);
    }

    public void openFile(Context c) {
        try {
            Uri uri = null;
            // Always the pre-API-28 location; FileItemController calls this only below API 28.
            File file = new File(Environment.getExternalStorageDirectory().toString() + AppState.getDocsFolder() + "/" + this.fileName);

            String[] vetorExt = fileName.split("\\.");
            String ext = vetorExt[vetorExt.length - 1];
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            Log.v(AppState.getAppName(), "Endereco p/ Abrir " + this.fileName + " | " + type);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Grants the viewer read access to the content Uri, which it could not open otherwise.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // getUriForFile throws IllegalArgumentException when the file is outside the
            // provider's configured paths; the catch then shows the error toast.
            uri = FileProvider.getUriForFile(c, "com.solranor.sophiaPadrao", file);
            intent.setDataAndType(uri, type);
            c.startActivity(intent);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(c, c.getString(R.string.erro_abrir_pdf), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the file from the API 28+ location into the user-chosen Uri in 1 KB blocks, then
     * opens that Uri in a viewer. Any failure is only printed.
     */
    public void saveTo(Context c, Uri uri) {
        try {
            String[] vetorExt = fileName.split("\\.");
            String ext = vetorExt[vetorExt.length - 1];
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            OutputStream out = c.getContentResolver().openOutputStream(uri);
            String path = c.getExternalFilesDirs(null)[0].getPath();
            File file = new File(path + "/" + this.fileName);
            InputStream in = new FileInputStream(file);
            byte[] buff = new byte[1024];
            int read = 0;
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
            out.flush();
            out.close();
            in.close();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Needed when c is not an Activity, because starting an activity from another context
            // requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, type);
            c.startActivity(intent);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes every entry listed in the docs location; File.delete removes only files and empty
     * folders, and its result is ignored.
     */
    public void deleteFiles(Context c) {
        FileUtils fileUtils = new FileUtils();
        ArrayList lsFiles = fileUtils.listFiles(AppState.getDocsFolder(), c);

        for (Iterator it = lsFiles.iterator(); it.hasNext();) {
            File f = (File) it.next();
                f.delete();
        }
    }

    /**
     * False covers a missing file, a name resolving outside the folder, and a failed delete alike;
     * all are logged the same way.
     */
    public boolean deleteFile(Context c) {
        FileUtils fUtils = new FileUtils();
        if (fUtils.deleteFile(this.fileName, AppState.getDocsFolder(), c)) {
             return true;
        }
        else
            Log.v(AppState.getAppName(), "Error Removing File ");
        return false;
    }

    public void startDownload(Context c) {

        // Removes an earlier copy first, so a failed download does not leave the old file looking
        // current.
        deleteFile(c);

        downloadManager = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadQueue dq = DownloadQueue.getInstance(c);
        Log.v(AppState.getAppName(), "URL " + this.url);
        try {
            dq.enqueue(this, this.url, AppState.getDocsFolder(), this.fileName);
        } catch (Exception ex) {
            Log.v(AppState.getAppName(), "Add Connection Error " + ex.getLocalizedMessage());
        }
        // downloadId here is the new id only if the queue started this item at once; otherwise it
        // still holds the previous value, 0 at first.
        Log.v(AppState.getAppName(), "Start Download File = " + this.url + " | " + this.downloadId);
    }

    public interface Callback {
        void onDownloadSuccess();
        void onDownloadError();
    }
}
