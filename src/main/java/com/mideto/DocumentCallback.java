/*
 * Receives a single DocumentFile through onDocument; the implementer decides what happens.
 */
package com.mideto;

import androidx.documentfile.provider.DocumentFile;

public interface DocumentCallback {
    void onDocument(DocumentFile file);
}
