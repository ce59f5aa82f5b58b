/*
 * Static helpers for naming, creating, reading, listing, deleting and sharing files. Most location
 * methods pick the root the same way: the app's internal files folder when DocumentStorage reports
 * scoped storage, otherwise an HScope folder inside the public Downloads folder, which they create
 * when it is missing. Sharing goes through a FileProvider chooser started from the MainActivity
 * instance, and the two date formatters are built lazily and then reused.
 */
package com.mideto;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileUtils {
  public static final String DOWNLOADS_DIR = Environment.DIRECTORY_DOWNLOADS;
  /**
   * Both names hold the same Downloads directory name as DOWNLOADS_DIR.
   */
  public static final String downloadsDirName = DOWNLOADS_DIR, basePath = DOWNLOADS_DIR;
  /**
   * Built on the first shareFile call, while timestampFormat is built on the first timestamp call.
   */
  public static SimpleDateFormat dateFormat = null;
  public static SimpleDateFormat timestampFormat;

  /**
   * Replaces whatever follows the last dot in the whole path, so a dot in a folder name counts
   * too. For example, "/x/data.csv" with "txt" gives "/x/data.txt", and a path with no dot gives
   * null.
   */
  public static File withFileExtension(File file, String extension) {
    String path = file.getPath();
    int dotPosition = path.lastIndexOf(".");
    if (dotPosition == -1) return null;
    path = path.substring(0, dotPosition + 1) + extension;
    return new File(path);
  }

  public static String withStringExtension(String path, String extension) {
    int dotPosition = path.lastIndexOf(".");
    if (dotPosition == -1) return null;
    return path.substring(0, dotPosition + 1) + extension;
  }

  /**
   * Creates the cache subfolder "twf" only when it is missing. When it already exists,
   * deleteRecursively removes it together with everything inside, the folder included, so it stays
   * gone until getTempDir makes it again.
   */
  public static void createTempDir() {
    File topDir = new File(App.appContext.getCacheDir(), "/twf/");
    if (!topDir.exists()) {
      if (topDir.mkdir()) {
        topDir.mkdirs();
      }
    } else {
      deleteRecursively(topDir);
    }
  }

  public static void clearTempDir() {
    createTempDir();
  }

  /**
   * Puts a newline after each line read, so the result always ends in one and CR LF pairs become
   * LF. Bytes are decoded with the platform default charset, and closing the reader also closes
   * the given stream.
   */
  public static String readStream(InputStream in) throws IOException {
    BufferedReader streamReader =
            new BufferedReader(new InputStreamReader(in));
    StringBuilder responseStrBuilder = new StringBuilder();
    String inputStr;
    while ((inputStr = streamReader.readLine()) != null) {
      responseStrBuilder.append(inputStr).append("\n");
    }
    streamReader.close();
    return responseStrBuilder.toString();
  }

  /**
   * Overwrites target in 65535-byte chunks. The try-with-resources block closes both streams even
   * when a read or write fails.
   */
  public static void copyFile(File source, File target) throws IOException {
    try (InputStream in = new FileInputStream(source);
         OutputStream out = new FileOutputStream(target)) {
      byte[] buf = new byte[65535];
      int len;
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
    }
  }

  /**
   * Returns the File whenever the folder is writable, even after a failed create (with a toast) or
   * when the file already existed, which createNewFile leaves untouched. Only an unwritable folder
   * gives null.
   */
  public static File createFile(String parentDir, String fileName, String extension) {
    // parentDir is relative to the application's directory
    File root;
    String folder;
    if (DocumentStorage.isScopedStorage()) {
      // Internal storage
      folder = App.appContext.getFilesDir().getPath() + File.separator + parentDir;
      root = new File(folder);
      root.mkdirs();
    } else {
      // External storage
      folder = Environment.getExternalStoragePublicDirectory(
              DOWNLOADS_DIR) + File.separator + "HScope";
      if (!parentDir.isEmpty()) {
        folder = folder + File.separator + parentDir;
      }
      root = new File(folder);
      root.mkdirs();
    }
    if (root.canWrite()) {
      // Let's try to create the new file
      File gpxfile = new File(folder + File.separator + fileName + "." + extension);
      try {
        gpxfile.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
        App.showToast("Cannot create file: " + folder);
      }
      return gpxfile;
    } else {
      App.showToast("Cannot save in folder: " + folder);
    }
    return null;
  }

  public static void createFolder(String folderName) {

    // Nothing is created without permission, and since false is passed, no request is shown.
    if (!checkStoragePermission(false)) return;

    File folder;
    if (DocumentStorage.isScopedStorage()) {
      folder = new File(App.appContext.getFilesDir().getPath() + File.separator + folderName);
    } else {
      folder = new File(Environment.getExternalStoragePublicDirectory(DOWNLOADS_DIR) + File.separator + "HScope" + File.separator + folderName);
    }

    if (folder.exists()) {
      return;
    }
    // A folder that does not exist yet cannot be written, so it is made here with its parents.
    if (!folder.canWrite()) {
      folder.mkdirs();
    }
  }

  /**
   * createTempFile puts a generated number between the base name and the suffix, so each call
   * makes a new file. A base name shorter than three characters throws IllegalArgumentException,
   * which is not caught here.
   */
  public static File createCacheFile(String baseFileName, String extension) {
    File cacheDir = App.appContext.getCacheDir();
    try {
      return File.createTempFile(baseFileName, "." + extension, cacheDir);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Deletes children before their folder because File.delete removes only empty directories.
   * Failed deletions are not reported.
   */
  public static void deleteRecursively(File currentFile) {
    if (currentFile.isDirectory()) {
      File[] children = currentFile.listFiles();
      for (File child : children) {
        deleteRecursively(child);
      }
    }
    currentFile.delete();
  }

  /**
   * Resolves the root and subfolder, creating the folder if it is missing, but only builds the
   * file's path and does not create the file.
   */
  public static File getFile(String parentDir, String fileName) {

    String folder;
    if (DocumentStorage.isScopedStorage()) {
      // Internal storage
      if (parentDir.isEmpty()) {
        folder = App.appContext.getFilesDir().getPath();
      } else {
        folder = App.appContext.getFilesDir().getPath() + File.separator + parentDir;
      }
    } else {
      // External storage
      if (parentDir.isEmpty()) {
        folder = Environment.getExternalStoragePublicDirectory(DOWNLOADS_DIR) + File.separator + "HScope";
      } else {
        folder = Environment.getExternalStoragePublicDirectory(DOWNLOADS_DIR) + File.separator + "HScope" + File.separator + parentDir;
      }
    }
    File file = new File(folder);
    if (!file.exists()) {
      file.mkdirs();
    }

    // Let's try to create the new file
    return new File(folder + File.separator + fileName);
  }

  static public String timestamp() {
    if (timestampFormat == null)
      timestampFormat = new SimpleDateFormat("yyMMdd_HHmmss");
    return timestampFormat.format(Calendar.getInstance().getTime());
  }

  /**
   * Looks only at the file name, so "archive.tar.gz" gives "gz" and a name with no dot gives an
   * empty string.
   */
  static public String getFileExtension(File f) {
    String name = f.getName();
    int dotPosition = name.lastIndexOf(".");
    if (dotPosition == -1) return "";
    return name.substring(dotPosition + 1);
  }

  /**
   * Works on the whole string, so a dot in a folder name can be taken as the extension.
   */
  static public String getExtension(String f) {
    int dotPosition = f.lastIndexOf(".");
    if (dotPosition == -1) return "";
    return f.substring(dotPosition + 1);
  }

  /**
   * Returns null for a null or missing file. Otherwise it cuts at the last dot, so "report.csv"
   * gives "report" and ".hidden" gives an empty string.
   */
  static public String getBaseName(File f) {
    if (f == null || !f.exists()) {
      return null;
    }

    String fileName = f.getName();
    int index = -1;
    if (fileName != null) {
      index = fileName.lastIndexOf('.');
      if (index <= fileName.lastIndexOf('/') || index <= fileName.lastIndexOf('\\')) {
        index = -1;
      }
    }

    if (index == -1) {
      return f.getName();
    } else {
      return f.getName().substring(0, index);
    }
  }

  static public String stripExtension(String s) {
    if (s == null) {
      return null;
    }
    int index = s.lastIndexOf('.');
    // A dot that comes before the last slash or backslash belongs to a folder, so "a.b/c" is
    // returned unchanged while "a/b.txt" becomes "a/b".
    if (index <= s.lastIndexOf('/') || index <= s.lastIndexOf('\\')) {
      index = -1;
    }
    if (index == -1) {
      return s;
    } else {
      return s.substring(0, index);
    }
  }

  /**
   * File.listFiles returns null when the path is not a readable directory, and an empty array when
   * the directory has no entries.
   */
  static public File[] listFiles(String parentDir) {

    String folder;
    if (DocumentStorage.isScopedStorage()) {
      // Internal storage
      if (parentDir.isEmpty()) {
        folder = App.appContext.getFilesDir().getPath();
      } else {
        folder = App.appContext.getFilesDir().getPath() + File.separator + parentDir;
      }
    } else {
      // External storage
      if (parentDir.isEmpty()) {
        folder = Environment.getExternalStoragePublicDirectory(DOWNLOADS_DIR) + File.separator + "HScope";
      } else {
        folder = Environment.getExternalStoragePublicDirectory(DOWNLOADS_DIR) + File.separator + "HScope" + File.separator + parentDir;
      }
    }
    File file = new File(folder);
    if (!file.exists()) {
      file.mkdirs();
    }
    return file.listFiles();
  }

  static public File getCacheFile(String fileName) {
    return new File(App.appContext.getCacheDir(), fileName);
  }

  /**
   * Unlike createTempDir, this method leaves existing contents alone. It returns null only when
   * the folder is missing and mkdirs fails.
   */
  public static File getTempDir() {
    File topDir = new File(App.appContext.getCacheDir(), "/twf/");
    if (!topDir.exists()) {
      if (topDir.mkdirs()) {
        topDir.mkdirs();
      } else {
        return null;
      }
    }
    return topDir;
  }

  /**
   * On Android 10 and later, permission means a documents root has been chosen. If none has been
   * chosen, and a request is allowed and the app is not shut down, an advice dialog asks for one,
   * but false is returned at once. Older versions ask PermissionHelper for external-storage write
   * access.
   */
  public static boolean checkStoragePermission(boolean requestIfNecessary) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      if (DocumentStorage.getDocumentsRoot() == null) {
        if (requestIfNecessary && !App.isShutdown()) {
          AdviceDialog.showAdvice(
                  MainActivity.getInstance(),
                  0,
                  null,
                  MainActivity.getInstance().getString(R.string.advice_setDocFolder),
                  new ActionRunnable2(4),
                  null
          );
        }
        return false;
      } else {
        return true;
      }
    } else {
      return PermissionHelper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, requestIfNecessary);
    }
  }

  /**
   * Reads from the storage root itself rather than a subfolder, and returns an empty string when
   * the file is missing.
   */
  public static String readTextFile(String fileName) throws IOException {
    String folder;
    if (DocumentStorage.isScopedStorage()) {
      // Internal storage
      folder = App.appContext.getFilesDir().getPath();
    } else {
      // External storage
      folder = Environment.getExternalStoragePublicDirectory(FileUtils.DOWNLOADS_DIR) + File.separator + "HScope";
    }
    File file = new File(folder + File.separator + fileName);
    if (!file.exists()) {
      return "";
    }
    FileInputStream in = new FileInputStream(file);
    String txt = FileUtils.readStream(in);
    in.close();
    return txt;
  }

  /**
   * Accepts null and swallows any IOException thrown by close.
   */
  public static void closeQuietly(OutputStream closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException ignored) {
    }
  }

  public static void shareFile(File file, String subject) {
    // getUriForFile throws unless the authority matches a FileProvider declared by the app and the
    // file lies in one of its configured paths.
    Uri uri = FileProvider.getUriForFile(App.appContext, "com.mideto.hscope.provider", file);
    if (uri != null) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_SEND);
      intent.setDataAndType(uri, "text/plain");
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.putExtra(Intent.EXTRA_STREAM, uri);
      if (dateFormat == null) {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      }
      // Integer division truncates the size to two decimals. For example, 2048 bytes gives
      // 204800/1024 = 200, so 2.0 KB; 1,500,000 bytes gives 1464.84 KB, which is over 1000, so the
      // MB branch gives 143/100.0 = 1.43 MB.
      double size = file.length() * 100 / 1024 / 100.0;
      if (size > 1000) {
        size = file.length() * 100 / 1024 / 1024 / 100.0;
        subject += " " + dateFormat.format(file.lastModified()) + " (" + size + " MB)";
      } else {
        subject += " " + dateFormat.format(file.lastModified()) + " (" + size + " KB)";
      }
      intent.putExtra(Intent.EXTRA_SUBJECT, subject);
      MainActivity.getInstance().startActivity(Intent.createChooser(intent, MainActivity.getInstance().getResources().getText(R.string.send_to)));
    }
  }

  public static void shareImage(File imagePath, String title) {
    Uri uri = FileProvider.getUriForFile(App.appContext, "com.mideto.hscope.provider", imagePath);

    if (uri != null) {
      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // The MIME subtype comes from the extension, so "shot.png" is sent as "image/png".
      shareIntent.setDataAndType(uri, "image/" + getFileExtension(imagePath));
      shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

      MainActivity.getInstance().startActivity(Intent.createChooser(shareIntent, title));
    }

  }
}
