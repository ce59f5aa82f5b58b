/*
 * Routes one integer notification to one of many UI or controller objects. The constructor pairs a
 * target with a case number, and setSize picks the action by that number. Most cases restyle,
 * refresh or redraw the target whatever value arrives. A few act only on one exact value: they
 * clear buffers, reset purchase state, dismiss a dialog or start an import.
 */
package com.mideto;

import com.mideto.hscope.AutomotiveFragment;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.ScopeFragment;
import com.mideto.hscope.graph.DataLoggerGraphView;
import com.mideto.hscope.graph.VoltTextView;
import com.mideto.hscope.ui.AutomotiveMasterView;
import com.mideto.hscope.ui.AutomotiveMathChannelView;
import com.mideto.hscope.ui.ChannelAudioView;
import com.mideto.hscope.ui.ChannelAutomotiveView;
import com.mideto.hscope.ui.ChannelDigitalView;
import com.mideto.hscope.ui.ChannelRefView;
import com.mideto.hscope.ui.ChannelScopeView;
import com.mideto.hscope.ui.MathChannelView;
import com.mideto.hscope.ui.PWMView;
import com.mideto.hscope.ui.VoltmeterMasterView;

public final class 
ViewEventDispatcher implements ValueListener {

    /**
     * Set once in the constructor, caseType fixes both the branch setSize takes and the class
     * target must be. A mismatched pair fails with ClassCastException when that branch casts
     * target.
     */
    public final int caseType;
    public final Object target;

    public ViewEventDispatcher(Object target, int caseType) {
        this.caseType = caseType;
        this.target = target;
    }

    @Override
    public final void setSize(int size) {
        // Cases 0, 4, 11 and 12 and the default test size against one fixed value and otherwise do
        // nothing; every other case ignores size. For example, caseType 11 dismisses its dialog on
        // setSize(0x130) but leaves it open on setSize(0x131).
        switch (caseType) {

            case 0:   // ScopeController3
                // The cast sits inside the test, so any other size leaves target unchecked. On
                // 0x131 the four channel buffers and the math buffer are all nulled.
                if (size == 0x131) {
                    ScopeController3 c = (ScopeController3) target;
                    c.channel0Data = null;
                    c.channel1Data = null;
                    c.channel2Data = null;
                    c.channel3Data = null;
                    c.mathData = null;
                }
                break;

            case 1:   // AutomotiveFragment
                AutomotiveFragment.class.cast(target).applyTheme();
                break;

            case 2:   // AutomotiveMasterView
                AutomotiveMasterView.class.cast(target).applyTheme();
                break;

            case 3:   // AutomotiveMathChannelView
                AutomotiveMathChannelView.class.cast(target).refresh();
                break;

            case 4:   // PurchaseManager
                // On 0x131 this resets the purchase list, both readiness flags and the latest
                // purchase time, and it also sets the static instance field to null.
                if (size == 0x131) {
                    PurchaseManager p = (PurchaseManager) target;
                    p.purchases.clear();
                    p.googleReady = false;
                    p.huaweiReady = false;
                    p.latestPurchaseTime = 0L;
                    PurchaseManager.instance = null;
                }
                break;

            case 5:   // ChannelAudioView
                ChannelAudioView.class.cast(target).updateTheme();
                break;

            case 6:   // ChannelAutomotiveView
                ChannelAutomotiveView.class.cast(target).applyTheme();
                break;

            case 7:   // ChannelDigitalView
                ChannelDigitalView.class.cast(target).applyTheme();
                break;

            case 8:   // ChannelRefView
                ChannelRefView.class.cast(target).applyTheme();
                break;

            case 9:   // ChannelScopeView
                ChannelScopeView.class.cast(target).updateTheme();
                break;

            case 10:  // DataLoggerGraphView
                // The style is applied first, then the layout update runs on the same object.
                DataLoggerGraphView.class.cast(target).applyThemeStyle();
                ((DataLoggerGraphView) target).updateLayout();
                break;

            case 11:  // DspSettingsDialog
                if (size == 0x130) {
                    ((DspSettingsDialog) target).dismiss();
                }
                break;

            case 12:  // LeakDetectorDialog
                // This uses the same gate as case 11: only 0x130 dismisses the dialog.
                if (size == 0x130) {
                    ((LeakDetectorDialog) target).dismiss();
                }
                break;

            case 13:  // MathChannelView
                MathChannelView.class.cast(target).applyTheme();
                break;

            case 14:  // PWMView
                PWMView.class.cast(target).applyBackground();
                break;

            case 15:  // ScopeFragment
                ScopeFragment.class.cast(target).applyTheme();
                break;

            case 16:  // TopMenuController
                TopMenuController.class.cast(target).applyTheme();
                break;

            case 17:  // VoltTextView
                VoltTextView.class.cast(target).applyTheme();
                break;

            case 18:  // VoltmeterMasterView
                VoltmeterMasterView.class.cast(target).applyTheme();
                break;

            case 19:  // OscilloscopeView
                OscilloscopeView oscView = (OscilloscopeView) target;
                oscView.requestRedraw();
                break;
            // Any caseType outside 0 to 19 lands here, so target must be a
            // MainActivity.ZipExporter for every size, because the cast runs before the 0x12F
            // test.
            default:  // ZipExporter
                MainActivity.ZipExporter z = (MainActivity.ZipExporter) target;
                if (size == 0x12F) {
                    // The import runs only when a source URI is set; if sourceUri is null, 0x12F
                    // does nothing.
                    if (z.sourceUri != null) {
                        z.importFromUri(z.sourceUri);
                    }
                }
                break;

        }
    }

}
