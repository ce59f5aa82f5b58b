/*
 * Reads one number per channel from a session, choosing the statistic by a per-channel kind loaded
 * once from preferences when the reader is built.
 */
package com.mideto;

public class ChannelValueReader {
    public final Session dataSource;
    /**
     * Holds one kind for channel 0 and one for channel 1, each read with a default of 1.
     */
    public final int[] sourceKinds;

    public ChannelValueReader(Session dataSource) {
        this.dataSource = dataSource;
        int[] kinds = new int[2];
        this.sourceKinds = kinds;
        kinds[0] = PrefsStore.getInt2("v_master_dataSource_0", 1);
        kinds[1] = PrefsStore.getInt2("v_master_dataSource_1", 1);
    }

    /**
     * Kind 1 gives the average, 2 the deviation, 3 their hypotenuse (average 3 and deviation 4
     * give 5) and 4 the amplitude. Kind 0, any other kind or a channel the device lacks gives 0.0.
     */
    public final double readChannel(int i) {
        int kind;
        if (this.dataSource.device.getChannel(i) != null && (kind = this.sourceKinds[i]) != 0) {
            if (kind == 1) {
                return this.dataSource.getChannelInfo(i).average;
            }
            if (kind == 2) {
                return this.dataSource.getChannelInfo(i).deviation;
            }
            if (kind == 3) {
                return Math.hypot(this.dataSource.getChannelInfo(i).average, this.dataSource.getChannelInfo(i).deviation);
            }
            if (kind == 4) {
                return this.dataSource.getChannelInfo(i).amplitude;
            }
        }
        return 0.0d;
    }
}
