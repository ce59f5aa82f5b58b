/*
 * Handles a click in one of two ways, picked by kind, with the four object slots cast to different
 * types for each. Kind 0 copies the vehicle details dialog's fields into a VehicleInfo, saves a
 * pipe-joined summary under "DWDLS", runs the FileTask and closes the dialog. Any other kind
 * closes the waveform import dialog when access is allowed and opens a numeric keyboard dialog
 * whose input goes to a CloudDownloadCallback built from the path, name and folder callback.
 */
package com.mideto;

import android.view.View;
import android.widget.EditText;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.DualTextView;
import com.mideto.hscope.ui.KeyboardNoView;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

public final class ClickHandler implements View.OnClickListener {

    /**
     * 0 selects the vehicle save path; every other value selects the import path.
     */
    public final int kind;
    public final Object owner;
    public final Object text;
    public final Object data;
    public final Object callback;

    public ClickHandler(Object owner, Object text, Object data, Object callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.text = text;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                VehicleInfo vehicle = (VehicleInfo) owner;
                WaveformDetailsDialog dialog = (WaveformDetailsDialog) text;
                MaterialSpinner access = (MaterialSpinner) data;
                FileTask task = (FileTask) callback;

                String maker = dialog.<MaterialSpinner>findViewById(R.id.setMakerSpinner).getSelectedItem().toString();
                String model = dialog.<EditText>findViewById(R.id.setModelEdit).getText().toString().trim();
                String engine = dialog.<EditText>findViewById(R.id.setEngineModelEdit).getText().toString().trim();
                String year = dialog.<MaterialSpinner>findViewById(R.id.setYearSpinner).getSelectedItem().toString();
                String cc = dialog.<DualTextView>findViewById(R.id.setCCText).rightText;
                // The selected item must be an Integer, or the cast throws ClassCastException.
                Integer cyls = (Integer) dialog.<MaterialSpinner>findViewById(R.id.setCylindersSpinner).getSelectedItem();
                String firingOrder = dialog.<DualTextView>findViewById(R.id.setFireOrderText).rightText;
                String notes = dialog.<EditText>findViewById(R.id.setNotesEdit).getText().toString();

                vehicle.make = maker;
                vehicle.model = model;
                vehicle.engine = engine;
                // A null or empty year leaves the old value; text that is not a number, such as
                // "abc", stores -1.
                if (year != null && !year.isEmpty()) {
                    try {
                        vehicle.year = Integer.valueOf(year);
                    } catch (NumberFormatException nfe) {
                        vehicle.year = -1;
                    }
                }
                vehicle.displacement = cc != null ? cc.trim() : cc;
                vehicle.cylinders = cyls;
                // Both the label "N/A" and the text "null" are stored as a real null.
                if (firingOrder.equals("N/A") || firingOrder.equals("null"))
                    firingOrder = null;
                vehicle.fireOrder = firingOrder;
                vehicle.setComment(notes);
                vehicle.accessType = access.selectedIndex;

                // Seven fields joined by "|"; null fields print as "null", e.g.
                // "Make|Model|Eng|2015|1.6|4|null".
                String cloudName = vehicle.make + "|" +
                        vehicle.model + "|" +
                        vehicle.engine + "|" +
                        vehicle.year + "|" +
                        vehicle.displacement + "|" +
                        vehicle.cylinders + "|" +
                        vehicle.fireOrder;
                PrefsStore.putString2("DWDLS", cloudName);

                // The task runs before the dialog is dismissed, after every field above is
                // written.
                task.execute();
                dialog.dismiss();
                break;
            default:
                WaveformImportDialog dialog2 = (WaveformImportDialog) owner;
                String path = (String) text;
                String name = (String) data;
                CloudFolderCallback callback = (CloudFolderCallback) this.callback;

                if (AccessChecker.isAllowed(true)) {
                    dialog2.dismiss();
                    // Access is checked again after the import dialog is dismissed, so the
                    // keyboard opens only if it still holds.
                    if (AccessChecker.isAllowed(true)) {
                        MainActivity activity = MainActivity.getInstance();
                        CloudDownloadCallback callback2 = new CloudDownloadCallback(path, name, callback);
                        KeyboardDialog dialog3 = new KeyboardDialog(activity);

                        KeyboardNoView keyboardView2 = dialog3.findViewById(R.id.numberKeyboard);
                        // Keyboard input goes through a MultiCallback of type 4 to the download
                        // callback, with the keyboard dialog passed along.
                        keyboardView2.listener = new MultiCallback(callback2, 4, dialog3);
                        keyboardView2.setVisibility(View.VISIBLE);
                        if (!dialog3.isShowing()) {
                            dialog3.show();
                        }

                    }
                }
                break;
        }
    }

}
