/*
 * Renames a recording and its companion files when the user enters a new name, then asks the list
 * adapter to reload. The name is cleaned first; files in the recording's folder sharing its base
 * name are renamed, and under scoped storage so are matching documents in the same-named folder
 * under the documents root. A finished image capture is handed to a MediaTask on a new
 * single-thread executor.
 */
package com.mideto;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.text.Normalizer;

public final class FileRenamer implements Marker, StringCallback2, CaptureListener {

    public final FileListAdapter listener;
    public final RecordingInfo fileRef;

    public FileRenamer(FileListAdapter listener, RecordingInfo fileRef) {
        this.listener = listener;
        this.fileRef = fileRef;
    }

    @Override
    public void onInput(String value) {
        // NFD splits accented letters so the filter drops the marks along with any other character
        // outside the allowed set, e.g. "Café/1" becomes "Cafe1".
        String newFileName = Normalizer.normalize(value.trim(), Normalizer.Form.NFD)
                .replaceAll("[^a-zA-Z0-9:;.#$%&*+\\-=_ ]","");
        // A name with nothing left after cleaning renames nothing and skips the reload.
        if (newFileName.isEmpty()) {
            return;
        }
        File fileFile = fileRef.file;
        File parentFile = fileFile.getParentFile();
        String oldFileName = FileUtils.getBaseName(fileFile);

        File[] list = parentFile.listFiles();
        if (list != null) {
            for (File f : list) {
                if (f.isFile() && FileUtils.getBaseName(f).equals(oldFileName)) {
                    // Every sibling with the old base name is renamed whatever its extension;
                    // String.replace swaps each occurrence of the old name in the whole path.
                    f.renameTo(new File(f.getPath().replace(oldFileName, newFileName)));
                }
            }
        }

        if (DocumentStorage.isScopedStorage()) {
            String parentName = parentFile.getName();
            DocumentFile[] files2 = getFiles(parentName);
            if (files2 != null) {
                for (DocumentFile d : files2) {
                    // Only documents named as the old name plus their extension are renamed.
                    if (d.isFile() && (oldFileName + "." + DocumentStorage.getExtension(d)).equals(d.getName())) {
                        d.renameTo(newFileName + "." + DocumentStorage.getExtension(d));
                    }
                }
            }
        }

        listener.reload();
    }

    @Override
    public void onFinished(File image) {
        // Adds the image to the recording archive in the background, then bumps the image count.
        java.util.concurrent.Executors.newSingleThreadExecutor().execute(
                new MediaTask(image, fileRef.file, listener.directory, new FileTask(listener, fileRef, 3), 1));
    }

    private static DocumentFile[] getFiles(String parentName) {
        DocumentFile root = DocumentStorage.getDocumentsRoot();
        if (root == null) {
            return null;
        } else {
            DocumentFile[] files;
            if (parentName != null && !parentName.isEmpty()) {
                DocumentFile found = root.findFile(parentName);
                DocumentFile folder;
                if (found == null || !found.exists()) {
                    // A missing folder is created before listing.
                    folder = root.createDirectory(parentName);
                } else {
                    folder = found;
                }

                files = folder.listFiles();
            } else {
                // A null or empty folder name lists the root itself.
                files = root.listFiles();
            }

            return files;
        }
    }
}
