/*
 * Captures the phone's built-in accelerometer as a three-channel source on top of SoundEngine.
 * Sensor callbacks convert each reading to g and append it to the X, Y and Z arrays while holding
 * this object's monitor. flushSamples drains those arrays into the channel buffers and computes
 * statistics. Range changes and stops are posted to taskQueue under lock, and canStart empties the
 * arrays before scheduling mainTask.
 */
package com.mideto;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.mideto.hscope.MainActivity;

import java.util.List;

public class AccelerometerDevice extends SoundEngine implements SensorEventListener{
	public final SensorManager sensorManager;
	public final Sensor defaultSensor;
	/**
	 * Last entry of the accelerometer list; its minimum delay sets the sampling rate, and its
	 * name, range and delay feed the info text.
	 */
	public Sensor accelSensor;
	public volatile float[] xSamples;
	public volatile float[] ySamples;
	public volatile float[] zSamples;
	/**
	 * Number of buffered readings, kept at or below 1023 by onSensorChanged and reset to zero by
	 * flushSamples and canStart.
	 */
	public volatile int sampleCount;

	public AccelerometerDevice(ScopeController5 handle) {
		super();
		modelCode = 0x1000;
		accelSensor = null;
		autoMode = false;
		maxLevel = 3;
		frameLength = 1000;
		enabled = false;

		sensorManager = (SensorManager)MainActivity.getInstance().getSystemService(Context.SENSOR_SERVICE);
		defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < sensors.size(); i++) {
			accelSensor = sensors.get(i);
		}
		if (defaultSensor != null && accelSensor != null) {
			sensorManager.registerListener(this, defaultSensor, accelSensor.getMinDelay());
		}

		// getMinDelay is in microseconds and the division is integer before widening, so 5000
		// gives 200 Hz and 3000 gives 333, not 333.3; half of it becomes the upper frequency.
		double sampleRate = 1000000 / accelSensor.getMinDelay();
		selectRange(new ChannelRange[] {new ChannelRange(sampleRate, 0, 1, 1)}, 0, sampleRate/2);

		// Maximum range in m/s² becomes whole g, truncated: 20 m/s² gives 2.
		bands = new ChannelRange[] {new ChannelRange((int) (accelSensor.getMaximumRange()/9.80665), 1)};

		mainTask = new DelayedTask(0, new TaskDispatcher(this, 29), maxThreshold * 1000);

		init(handle, 3, 16, null, 0);

		getChannel(0).label = "X";
		getChannel(1).label = "Y";
		getChannel(2).label = "Z";

		setParam(18.0, 11);

		gainEnabled = false;
		xSamples = new float[1024];
		ySamples = new float[1024];
		zSamples = new float[1024];
		sampleCount = 0;
		setRange(0);
		for (int ch = 0; ch < getBandValue(8); ch++) {
			applyBand(ch, settings.modes[ch], true);
			setChannelGain(ch, 0);
		}
		notifyEnabled = true;
	}

	// Lets queued tasks reach the base implementation.
	public static void applyRange(AccelerometerDevice device, int index) {
		// Bands with flag 1 move the device to state 2 before the range is applied.
		if (device.getRanges()[index].flag == 1) {
			device.state = 2;
		}
		// Calls the base setRange directly, because this class's override would only post another
		// range task.
		device.superSetRange(index);
		if (device.listener.isStopping()) {
			device.canStart();
		}
	}

	@Override
	public final void setRange(int range) {
		// A running capture is stopped first, so its stop task is queued ahead of the range task.
		boolean rangeOf = listener.isStopping();
		if (rangeOf) {
			onStop();
		}
		synchronized (lock) {
			taskQueue.post(new DeferredTask(range, 14, this));
		}
	}

	@Override
	public final boolean canStart() {
		synchronized (lock) {
			// Readings gathered before the start are discarded, so the first frame holds only new
			// data.
			sampleCount = 0;
			taskQueue.schedule(mainTask);
		}
		return true;
	}

	@Override
	public final void onStop() {
		synchronized (lock) {
			taskQueue.post(new BackgroundTask3(11));
		}
	}

	public final void flushSamples() {
		// The monitor keeps onSensorChanged from appending while the arrays are copied and the
		// count reset; a count of zero leaves the loop empty.
		synchronized (this) {
			frameLength = sampleCount;
			channels[0].resetAccumulators();
			channels[1].resetAccumulators();
			channels[2].resetAccumulators();
			for (sampleIndex = 0; sampleIndex < sampleCount; sampleIndex++) {
				floatBuffers[0][sampleIndex] = channels[0].addSample(xSamples[sampleIndex]);
				floatBuffers[1][sampleIndex] = channels[1].addSample(ySamples[sampleIndex]);
				floatBuffers[2][sampleIndex] = channels[2].addSample(zSamples[sampleIndex]);
			}
			sampleCount = 0;
		}
		channels[0].computeStats(frameLength);
		channels[1].computeStats(frameLength);
		channels[2].computeStats(frameLength);

		if (listener != null && listener.isStopping()) {
			listener.setSize(9);
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			synchronized (this) {
				// Dividing by standard gravity stores g: 9.81 m/s² becomes about 1.0003.
				xSamples[sampleCount] = (float) (event.values[0] / 9.80665);
				ySamples[sampleCount] = (float) (event.values[1] / 9.80665);
				zSamples[sampleCount] = (float) (event.values[2] / 9.80665);
				sampleCount++;
				// Once full, the count drops back to 1023, so later readings keep overwriting the
				// last slot until the next flush.
				if (sampleCount == 1024) {
					sampleCount = 1023;
				}
			}
		}
	}

	@Override
	public final void release() {
		// Unregisters first so no sensor callback arrives while the base release runs.
		sensorManager.unregisterListener(this);
		super.release();
	}

	@Override
	public final String getInfoText() {
		HostCalls.getServerLabel();
		StringBuilder str = new StringBuilder();

		str.append("<span style=\"color:#00BFFF\">Internal Accelerometer</span><br/>Model:\t\t\t"+ accelSensor.getName() + "<br>Vendor:\t\t"+ accelSensor.getVendor()+ "<br>Version:\t\t"+ accelSensor.getVersion()
				+ "<br>Max rate:\t" + (double) (1000000 / accelSensor.getMinDelay()) + " Hz<br>Range:\t\t\t±");
		return Helpers.appendInt(str, (int) (accelSensor.getMaximumRange()/9.80665), " g");

	}

	private void superSetRange(int index) {
		super.setRange(index);
	}
}
