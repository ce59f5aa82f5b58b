/*
 * Holds one table entry: a frequency plus weight, step and flag values that callers read to choose
 * device settings. The labelled constructor sets step 0 and leaves weight 0; the other
 * constructors default step to 1, and flag defaults to 0.
 */
package com.mideto;

public class ChannelRange {

	public volatile String label = "";
	public volatile double frequency;
	public volatile int weight;
	public volatile int step;
	public volatile int flag = 0;

	public ChannelRange(String label, double frequency) {
		this.label = label;
		this.frequency = frequency;
		this.step = 0;
	}

	public ChannelRange(double frequency) {
		this.frequency = frequency;
		this.weight = 0;
		this.step = 1;
	}

	public ChannelRange(double frequency, int weight) {
		this.frequency = frequency;
		this.weight = weight;
		this.step = 1;
	}

	public ChannelRange(double frequency, int weight, int step) {
		this.frequency = frequency;
		this.weight = weight;
		this.step = step;
	}

	public ChannelRange(double frequency, int weight, int step, int flag) {
		this.frequency = frequency;
		this.weight = weight;
		this.step = step;
		this.flag = flag;
	}

	@Override
	public final String toString() {
		return label + ", " + frequency + " (" + weight + ") " + step + " " + flag;
	}

}
