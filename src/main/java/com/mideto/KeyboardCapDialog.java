/*
 * Immersive dialog that shows the keyboard cap layout. It replaces the window background and sets
 * both layout dimensions to -1, the MATCH_PARENT value. A tap on backLayout goes to
 * DialogClickListener with code 8.
 */
package com.mideto;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mideto.hscope.R;

public class KeyboardCapDialog extends ImmersiveDialog {
   public static final int DEFAULT_MODE = 0;

   public KeyboardCapDialog(@NonNull Context context) {
      super(context);
      setContentView(R.layout.dialog_keyboard_eng_cap);
      getWindow().setBackgroundDrawableResource(17170445);
      getWindow().setLayout(-1, -1);
      (findViewById(R.id.backLayout)).setOnClickListener(new DialogClickListener(this, 8));
   }
}
