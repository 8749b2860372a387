/*
 * Runs file downloads one at a time through Android's DownloadManager, keeping pending items in
 * one static list shared by the whole process. Only the head of the list is handed to the system
 * service; busy, current and downloadId describe that running request. A broadcast receiver for
 * ACTION_DOWNLOAD_COMPLETE matches the finished id to a queued item and copies the bytes into the
 * docs location, which is the app's external files folder from API 28 and a folder on external
 * storage before that. It then notifies the item's listener and starts the next item. startNext is
 * reached from enqueue when idle, from the receiver, and from registerReceiver.
 */
package app.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import app.connection.AppState;

public class DownloadQueue {
    /**
     * Per-item callbacks. onDownloadStarted receives the system id once the item is enqueued.
     * onDownloadComplete receives the completion broadcast intent, which may also carry
     * COLUMN_STATUS set to STATUS_FAILED by the receiver.
     */
    public interface DownloadListener {
        void onDownloadStarted(long id);
        void onDownloadComplete(Context c, Intent intent);
    }

    /**
     * A queued request; id stays 0 until startNext stores the DownloadManager id, and findItem
     * matches broadcasts against it.
     */
    public class DownloadItem {
        private long id;
        private DownloadListener listener;
        private String url;
        public String fileName;
        public String folder;
        public boolean wifiOnly;

        public long getId() {
            return this.id;
        }

        public DownloadListener getListener() {
            return this.listener;
        }

        public String getUrl() {
            return this.url;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setListener(DownloadListener listener) {
            this.listener = listener;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    private static DownloadQueue instance;
    /**
     * Static, so items outlive any one instance; index 0 is the item being downloaded while busy,
     * and it stays in the list until its completion broadcast is handled.
     */
    private static final ArrayList<DownloadItem> queue = new ArrayList();
    private DownloadItem current;
    private BroadcastReceiver receiver;
    private final Context context;
    /**
     * Set by startNext and cleared only when a completion broadcast matches a queued item; while
     * true, enqueue only appends.
     */
    private boolean busy;
    private long downloadId;
    private DownloadManager downloadManager;

    /**
     * Lazily creates the single instance and gives it the application context, so a passed
     * Activity is not held by the static field.
     */
    public static DownloadQueue getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadQueue(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadQueue(Context context) {
        this.context = context;
    }

    /**
     * Canonical paths resolve "..", so a name like "../x" ends up outside base. The trailing
     * separator keeps a sibling such as "/a/docs2/f" from passing for base "/a/docs". Throws
     * IOException if a path cannot be resolved.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * mkdir creates only the last path component, so the storage parent must already exist; this
     * is the pre-API-28 location but is called on every level.
     */
    private void createDownloadFolder() {

        File dir = new File(Environment.getExternalStorageDirectory() + AppState.getDocsFolder());
        if(!dir.exists())
            dir.mkdir();
    }

    public DownloadManager enqueue(DownloadListener listener, String url, String folder, String fileName) {
        try {
            String prot = "http://";
            if (url.contains("https://")) {
                prot = "https://";
            }
            url = url.replace(prot, "");
            url = prot + url.replaceAll("\\s", "%20");

            DownloadItem dl = new DownloadItem();
            dl.setId(0);
            dl.setListener(listener);
            dl.setUrl(url);
            dl.fileName = fileName;
            dl.folder = folder;
            // Appended before startNext so an empty list now has this item as its head; if other
            // items wait, the head is started, not this one.
            queue.add(dl);

            if (!this.busy) {
                Log.v(AppState.getAppName(), "Stating Next Connection");
                startNext();
            }
            else {
                Log.v(AppState.getAppName(), "Download already running");
            }
            // The service handle cached by startNext, either just now or by an earlier start.
            return this.downloadManager;
        }
        catch (Exception ex) {
            Log.v(AppState.getAppName(), "Error Enconding URL " + ex.getMessage());
        }
        return null;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver this context does not
     * hold. The field is cleared either way so registerReceiver builds a new one; queue and busy
     * are kept.
     */
    public void unregisterReceiver() {
        if (this.receiver != null) {
            try {
                this.context.unregisterReceiver(this.receiver);
            } catch (IllegalArgumentException ex) {
                Log.v(AppState.getAppName(), " UnRegister Failed = " + ex.toString());
            }
            this.receiver = null;
        }
    }

    /**
     * Linear search returning the first item with this id; removal goes through the iterator so
     * the list is not modified behind it. Items not yet started still have id 0, so a lookup for 0
     * returns the first of them.
     */
    public DownloadItem findItem(long id, boolean remove) {
        for (Iterator it = queue.iterator(); it.hasNext();) {
            DownloadItem dl = (DownloadItem) it.next();
            if (dl.getId() == id) {
                if (remove) {
                    it.remove();
                }
                return dl;
            }
        }
        return null;
    }

    public void registerReceiver() {
        if (this.receiver == null) {
            this.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The broadcast id, defaulting to 0 when the extra is missing; findItem
                    // removes the matched item before the copy.
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    Log.v(AppState.getAppName(), "Content Info = Verifying download " + id);
                    DownloadItem dl = findItem(id, true);
                    // Copies and notifies only for a matched item that has a listener, and only
                    // while a request has been started.
                    if (current != null && dl != null && dl.getListener() != null) {

                         try {
                            createDownloadFolder();

                            // Reads by downloadId, the last started request, which is the head
                            // that findItem just matched.
                            Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                            Log.v(AppState.getAppName(), "Download Done = " + uri.getPath());
                            ParcelFileDescriptor file = downloadManager.openDownloadedFile(downloadId);
                            File newFile = null;
                            File baseDir = null;
                            // Same location rule as FileUtils.docsPath and FileDownloader.getFile.
                            if (Build.VERSION.SDK_INT  >= 28) {
                                String path = context.getExternalFilesDirs(null)[0].getPath();
                                baseDir = new File(path);
                                newFile = new File( path + "/" + current.fileName);
                            }
                            else {
                                baseDir = new File(Environment.getExternalStorageDirectory().toString() + AppState.getDocsFolder());
                                newFile = new File(Environment.getExternalStorageDirectory().toString() + AppState.getDocsFolder() + "/" + current.fileName);
                            }
                            // A fileName resolving outside baseDir, such as "../x.pdf", throws
                            // here; the catch below then marks the intent as failed instead of
                            // writing the file.
                            if (!isInside(baseDir, newFile)) {
                                throw new IOException("Invalid file name: " + current.fileName);
                            }

                            Log.v(AppState.getAppName(), "Download Done II = " + newFile.getPath());
                            InputStream in = new FileInputStream(file.getFileDescriptor());
                            OutputStream outStream = new FileOutputStream(newFile);
                            int read = 0;
                            byte[] buff = new byte[1024];
                            // Copies in 1 KB blocks until read returns -1 at end of stream.
                            while ((read = in.read(buff)) > 0) {
                                outStream.write(buff, 0, read);
                            }
                            outStream.flush();

                            Log.v(AppState.getAppName(), "Download Write Done ");
                            in.close();
                            outStream.close();
                            file.close();
                        }
                        catch (Exception ex) {
                            Log.v(AppState.getAppName(), "Download Error = " + ex.getLocalizedMessage());
                            // FileDownloader.onDownloadComplete reads this extra ahead of the
                            // DownloadManager status, so a download the system saw as successful
                            // is still reported as an error.
                            intent.putExtra(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_FAILED);
                        }

                        // The listener is notified even if the copy failed. It reads the status
                        // from DownloadManager, unless a failed copy put STATUS_FAILED in the intent.
                        dl.getListener().onDownloadComplete(context, intent);
                        // Removes current by identity if findItem left it in the list.
                        queue.remove(current);
                    }
                    // Clears busy and starts the head of the queue; a broadcast whose id matches
                    // no queued item, such as a request of an earlier run, leaves the head running.
                    if (dl != null) {
                        // Reached only for a matched item, so a stray broadcast never clears busy
                        // or starts a second download.
                        busy = false;
                        startNext();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // From API 33 registerReceiver takes an export flag; RECEIVER_EXPORTED lets the
            // broadcasts sent by the system download service reach this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.context.registerReceiver(this.receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                this.context.registerReceiver(this.receiver, filter);
            }
            // Starts whatever was queued before the receiver existed, unless its download is still
            // running; one that ended while no receiver was there is started again.
            Cursor running = busy ? downloadManager.query(new DownloadManager.Query().setFilterById(downloadId)) : null;
            // Status values rise from pending (1), running (2) and paused (4) to successful (8)
            // and failed (16). A status of 2 leaves the request alone, while 8 or 16, or an empty
            // cursor, re-enqueues the head, which gets a new id.
            if (running == null || !running.moveToFirst()
                    || running.getInt(running.getColumnIndex(DownloadManager.COLUMN_STATUS)) >= DownloadManager.STATUS_SUCCESSFUL) {
                startNext();
            }
            if (running != null) {
                running.close();
            }
        }
    }

    /**
     * Counts the running head too, so this is true while a download is in progress.
     */
    public boolean hasPending() {
            return queue.size() > 0;
    }

    /**
     * Reads the head without removing it; the receiver removes it when its broadcast arrives.
     */
    public void startNext() {
            if (queue.size() > 0) {
                current = queue.get(0);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(current.getUrl()));
                // Nothing in enqueue sets wifiOnly, so it is false unless changed by the caller.
                if (current.wifiOnly)
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                // VISIBILITY_HIDDEN is accepted by DownloadManager only when the app holds the
                // DOWNLOAD_WITHOUT_NOTIFICATION permission.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                // the result is not used
                current.fileName.equals("");
                this.busy = true;
                this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
                downloadId = downloadManager.enqueue(request);
                // Stores the system id on the item so the receiver's findItem can match its
                // completion broadcast.
                current.setId(downloadId);
                // Every queued item needs a non-null listener, since it is called here without a
                // check.
                current.getListener().onDownloadStarted(downloadId);
                Log.v(AppState.getAppName(), "Content Info = Start Download " + downloadId + " - " + current.getUrl());

            }
            else Log.v(AppState.getAppName(), "Nothing to download arrays empty");
        }
}
