/*
 * Full-screen dialog for editing one channel's filter settings held in the activity's FilterBank,
 * taskRunner. The constructor inflates the layout and hooks each control to a listener carrying
 * this dialog and a mode number: filter type, order and the two frequency fields go to
 * SpinnerListener2 modes 0 to 3, and the close button and invert toggle go to OptionClickListener
 * modes 0 and 1. showForChannel then points the bank at a channel, copies that channel's stored
 * values into the controls and shows the dialog.
 */
package com.mideto;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.EditTextView;
import com.mideto.hscope.ui.SimpleTextView;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

public class DspSettingsDialog extends ImmersiveDialog {
	public final SimpleTextView titleView;
	public final MaterialSpinner filterSpinner;
	public final MaterialSpinner orderSpinner;
	public final ToggleButton invertToggle;
	public final EditTextView freqInput;
	public final EditTextView freqWInput;
	public final FilterBank settings;

	public static final int DEFAULT_MODE = 0;
	public float startX;
	public float startY;

	public DspSettingsDialog(@NonNull Activity activity) {
		super(activity);
		this.settings = MainActivity.getInstance().taskRunner;

		setContentView(R.layout.dialog_dsp_settings);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		getWindow().setDimAmount(0.1f);

		titleView = (SimpleTextView) findViewById(R.id.dspSettingsTitle);

		findViewById(R.id.dspSetCloseBtn).setOnClickListener(new OptionClickListener(this, 0));

		filterSpinner = (MaterialSpinner) findViewById(R.id.setDSPFilterSpinner);
		orderSpinner = (MaterialSpinner) findViewById(R.id.setDSPOrderSpinner);
		filterSpinner.setAdapter(new StringListAdapter(activity, R.layout.spinner_dropdown_item2, MainActivity.getInstance().getResources().getStringArray(R.array.array_filter_type)));
		orderSpinner.setAdapter(new StringListAdapter(activity, R.layout.spinner_dropdown_item2, new String[]{"2", "4"}));

		invertToggle = (ToggleButton) findViewById(R.id.invertToggle);
		invertToggle.setOnClickListener(new OptionClickListener(this, 1));

		filterSpinner.onItemSelectedListener = new SpinnerListener2(this, 0);
		orderSpinner.onItemSelectedListener = new SpinnerListener2(this, 1);
		freqInput = (EditTextView) findViewById(R.id.setDSPFreq);
		freqInput.changeListener = new SpinnerListener2(this, 2);
		freqWInput = (EditTextView) findViewById(R.id.setDSPFreqW);
		// The second frequency row is only dimmed; its input still reports changes through
		// listener mode 3.
		findViewById(R.id.freqLayoutW).setAlpha(0.5f);
		freqWInput.changeListener = new SpinnerListener2(this, 3);
		App.addListener(new ViewEventDispatcher(this, 11));

		final CardView dlgLayout = (CardView)findViewById(R.id.dialogFrame);
		dlgLayout.setOnTouchListener(new TouchModeListener(this, DEFAULT_MODE));
	}

	public static void showForChannel(int channelIndex, String channelName) {
		DspSettingsDialog dlg = new DspSettingsDialog(MainActivity.getInstance());

		// selectedIndex is set first and every read below indexes filters with it, so all controls
		// show this channel's entry.
		dlg.settings.selectedIndex = channelIndex;
		dlg.titleView.setText(channelName);

		boolean isInverted = dlg.settings.inverted[channelIndex];
		dlg.invertToggle.setChecked(isInverted);

		// The filter kind is used directly as the spinner position.
		int index = (int)dlg.settings.filters[dlg.settings.selectedIndex].filterKind;
		dlg.filterSpinner.setSelectedIndex(index);

		// Order 1 or 2 maps to spinner positions 0 and 1, which are the "2" and "4" order
		// options.
		index = (int)(dlg.settings.filters[dlg.settings.selectedIndex].order - 1d);
		dlg.orderSpinner.setSelectedIndex(index);

		// The long cast cuts frequencies to whole numbers, so a stored 1500.7 shows as "1500";
		// since rightText is assigned directly, invalidate() then requests a redraw with the new
		// text.
		String freq = "" + ((long)dlg.settings.filters[dlg.settings.selectedIndex].passFrequencySetting);
		dlg.freqInput.rightText = freq;
		dlg.freqInput.invalidate();

		freq = "" + ((long)dlg.settings.filters[dlg.settings.selectedIndex].stopFrequency);
		dlg.freqWInput.rightText = freq;
		dlg.freqWInput.invalidate();

		// FLAG_NOT_FOCUSABLE and the fullscreen UI flag are set before show(), so the window opens
		// without taking input focus and with the status bar hidden.
		dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dlg.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_FULLSCREEN);

		dlg.show();
	}
}
