/*
 * Lets the app run as if the user had picked a documents folder. pick registers this provider
 * under the external-storage documents authority and stores a tree URI for primary:HScope under
 * the preference key documents_uri. Every query then answers as one empty directory that accepts
 * new documents. getType, insert, delete and update change nothing.
 */
package com.mideto.hscope.tools;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import com.mideto.PrefsStore;
import org.robolectric.Robolectric;

/**
 * The documents folder a user picks once (Settings page 7, "Documents folder"): Robolectric has no
 * document picker, so this registers the external-storage documents authority with a folder that
 * takes new documents and stores its tree address where the app keeps the picked one.
 */
public final class PickedFolder extends ContentProvider {
    /**
     * Must equal the authority inside the stored tree URI so that resolver calls on it reach this
     * provider.
     */
    static final String DOCS = "com.android.externalstorage.documents";

    public static void pick() {
        // Registers and creates the provider for that authority; the URI stored next points back
        // to it.
        Robolectric.setupContentProvider(PickedFolder.class, DOCS);
        PrefsStore.putString2("documents_uri", DocumentsContract.buildTreeDocumentUri(DOCS, "primary:HScope").toString());
    }

    @Override public boolean onCreate() { return true; }

    /** A directory that takes new documents, with no children yet. */
    @Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
        // The cursor has exactly the columns the caller asked for, in the caller's order.
        MatrixCursor c = new MatrixCursor(cols);
        // A children listing gets an empty cursor: the folder holds no documents.
        if (uri.getPath().endsWith("/children")) return c;
        Object[] row = new Object[cols.length];
        // Only mime type and flags get values; for example, columns [document_id, mime_type,
        // flags] yield [null, directory mime type, FLAG_DIR_SUPPORTS_CREATE].
        for (int i = 0; i < cols.length; i++) {
            row[i] = cols[i].equals(DocumentsContract.Document.COLUMN_MIME_TYPE) ? DocumentsContract.Document.MIME_TYPE_DIR
                    : cols[i].equals(DocumentsContract.Document.COLUMN_FLAGS) ? DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE : null;
        }
        c.addRow(row);
        return c;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
