/*
 * File helpers for the download feature: extracting a zip archive under a target folder, checking,
 * listing and deleting files in the docs location, and reading and writing small text files in the
 * app's private files area. docsPath applies the same location rule the queue uses when it copies
 * downloads, so these methods find those files.
 */
package app.download;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Streams each entry to disk through an 8 KB buffer, creating folders as needed. Each output
     * stream is closed in its own finally, and the archive stream in the outer one.
     */
    public static void unzip(File zip, File extractTo) throws IOException {
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(extractTo, entry.getName());
                // entries must not leave the target folder
                if (!file.getCanonicalPath().startsWith(extractTo.getCanonicalPath() + File.separator)) {
                    throw new SecurityException("Failed to ensure directory: " + extractTo.getAbsolutePath());
                }
                // A file entry gets its parent created too, so archives without separate folder
                // entries still extract.
                File dir = entry.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                }
                if (entry.isDirectory()) {
                    continue;
                }

                FileOutputStream out = new FileOutputStream(file);
                try {
                    int read;
                    while (-1 != (read = in.read(buffer))) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * The folder downloads are saved in: from API 28 the queue keeps them in the app's external
     * files folder, before that in the given folder of the external storage.
     */
    private static String docsPath(String folder, Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return c.getExternalFilesDirs(null)[0].getPath();
        }
        return Environment.getExternalStorageDirectory().toString() + folder;
    }

    public boolean fileExists(String fileName, String folder, Context c) {
        File file = new File(docsPath(folder, c) + "/" + fileName);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public ArrayList listFiles(String folder, Context c) {
        // Below API 28 folder is expected to begin with "/", for example "/Docs" gives "<storage>/Docs/".
        File dir = new File(docsPath(folder, c) + "/");
        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a folder or cannot be read; an empty list is
        // returned instead.
        if (files == null) {
            return new ArrayList();
        }
        return new ArrayList(Arrays.asList(files));
    }

    /**
     * Returns "" when the file is missing or reading fails; bytes are decoded with the platform
     * default charset.
     */
    public String readFile(String fileName, Context context) {
        String text = "";
        try {
            if (!context.getFileStreamPath(fileName).exists()) {

            } else {
                FileInputStream fin = context.openFileInput(fileName);
                byte[] b = new byte[fin.available()];
                fin.read(b);
                fin.close();
                String str = new String(b);
                for (int i = 0; i < str.length(); i++) {
                    text += str.substring (i,i+1);
                }
            }
        } catch (IOException e) {
        }
        return text;
    }

    public void writeFile(String message, String fileName, Context context) {

        try {
            // Deleting first means MODE_APPEND writes to a new file, so the call replaces the
            // content rather than adding to it; failures are only logged.
            context.deleteFile(fileName);
            try (FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_APPEND)) {
                outputStream.write("".getBytes());
                outputStream.write(message.getBytes());
            }
        } catch (FileNotFoundException e) {
            Log.e("Debug", "Erro ao gravar arquivo de texto");
        } catch (IOException e) {
            Log.e("Debug", "Erro ao gravar arquivo de texto");
        }
    }

    /**
     * Same check as DownloadQueue.isInside, but a path that cannot be resolved counts as outside,
     * so deleteFile refuses it.
     */
    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean deleteFile(String fileName, String folder, Context c) {
        File base = new File(docsPath(folder, c));
        File file = new File(docsPath(folder, c) + "/" + fileName);
        // A name such as "../x" resolving outside the docs location returns false without deleting
        // anything.
        if (!isInside(base, file)) {
            return false;
        }
        if (file.delete()) {
            return true;
        }
        return false;
    }
}
