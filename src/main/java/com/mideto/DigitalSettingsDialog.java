/*
 * Full-screen dialog for picking a decoder for each digital channel, setting its UART, CAN or LIN
 * options and showing decoder statistics. The constructor binds the views, fills each spinner from
 * fixed arrays, decoder tables or resources, and routes selections and clicks to
 * SpinnerValueListener and DigitalSettingsClickListener objects that differ only by an integer
 * code. showChannel then hides every optional panel, looks up the channel's FrameRenderer in the
 * module manager and uses its getFrameCount value both as the decoder spinner index and to pick
 * which panel and stats to show.
 */
package com.mideto;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

import java.util.ArrayList;

public class DigitalSettingsDialog extends ImmersiveDialog {
   public static final int defaultValue = 0;
   /**
    * Shared buffer manager taken from MainActivity; its channelIo is the ModuleManager that holds
    * the per-channel decoders read by showChannel.
    */
   public final DigitalChannels decoder;
   public final ModuleManager renderer;
   public final MaterialSpinner channelSpinner;
   public final MaterialSpinner decoderSpinner;
   public final LinearLayout uartPanel;
   public final MaterialSpinner baudSpinner;
   public final MaterialSpinner dataBitsSpinner;
   public final MaterialSpinner paritySpinner;
   public final LinearLayout canPanel;
   public final MaterialSpinner canLayerSpinner;
   public final MaterialSpinner canFormatSpinner;
   public final LinearLayout linPanel;
   public final MaterialSpinner linFormatSpinner;
   public final TextView statsText;
   public final TextView statsView;
   public final TextView statsTitleView;
   public final TextView statsButton;
   public final TextView errorsButton;
   public final TextView exportButton;
   /**
    * Channel currently shown; showChannel sets it and uses it both as the channel spinner index
    * and as the key for the module lookup.
    */
   public int channel;

   public DigitalSettingsDialog(@NonNull Activity activity) {
      super(activity);
      // MainActivity.getInstance() must already return the running activity when the dialog is
      // built, or this dereference fails.
      this.decoder = MainActivity.getInstance().bufferManager;
      this.renderer = this.decoder.channelIo;
      this.setContentView(R.layout.dialog_digital_settings2);
      // A transparent window background and MATCH_PARENT in both directions make the layout fill
      // the screen.
      this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      this.getWindow().setLayout(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT
      );
      this.getWindow().setGravity(Gravity.CENTER);
      // The close button gets listener code 1; auto baud gets code 0 and export gets code 2
      // further down.
      findViewById(R.id.btn_dialog_close).setOnClickListener(new DigitalSettingsClickListener(this, 1));
      this.uartPanel = findViewById(R.id.digitalUARTSettings);
      this.exportButton = findViewById(R.id.exportDecoderDataBtn);
      this.statsText = findViewById(R.id.stats1TextView);
      this.statsView = findViewById(R.id.statsTextView);
      this.statsTitleView = findViewById(R.id.statsTitleTextView);
      this.statsButton = findViewById(R.id.statsBtn);
      this.errorsButton = findViewById(R.id.errorsListBtn);
      this.channelSpinner = findViewById(R.id.setDigitalChannel);
      this.decoderSpinner = findViewById(R.id.setDecoderSpinner);
      this.baudSpinner = findViewById(R.id.setUARTBaudSpinner);
      this.dataBitsSpinner = findViewById(R.id.setUARTDataBitSpinner);
      this.paritySpinner = findViewById(R.id.setUARTParitySpinner);
      this.canPanel = findViewById(R.id.CANSettingsPanel);
      this.canLayerSpinner = findViewById(R.id.setCANLayerSpinner);
      this.canFormatSpinner = findViewById(R.id.setCANFormatSpinner);
      this.linPanel = findViewById(R.id.LINSettingsPanel);
      this.linFormatSpinner = findViewById(R.id.setLINFormatSpinner);
      this.statsView.setText("");
      this.decoderSpinner.dropdownHeight = 600;
      // Channel names come from the active channels in list order, so a spinner index must equal
      // the channel id that showChannel receives.
      String[] channels = this.decoder.channelReset.getActiveNames();
      StringListAdapter channelAdapter = new StringListAdapter(activity, R.layout.spinner_dropdown_item2, channels);
      this.channelSpinner.setAdapter(channelAdapter);
      // The order matters: showChannel selects by getFrameCount, so index 0 means no decoder, UART
      // is 1, CAN 2, MORSE 3, MODBUS 4 and LIN 5.
      var items = new String[]{"-", "UART", "CAN", "MORSE", "MODBUS", "LIN"};
      StringListAdapter decoderAdapter = new StringListAdapter(activity, R.layout.spinner_dropdown_item2, items);
      this.decoderSpinner.setAdapter(decoderAdapter);
      var baudRates = UartDecoder.getBaudRateLabels();
      StringListAdapter baudAdapter = new StringListAdapter(activity, R.layout.spinner_dropdown_item2, baudRates);
      this.baudSpinner.setAdapter(baudAdapter);
      // Entry i stands for i + 5 data bits, matching the dataBits - 5 offset in showChannel; for
      // example 8 bits selects index 3.
      var dataBits = new String[]{"5", "6", "7", "8", "9"};
      StringListAdapter dataBitsAdapter = new StringListAdapter(activity, R.layout.spinner_dropdown_item2, dataBits);
      this.dataBitsSpinner.setAdapter(dataBitsAdapter);
      var parityModes = MainActivity.getInstance().getResources().getStringArray(R.array.array_digital_parity);
      StringListAdapter parityAdapter = new StringListAdapter(activity, R.layout.spinner_dropdown_item2, parityModes);
      this.paritySpinner.setAdapter(parityAdapter);
      var speedMultipliers = CanDecoder.FRAME_SIZES;
      var layerArray = new String[]{" - ", "J1939"};
      StringListAdapter layerAdapter = new StringListAdapter(activity, R.layout.spinner_dropdown_item2, layerArray);
      this.canLayerSpinner.setAdapter(layerAdapter);
      var formatArray = new String[]{"Decimal", "HEX"};
      StringListAdapter formatAdapter = new StringListAdapter(activity, R.layout.spinner_dropdown_item2, formatArray);
      this.canFormatSpinner.setAdapter(formatAdapter);
      var baudRatesLin = LinDecoder.BAUD_RATES;
      var formatArray2 = new String[]{"Decimal", "HEX"};
      StringListAdapter formatAdapter2 = new StringListAdapter(activity, R.layout.spinner_dropdown_item2, formatArray2);
      this.linFormatSpinner.setAdapter(formatAdapter2);
      // Each selection listener carries a distinct code from 0 to 7 together with this dialog.
      // Channel uses 4, decoder 5, baud 6, data bits 7 and parity 0, and the CAN layer, CAN format
      // and LIN format use 1 to 3.
      this.channelSpinner.onItemSelectedListener = new SpinnerValueListener(this, 4);
      this.decoderSpinner.onItemSelectedListener = new SpinnerValueListener(this, 5);
      this.baudSpinner.onItemSelectedListener = new SpinnerValueListener(this, 6);
      this.dataBitsSpinner.onItemSelectedListener = new SpinnerValueListener(this, 7);
      this.paritySpinner.onItemSelectedListener = new SpinnerValueListener(this, 0);
      this.findViewById(R.id.baudAutoBtn).setOnClickListener(new DigitalSettingsClickListener(this, 0));
      this.canLayerSpinner.onItemSelectedListener = new SpinnerValueListener(this, 1);
      this.canFormatSpinner.onItemSelectedListener = new SpinnerValueListener(this, 2);
      this.linFormatSpinner.onItemSelectedListener = new SpinnerValueListener(this, 3);
      this.findViewById(R.id.exportDecoderDataBtn).setOnClickListener(new DigitalSettingsClickListener(this, 2));
   }

   /**
    * A null content returns at once and leaves both the title and the body unchanged. On API 24
    * and newer Html.fromHtml gets FROM_HTML_MODE_COMPACT, and older releases use the one-argument
    * form.
    */
   public final void setStatsHtml(String title, String content) {
      if (content == null) return;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         this.statsTitleView.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
      } else {
         this.statsTitleView.setText(Html.fromHtml(title));
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         this.statsView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
      } else {
         this.statsView.setText(Html.fromHtml(content));
      }
   }

   /**
    * Resets both stats tabs to gray and then marks the passed one blue, so only the passed tab
    * looks selected.
    */
   public final void highlightTab(TextView tabButton) {
      this.statsButton.setBackgroundResource(R.drawable.btn_sel_gray);
      this.errorsButton.setBackgroundResource(R.drawable.btn_sel_gray);
      tabButton.setBackgroundResource(R.drawable.btn_sel_blue);
   }

   public final void showChannel(int channelId) {
      this.channel = channelId;
      this.channelSpinner.setSelectedIndex(this.channel);
      // 8 is View.GONE and 0 is View.VISIBLE. Every optional panel and button is hidden first, so
      // only the decoder type found below shows its controls and no panel is left over from the
      // previous channel.
      this.uartPanel.setVisibility(8);
      this.canPanel.setVisibility(8);
      this.linPanel.setVisibility(8);
      this.exportButton.setVisibility(8);
      this.statsButton.setVisibility(8);
      this.errorsButton.setVisibility(8);
      this.statsText.setText("");
      // Empty strings pass the null check in setStatsHtml, so the title and body are cleared too.
      this.setStatsHtml("", "");
      FrameRenderer decoder = this.decoder.channelIo.getModule(this.channel);

      // A channel without a decoder selects "-" at index 0 and keeps every panel hidden.
      if (decoder == null) {
         this.decoderSpinner.setSelectedIndex(0);
      } else {
         this.decoderSpinner.setSelectedIndex(decoder.getFrameCount());
         // Frame counts other than 1, 2 and 5 only select the spinner entry and show no panel; for
         // example 3 selects MORSE and 4 selects MODBUS.
         switch (decoder.getFrameCount()) {
            case 1:
               this.uartPanel.setVisibility(0);
               UartDecoder uartDecoder = (UartDecoder)decoder;
               this.baudSpinner.setSelectedIndex(uartDecoder.baudIndex);
               // Data bits 5 to 9 map to indexes 0 to 4.
               this.dataBitsSpinner.setSelectedIndex(uartDecoder.dataBits - 5);
               this.paritySpinner.setSelectedIndex(uartDecoder.parityMode);
               this.exportButton.setVisibility(0);
               break;
            case 2:
               this.statsView.setVisibility(0);

               CanDecoder canDecoder = (CanDecoder)decoder;
               var canReport = canDecoder.bitReader;
               var canFrames = canDecoder.frames;
               // Loads the decoder's stride and frames into its bitReader report before the
               // summary is built. Plain assignment makes the report share the decoder's frame
               // list, whereas the LIN branch copies the frames.
               canReport.revision = canDecoder.stride;
               canReport.entries = canFrames;
               StringBuilder builder = new StringBuilder();
               builder.append("Baud rate: <b>")
                   .append(CanDecoder.FRAME_SIZES[canDecoder.rateIndex] / 1000)
                   .append(" kb/s</b><br/>");
               builder.append("Frames decoded: <b>").append(canDecoder.frames.size()).append("</b><br/>");
               String canStats = builder.toString();
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                  this.statsText.setText(Html.fromHtml(canStats, Html.FROM_HTML_MODE_COMPACT));
               } else {
                  this.statsText.setText(Html.fromHtml(canStats));
               }

               this.setStatsHtml(SummaryReport.header(), canReport.buildSummary());
               // The stats and errors tabs both get the same report, with code 0 for stats and 1
               // for errors.
               this.statsButton.setOnClickListener(new ErrorReportClickListener(this, canReport, 0));
               this.errorsButton.setOnClickListener(new ErrorReportClickListener(this, canReport, 1));
               this.statsButton.setVisibility(0);
               this.errorsButton.setVisibility(0);
               this.canPanel.setVisibility(0);
               this.canLayerSpinner.setSelectedIndex(canDecoder.protocolMode);
               // Index 1 is HEX and 0 is Decimal, matching the order of formatArray.
               this.canFormatSpinner.setSelectedIndex(canDecoder.hexOutput ? 1 : 0);
               this.exportButton.setVisibility(0);
               break;
            case 5:
               this.statsView.setVisibility(0);

               LinDecoder linDecoder = (LinDecoder)decoder;
               ErrorReport linReport = linDecoder.frameStore;
               ArrayList linFrames = linDecoder.frames;
               linReport.count = linDecoder.stride;
               // Clearing before addAll makes the report hold exactly the current frames, not
               // frames from earlier calls as well.
               linReport.entries.clear();
               linReport.entries.addAll(linFrames);
               String summary = linDecoder.getSummary();
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                  this.statsText.setText(Html.fromHtml(summary, Html.FROM_HTML_MODE_COMPACT));
               } else {
                  this.statsText.setText(Html.fromHtml(summary));
               }
               this.setStatsHtml(ErrorReport.header(), linReport.buildSummary());
               // The LIN tabs use ExportClickListener with the same 0 for stats and 1 for errors.
               this.statsButton.setOnClickListener(new ExportClickListener(this, linReport, 0));
               this.errorsButton.setOnClickListener(new ExportClickListener(this, linReport, 1));
               this.statsButton.setVisibility(0);
               this.errorsButton.setVisibility(0);
               this.linPanel.setVisibility(0);
               this.linFormatSpinner.setSelectedIndex(linDecoder.showRawHex ? 1 : 0);
               this.exportButton.setVisibility(0);
         }
      }
   }
}
