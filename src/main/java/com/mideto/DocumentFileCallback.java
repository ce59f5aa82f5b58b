/*
 * Single-method callback that receives a chosen androidx DocumentFile.
 */
package com.mideto;

import androidx.documentfile.provider.DocumentFile;

public interface DocumentFileCallback {
    void onDocumentSelected(DocumentFile documentFile);
}
