/*
 * Holds a type with a from/to range plus sample count, time and raw value, all volatile; the copy
 * constructor and reset handle only type, fromValue and toValue.
 */
package com.mideto;

public class ChannelSetting2 {
    public volatile int type;      // 类型
    public volatile int fromValue; // 起始值
    public volatile int toValue;   // 结束值
    public volatile int sampleCount;
    public volatile float timeSeconds; // 时间（秒）
    public volatile int rawValue;

    public ChannelSetting2() {
        reset();
    }

    public ChannelSetting2(int type, int start, int end) {
        this.type = type;
        // sampleCount, timeSeconds and rawValue keep their defaults of 0.
        fromValue = start;
        toValue = end;
    }

    public ChannelSetting2(ChannelSetting2 data) {
        this.type = data.type;
        this.fromValue = data.fromValue;
        this.toValue = data.toValue;
    }

    public void reset() {
        type = 0;
        fromValue = 0;
        toValue = 0;
    }

    @Override
    public final String toString() {
        return "Type: " + type + " from: " + fromValue + " to: " + toValue;
    }

    public final String formatTime() {
        // Hours are dropped: 125.25 s gives 02:05.250, and 3725.25 s gives 02:05.250 as well.
        return String.format("%02d:%02d.%03d",
                (int) (timeSeconds % 3600f / 60f),
                (int) (timeSeconds % 60f),
                (int) ((timeSeconds - (int) timeSeconds) * 1000f));
    }

}
