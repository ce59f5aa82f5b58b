/*
 * Shows a full-screen settings dialog for picking a protocol decoder for each digital channel. The
 * constructor inflates the layout and fills five spinners. It wires the spinners to
 * SpinnerListener modes 0 to 4 and three buttons to DialogClickListener4 modes 0 to 2.
 * updateForChannel then mirrors one channel's decoder module into the UI. It hides the optional
 * sections first, then shows the UART settings or the LIN statistics according to the module's
 * frame count.
 */
package com.mideto;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

import java.util.ArrayList;

public class DigitalSettingsDialog2 extends ImmersiveDialog {
    public static final int DEFAULT_INDEX;
    public final MaterialSpinner baudSpinner;
    public final MaterialSpinner channelSpinner;
    public final LinearLayout uartSettingsLayout;
    public final MaterialSpinner dataBitSpinner;
    public final TextView exportButton;
    public final MaterialSpinner paritySpinner;
    public final MaterialSpinner decoderSpinner;
    public final TextView statsText;
    public int selectedChannel;
    /**
     * Captured once from the MainActivity singleton when the dialog is built; both fields are
     * final, so a later change to that singleton's bufferManager is not picked up here.
     */
    public final DigitalChannels settings = MainActivity.getInstance().bufferManager;
    public final ModuleManager decoderConfig = settings.channelIo;

    static {
        DEFAULT_INDEX = 0;
    }

    public DigitalSettingsDialog2(@NonNull Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_digital_settings);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // -1 is MATCH_PARENT for width and height, and gravity 17 is Gravity.CENTER.
        getWindow().setLayout(-1, -1);
        getWindow().setGravity(17);
        findViewById(R.id.btn_dialog_close).setOnClickListener(new DialogClickListener4(this, 0));
        this.uartSettingsLayout = (LinearLayout) findViewById(R.id.digitalUARTSettings);
        this.exportButton = (TextView) findViewById(R.id.exportDecoderDataBtn);
        this.statsText = (TextView) findViewById(R.id.statsTextView);
        this.channelSpinner = (MaterialSpinner) findViewById(R.id.setDigitalChannel);
        this.decoderSpinner = (MaterialSpinner) findViewById(R.id.setDecoderSpinner);
        this.baudSpinner = (MaterialSpinner) findViewById(R.id.setUARTBaudSpinner);
        this.dataBitSpinner = (MaterialSpinner) findViewById(R.id.setUARTDataBitSpinner);
        this.paritySpinner = (MaterialSpinner) findViewById(R.id.setUARTParitySpinner);
        this.decoderSpinner.dropdownHeight = 600;
        this.channelSpinner.setAdapter(new StringListAdapter(activity, R.layout.spinner_dropdown_item2, this.settings.channelReset.getActiveNames()));
        // List position equals the decoder's frame count as used by updateForChannel: 0 for none,
        // 1 for UART, 5 for LIN.
        this.decoderSpinner.setAdapter(new StringListAdapter(activity, R.layout.spinner_dropdown_item2, new String[] { "-", "UART", "CAN", "MORSE", "MODBUS", "LIN" }));
        this.baudSpinner.setAdapter(new StringListAdapter(activity, R.layout.spinner_dropdown_item2, UartDecoder.getBaudRateLabels()));
        // Index is data bits minus 5, so 8 data bits maps to index 3.
        this.dataBitSpinner.setAdapter(new StringListAdapter(activity, R.layout.spinner_dropdown_item2, new String[] { "5", "6", "7", "8", "9" }));
        this.paritySpinner.setAdapter(new StringListAdapter(activity, R.layout.spinner_dropdown_item2, MainActivity.getInstance().getResources().getStringArray(R.array.array_digital_parity)));
        this.channelSpinner.onItemSelectedListener = new SpinnerListener(this, 0);
        this.decoderSpinner.onItemSelectedListener = new SpinnerListener(this, 1);
        this.baudSpinner.onItemSelectedListener = new SpinnerListener(this, 2);
        this.dataBitSpinner.onItemSelectedListener = new SpinnerListener(this, 3);
        this.paritySpinner.onItemSelectedListener = new SpinnerListener(this, 4);
        findViewById(R.id.baudAutoBtn).setOnClickListener(new DialogClickListener4(this, 1));
        findViewById(R.id.exportDecoderDataBtn).setOnClickListener(new DialogClickListener4(this, 2));
    }

    public final void updateForChannel(int channel) {
        this.selectedChannel = channel;
        this.channelSpinner.setSelectedIndex(channel);
        // 8 is View.GONE and 0 is View.VISIBLE; every optional section starts hidden so only the
        // one matching the decoder is shown again.
        this.uartSettingsLayout.setVisibility(8);
        this.exportButton.setVisibility(8);
        this.statsText.setVisibility(8);
        FrameRenderer module = this.settings.channelIo.getModule(this.selectedChannel);
        // A channel without a decoder module selects the "-" entry.
        if (module == null) {
            this.decoderSpinner.setSelectedIndex(0);
            return;
        }
        this.decoderSpinner.setSelectedIndex(module.getFrameCount());
        int frameCount = module.getFrameCount();
        // Frame count 1 means a UartDecoder, whose baud index, data bits and parity fill the three
        // UART spinners.
        if (frameCount == 1) {
            this.uartSettingsLayout.setVisibility(0);
            UartDecoder decoder = (UartDecoder) module;
            this.baudSpinner.setSelectedIndex(decoder.baudIndex);
            this.dataBitSpinner.setSelectedIndex(decoder.dataBits - 5);
            this.paritySpinner.setSelectedIndex(decoder.parityMode);
            this.exportButton.setVisibility(0);
            return;
        }
        // Only frame count 5 shows statistics; any other decoder leaves all optional sections
        // hidden.
        if (frameCount != 5) {
            return;
        }
        this.statsText.setVisibility(0);
        LinDecoder decoder2 = (LinDecoder) module;
        ErrorReport report = decoder2.frameStore;
        ArrayList frames = decoder2.frames;
        // Loads the report with the decoder's stride as count and replaces its entries with the
        // current frames before the summary is built.
        report.count = decoder2.stride;
        report.entries.clear();
        report.entries.addAll(frames);
        ErrorReport report2 = decoder2.frameStore;
        // From API 24 the flagged overload is used, with 63 being Html.FROM_HTML_MODE_COMPACT;
        // older versions take the one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            this.statsText.setText(Html.fromHtml(decoder2.getSummary() + "<br/>" + report2.buildSummary(), 63));
            return;
        }
        this.statsText.setText(Html.fromHtml(decoder2.getSummary() + "<br/>" + report2.buildSummary()));
    }
}
