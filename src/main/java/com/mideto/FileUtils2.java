/*
 * Static helpers for files: recursive delete and total size of a directory tree on any path, and
 * whole-file text read and write on a name resolved under the app's private files directory from
 * App.appContext. Both text helpers create the file first if it is absent, so reading a missing
 * file yields an empty string rather than an error.
 */
package com.mideto;

import com.mideto.hscope.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtils2 {
    /**
     * Works depth-first, deleting children before their directory; the first failing child stops
     * the walk and returns false, leaving the rest in place. Null, or a path that is neither a
     * file nor a directory, returns false.
     */
    public static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    if (!deleteRecursively(new File(file, children[i]))) {
                        return false;
                    }
                }
            }
            return file.delete();
        }
        if (file != null && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Sums the lengths of regular files, descending into subdirectories; null, a plain file or an
     * unlistable directory gives 0.
     */
    public static long directorySize(File file) {
        long total = 0L;
        if (file != null && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    long size;
                    if (child != null && child.isDirectory()) {
                        size = directorySize(child);
                    } else {
                        if (child == null || !child.isFile()) {
                            continue;
                        }
                        size = child.length();
                    }
                    total = size + total;
                }
            }
        }
        return total;
    }

    public static String readFileText(String fileName) {
        try {
            File f = new File((App.appContext.getFilesDir()), fileName);
            try{
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileInputStream fis = new FileInputStream(f);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            // Each line is preceded by a newline, so a file holding "a" and "b" on two lines comes
            // back as "\na\nb".
            while ((line = bufferedReader.readLine()) != null) {
                sb.append("\n");
                sb.append(line);
            }
            fis.close();
            return sb.toString();
        } catch (IOException e) {
        }
        // Any IOException after creation ends with an empty string, which looks the same as an
        // empty file.
        return "";
    }

    public static void writeFileText(String fileName, String text) {
        try {
            File f = new File(App.appContext.getFilesDir(), fileName);
            try
            {
                f.createNewFile();
            }
            catch(IOException localIOException)
            {
                localIOException.printStackTrace();
            }
            // FileOutputStream truncates, so the text replaces the old content; a failed write is
            // dropped without any signal to the caller.
            FileOutputStream fos = new FileOutputStream(f);
            OutputStreamWriter fw = new OutputStreamWriter(fos);
            fw.write(text);
            fw.close();
            return;
        } catch (IOException e) {
        }
    }
}
