/*
 * Data binding for the crash screen. The constructor maps the layout's views through viewIdMap,
 * marks the bindings dirty and requests a rebind. executeBindings then attaches the exit click
 * relay to the second label. A click on exitBtn finishes the main and crash activities' task
 * stacks and ends the process. dirtyFlags is read and written only under the binding's own lock.
 */
package com.mideto;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mideto.hscope.CrashActivity;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.GIFView;

public class CrashDialogBinding extends TwoLabelBinding implements OnViewClickListener {
   /**
    * Maps view ids to indices in the six-slot array returned by mapBindings, which the private
    * constructor then casts by index.
    */
   public static final SparseIntArray viewIdMap = new SparseIntArray();
   public final ClickRelay exitClickListener;
   public long dirtyFlags;

   static {
      viewIdMap.put(R.id.GIFView, 2);
      viewIdMap.put(R.id.errorText, 3);
      viewIdMap.put(R.id.view, 4);
      viewIdMap.put(R.id.textView2, 5);
   }

   public CrashDialogBinding(@Nullable DataBindingComponent component, @NonNull View view) {
      this(component, view, ViewDataBinding.mapBindings(component, view, 6, null, viewIdMap));
   }

   private CrashDialogBinding(@Nullable DataBindingComponent component, @NonNull View view, Object[] bindings) {
      super(component, view, (TextView) bindings[3], (TextView) bindings[1]);
      dirtyFlags = -1L;
      GIFView gifView = (GIFView) bindings[2];
      TextView titleText = (TextView) bindings[5];
      View divider = (View) bindings[4];
      secondLabel.setTag(null);
      ((ConstraintLayout) bindings[0]).setTag(null);
      view.setTag(R.id.dataBinding, this);
      exitClickListener = new ClickRelay(this, 1);
      synchronized(this) {
         // Bit 2 is the only bit that executeBindings checks. Setting it makes the first pass
         // attach the exit listener.
         dirtyFlags = 2L;
      }

      requestRebind();
   }

   @Override
   public final void onItemClick(View view, int sourceId) {
      // Clicks are ignored until a model has been set.
      CrashContext context = model;
      if (context != null) {
         context.getClass();
         if (view.getId() == R.id.exitBtn) {
            // The main activity's stack is closed first, when an instance exists.
            if (MainActivity.instance != null) {
               MainActivity.instance.finishAffinity();
            }

            Activity activity;
            // The activity is read and CrashActivity.binding is cleared under the owner's lock.
            synchronized(context.owner) {
               activity = context.activity;
               CrashActivity.binding = null;
            }

            activity.finishAffinity();
            // The process is killed after the activities finish. System.exit follows as a second
            // way to end it.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            return;
         }
      }

   }

   @Override
   public final void executeBindings() {
      long flags;
      synchronized(this) {
         // The flags are read and cleared in one locked step, so a rebind requested in the
         // meantime sets fresh bits instead of being lost.
         flags = dirtyFlags;
         dirtyFlags = 0L;
      }

      if ((flags & 2L) != 0L) {
         secondLabel.setOnClickListener(exitClickListener);
      }

   }

   @Override
   public final boolean hasPendingBindings() {
      synchronized(this) {
         return dirtyFlags != 0L;
      }
   }
}
