/*
 * Task2 that runs one of six actions on its target, chosen by the type code given at construction.
 * The target is cast to the class that action expects, so a target and code that don't match throw
 * ClassCastException. The actions post a redraw of a digital channel view, refresh a digital
 * series from its parent group, push buffered channel data to the module manager, resize a menu
 * state, adjust a sensor controller and toggle voltmeter controls.
 */
package com.mideto;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mideto.hscope.ModuleMenuListener;
import com.mideto.hscope.ui.ChannelDigitalView;

import java.nio.ByteBuffer;

public final class TaskRunner implements Task2 {
   public final int type;
   public final Object target;

   public TaskRunner(Object target, int type) {
      this.type = type;
      this.target = target;
   }

   @Override
   public final void execute() {
      switch (this.type) {
         case 0:
            ChannelDigitalView view = (ChannelDigitalView)this.target;
            // Setting dirty before posting means later calls post nothing while the flag stays
            // set.
            if (!view.dirty) {
               view.dirty = true;
               new Handler(Looper.getMainLooper()).post(new TaskDispatcher((Object) view, 5));
            }
            break;
         case 1:
            DigitalSeries series = (DigitalSeries)this.target;
            series.visible = series.parentGroup.running;
            // Counts enabled channels again from zero over five channels and copies each enabled
            // flag and color from the parent group; for example, enabled channels 0 and 3 give
            // activeChannels 2.
            series.activeChannels = 0;

            for (int i = 0; i < 5; i++) {
               series.channelEnabled[i] = series.parentGroup.activeChannels[i].enabled;
               series.channelColors[i].color = series.parentGroup.activeChannels[i].color;
               if (series.channelEnabled[i]) {
                  series.activeChannels++;
               }
            }

            series.chart.postInvalidate();
            break;
         case 2:
            DigitalChannels channels = (DigitalChannels)this.target;
            // Skipped when no data is buffered.
            if (channels.dataLength > 0) {
               ModuleManager channelIo = channels.channelIo;
               ByteBuffer dataBuffer = channels.dataBuffer;
               channelIo.updateBuffer(channels.dataLength, channels.dataPosition, dataBuffer);
            }
            break;
         case 3:
            ((ModuleMenuListener)this.target).state.setSize(23);
            break;
         case 4:
            SensorController controller = (SensorController)this.target;
            // When the slot table is running and channel 1 is active, only setBand(1, 2) runs.
            // Otherwise the flags are updated, and a stop is marked pending if the listener is
            // still acquiring.
            if (controller.slotTable.running && controller.channels[1].isActive()) {
               controller.setBand(1, 2);
            } else {
               controller.updateFlags();
               if (controller.listener.isAcquiring()) {
                  controller.stopPending = true;
               }
            }
            break;
         // Any type above 4 toggles the controls view and spacer view together: if both are GONE
         // both are shown, and any other state hides both.
         default:
            VoltmeterFragment fragment = (VoltmeterFragment) this.target;
            if (fragment.binding.controlsView.getVisibility() == View.GONE && fragment.binding.spacerView.getVisibility() == View.GONE) {
               fragment.binding.controlsView.setVisibility(View.VISIBLE);
               fragment.binding.spacerView.setVisibility(View.VISIBLE);
            } else {
               fragment.binding.controlsView.setVisibility(View.GONE);
               fragment.binding.spacerView.setVisibility(View.GONE);
            }
      }
   }
}
