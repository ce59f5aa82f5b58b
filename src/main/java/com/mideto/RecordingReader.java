/*
 * Reads parts of a ZIP archive. loadImageEntry decodes the n-th entry with a given extension into
 * a CapturedImage. readArchiveComment reads the tail of the file and uses
 * findEndOfCentralDirectory to locate the archive comment. Both log I/O errors and return null.
 */
package com.mideto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RecordingReader {

    public static int findEndOfCentralDirectory(byte[] data) {
        byte[] signature = { 0x50, 0x4B, 0x05, 0x06 };
        // Scans backwards, so the signature match nearest the end wins. A match at i returns i +
        // 22, the offset just past the fixed 22-byte end record, where the comment starts.
        for (int i = data.length - 4 - 22; i >= 0; i--) {
            boolean match = true;
        for (int j = 0; j < 4; j++) {
            if (data[i + j] != signature[j]) {
            match = false;
            break;
        }
        }
        if (match) {
            return i + 22;
        }
        }
    return -1;
    }

    public static CapturedImage loadImageEntry(File zipFile, String extension, int targetIndex) {
        ZipFile archive;
        try {
            archive = new ZipFile(zipFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            Enumeration<? extends ZipEntry> entries = archive.entries();
            // targetIndex counts from 1 among entries with the matching extension; other entries
            // are skipped without counting.
            int seen = 1;
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!FileUtils.getExtension(entry.getName()).equals(extension)) continue;
                if (seen == targetIndex) {
                    Bitmap bitmap = BitmapFactory.decodeStream(archive.getInputStream(entry));
                    archive.close();
                    CapturedImage image = new CapturedImage();
                    image.thumbnail = bitmap;
                    image.label = entry.getName();
                    return image;
                }
                seen++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the archive is also released on the error and not-found
            // paths.
            try {
                archive.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    public static String readArchiveComment(File zipFile) {
        try {
            byte[] tail = new byte[2000];
            BufferedInputStream input = new BufferedInputStream(new FileInputStream(zipFile));
            // Positions the read near the end: a 5000-byte file skips 3001 bytes and reads its
            // last 1999. A file of 1999 bytes or fewer is read from the start.
            int distance = (int) (zipFile.length() - 1999);
            if (distance > 0) input.skip(distance);
            input.read(tail, 0, 2000);
            input.close();
            int commentStart = findEndOfCentralDirectory(tail);
            if (commentStart != -1) {
                // The comment text runs from commentStart up to index 1999 of the buffer.
                return new String(tail, commentStart, 1999 - commentStart);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
