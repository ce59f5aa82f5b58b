/*
 * Handles the activity result for request code 12351232 only: success asks the Bluetooth scanner
 * to enable Bluetooth for the host activity, and any other result stores false under "sb" and
 * unregisters the scanner from App.
 */
package com.mideto;

import android.app.Activity;
import android.content.Intent;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;

public final class ActivityResultHandler implements ActivityResultListener {
   public final BluetoothScanner listener;
   public final MainActivity host;

   public ActivityResultHandler(BluetoothScanner scanner, MainActivity activity) {
      this.listener = scanner;
      this.host = activity;
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode == 12351232) {
         if (resultCode == Activity.RESULT_OK) {
            this.listener.enableBluetooth(this.host);
         } else {
            PrefsStore.putBoolean2("sb", false);
            App.removeListener(this.listener);
         }
      }
   }
}
