/*
 * Holds a 6000-sample buffer, a position index and a 9-by-2 table. Copying takes only the table;
 * samples start at zero, index at 0.
 */
package com.mideto;

public class WaveformState {
    public final short [] samples;
    public int index;
    public final int [][] table;

    public WaveformState(WaveformState w) {
        samples = new short[6000];
        index = 0;
        table = new int[9][2];
        // Every source table is 9 by 2, since each constructor builds that size into a final
        // field, so copying stays in bounds.
        for(int row = 0; row < w.table.length; ++row) {
            for(int col = 0; col < w.table[row].length; ++col) {
                table[row][col] = w.table[row][col];
            }
        }
    }

    public WaveformState(){
        samples = new short[6000];
        index = 0;
        table = new int[9][2];

        for(int i = 0; i < samples.length; ++i) {
            samples[i] = 0;
        }
    }

    public WaveformState(String vs) {
        samples = new short[6000];
        index = 0;
        table = new int[9][2];

        for(int i = 0; i <= samples.length - 1; ++i) {
            samples[i] = 0;
        }
    }
}
