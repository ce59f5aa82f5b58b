/*
 * Handles clicks for several dialogs through one listener: actionId picks the action, and the
 * three Object slots carry whatever that action casts them to. Action 0 applies a dash-separated
 * fire order to a target chosen by the callback's kind, then closes the fire order dialog. Action
 * 1 maps a spinner label to a device id and starts validation, action 2 opens the fire order
 * dialog, and action 3 opens a folder picker. Any other id uploads a waveform file once its
 * vehicle details pass the checks.
 */
package com.mideto;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.graph.ScopeGraphView;
import com.mideto.hscope.ui.DualTextView;
import com.mideto.hscope.ui.FireOrderView;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

import java.io.File;

import okhttp3.MultipartBody;

public final class ActionClickListener3 implements View.OnClickListener {
    /**
     * Ids 0 to 3 have their own cases; every other value, not only 4, runs the upload branch.
     */
    public final int actionId;
    /**
     * What each slot holds depends on actionId, and each case casts the slots to its own types, so
     * a mismatched id and argument set fails with ClassCastException on click.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    public ActionClickListener3(int i, Object obj, Object obj2, Object obj3) {
        this.actionId = i;
        this.arg1 = obj;
        this.arg2 = obj2;
        this.arg3 = obj3;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                FireOrderDialog fireOrderDialog = (FireOrderDialog) this.arg3;
                MultiCallback multiCallback = (MultiCallback) this.arg1;
                FireOrderView fireOrderView = (FireOrderView) this.arg2;
                int i = FireOrderDialog.defaultMode3;
                String sequenceText = fireOrderView.sequenceText;
                // Counts the dash-separated parts: "1-3-4-2" gives 4, and a single number gives 1.
                int length = sequenceText.split("-").length;
                if (multiCallback.kind == 7) {
                    DualTextView detailsTextView = (DualTextView) multiCallback.payload;
                    MaterialSpinner cylinderSpinner = (MaterialSpinner) multiCallback.target;
                    int detailsFlag = WaveformDetailsDialog.DEFAULT_FLAG;
                    detailsTextView.setRightText(sequenceText);
                    // Only a sequence of two or more parts moves the cylinder spinner; otherwise
                    // just the details text changes.
                    if (length > 1) {
                        int[] cylinderCounts = VehicleInfo.CYLINDER_OPTIONS;
                        int selection = 0;
                        // Position of the cylinder count among the first 10 spinner entries
                        for (int j = 0; j < 10 && cylinderCounts[j] != length; j++) {
                            selection++;
                        }
                        // If 4 sits at index 2 of the options, the search stops with selection 2;
                        // with no match among the first ten it ends at 10.
                        cylinderSpinner.setSelectedIndex(selection);
                        // Shows the count followed by a down-pointing triangle, so 4 cylinders
                        // reads "4 ▼".
                        cylinderSpinner.setText(length + " \u25bc");
                    }
                } else if (multiCallback.kind == 19) {
                    FourStrokeGraph fourStrokeGraph = (FourStrokeGraph) multiCallback.payload;
                    ScopeGraphView scopeGraphView = (ScopeGraphView) multiCallback.target;
                    fourStrokeGraph.config.fireOrder = sequenceText;
                    // Cleared before parsing, so rejected or malformed text leaves an empty firing
                    // order rather than the previous one.
                    fourStrokeGraph.firingOrder.clear();
                    // Only text longer than two characters with at least two parts is parsed, so
                    // "1" or "12" leaves the list empty.
                    if (!(sequenceText == null || sequenceText.isEmpty() || sequenceText.length() <= 2 || sequenceText.split("-").length <= 1)) {
                        // A non-numeric part ends parsing but keeps the numbers before it: "1-x-3"
                        // leaves [1].
                        try {
                            for (String parseInt : sequenceText.split("-")) {
                                fourStrokeGraph.firingOrder.add(Integer.valueOf(Integer.parseInt(parseInt)));
                            }
                        } catch (NumberFormatException unused) {
                        }
                    }
                    // A single-part sequence keeps the previous cylinder count.
                    if (length > 1) {
                        fourStrokeGraph.config.cylinders = length;
                    }
                    fourStrokeGraph.settingsButton.restartTimer();
                    // postInvalidate schedules a redraw and may be called off the UI thread.
                    scopeGraphView.postInvalidate();
                } else {
                    // Any kind other than 7 or 19 lands here: the same parsing fills the cursor
                    // graph's settings and its harmonics list, and the buttons are then reset
                    // against the scope view.
                    CursorGraphView cursorGraphView = (CursorGraphView) multiCallback.payload;
                    ScopeView scopeView = (ScopeView) multiCallback.target;
                    cursorGraphView.settings.fireOrder = sequenceText;
                    cursorGraphView.harmonics.clear();
                    if (!(sequenceText == null || sequenceText.isEmpty() || sequenceText.length() <= 2 || sequenceText.split("-").length <= 1)) {
                        try {
                            for (String parseInt2 : sequenceText.split("-")) {
                                cursorGraphView.harmonics.add(Integer.valueOf(Integer.parseInt(parseInt2)));
                            }
                        } catch (NumberFormatException unused2) {
                        }
                    }
                    if (length > 1) {
                        cursorGraphView.settings.cylinders = length;
                    }
                    cursorGraphView.resetButtons(scopeView);
                }
                // Reached after every kind branch, so the dialog closes only once its target has
                // been updated.
                fireOrderDialog.dismiss();
                return;
            case 1:
                PurchaseDialog purchaseDialog = (PurchaseDialog) this.arg3;
                MaterialSpinner materialSpinner = (MaterialSpinner) this.arg1;
                Validator validator = (Validator) this.arg2;
                int i2 = PurchaseDialog.defaultValue;
                DeviceRegistry.getInstance();
                String obj = materialSpinner.getSelectedItem().toString();
                DeviceModel2[] deviceModel2Arr = DeviceRegistry.primaryModels;
                int length2 = deviceModel2Arr.length;
                int deviceId = 0;
                int i3 = 0;
                while (true) {
                    if (i3 >= length2) {
                        break;
                    } else if ((deviceModel2Arr[i3].make + " " + deviceModel2Arr[i3].model).equals(obj)) {
                        deviceId = deviceModel2Arr[i3].id;
                        break;
                    } else {
                        i3++;
                    }
                }
                // With no match, deviceId stays 0 and is still passed on; the purchase dialog
                // closes after validation is started.
                validator.validate(MainActivity.getInstance(), HostCalls.getStringSetting(deviceId));
                purchaseDialog.dismiss();
                return;
            case 2:
                Activity activity = (Activity) this.arg1;
                DualTextView dualTextView = (DualTextView) this.arg2;
                MaterialSpinner materialSpinner2 = (MaterialSpinner) this.arg3;
                int i4 = WaveformDetailsDialog.DEFAULT_FLAG;
                // The details text and cylinder spinner go in with kind 7, the types the kind-7
                // branch of action 0 casts its payload and target to.
                FireOrderDialog.show3(activity, dualTextView.rightText, new MultiCallback(dualTextView, 7, materialSpinner2));
                return;
            case 3:
                WaveformImportDialog waveformImportDialog = (WaveformImportDialog) this.arg1;
                String str = (String) this.arg2;
                CloudFolderCallback cloudFolderCallback = (CloudFolderCallback) this.arg3;
                int i5 = WaveformImportDialog.DEFAULT_CODE;
                // The import dialog closes before the picker opens; the string and the folder
                // callback travel together in the picker's callback.
                waveformImportDialog.dismiss();
                MainActivity.getInstance().storageHelper.pickFolder(new MultiCallback(str, cloudFolderCallback));
                return;
            default:
                // The upload checks run in order and stop at the first failure, and the share
                // dialog stays open whenever one fails.
                ShareDialog shareDialog = (ShareDialog) this.arg3;
                VehicleInfo vehicleInfo = (VehicleInfo) this.arg1;
                File file = (File) this.arg2;
                int i6 = ShareDialog.defaultMode2;
                // A null or "N/A" make or model, or a year of zero or less, counts as incomplete
                // vehicle information.
                if (vehicleInfo.make == null || vehicleInfo.make.equals("N/A") || vehicleInfo.model == null || vehicleInfo.model.equals("N/A") || vehicleInfo.year <= 0) {
                    App.showToastResource(R.string.missing_waveform_info);
                } else if (vehicleInfo.completenessScore() < 60) {
                    App.showToastResource(R.string.add_waveform_info);
                } else if (AccessChecker.isAllowed(true) && Billing.isLoggedIn(true)) {
                    ActionRunnable2 actionRunnable2 = new ActionRunnable2(3);
                    MainActivity.getInstance();
                    MainActivity.postPair(R.string.uploading, 100);
                    Uri fromFile = Uri.fromFile(file);
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    builder.setType(MultipartBody.FORM);
                    // The file becomes the "file" form part, named after the file and streamed
                    // through a request body built from its file URI.
                    builder.addFormDataPart("file", file.getName(), new UriRequestBody(fromFile, "multipart/form-data", DefaultSettingsHolder.defaultSettings));
                    builder.addFormDataPart("type", "cloud"); // key name is a guess: the call was minified
                    // The request is only queued, and the share dialog is dismissed straight
                    // after, before any response arrives.
                    ApiHelper.enqueueRequest(ApiClient.createService(DefaultSettingsHolder.defaultSettings).uploadWaveform(builder.build()), new CallbackAdapter2(actionRunnable2, 16), false);
                    shareDialog.dismiss();
                }
                return;
        }
    }
}
