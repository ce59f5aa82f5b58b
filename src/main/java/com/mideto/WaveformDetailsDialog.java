/*
 * Full-screen transparent dialog dimmed to 0.5, whose close button gets DialogClickListener mode
 * 17; getYearOptions builds year choice labels.
 */
package com.mideto;

import android.app.Activity;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.mideto.hscope.R;

import java.util.ArrayList;
import java.util.Calendar;

public class WaveformDetailsDialog extends ImmersiveDialog {

	public static final int DEFAULT_FLAG = 0;

	public WaveformDetailsDialog(@NonNull Activity activity) {
		super(activity);

		setContentView(R.layout.dialog_waveform_details);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		getWindow().setDimAmount(0.5f);

		findViewById(R.id.btn_dialog_close).setOnClickListener(new DialogClickListener(this, 17));
	}

	/**
	 * Lists "N/A" first and then each year from the current calendar year down to 1970 inclusive,
	 * newest first.
	 */
	public static String[] getYearOptions() {
		ArrayList temp = new ArrayList();
		temp.add("N/A");

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		for(int i = year; i >= 1970; i--) {
			temp.add("" + i);
		}

		return (String[])temp.toArray(new String[0]);
	}
}
