/*
 * Serves as a single click handler whose kind picks both how target is cast and what the click
 * does. Most kinds dismiss a dialog; kind 0 builds a colour-picker dialog for a channel, 16 opens
 * a numeric keyboard prefilled from a view's text, 22 opens a text-edit dialog, 23 opens an import
 * dialog, 24 opens a link and 25 dispatches a command. A target of the wrong type for its kind
 * fails with ClassCastException.
 */
package com.mideto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.ChannelColorPicker;
import com.mideto.hscope.ui.DualTextView;
import com.mideto.hscope.ui.EditTextView;
import com.mideto.hscope.ui.KeyboardNoEngCapView;

public final class DialogClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public DialogClickListener(Object owner, int i) {
        this.kind = i;
        this.target = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Colour dialog: one wheel plus value and alpha sliders, all linked to the wheel,
                // with OK applying the result through ColorPickerClickListener.
                Context activity = MainActivity.getInstance();
                Integer activeSlot = 0;

                SettingsHolder2 settings = new SettingsHolder2();

                // Only slot 0 is filled, with the picker's current paint colour; the other four
                // slots stay null.
                Integer[] colors = {null, null, null, null, null};
                // Adding 0.5 before the int cast rounds the pixel dimension to the nearest whole
                // pixel.
                int horizontalMargin = (int) (activity.getResources().getDimension(R.dimen.default_slider_margin) + 0.5f);
                int topMargin = (int) (activity.getResources().getDimension(R.dimen.default_margin_top) + 0.5f);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(1);
                layout.setGravity(Gravity.CENTER_HORIZONTAL);
                layout.setPadding(horizontalMargin, topMargin, horizontalMargin, 0);

                // Width -1 is MATCH_PARENT; a height of 0 with weight 1 lets the wheel take the
                // space left after the sliders.
                LinearLayout.LayoutParams wheelParams = new LinearLayout.LayoutParams(-1, 0);
                wheelParams.weight = 1.0f;

                ColorWheelView wheel = new ColorWheelView(activity);
                settings.settings = wheel;
                layout.addView(wheel, wheelParams);
                builder.setView(layout);

                ChannelColorPicker picker = (ChannelColorPicker) this.target;
                colors[0] = picker.getPaint().getColor();


                wheel.wheel = WheelFactory.createWheel(DecodeMode.CIRCLE);
                wheel.invalidate();
                // Math.max(2, 8) always yields 8.
                wheel.strokeWidth = Math.max(2, 8);
                wheel.invalidate();

                builder.setPositiveButton("ok", new ColorPickerClickListener(settings, new CallbackAdapter2(picker, 4)));

                PickerChangeListener listener = new PickerChangeListener(picker);
                wheel.changeListeners.add(listener);
                builder.setNegativeButton("cancel", new DialogClickListener2(0));
                Context dialogContext = builder.getContext();

                // selects the middle of the filled color slots
                int filled = 0;
                Integer selectedIndex = activeSlot;
                // Worked case: colors[0] is set, so filled becomes 1 and selectedIndex 1 / 2 = 0;
                // colors[1] is null and the loop stops, selecting slot 0.
                while (filled < 5 && colors[filled] != null) {
                    filled++;
                    selectedIndex = filled / 2;
                }

                wheel.slotValues = colors;
                wheel.selectedIndex = selectedIndex;
                // A null selected slot would give -1 as the colour, which avoids unboxing null.
                wheel.setColor(colors[selectedIndex] == null ? -1 : colors[selectedIndex], true);
                wheel.enabled = true;


                int sliderHeight = (int) (dialogContext.getResources().getDimension(R.dimen.default_slider_height) + 0.5f);
                LinearLayout.LayoutParams sliderParams = new LinearLayout.LayoutParams(-1, sliderHeight);
                settings.tracker = new ColorValueSlider(dialogContext);
                settings.tracker.setLayoutParams(sliderParams);
                layout.addView(settings.tracker);
                ColorValueSlider tracker = settings.tracker;
                // The wheel and slider reference each other, so wheel changes reach the slider and
                // slider changes reach the wheel.
                wheel.sliderA = tracker;
                if (tracker != null) {
                    tracker.owner = wheel;
                    tracker.setHue(wheel.getSelectedColor());
                }
                ColorValueSlider tracker2 = settings.tracker;

                int filled2 = 0;
                Integer selectedIndex2 = activeSlot;
                // Repeats the same scan and again yields slot 0, so the slider starts at the
                // picker's current colour.
                while (filled2 < 5 && colors[filled2] != null) {
                    filled2++;
                    selectedIndex2 = filled2 / 2;
                }

                tracker2.setHue(colors[selectedIndex2]);
                settings.tracker.interactive = true;

                int sliderHeight2 = (int) (dialogContext.getResources().getDimension(R.dimen.default_slider_height) + 0.5f);
                LinearLayout.LayoutParams sliderParams2 = new LinearLayout.LayoutParams(-1, sliderHeight2);
                settings.stream = new AlphaSlider(dialogContext);
                settings.stream.setLayoutParams(sliderParams2);
                layout.addView(settings.stream);
                AlphaSlider stream = settings.stream;
                wheel.sliderB = stream;
                if (stream != null) {
                    stream.picker = wheel;
                    stream.setColor(wheel.getSelectedColor());
                }
                AlphaSlider stream2 = settings.stream;

                int filled3 = 0;
                // Same scan a third time; activeSlot ends as 0.
                while (filled3 < 5 && colors[filled3] != null) {
                    filled3++;
                    activeSlot = filled3 / 2;
                }

                stream2.setColor(colors[activeSlot]);
                settings.stream.interactive = true;
                AlertDialog dialog = builder.create();
                dialog.show();

                return;
            case 1:
                LeakDetectorDialog dialogInstance = (LeakDetectorDialog) this.target;

                dialogInstance.dismiss();

                return;
            case 2:
                ((WaveformPreviewDialog) this.target).dismiss();
                return;
            case 3:
                ((CloudShareDialog) this.target).dismiss();
                return;
            case 4:
                ((DecoderInfoDialog) this.target).dismiss();
                return;
            case 5:
                ((FireOrderDialog) this.target).dismiss();
                return;
            case 6:
                ((KeyPressDialog) this.target).dismiss();
                return;
            case 7:
                ((KeyboardDialog) this.target).dismiss();
                return;
            case 8:
                ((KeyboardCapDialog) this.target).dismiss();
                return;
            case 9:
                ((KeyboardDialog2) this.target).dismiss();
                return;
            case 10:
                ((ProbeImportDialog) this.target).dismiss();
                return;
            case 11:
                ((PurchaseDialog) this.target).dismiss();
                return;
            case 12:
                ((PurchaseUpdateDialog) this.target).dismiss();
                return;
            case 13:
                ((QrScannerDialog) this.target).dismiss();
                return;
            case 14:
                ((UpdateDialog) this.target).dismiss();
                return;
            case 15:
                ((UserInfoDialog) this.target).dismiss();
                return;
            case 16:
                DualTextView view2 = (DualTextView) this.target;
                MainActivity activity2 = MainActivity.getInstance();

                String text = view2.rightText;

                KeyboardCapDialog dialog2 = new KeyboardCapDialog(activity2);

                KeyboardNoEngCapView keyboard = dialog2.findViewById(R.id.numberKeyboard);

                MultiCallback callback = new MultiCallback(new CallbackAdapter2(view2, 12), 5, dialog2);

                keyboard.listener = callback;
                keyboard.setVisibility(View.VISIBLE);


                // Empty, missing or "N/A" text starts a blank entry with unit "L".
                if (text == null || text.isEmpty() || text.equals("N/A")) {
                    keyboard.input = "";
                    keyboard.suffix = "L";
                } else {
                    // Keeps only digits and dots, so "1.5 L" yields "1.5" and "250cc" yields
                    // "250"; "cc" overrides "L" when both appear, and text with neither leaves the
                    // keyboard's suffix unchanged.
                    keyboard.input = text.replaceAll("[^0-9.]", "");
                    if (text.contains("L")) keyboard.suffix = "L";
                    if (text.contains("cc")) keyboard.suffix = "cc";
                }
                keyboard.postInvalidate();

                // The dialog is shown only when not already showing.
                if (!dialog2.isShowing()) dialog2.show();
                return;
            case 17:
                WaveformDetailsDialog dialog3 = (WaveformDetailsDialog) this.target;
                int flags = WaveformDetailsDialog.DEFAULT_FLAG;
                dialog3.dismiss();
                return;
            case 18:
                FolderFilterDialog dialog4 = (FolderFilterDialog) this.target;
                int selection = FolderFilterDialog.NO_SELECTION;
                dialog4.dismiss();
                return;
            case 19:
                WaveformImportDialog dialog5 = (WaveformImportDialog) this.target;
                int requestCode = WaveformImportDialog.DEFAULT_CODE;
                dialog5.dismiss();
                return;
            case 20:
                ShareDialog dialog6 = (ShareDialog) this.target;
                int mode = ShareDialog.defaultMode2;
                dialog6.dismiss();
                return;
            case 21:
                DivSelectorDialog dialog7 = (DivSelectorDialog) this.target;
                int flag = DivSelectorDialog.defaultFlag;
                dialog7.dismiss();
                return;
            case 22:
                EditTextView editView = (EditTextView) this.target;
                String currentValue = editView.rightText;
                Context editContext = editView.getContext();
                AlertDialog.Builder editBuilder = new AlertDialog.Builder(editContext);
                Context inputContext = editView.getContext();
                // The field starts with the view's current text and uses the view's input type, so
                // the keyboard matches the expected value.
                EditText input = new EditText(inputContext);
                input.setText(currentValue);
                input.setInputType(editView.inputType);
                editBuilder.setView(input);
                editBuilder.setPositiveButton("OK", new EditTextClickListener(editView, input));
                editBuilder.setNegativeButton(editView.getContext().getString(R.string.cancel), new DialogClickListener2(1));
                editBuilder.show();
                return;
            case 23:
                FileListAdapter importSource = (FileListAdapter) this.target;
                MainActivity activity3 = MainActivity.getInstance();
                String path = importSource.directory;
                boolean sharerImport = importSource.sharerImport;
                String extension = importSource.extension;
                Session launcher = (Session) importSource.listener;
                CloudFolderCallback resultCallback = new CloudFolderCallback(importSource);
                WaveformImportDialog importDialog = new WaveformImportDialog(activity3);
                String[] mimeTypes = null;
                // "zip" allows zip archives and audio, "csv" allows two CSV types, and any other
                // extension leaves the filter null.
                if (extension.equals("zip")) {
                    mimeTypes = new String[]{"application/zip", "audio/*"};
                }
                if (extension.equals("csv")) {
                    mimeTypes = new String[]{"text/csv", "text/comma-separated-values"};
                }
                if (!sharerImport) {
                    // The sharer button is hidden when sharing import is off, but it still
                    // receives a listener below.
                    importDialog.findViewById(R.id.sharerImportBtn).setVisibility(View.GONE);
                }
                importDialog.findViewById(R.id.sharerImportBtn).setOnClickListener(new ClickHandler(importDialog, path, extension, resultCallback, 1));
                importDialog.findViewById(R.id.fileImportBtn).setOnClickListener(new UploadClickListener(importDialog, mimeTypes, launcher, path, resultCallback));
                importDialog.findViewById(R.id.folderImportBtn).setOnClickListener(new ActionClickListener3(3, importDialog, path, resultCallback));
                if (!importDialog.isShowing()) importDialog.show();
                return;
            case 24:
                // Opens the spec's link with the standard VIEW intent, letting the system choose
                // the app.
                Uri uri = Uri.parse(((ProbeSpec) this.target).link);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                MainActivity.getInstance().startActivity(intent);
                return;
            case 25:
                // Kind 26 has no case of its own and reaches the default branch below.
                MainActivity.dispatchCommand(1813);
                return;
            case 27:
                ((XySettingsDialog) this.target).dismiss();
                return;
            // Any unmatched kind treats target as a MainActivity.ZipExporter (the file panel's
            // scroll-to-top button): scrolls the list to the top and hides the button.
            default:
                MainActivity mainActivity = ((MainActivity.ZipExporter) this.target).activity;
                mainActivity.binding.fileList.scrollToPosition(0);
                mainActivity.binding.scrollTopButton.setVisibility(View.GONE);
        }
    }
}
