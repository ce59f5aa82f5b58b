/*
 * Full-screen dialog for choosing a device model to buy, with optional module buttons.
 * showPurchaseDialog lists DeviceRegistry.primaryModels minus models whose tags appear among
 * MainActivity's purchases. It wires the purchase button and the module buttons to the validator,
 * and shows or hides the module section and each module according to numeric settings from
 * HostCalls.
 */
package com.mideto;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Arrays;

public class PurchaseDialog extends ImmersiveDialog {
   public static final int defaultValue = 0;

   public PurchaseDialog(@NonNull Activity activity) {
      super(activity);
      this.setContentView(R.layout.dialog_purchase);
      this.getWindow().setLayout(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT
      );
      findViewById(R.id.btn_dialog_close).setOnClickListener(new DialogClickListener(this, 11));
   }

   public static void showPurchaseDialog(MainActivity activity, Validator validator) {
      // Without a validator no dialog is built or shown.
      if (validator == null) {
         return;
      }

      var dialog = new PurchaseDialog(activity);
      MaterialSpinner deviceSpinner = (MaterialSpinner) dialog.findViewById(R.id.deviceSpinner);
      DeviceRegistry.getInstance();
      String[] purchasedModels = (String[]) MainActivity.getInstance().getPurchases(0, 0L, false, null);
      ArrayList purchasedList = new ArrayList(Arrays.asList(purchasedModels));
      ArrayList<String> displayModels = null;
      // With no purchases, every primary model is listed after the "-" placeholder at position 0.
      if (purchasedList.isEmpty()) {
         // All models available
         displayModels = new ArrayList<>();
         displayModels.add("-");
         for (DeviceModel2 deviceModel : DeviceRegistry.primaryModels) {
            displayModels.add(deviceModel.vendor + " " + deviceModel.model);
         }
      } else {
         displayModels = new ArrayList<>();
         displayModels.add("-");
         for (DeviceModel2 deviceModel : DeviceRegistry.primaryModels) {
            // Builds the tag that a purchase of this model would carry: field 1 from
            // SettingsHolder, then the fixed text "3566", then the lowercased model key passed
            // through ByteUtils.doubleHexEncode. A model whose tag is among the purchases is left
            // out.
            String modelTag = SettingsHolder.getField(1) + "3566" + ByteUtils.doubleHexEncode(deviceModel.key.toLowerCase());
            if (!purchasedList.contains(modelTag)) {
               // When the purchases also contain this fixed tag, the models with ids 325235,
               // 534564 and 24624562 are left out too; other models are still listed.
               if (!purchasedList.contains("363637353643364335463736363537323733363936463645")
                       || (deviceModel.id != 325235 && deviceModel.id != 534564 && deviceModel.id != 24624562)) {
                  displayModels.add(deviceModel.vendor + " " + deviceModel.model);
               }
            }
         }
      }

      // Spinner entries keep the list order with "-" first; the purchase listener receives the
      // spinner, the validator and the dialog so it can read the current choice.
      StringListAdapter adapter = new StringListAdapter(activity, R.layout.spinner_dropdown_item2, displayModels.toArray(new String[displayModels.size()]));
      deviceSpinner.setAdapter(adapter);
      deviceSpinner.onItemSelectedListener = new CallbackAdapter2(dialog, 9);
      dialog.findViewById(R.id.purchaseButton).setOnClickListener(
              new ActionClickListener3(1, deviceSpinner, validator, dialog));
      // If setting 1500 is 768, the whole module section is hidden; any other value shows it.
      if (HostCalls.getNumberSetting(1500) == 768) {
         dialog.findViewById(R.id.modulesTitle).setVisibility(View.GONE);
         dialog.findViewById(R.id.modulesLayout).setVisibility(View.GONE);
      } else {
         dialog.findViewById(R.id.modulesTitle).setVisibility(View.VISIBLE);
         dialog.findViewById(R.id.modulesLayout).setVisibility(View.VISIBLE);
      }

      // For each module button, a setting value of 512 hides it. Otherwise the button is shown
      // with a DialogButtonListener2 coded 0 for audio output, 1 for automotive and 2 for digital.
      if (HostCalls.getNumberSetting(1503) == 512) {
         dialog.findViewById(R.id.module_audio_output).setVisibility(View.GONE);
      } else {
         dialog.findViewById(R.id.module_audio_output).setOnClickListener(new DialogButtonListener2(validator, dialog, 0));
         dialog.findViewById(R.id.module_audio_output).setVisibility(View.VISIBLE);
      }

      if (HostCalls.getNumberSetting(1505) == 512) {
         dialog.findViewById(R.id.module_automotive).setVisibility(View.GONE);
      } else {
         dialog.findViewById(R.id.module_automotive).setOnClickListener(new DialogButtonListener2(validator, dialog, 1));
         dialog.findViewById(R.id.module_automotive).setVisibility(View.VISIBLE);
      }

      if (HostCalls.getNumberSetting(1507) == 512) {
         dialog.findViewById(R.id.module_digital).setVisibility(View.GONE);
      } else {
         dialog.findViewById(R.id.module_digital).setOnClickListener(new DialogButtonListener2(validator, dialog, 2));
         dialog.findViewById(R.id.module_digital).setVisibility(View.VISIBLE);
      }

      dialog.show();
   }
}
