/*
 * Shows a full-screen crash screen that puts the text from the launching intent's "error" extra
 * into the first label, binds a CrashContext to the layout, keeps the screen on and starts two
 * background timers. The binding sits in a public static field, so each new instance of this
 * activity replaces the one held before.
 */
package com.mideto.hscope;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import com.mideto.CrashContext;
import com.mideto.PollTask;
import com.mideto.TimerTaskRunner;
import com.mideto.TwoLabelBinding;

import java.util.Random;
import java.util.Timer;

public class CrashActivity extends Activity {
    public static TwoLabelBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView  = getWindow().getDecorView();
        // These flags hide the status and navigation bars; sticky immersive mode lets a swipe
        // bring them back briefly, and the layout flags keep content sized as if the bars were
        // absent.
        int uiOptions =   View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        final String str = getIntent().getStringExtra("error");

        // The binding must exist before the CrashContext is built and the label is filled, as both
        // use it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_crash);

        CrashContext ctx = new CrashContext(binding, this);
        binding.setCrashContext(ctx);

        binding.firstLabel.setText(str);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Timer runs its task on its own background thread, here once after 5000 ms.
        Timer timer = new Timer();
        timer.schedule(new PollTask(this, 3), 5000);

        Random random = new Random();
        Timer timer2 = new Timer();
        // The delay is a random value from 0 to 999 ms, and the same Random and timer2 are handed
        // to the task.
        timer2.schedule(new TimerTaskRunner(timer2, random), random.nextInt(1000));
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
