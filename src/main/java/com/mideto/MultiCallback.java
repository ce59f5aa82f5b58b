/*
 * Serves as one object for many callback interfaces: each handler casts the shared payload and
 * target to the types it needs and acts on them, for cloud waveforms, file import and download,
 * billing, dialogs and transport bookkeeping. Only execute and onInput branch on kind, and every
 * other method ignores it, so an instance works only through the interface its creator meant.
 * Several handlers hand results to the main thread through DispatchTask or TaskDispatcher with a
 * numeric code, and several call MainActivity.refreshUi.
 */
package com.mideto;

import android.util.Log;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.os.CancellationSignal;
import androidx.core.text.HtmlCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.Network.API.Models.CloudWaveform;
import com.mideto.hscope.Network.API.Models.CloudWaveformList;
import com.mideto.hscope.R;
import com.mideto.hscope.jnia;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MultiCallback implements
        PairCallback,
        CancellationSignal.OnCancelListener,
        StringCallback3,
        DataCallback,
        CloudWaveformList.CWLInterface,
        DocumentCallback,
        SpinnerSelectionListener,
        StringCallback2,
        ProductDetailsResponseListener,
        StreamConsumer,
        JsonResultListener,
        WaveformCallback,
        CompletionListener,
        SynchronizationGuard.CriticalSection {
    /**
     * Read only by execute (22 or any other value) and onInput (12 or any other value).
     */
    public final int kind;
    /**
     * Typed only where used: each handler casts payload and target, so a mismatched pairing fails
     * with ClassCastException when the callback fires, not at construction.
     */
    public final Object payload;
    public final Object target;

    /**
     * Fixes kind 10 for the document path: onDocument reads target as the String passed to
     * FileCopyThread2 and payload as its CloudFolderCallback.
     */
    public MultiCallback(String owner, CloudFolderCallback callback) {
        this.kind = 10;
        this.target = owner;
        this.payload = callback;
    }

    @Override
    public void onItemSelected(MaterialSpinner minSpinner, int position, long id, Object item) {
        ChartAxes chartAxes = (ChartAxes) this.payload;
        RangeChangeHandler rangeChangeHandler = (RangeChangeHandler) this.target;
        // The spinner index is saved under xyp first; position 1 turns dualChannel on and any
        // other position turns it off.
        PrefsStore.putInt2(position, "xyp");
        if (position == 1) chartAxes.dualChannel = true;
        else chartAxes.dualChannel = false;
        rangeChangeHandler.owner.requestRedraw();
    }

    @Override
    public void onDocument(DocumentFile document) {
        FileCopyThread2 thread = new FileCopyThread2(
                document,
                (String) this.target,
                (CloudFolderCallback) this.payload);
        thread.start();
    }

    @Override
    public void onPair(String leftText, String rightText) {
        // leftText is unused and rightText names the cached recording. The steps run in order:
        // jnia.reset(), copy to a scratch file, reorder its blocks, import it, delete the scratch
        // file, then post the result to the main thread.
        CloudWaveform waveform = (CloudWaveform) this.payload;
        jnia.reset();
        File recorded = FileUtils.getCacheFile(rightText);
        File tmpFile = FileUtils.getCacheFile("tmp");
        try {
            // Working on a copy keeps the cached recording out of the block swap; on a copy
            // failure throwRuntime runs and the method returns before any import.
            FileUtils.copyFile(recorded, tmpFile);
        } catch (IOException e) {
            ErrorUtils.throwRuntime(e);
            return;
        }
        try {
            // The recording time's decimal digits give the block order, two digits per entry:
            // 123456 yields 12, 34, 56, reversed below to 56, 34, 12. An odd digit count drops the
            // last digit, so 12345 yields 12, 34; the bound i < length - 1 keeps each substring
            // two characters long.
            String sec = waveform.recording_time + "";
            ArrayList<Integer> mapList = new ArrayList<>();
            for (int i = 0; i < sec.length() - 1; i += 2) {
                mapList.add(Integer.parseInt(sec.substring(i, i + 2)));
            }
            Collections.reverse(mapList);
            FileBlockSwapper.swapBlocks(tmpFile, mapList);
        } catch (IOException e) {
            ErrorUtils.throwRuntime(e);
            return;
        }
        ParsedRecording capture = RecordingParser.importArchive(tmpFile);
        // The scratch file is deleted whether the import succeeded or not.
        tmpFile.delete();
        MainActivity.notifyIndexChanged(2);
        // A null import counts as corruption: an error toast shows and the cached source file is
        // deleted too.
        if (capture == null) {
            App.showToastResource(R.string.err_file_corrupted);
            recorded.delete();
        } else {
            capture.reportProgress();
        }
        // The capture, null included, reaches the target CompositeCallback with code 1 through the
        // main looper, whichever thread onPair ran on.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new DispatchTask(
                (CompositeCallback) this.target, 1,
                capture));
    }

    @Override
    public void onJsonResult(int code, JSONObject data) {
        ObjectConstructorImpl impl1 = (ObjectConstructorImpl) this.payload;
        Uri uri = (Uri) this.target;
        MainActivity.getInstance();
        MainActivity.refreshUi();
        // Null data only refreshes the UI. Otherwise the integer id is shown as text with the
        // Uri's last path segment minus its extension; a missing or non-integer id throws
        // JSONException, which is swallowed, so no dialog appears.
        if (data != null) {
            try {
                impl1.showCloudIdDialog(data.getInt("id") + "", FileUtils.stripExtension(uri.getLastPathSegment()));
            } catch (JSONException e) {}
        }
    }

    @Override
    public void onStreamReady(String fileGuid, InputStream inputStream, long length) {
        long progress = 0L;
        File networkFile = (File) this.payload;
        PairCallback remoteCallback = (PairCallback) this.target;
        // A null guid or stream skips the download and sends code 15 to the caller on the UI
        // thread instead.
        if (fileGuid != null && inputStream != null) {
            try (OutputStream output = new FileOutputStream(networkFile)) {
                // Copies in 64 KiB chunks until read returns -1, reporting a percentage after each
                // chunk.
                byte[] networkChunk = new byte[65536];
                int chunkBytes;
                while ((chunkBytes = inputStream.read(networkChunk)) != -1) {
                    output.write(networkChunk, 0, chunkBytes);
                    progress += chunkBytes;
                    // Percentage computed in long arithmetic before the cast: 32768 of 131072
                    // bytes gives 3276800 / 131072 = 25.
                    int p = (int) (progress * 100 / length);
                    MainActivity.getInstance();
                    MainActivity.notifyIndexChanged(p);
                }
                output.flush();
                // Code 6 with the guid reaches the PairCallback on the UI thread only after the
                // whole file is written and flushed; a write error becomes a RuntimeException
                // instead.
                DispatchTask task = new DispatchTask(
                        remoteCallback, 6,
                        fileGuid);
                MainActivity.getInstance().runOnUiThread(task);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                // The input stream is closed on every path out of the copy; a failing close calls
                // throwRuntime and returns before the final refreshUi.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ErrorUtils.throwRuntime(e);
                    return;
                }
            }
        } else {
            TaskDispatcher dispatcher = new TaskDispatcher(
                    remoteCallback, 15);
            MainActivity.getInstance().runOnUiThread(dispatcher);
        }
        // The refresh runs after both the download branch and the skip branch.
        MainActivity.getInstance();
        MainActivity.refreshUi();
    }

    @Override
    public Object execute() {
        // Kind 22 records the events in the payload EventStore as sent. Every other kind treats target as a
        // map from id to count and logs each entry as dropped with reason INVALID_PAYLOD.
        switch (kind) {
            case 22:
                Iterable<File> files = (Iterable<File>) this.target;
                ((com.google.android.datatransport.runtime.scheduling.persistence.EventStore) this.payload).recordSuccess((Iterable) files);
                break;
            default:
                HashMap<String, Integer> allFailed = (HashMap<String, Integer>) this.target;
                for (Map.Entry<String, Integer> entry : allFailed.entrySet()) {
                    String id = entry.getKey();
                    ((com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore) this.payload).recordLogEventDropped(entry.getValue(),
                            LogEventDropped.Reason.INVALID_PAYLOD, id);
                }
                break;
        }
        // Both branches return null, so the guard's caller gets no value.
        return null;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult query) {
        PurchaseAcknowledger billing = (PurchaseAcknowledger) this.payload;
        Activity activity = (Activity) this.target;
        // Any response code other than 0, the Billing Library's OK, ends the handler without
        // starting a flow.
        if (billingResult.getResponseCode() != 0) {
            return;
        }
        // Each product starts its own billing flow; the builders validate the parameters.
        for (final ProductDetails details : query.getProductDetailsList()) {
            // A fresh one-element list per product, so each launchBillingFlow call carries exactly
            // one product.
            ArrayList<BillingFlowParams.ProductDetailsParams> detailsParams = new ArrayList<>();
            BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
            builder.setProductDetails(details);
            // Only products with a one-time purchase offer and a non-null token get an offer
            // token; the rest are built without one.
            if (details.getOneTimePurchaseOfferDetails() != null) {
                String str = details.getOneTimePurchaseOfferDetails().getOfferToken();
                if (str != null) builder.setOfferToken(str);
            }
            detailsParams.add(builder.build());
            billing.billingClient.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setProductDetailsParamsList(detailsParams).build());
        }
    }

    @Override
    public void onWaveformLoaded(ParsedRecording capture) {
        ConnectionState connection = (ConnectionState) this.payload;
        WaveformCallback callback = (WaveformCallback) this.target;
        // The connection is set back to 0 before the result is forwarded, so the receiver already
        // sees it idle.
        connection.state = 0;
        if (capture != null) {
            // A loaded capture is flagged as imported before the target sees it; null is passed on
            // unchanged.
            capture.settings.imported = true;
            callback.onWaveformLoaded(capture);
        } else {
            callback.onWaveformLoaded(null);
        }
        MainActivity.refreshUi();
    }

    @Override
    public void onResult(int errorCode, String label, int parsePages, String folderId) {
        JSONObject json = (JSONObject) this.target;
        FolderFilterDialog dialog = (FolderFilterDialog) this.payload;
        // errorCode and label are unused. parsePages 0 fills the second list from the JSON already
        // held; any other value fetches the folder from the cloud, if access is allowed.
        if (parsePages == 0) {
            dialog.secondAdapter.setContents(folderId, FolderFilterDialog.parseFolderItems(json, folderId));
        } else {
            if (!AccessChecker.isAllowed(true)) return;
            CloudWaveformList.fetchFiltered("0", folderId,
                    new MultiCallback(dialog, 9,
                            folderId));
        }
    }

    @Override
    public void onInput(String filterValue) {
        switch (kind) {
            case 12:
                FileListAdapter adapter = (FileListAdapter) this.payload;
                FileListAdapter.FileHeaderViewHolder holder = (FileListAdapter.FileHeaderViewHolder) this.target;
                // If the feature check fails, the filter text is dropped and nothing is stored or
                // refreshed.
                if (!FeatureGate2.checkFeature(1722009600L, true)) {
                    return;
                }
                adapter.filterState.settings.typeFilter = filterValue;
                // Filter id 9 is both stored with the value and passed to filter, so the saved id
                // matches the filter applied here.
                PrefsStore.putInt2(9, "file_filter_id");
                PrefsStore.putString2("file_filter_val", filterValue);
                adapter.filterState.settings.active = false;
                adapter.filteredItems = adapter.filterState.filter(9, filterValue);
                adapter.notifyDataSetChanged();
                // Local filtering is already done; the cloud lookup by this value runs only when
                // access is allowed and the user is logged in.
                if (AccessChecker.isAllowed(false) && Billing.isLoggedIn(false)) {
                    CloudWaveformList.fetchById(filterValue, new CloudFolderCallback(adapter));
                }
                adapter.setFolderLabel(holder.folderLabel, holder.itemCountText, adapter.filterState.settings.typeFilter);
                return;
            default:
                RulerOverlay ruler = (RulerOverlay) this.payload;
                ScopeView scopeView = (ScopeView) this.target;
                // Any kind other than 12 removes the payload ruler from the scope view; the text
                // itself is ignored.
                scopeView.removeOverlay(ruler);
                return;
        }
    }

    @Override
    public void onLoaded(CloudWaveformList waveformList) {
        FolderFilterDialog dialog = (FolderFilterDialog) this.payload;
        String folderId = (String) this.target;
        // A null list means the fetch failed: an error toast shows and the dialog stays open.
        if (waveformList == null) {
            App.showToastResource(R.string.err_2);
            return;
        }
        CompositeCallback folderAdapter = dialog.folderAdapter;
        if (folderAdapter != null) {
            // folderId fills both id arguments of applyFilter, and the dialog is dismissed even
            // when there is no folder adapter.
            folderAdapter.applyFilter(false, 0, folderId, folderId, waveformList);
        }
        dialog.dismiss();
    }

    @Override
    public void onText(String inputText) {
        StringCallback3 listener = (StringCallback3) this.payload;
        Dialog dialog = (Dialog) this.target;
        // The text is forwarded before the dialog closes.
        listener.onText(inputText);
        dialog.dismiss();
    }

    public void applyHardwareModel(JSONObject modelJSON) {
        ScopeController5 handle = (ScopeController5) this.payload;
        DeviceState state = (DeviceState) this.target;
        // Null JSON falls back to HsAccelDevice. PRO selects AccelDevice and DIY HsAccelDevice; a
        // missing hw_model, any other value or a JSONException leaves the current device as it
        // was. equals compares the stored object, so a non-string value never matches.
        if (modelJSON == null) {
            handle.device = new HsAccelDevice(handle, state);
            return;
        }
        try {
            if (modelJSON.has("hw_model")) {
                if (modelJSON.get("hw_model").equals("PRO")) {
                    handle.device = new AccelDevice(handle, state);
                } else if (modelJSON.get("hw_model").equals("DIY")) {
                    handle.device = new HsAccelDevice(handle, state);
                }
            }
        } catch (JSONException e) {}
    }

    public void showDescription(String description) {
        Dialog owner = (DecoderInfoDialog) this.payload;
        String template = (String) this.target;
        // Every PGN_DESC marker becomes the description wrapped in em tags, and the result is
        // rendered as HTML with flags 0, the legacy mode.
        String replaced = template.replace("PGN_DESC", "<em>" + description + "</em>");
        ((TextView) owner.findViewById(R.id.contentText)).setText(HtmlCompat.fromHtml(replaced, 0));
    }

    @Override
    public void onCancel() {
        Animator animator = (Animator) this.payload;
        Object operation = this.target;
        // Cancelling ends the animator at once rather than leaving it mid-run.
        animator.end();
        if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
            operation.toString();
        }
    }

    @Override
    public void onComplete(int statusCode) {
        ConnectionState connection = (ConnectionState) this.payload;
        File exportedFile = (File) this.target;
        MainActivity.refreshUi();
        // The connection returns to 0 whatever the status; only status 0 sends command 1405 and
        // shares the exported file.
        connection.state = 0;
        if (statusCode == 0) {
            MainActivity.dispatchCommand(1405);
            MainActivity.getExporter().shareFile(exportedFile);
        }
    }

    /**
     * General form for every kind but 10; the kind and objects must match the interface the
     * instance is handed to.
     */
    public MultiCallback(Object payload, int kind, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }
}
