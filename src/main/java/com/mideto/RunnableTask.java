/*
 * Runnable whose selector is fixed at construction. Both branches call refreshFolders on the
 * stored callback, so every selector value has the same effect.
 */
package com.mideto;

public final class RunnableTask implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final CloudFolderCallback callback;

    public /* synthetic */ RunnableTask(CloudFolderCallback cloudFolderCallback, int i) {
        this.$r8$classId = i;
        this.callback = cloudFolderCallback;
    }

    @Override
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                this.callback.refreshFolders();
                return;
            default:
                this.callback.refreshFolders();
                return;
        }
    }
}
