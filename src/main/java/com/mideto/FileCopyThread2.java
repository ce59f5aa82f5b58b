/*
 * Runs DocumentStorage.copyDocumentsTo off the UI thread. Once the copy call returns, it queues a
 * RunnableTask built from the callback and 1 on the main activity's UI thread.
 */
package com.mideto;

import androidx.documentfile.provider.DocumentFile;

import com.mideto.hscope.MainActivity;

public final class FileCopyThread2 extends Thread {

	public final DocumentFile file;
	public final String fileName;
	public final CloudFolderCallback callback;

	public FileCopyThread2(DocumentFile file, String fileName, CloudFolderCallback callback) {
		this.file = file;
		this.fileName = fileName;
		this.callback = callback;
	}

	@Override
	public final void run() {
		DocumentStorage.copyDocumentsTo(file, fileName);
		MainActivity.getInstance().runOnUiThread(new RunnableTask(callback, 1));
	}

}
