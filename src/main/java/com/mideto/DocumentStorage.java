/*
 * Copies files between the app's private storage and a user-chosen document tree reached through
 * the Storage Access Framework, and launches the system pickers that choose files or that tree.
 * getDocumentsRoot rebuilds the tree from the saved "documents_uri" preference, and
 * resolveDirectory finds or creates a named subfolder beneath it, so copies and deletes into
 * documents go through both. Copies stream through a 512 KB buffer and report failure by their
 * return value instead of throwing.
 */
package com.mideto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DocumentStorage {
    /**
     * Each field holds only the callback from the latest pickFolder or pickFile call, so a second
     * call made before the first result arrives replaces the earlier callback.
     */
    public DocumentCallback treeCallback = null;
    public DocumentFileCallback openCallback = null;
    public volatile Activity activity;

    public DocumentStorage(Activity activity) {
        this.activity = activity;
    }

    /**
     * Copies every child of the given document folder into a local directory and returns the
     * number of files actually written. A missing or unreadable folder returns 0 before any
     * progress is posted.
     */
    public static int copyDocumentsTo(DocumentFile file, String directoryPath) {
        if (!file.exists() || !file.canRead()) {
            return 0;
        }

        // Get source directory
        final DocumentFile sourceDir = file;

        final String destDirPath = directoryPath;
        int count = 0;

        // Initialize buffer for copying
        byte[] buffer = new byte[512 * 1024];

        // Get all files in source directory
        DocumentFile[] sourceFiles = sourceDir.listFiles();
        // Progress first gets the total child count, and each iteration reports its zero-based
        // index before the skip check, so skipped files still advance the progress.
        MainActivity.postPair(R.string.downloading, sourceFiles.length);

        int i = 0;
        for (DocumentFile sourceFile : sourceFiles) {
            // Update progress
            MainActivity.notifyIndexChanged(i);
            i++;

            // Destination file
            java.io.File destFile = FileUtils.getFile(destDirPath, sourceFile.getName());

            // Check if file already exists with same size
            if (destFile.exists() && destFile.length() == sourceFile.length()) {
                continue;  // Skip this file
            }

            // A failure while opening or copying one file is swallowed and leaves count unchanged,
            // and the loop continues with the next file.
            try {
                // Open input and output streams
                InputStream inputStream = App.appContext.getContentResolver().openInputStream(sourceFile.getUri());
                OutputStream outputStream = new FileOutputStream(destFile);

                // Copy data
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }

                // Close streams
                inputStream.close();
                outputStream.flush();
                outputStream.close();

                count++;
                // count rises only after both streams close without error, and the loop then
                // pauses 10 ms before the next file.
                Thread.sleep(10);

            } catch (FileNotFoundException e) {
                String str = e.getMessage();
            } catch (Exception e) {
                String str = e.getMessage();
            }
        }

        // refreshUi runs once after the loop, including when every file was skipped.
        MainActivity.refreshUi();

        return count;
    }

    /**
     * Returns the cache file even when the copy failed; a failed copy is removed, so the caller
     * gets a missing file rather than a partial one.
     */
    public static File copyToCache(DocumentFile documentFile) {
        // A missing or unreadable document returns null rather than a cache file.
        if (!documentFile.exists() || !documentFile.canRead()) {
            return null;
        }
        final String fileName = documentFile.getName();
        byte[] bytes = new byte[512 * 1024];  // 512KB chunks
        // The cache name is the document's display name, so copying a later document with the same
        // name overwrites this file.
        File outputFile = FileUtils.getCacheFile(fileName);

        try {
            InputStream inputStream = App.appContext.getContentResolver().openInputStream(documentFile.getUri());
            OutputStream outputStream = new FileOutputStream(outputFile);
            int len;
            while ((len = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, len);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            String str = e.getMessage();
            outputFile.delete();
        } catch (Exception e) {
            String str = e.getMessage();
            outputFile.delete();
        }
        return outputFile;
    }

    public static void copyFileTo(File source, String targetDir) {
        copyFileToDocuments(source.getPath(), targetDir, source.getName());
    }

    /**
     * Returns true only after the whole source has been written to a document in the named
     * subfolder. A missing tree, a failed create, an unwritable document or any stream error
     * returns false.
     */
    public static boolean copyFileToDocuments(String sourcePath, String targetFolderName, String targetFileName) {
        // 1. Get the target directory
        DocumentFile targetDir = resolveDirectory(targetFolderName);
        if (targetDir == null) return false;

        // 2. Remove existing file
        DocumentFile existingFile = targetDir.findFile(targetFileName);
        // Any document already named targetFileName is deleted before the new one is created, so
        // the folder is left with the fresh copy.
        if (existingFile != null) {
            existingFile.delete();
        }

        // 3. Create new file in target directory
        DocumentFile targetFile = targetDir.createFile("application/octet-stream", targetFileName);
        if (targetFile == null || !targetFile.canWrite()) return false;

        try {
            // 4. Get output stream to the new document
            OutputStream output = App.appContext.getContentResolver().openOutputStream(targetFile.getUri());

            // 5. Get input stream from the source path
            InputStream input = new java.io.FileInputStream(sourcePath);

            // 6. Copy contents
            byte[] buffer = new byte[512 * 1024];
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }

            input.close();
            output.flush();
            output.close();
            return true;

        } catch (FileNotFoundException e) {
            String str = e.getMessage();
            return false;
        } catch (Exception e) {
            String str = e.getMessage();
            return false;
        }
    }

    /**
     * resolveDirectory creates the folder when it is missing, so deleting from a folder that does
     * not exist yet leaves an empty folder behind. A missing file does nothing.
     */
    public static void deleteDocument(String source, String fileName) {
        DocumentFile dir = resolveDirectory(source);
        if (dir == null || !dir.exists()) return;

        DocumentFile file = dir.findFile(fileName);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * True from Android 10 (API 29) onward.
     */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static DocumentFile getDocumentsRoot() {
        // An empty string means no tree was ever chosen. A saved tree that can no longer be both
        // read and written also gives null, so callers treat lost access the same as no tree.
        String stringUri = PrefsStore.getString2("documents_uri", "");
        if (stringUri.isEmpty()) return null;

        DocumentFile root = DocumentFile.fromTreeUri(App.appContext, Uri.parse(stringUri));
        if (!root.canRead() || !root.canWrite()) return null;

        return root;
    }

    public static DocumentFile resolveDirectory(String source) {
        DocumentFile root = getDocumentsRoot();
        if (root == null) return null;

        // A null or empty name selects the tree root itself, so files go directly into the chosen
        // folder.
        if (source == null || source.isEmpty()) return root;

        // Try to find existing folder
        DocumentFile dir = root.findFile(source);
        if (dir != null && dir.exists()) return dir;

        // Create folder if it doesn't exist
        return root.createDirectory(source);
    }

    public static String getExtension(DocumentFile document) {
        // Takes the text after the last dot: "trace.tar.gz" gives "gz", and a name without a dot
        // gives the empty string.
        int pos = document.getName().lastIndexOf(".");
        if (pos == -1) return "";
        return document.getName().substring(pos + 1);
    }

    public static String readText(DocumentFile document) {
        String conf = "";
        // A null or unreadable document, or any read failure, gives the empty string, so callers
        // cannot tell an empty file from an error.
        if (document == null || !document.canRead()) return conf;
        try {
            InputStream inputStream = App.appContext.getContentResolver().openInputStream(document.getUri());
            conf = FileUtils.readStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conf;
    }

    public final void pickFile(String[] fileMimeTypes, String title, DocumentFileCallback callback) {
        // The callback is stored before launch, and the chosen document returns as an activity
        // result under request code 4524.
        openCallback = callback;

        Intent openDocIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        openDocIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // The wildcard type leaves filtering to EXTRA_MIME_TYPES, and passing null types allows
        // any document.
        openDocIntent.setType("*/*");

        if (fileMimeTypes != null) {
            openDocIntent.putExtra(Intent.EXTRA_MIME_TYPES, fileMimeTypes);
        }

        try {
            activity.startActivityForResult(Intent.createChooser(openDocIntent, title), 4524);
        } catch (ActivityNotFoundException ex) {
            App.showToast("Please install a File Manager.");
        } catch (Exception ex) {
            App.showToast(ex.getMessage());
        }
    }

    public final void pickFolder(DocumentCallback callback) {
        // Works like pickFile but chooses a whole folder tree, using request code 1234 and
        // treeCallback.
        treeCallback = callback;

        Intent openTreeIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        openTreeIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Environment.DIRECTORY_DOCUMENTS);

        try {
            activity.startActivityForResult(openTreeIntent, 1234);
        } catch (ActivityNotFoundException ex) {
            App.showToast("Please install a File Manager.");
        } catch (Exception ex) {
            App.showToast(ex.getMessage());
        }
    }
}
