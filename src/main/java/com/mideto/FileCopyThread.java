/*
 * Background thread that either loads one .wav document into the app or copies any other readable
 * document into a destination folder. For wav files it acts only when the document exists and is a
 * file, MainActivity's flagOne is set and a FeatureGate2 check passes. It then stops the session's
 * device if isStopping returns true, copies the document to the cache and passes it to
 * ConnectionState.loadFile with a callback bound to the session. Other files are streamed into the
 * folder, and only that path then posts the CloudFolderCallback to the UI thread.
 */
package com.mideto;

import android.app.Activity;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileCopyThread extends Thread {
   public final DocumentFile sourceFile;
   public final Session session;
   public final String destDir;
   public final CloudFolderCallback callback;

   public FileCopyThread(DocumentFile file, Session session, String destDir, CloudFolderCallback callback) {
      this.sourceFile = file;
      this.session = session;
      this.destDir = destDir;
      this.callback = callback;
   }

   @Override
   public final void run() {
      if (DocumentStorage.getExtension(this.sourceFile).equals("wav")) {
         Session source = this.session;
         DocumentFile document = this.sourceFile;

         if (document.exists() && document.isFile()) {
            if (MainActivity.getInstance().flagOne) {
               if (FeatureGate2.checkFeature(1627350168L, true)) {
                  if (source.device.isStopping()) {
                     source.device.stopAcquisition();
                  }

                  if (DocumentStorage.getExtension(document).equals("wav")) {
                     ConnectionState.loadFile(DocumentStorage.copyToCache(document), new CallbackAdapter2(source, 0));
                  } else {
                     App.showToastResource(R.string.err_wrong_file_ext);
                  }
               }
            }
         }
         // Returning here means the folder callback at the end runs only for non-wav files.
         return;
      } else {
         DocumentFile document = this.sourceFile;
         String pathStr = this.destDir;
         // Each read fills at most 524288 bytes (512 KiB).
         byte[] buffer = new byte[524288];

         if (document.exists() && document.canRead()) {
            // The target path is the destination directory plus the document's own name.
            File targetFile = FileUtils.getFile(pathStr, document.getName());

            // If a file with that name already exists, nothing is copied and the existing file is
            // kept.
            if (!targetFile.exists()) {
               try {
                  InputStream input = App.appContext.getContentResolver().openInputStream(document.getUri());
                  OutputStream output = new FileOutputStream(targetFile);

                  int bytesRead;
                  // read returns -1 at the end of the stream; writing only bytesRead bytes keeps a
                  // short final chunk from carrying stale buffer bytes.
                  while ((bytesRead = input.read(buffer)) != -1) {
                     output.write(buffer, 0, bytesRead);
                  }

                  input.close();
                  output.flush();
                  output.close();
               } catch (FileNotFoundException e) {
                  // Errors are logged and the partial file is removed; the callback below still
                  // runs whatever the copy outcome.
                  Log.w("FileCopyThread", "copy failed", e);
                  targetFile.delete();
               } catch (Exception e) {
                  Log.w("FileCopyThread", "copy failed", e);
                  targetFile.delete();
               }
            }
         }
      }

      Activity activity = MainActivity.getInstance();
      CloudFolderCallback folderCallback = this.callback;
      // RunnableTask with code 0 wraps the callback, and runOnUiThread posts it to the main thread
      // because run() executes on this worker thread.
      activity.runOnUiThread(new RunnableTask(folderCallback, 0));
   }
}
