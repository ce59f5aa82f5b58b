/*
 * A Runnable whose taskId selects what run does. Ids 3 to 7 first send a broadcast code through
 * ScopeController5. A second switch then performs the id's action: id 1 shows a permission advice
 * dialog, id 12 may show an update dialog at most weekly, and id 13 refreshes each billing
 * listener's settings fragment. Id 14 copies documents from three subfolders of a stored document
 * tree and shows the count in a toast, and any id other than 0 to 14 hides the main activity's
 * status overlay. The lifecycle hook methods have empty bodies.
 */
package com.mideto;

import android.net.Uri;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.util.ArrayList;
import java.util.Calendar;

public final class BackgroundTask3 implements Runnable {
    /**
     * Set once at construction; it picks both the broadcast code and the action in run.
     */
    public final int taskId;

    public BackgroundTask3(int taskId) {
        this.taskId = taskId;
    }

    private final void onCreateTask() {
    }

    private final void onStartTask() {
    }

    private final void onStopTask() {
    }

    private final void onResumeTask() {
    }

    private final void onPauseTask() {
    }

    @Override
    public final void run() {
        int i = this.taskId;
        // Only ids 3 to 7 broadcast, with 5, 6 and 7 sharing code 21; those ids then fall into
        // empty cases of the second switch.
        switch (i) {
            case 3:
                ScopeController5.broadcast(20);
                break;
            case 4:
                ScopeController5.broadcast(22);
                break;
            case 5:
                ScopeController5.broadcast(21);
                break;
            case 6:
                ScopeController5.broadcast(21);
                break;
            case 7:
                ScopeController5.broadcast(21);
                break;
        }
        switch (i) {
            case 0:
                break;
            case 1:
                ActionRunnable2 ok = new ActionRunnable2(2);
                // The ActionRunnable2 built with 2 is passed to the dialog together with the title
                // and message string resources, dialog kind 1 and a null final argument.
                AdviceDialog.showAdvice(MainActivity.getInstance(),
                        1,
                        MainActivity.getInstance().getString(R.string.system_auth_title),
                        MainActivity.getInstance().getString(R.string.blt_enable_permission),
                        ok, null);
                break;
            case 2:
                break;
            case 3:
            case 4:
            case 5:
            case 7:
                break;
            case 6:
                break;
            case 8:
                break;
            case 9:
                break;
            case 10:
                break;
            case 11:
                break;
            case 12:
                if (MainActivity.getInstance() != null) {
                    // Nothing is offered while the app is shut down or while the alternate flag
                    // setting reads false.
                    if (!App.isShutdown() && HostCalls.getFlagSettingAlt(false)) {
                        boolean showUpdate;
                        if (App.isShutdown()) {
                            showUpdate = true;
                        } else {
                            int minCode = 1591;
                            long systemTime = 1753574400;
                            // The update is offered when checkRelease returns false for these
                            // arguments.
                            showUpdate = !MainActivity.getInstance().checkRelease(minCode, systemTime, false);
                        }
                        if (showUpdate) {
                            // Both values are seconds since the epoch, and ublt defaults to 0, so
                            // the first check always passes; for example, last 1000000 and now
                            // 1604801 differ by 604801, which exceeds 604800, so the dialog shows.
                            long time = System.currentTimeMillis() / (long) 1000;
                            long sec = FeatureFlags2.getPrefs().getLong("ublt", 0L);
                            // Offer the update at most once a week
                            if (time - sec > 604800L) {
                                // The stamp is saved before the dialog is built, so the next offer
                                // waits a week even if showing fails.
                                FeatureFlags2.putLong2("ublt", System.currentTimeMillis() / (long) 1000);
                                // Calendar field 1 is YEAR, and concatIntText combines it with the
                                // "UPDATE " text for the title.
                                int year = Calendar.getInstance().get(1);
                                MainActivity instance = MainActivity.getInstance();
                                String title = Helpers.concatIntText(year, "UPDATE ");
                                UpdateDialog dialog = new UpdateDialog(instance, title);
                                dialog.show();
                            }
                        }
                    }
                }
                break;
            case 13:
                ArrayList listeners = Billing.getInstance().listeners;
                // The size is read once before the loop, and null wrappers are skipped.
                int size = listeners.size();
                for (int index = 0; index < size; index++) {
                    SourceWrapper calcAdapter = (SourceWrapper) listeners.get(index);
                    if (calcAdapter != null) {
                        SettingsFragment fragment = calcAdapter.target;
                        fragment.updateInfo();
                    }
                }
                break;
            case 14:
                int fileCount = 0;
                // With an empty stored URI no tree is opened, so nothing is copied and no toast
                // appears.
                String uriString = FeatureFlags2.getString2("documents_uri", "");
                DocumentFile documentTree = null;
                if (!uriString.isEmpty()) {
                    DocumentFile tree = DocumentFile.fromTreeUri(App.appContext, Uri.parse(uriString));
                    // The tree is used only when it is both readable and writable.
                    if (tree.canRead() && tree.canWrite()) {
                        documentTree = tree;
                    }
                }
                if (documentTree != null) {
                    int copiedCount;
                    // Each subfolder is copied only when it is found and exists, and the returned
                    // counts are summed; for example, Scope 3, a missing Automotive 0 and Logger 2
                    // give 5.
                    DocumentFile documentTree1 = documentTree.findFile("Scope");
                    fileCount += (documentTree1 != null && documentTree1.exists())
                            ? DocumentStorage.copyDocumentsTo(documentTree1, "Scope") : 0;
                    DocumentFile documentTree2 = documentTree.findFile("Automotive");
                    fileCount += (documentTree2 != null && documentTree2.exists())
                            ? DocumentStorage.copyDocumentsTo(documentTree2, "Automotive") : 0;
                    DocumentFile documentTree3 = documentTree.findFile("Logger");
                    fileCount += (documentTree3 != null && documentTree3.exists())
                            ? DocumentStorage.copyDocumentsTo(documentTree3, "Logger") : 0;
                    copiedCount = fileCount;

                    // A sync that copies nothing shows no toast.
                    if (copiedCount > 0) {
                        App.showToast(copiedCount + " Waveforms Synced");
                    }
                }
                break;
            default:

                // Both the activity and its view binding must be present before the overlay is
                // hidden.
                if (MainActivity.getInstance() != null && MainActivity.getInstance().binding != null) {
                    MainActivity.getInstance().binding.statusOverlay.setVisibility(View.INVISIBLE);

                }
        }
    }

    /**
     * The owner argument is not stored, so this constructor sets only taskId, like the
     * one-argument form.
     */
    public BackgroundTask3(Object owner, int taskId) {
        this.taskId = taskId;
    }
}
