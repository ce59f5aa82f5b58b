/*
 * A Task2 that toggles the channel shown by a ChannelAutomotiveView. With actionId 0 and a
 * prepared channelConfig it asks first, passing a new instance with actionId 1 as the dialog's
 * handler. Any other id stops recording and then toggles.
 */
package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.ChannelAutomotiveView;

/**
 * UI feedback handler for recording
 */
public final class RecordToggleAction implements Task2 {

    /**
     * 0 means ask or toggle; every other value means stop and toggle.
     */
    public final int actionId;
    public final ChannelAutomotiveView view;

    public RecordToggleAction(ChannelAutomotiveView view, int actionId) {
        this.actionId = actionId;
        this.view = view;
    }

    @Override
    public final void execute() {
        switch (actionId) {
            case 0:
                // When the channel is not prepared, it toggles at once without asking.
                if (this.view.channelConfig.prepared) {
                    // Ask before stopping the running recording
                    MainActivity activity = MainActivity.getInstance();
                    String title = App.appContext.getString(android.R.string.dialog_alert_title);
                    String question = App.appContext.getString(R.string.stopRecordingQuestion);
                    RecordToggleAction handler = new RecordToggleAction(view, 1);
                    AdviceDialog.showAdvice(
                            activity, 2, title, question,
                            handler, null);
                } else {
                    this.view.channelConfig.device.toggleChannel(this.view.channelIndex);
                }

                break;
            default:
                // Reached from the dialog's instance with actionId 1; recording stops before the
                // channel toggles.
                this.view.channelConfig.stopRecording();
                this.view.channelConfig.device.toggleChannel(this.view.channelIndex);
                break;
        }
    }
}
