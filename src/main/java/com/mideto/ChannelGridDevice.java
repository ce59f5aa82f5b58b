/*
 * Device block holding a four-by-two grid of ResultListener objects. It passes 241 and 12 to the
 * BaseDevice constructor and is handed as a whole to FpgaController.sendBlock when committed.
 */
package com.mideto;

public class ChannelGridDevice extends BaseDevice {
    public final ResultListener[][] channelGrid = {
            new ResultListener[]{new ResultListener(1), new ResultListener(1)},
            new ResultListener[]{new ResultListener(1), new ResultListener(1)},
            new ResultListener[]{new ResultListener(1), new ResultListener(1)},
            new ResultListener[]{new ResultListener(1), new ResultListener(1)}
    };

    public ChannelGridDevice() {
        super(241, 12);
        this.byteBuffer.asIntBuffer();
    }

    public final void resetChannels() {
        ResultListener[][] resultListenerArr = this.channelGrid;
        if (resultListenerArr.length > 0) {
            for (int viewState = 0; viewState < resultListenerArr[0].length; viewState++) {
                ResultListener resultListener = resultListenerArr[0][viewState];
            }
        }
    }

    /**
     * Passes this whole object, grid included, to FpgaController.sendBlock, which does the
     * sending.
     */
    public final void commit() {
        FpgaController.sendBlock(this);
    }
}
