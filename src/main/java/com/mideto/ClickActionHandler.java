/*
 * Handles a click on one recording row of a FileListAdapter; the actionType fixed at construction
 * decides what happens. It can preview images, rename, edit header details (make, model, engine,
 * year, displacement, cylinders, notes, result, fire order), capture or pick an image, confirm
 * deletion, or pass the recording to the adapter's selection listener. Each case builds its dialog
 * and attaches helper listeners such as FileTask and FileRenamer. These helpers carry the adapter
 * and recording so they can act on them later.
 */
package com.mideto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.Network.API.Models.CloudWaveform;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.DualTextView;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ClickActionHandler implements android.view.View.OnClickListener {
    public final FileListAdapter parent;

    /**
     * Values 0 to 5 pick the cases below; any other value falls to the selection callback.
     */
    public final int actionType;
    public final RecordingInfo item;

    public ClickActionHandler(FileListAdapter parent, RecordingInfo item, int actionType) {
        this.actionType = actionType;
        this.parent = parent;
        this.item = item;
    }

    @Override
    public final void onClick(android.view.View it) {

        switch (this.actionType) {
            // Show image preview popup
            case 0: {
                final FileListAdapter adapter = this.parent;
                final RecordingInfo recording = this.item;
                // Cloud recordings load pictures by URL; local ones read an image out of the
                // recording's zip file.
                if (recording.fromCloud) {
                    Activity context = MainActivity.getInstance();
                    CloudWaveform file = recording.cloudData;
                    WaveformPreviewDialog popup = new WaveformPreviewDialog(context);
                    popup.index = 0;
                    // The navigation buttons are hidden when n_images is 0 and shown otherwise.
                    popup.maxIndex = file.n_images;
                    ImageView imgView = popup.findViewById(R.id.filePreviewImage);
                    // Glide fits picture 0 inside the view and shows the placeholder drawable
                    // until the load finishes.
                    RequestBuilder<Drawable> requestBuilder1 = Glide.with(imgView.getContext()).load(file.getPictureUrl(0)).fitCenter();
                    requestBuilder1 = requestBuilder1.placeholder(R.drawable.scope_back_2);
                    requestBuilder1.into(imgView);
                    View navLeft = popup.findViewById(R.id.prevBtn);
                    View navRight = popup.findViewById(R.id.nextBtn);
                    View deleteBtn = popup.findViewById(R.id.deleteBtn);
                    // The cloud preview hides the delete button and attaches no listener to it.
                    deleteBtn.setVisibility(View.GONE);
                    if (popup.maxIndex < 1) {
                        navLeft.setVisibility(View.GONE);
                        navRight.setVisibility(View.GONE);
                    } else {
                        navLeft.setVisibility(View.VISIBLE);
                        navRight.setVisibility(View.VISIBLE);
                    }
                    // The step listeners share the popup and cloud record and differ only by code:
                    // 0 on the left button, 1 on the right.
                    navLeft.setOnClickListener(new WaveformStepListener(popup, file, 0));
                    navRight.setOnClickListener(new WaveformStepListener(popup, file, 1));
                    popup.show();
                } else {
                    Activity context = MainActivity.getInstance();
                    File file = recording.file;
                    String folder = adapter.directory;
                    int imageCount = recording.imageCount;
                    // FileTask code 2 is handed to the upload button's listener below.
                    FileTask thisHack = new FileTask(adapter, recording, 2);
                    FilePreviewDialog filePrev = new FilePreviewDialog(context);
                    filePrev.index = 0;
                    filePrev.file = file;
                    filePrev.count = imageCount;
                    ImageView filePreviewImage = filePrev.findViewById(R.id.filePreviewImage);
                    Bitmap bitmap = null;
                    // bitmap stays null when there is no file, when the zip can't be read, or when
                    // no entry's extension equals "png". A null bitmap leaves the image view
                    // empty.
                    if (filePrev.file != null) {
                        ZipFile zipFile = null;
                        try {
                            zipFile = new ZipFile(filePrev.file);
                            // Entries are scanned in zip order, and only the first one whose
                            // extension is "png" is decoded.
                            Enumeration<? extends ZipEntry> entries = zipFile.entries();
                            while (entries.hasMoreElements()) {
                                ZipEntry imageFile = entries.nextElement();
                                String extension = FileUtils.getExtension(imageFile.getName());
                                if (extension.equals("png")) {
                                    Bitmap decoded = BitmapFactory.decodeStream(zipFile.getInputStream(imageFile));
                                    zipFile.close();
                                    bitmap = decoded;
                                    break;
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Close the ZipFile to release resources
                            if (zipFile != null) {
                                try {
                                    zipFile.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    filePreviewImage.setImageBitmap(bitmap);
                    View left = filePrev.findViewById(R.id.prevBtn);
                    View right = filePrev.findViewById(R.id.nextBtn);
                    // In the local preview the deleteBtn view serves as the upload button. It
                    // starts hidden, and its listener gets the folder, both nav buttons and the
                    // FileTask.
                    View uploadBtn = filePrev.findViewById(R.id.deleteBtn);
                    uploadBtn.setVisibility(View.GONE);
                    if (filePrev.count < 1) {
                        left.setVisibility(View.GONE);
                        right.setVisibility(View.GONE);
                    } else {
                        left.setVisibility(View.VISIBLE);
                        right.setVisibility(View.VISIBLE);
                    }
                    // Unlike the cloud preview, these step listeners use codes 1 (left) and 2
                    // (right).
                    left.setOnClickListener(new StepClickListener(filePrev, 1));
                    right.setOnClickListener(new StepClickListener(filePrev, 2));
                    uploadBtn.setOnClickListener(new UploadClickListener(filePrev, folder, left, right, thisHack));
                    filePrev.show();
                }
                break;
            }

            // Rename the recording
            case 1: {
                final FileListAdapter adapter = this.parent;
                final RecordingInfo recording = this.item;
                String fileName = recording.title;
                Activity context = MainActivity.getInstance();
                FileRenamer fun1 = new FileRenamer(adapter, recording);
                // The rename prompt starts from the recording's current title, and the FileRenamer
                // receives the result.
                ActionRunner.show(context, fileName, fun1, null);
                break;
            }

            // Show waveform details dialog
            case 2: {
                final FileListAdapter adapter = this.parent;
                final RecordingInfo recording = this.item;
                final Activity context = MainActivity.getInstance();
                VehicleInfo info = recording.header;
                // FileTask code 0 is what the save button's handler runs after the details are
                // stored.
                FileTask onUpdate = new FileTask(adapter, recording, 0);
                WaveformDetailsDialog beforeProcess = new WaveformDetailsDialog(context);
                MaterialSpinner makeSpinner = beforeProcess.findViewById(R.id.setMakerSpinner);
                makeSpinner.setAdapter(new StringListAdapter(context, R.layout.spinner_dropdown_item2, MakerList.loadMakers()));
                // The selected index and the shown text are set separately, and the text carries a
                // trailing "▼" marker.
                makeSpinner.setSelectedIndex(MakerList.indexOfMaker(info.make));
                makeSpinner.setText(info.make + " " + '▼');
                final EditText modelEdit = beforeProcess.findViewById(R.id.setModelEdit);
                modelEdit.setText(info.model);
                final EditText engineEdit = beforeProcess.findViewById(R.id.setEngineModelEdit);
                engineEdit.setText(info.engine);
                MaterialSpinner yearSpinner = beforeProcess.findViewById(R.id.setYearSpinner);
                yearSpinner.setAdapter(new StringListAdapter(context, R.layout.spinner_dropdown_item2, WaveformDetailsDialog.getYearOptions()));
                // The year is matched by comparing string forms. matchIndex stays -1 when no
                // option equals it, and a year of -1 is shown as "N/A".
                int matchIndex = -1;
                String[] options = WaveformDetailsDialog.getYearOptions();
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals("" + info.year)) {
                        matchIndex = i;
                        break;
                    }
                }
                yearSpinner.setSelectedIndex(matchIndex);
                if (info.year == -1) yearSpinner.setText("N/A" + " " + '▼');
                else yearSpinner.setText(info.year + " " + '▼');
                DualTextView displacementBtn = beforeProcess.findViewById(R.id.setCCText);
                // secondaryColor is assigned directly, so invalidate() is called to redraw with
                // it.
                displacementBtn.secondaryColor = Color.BLACK;
                displacementBtn.invalidate();
                displacementBtn.setTextColor(Color.BLACK);

                // A null or empty displacement is shown as "N/A", and the same rule applies to
                // fire order below.
                if (info.displacement == null || info.displacement.isEmpty()) displacementBtn.setRightText("N/A");
                else displacementBtn.setRightText(info.displacement);
                displacementBtn.setOnClickListener(new DialogClickListener(displacementBtn, 16));
                MaterialSpinner cylinderSpinner = beforeProcess.findViewById(R.id.setCylindersSpinner);
                cylinderSpinner.setAdapter(new IntArrayAdapter(context, R.layout.spinner_dropdown_item2, VehicleInfo.CYLINDER_OPTIONS));
                int position = 0;
                // position counts the entries before the first one equal to cylinders and checks
                // at most 10. If cylinders matches index 3 the result is 3; if none of the first
                // 10 match it ends at 10.
                for (int i = 0; i < 10 && VehicleInfo.CYLINDER_OPTIONS[i] != info.cylinders; i++) position++;
                cylinderSpinner.setSelectedIndex(position);
                cylinderSpinner.setText(info.cylinders + " " + '▼');
                final EditText notesEdit = beforeProcess.findViewById(R.id.setNotesEdit);
                notesEdit.setText(info.comment);
                MaterialSpinner accessSpinner = beforeProcess.findViewById(R.id.setTestResultSpinner);
                accessSpinner.setAdapter(new StringListAdapter(context, R.layout.spinner_dropdown_item2, App.appContext.getResources().getStringArray(R.array.array_test_result)));
                // accessType is used directly as the spinner index, and the text then echoes
                // whichever item that selects.
                accessSpinner.setSelectedIndex(info.accessType);
                accessSpinner.setText(accessSpinner.getSelectedItem() + " " + '▼');
                DualTextView fireOrderBtn = beforeProcess.findViewById(R.id.setFireOrderText);
                fireOrderBtn.secondaryColor = Color.BLACK;
                fireOrderBtn.invalidate();
                fireOrderBtn.setTextColor(Color.BLACK);

                if (info.fireOrder == null || info.fireOrder.isEmpty()) fireOrderBtn.setRightText("N/A");
                else fireOrderBtn.setRightText(info.fireOrder);
                fireOrderBtn.setOnClickListener(new ActionClickListener3(2, context, fireOrderBtn, cylinderSpinner));
                // The input method manager is shared by both text fields' focus listeners, which
                // are told apart by codes 0 and 1.
                final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                modelEdit.setOnFocusChangeListener(new SoftInputFocusListener(imm, 0));
                engineEdit.setOnFocusChangeListener(new SoftInputFocusListener(imm, 1));
                View magicWand = beforeProcess.findViewById(R.id.btn_magic_wand);
                // The magic-wand listener gets the maker, year and cylinder spinners, both text
                // buttons and the dialog, so it can fill them in together.
                magicWand.setOnClickListener(new AutoFillClickListener(makeSpinner, beforeProcess, yearSpinner, displacementBtn, cylinderSpinner, fireOrderBtn));
                View save = beforeProcess.findViewById(R.id.saveBtn);
                // Save passes the header object, the dialog, the result spinner and the FileTask
                // to ClickHandler with code 0.
                save.setOnClickListener(new ClickHandler(info, beforeProcess, accessSpinner, onUpdate, 0));
                // The dialog is shown only once. After it is shown, clearing FLAG_NOT_FOCUSABLE
                // and FLAG_ALT_FOCUSABLE_IM lets its text fields take focus, and
                // SOFT_INPUT_STATE_VISIBLE asks for the keyboard on open.
                if (!beforeProcess.isShowing()) {
                    beforeProcess.show();
                    beforeProcess.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    beforeProcess.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }

                break;
            }

            // Open camera capture
            case 3: {
                final FileListAdapter adapter = this.parent;
                final RecordingInfo recording = this.item;
                // Nothing is called on the object after construction, so the click's effect is
                // whatever its constructor starts with the FileRenamer for this recording; case 4
                // follows the same pattern with ImagePicker.
                CameraCapture deviceCamera = new CameraCapture(new FileRenamer(adapter, recording));
                break;
            }

            // Open image picker
            case 4: {
                final FileListAdapter adapter = this.parent;
                final RecordingInfo recording = this.item;
                ImagePicker picker = new ImagePicker(new FileRenamer(adapter, recording));
                break;
            }

            // Ask for delete confirmation
            case 5: {
                final FileListAdapter adapter = this.parent;
                final RecordingInfo recording = this.item;
                // The confirmation dialog uses the confirm_delete string, and FileTask code 1 is
                // the action it is given.
                AdviceDialog.showAdvice(MainActivity.getInstance(), 1, null, MainActivity.getInstance().getString(R.string.confirm_delete), new FileTask(adapter, recording, 1), null);
                break;
            }

            // Notify the selection listener
            default: {
                final FileListAdapter adapter = this.parent;
                final RecordingInfo recording = this.item;
                // With no selection listener set, this click does nothing.
                SampleListener listener = adapter.selection;
                if (listener != null) {
                    listener.onSample(recording);
                }
            }

        }
    }
}
