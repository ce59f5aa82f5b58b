/*
 * One adapter class stands in for many unrelated listener interfaces. Each instance pairs a target
 * object with a caseId, and every callback casts target to the one type it expects. Where several
 * cases share an interface method, it switches on caseId. The creator must pick a caseId and
 * target type that match the callback that will actually fire, or the cast throws
 * ClassCastException. Data comes in from scanners, billing, JSON replies, device frames and a USB
 * stream, and leaves as updates to the target's fields, UI refreshes, device parameters, or items
 * emitted to an RxJava Flowable.
 */
package com.mideto;

import android.app.Dialog;

import androidx.core.os.CancellationSignal;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.mideto.hscope.App;
import com.mideto.hscope.AutomotiveFragment;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ScopeFragment;
import com.mideto.hscope.jnia;
import com.mideto.hscope.ui.DualTextView;
import com.mideto.hscope.ui.KeyboardT9View;
import com.mideto.hscope.ui.PWMView;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.io.DataInputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallbackAdapter2
		implements WaveformCallback, FlowableOnSubscribe, ObjectConstructor,
		SpinnerSelectionListener, BarcodeCallback, StringCallback3,
		PurchasesResponseListener, JsonResultListener,
		ByteFrameListener, StringCallback2, CancellationSignal.OnCancelListener,
		SynchronizationGuard.CriticalSection {
	/**
	 * Selects the branch in callbacks that serve several cases (execute, construct,
	 * onItemSelected, onQueryPurchasesResponse, onFrame, onJsonResult); single-purpose callbacks
	 * ignore it.
	 */
	public final int caseId;
	/**
	 * The object each callback acts on; its runtime type must match the cast made by whichever
	 * callback is invoked.
	 */
	public final Object target;

	public CallbackAdapter2(Object obj, int i) {
		this.caseId = i;
		this.target = obj;
	}

	/**
	 * Intermediate candidate points are ignored; only the final decoded result in barcodeResult
	 * acts.
	 */
	@Override
	public void possibleResultPoints(List list) {
	}

	/**
	 * A null capture skips applying the config, but the UI is refreshed in both cases.
	 */
	@Override
	public void onWaveformLoaded(ParsedRecording capture) {
		Session source = (Session) this.target;
		if (capture != null) {
			source.applyConfig(capture);
		}
		MainActivity.refreshUi();
	}

	/**
	 * Fixes the case to 10 with the scanner dialog as target, the shape barcodeResult expects.
	 */
	public CallbackAdapter2(QrScannerDialog qrScannerDialog, ConfigFileHandler configFileHandler) {
		this.caseId = 10;
		this.target = qrScannerDialog;
	}

	@Override
	public void barcodeResult(BarcodeResult barcodeResult) {
		QrScannerDialog qrScannerDialog = (QrScannerDialog) this.target;
		int i = QrScannerDialog.DEFAULT_MODE;
		// A result with no text is ignored and the dialog stays open for another scan.
		if (barcodeResult.getText() != null) {
			BeepManager beepManager = qrScannerDialog.beepManager;
			// The enabled check and the beep run under the manager's lock, so no other thread
			// holding that lock can interleave between them.
			synchronized (beepManager) {
				if (beepManager.isBeepEnabled()) {
					beepManager.playBeepSound();
				}
			}
			String token = barcodeResult.getText();
			// The scanned text is sent as the login token together with the stored session id,
			// which falls back to the empty default when none is stored.
			HashMap hashMap = new HashMap();
			hashMap.put("token", token);
			hashMap.put("session", FeatureFlags2.getString2("session_id", ""));
			ApiHelper.enqueueRequest(ApiClient.createDefaultService().webLogin(hashMap), new UserSyncCallback(2), false);
			// The dialog is dismissed once the request has been handed to enqueueRequest; the
			// reply is handled by the UserSyncCallback.
			qrScannerDialog.dismiss();
		}
	}

	@Override
	public void onInput(String value) {
		PWMView pwmView = (PWMView) this.target;
		int i = PWMView.NO_FLAGS;
		// Non-numeric text makes parseDouble throw NumberFormatException, which propagates to the
		// caller.
		double parseDouble = Double.parseDouble(value);
		double d = pwmView.maxValue;
		// Clamps to the view's range: with max 100 and min 0, an input of 150 becomes 100 and -5
		// becomes 0. Max is checked first, so if min exceeded max, min would win.
		if (parseDouble > d) {
			parseDouble = d;
		}
		double d2 = pwmView.minValue;
		if (parseDouble < d2) {
			parseDouble = d2;
		}
		pwmView.setValue(parseDouble, 0);
		// The view's frequency field is pushed to the device as parameter 22 only when a host
		// listener exists, the scope is connected and its device object is present.
		ApiCallback2 listener = pwmView.host;
		if (listener != null) {
			double current = pwmView.frequency;
			if (((ScopeFragment) listener.target).device.isConnected() && ((ScopeFragment) listener.target).device.device != null) {
				((ScopeFragment) listener.target).device.device.setParameter(current, 22);
			}
		}
	}

	/**
	 * Shifts the time cursor by d seconds; i picks rounding direction and is passed on to the
	 * query, and i == 0 also scrolls the graph overlays.
	 */
	public void onSeek(double d, int i) {
		ScopeController3 scopeController = (ScopeController3) this.target;
		// Seeking is ignored while the controller is prepared.
		if (!scopeController.prepared) {
			// Converts seconds to a sample index. With d 0.01 and secondsPerSample 0.001 this
			// gives 10.
			int d2 = (int) (d / scopeController.secondsPerSample);
			// With a delay, the index snaps to a multiple of delayCount: for 10 and delayCount 4,
			// i == 1 gives (2 + 1) * 4 = 12, otherwise 2 * 4 = 8. An exact multiple such as 8
			// still moves up to 12 when i == 1.
			if (scopeController.hasDelay) {
				d2 = i == 1 ? ((d2 / scopeController.delayCount) + 1) * scopeController.delayCount : (d2 / scopeController.delayCount) * scopeController.delayCount;
			}
			scopeController.cursorValue = jnia.queryValue(d2, i);
			if (i == 0) {
				AutomotiveFragment instance = AutomotiveFragment.instance;
				ArrayList layers = (instance != null ? instance.binding.graphView : null).overlays;
				// Removals are collected and applied after iterating, because removing from the
				// list inside the iterator loop would throw ConcurrentModificationException.
				ArrayList removedLayers = new ArrayList();
				Iterator it = layers.iterator();
				while (it.hasNext()) {
					GraphLayer graphLayer = (GraphLayer) it.next();
					// getThreshold(100) returning 5.0 marks layers handled as RulerOverlay and 7.0
					// those handled as MarkerOverlay2; the casts rely on that pairing.
					if (graphLayer.getThreshold(100) == 5.0d) {
						RulerOverlay rulerOverlay = (RulerOverlay) graphLayer;
						// Rulers move left by d, and originX follows coordX; any ruler pushed
						// below 0 is dropped from the graph.
						rulerOverlay.coordX = (float) (rulerOverlay.coordX - d);
						rulerOverlay.originX = rulerOverlay.coordX;
						if (rulerOverlay.coordX < 0.0f) {
							removedLayers.add(graphLayer);
						}
					} else if (graphLayer.getThreshold(100) == 7.0d) {
						MarkerOverlay2 markerOverlay2 = (MarkerOverlay2) graphLayer;
						ArrayList removedMarkers = new ArrayList();
						for (MarkerOverlay2.Marker marker : (List<MarkerOverlay2.Marker>) markerOverlay2.markers) {
							// Markers shift by the same amount and those below 0 are removed from
							// that overlay only, leaving the overlay itself in place.
							marker.ratio = (float) (marker.ratio - d);
							if (marker.ratio < 0.0f) {
								removedMarkers.add(marker);
							}
						}
						markerOverlay2.markers.removeAll(removedMarkers);
					}
				}
				layers.removeAll(removedLayers);
			}
			scopeController.exportTask.getClass();
			// Each seek runs the export task on a newly created single-thread executor, so it runs
			// off the calling thread.
			Executors.newSingleThreadExecutor().execute(scopeController.exportTask);
			MainActivity.getInstance().setSize(1399);
		}
	}

	@Override
	public void onText(String text) {
		// Shows the received text on the right-hand side of the target view.
		DualTextView dualTextView = (DualTextView) this.target;
		int i = WaveformDetailsDialog.DEFAULT_FLAG;
		dualTextView.setRightText(text);
	}

	@Override
	public void onCancel() {
		// The operation's cancel() is package-private in androidx.fragment, so it is reached reflectively.
		try {
			// getDeclaredMethod looks only at methods declared on the target's exact class, not
			// inherited ones. A missing method or a failed invoke is logged and the cancel is
			// skipped.
			java.lang.reflect.Method cancel = this.target.getClass().getDeclaredMethod("cancel");
			cancel.setAccessible(true);
			cancel.invoke(this.target);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}

	public void onLoginFinished(boolean z) {
		Dialog dialog = (Dialog) this.target;
		int i = UserLoginDialog.NONE;
		if (z) {
			// 8 is View.GONE; the progress indicator is hidden on both outcomes.
			dialog.findViewById(R.id.progressLogin).setVisibility(8);
			dialog.dismiss();
			return;
		}
		dialog.findViewById(R.id.progressLogin).setVisibility(8);
		// On failure the typed code is cleared and the listener is told about the empty input, so
		// the entry starts over.
		KeyboardT9View keyboardT9View = (KeyboardT9View) dialog.findViewById(R.id.numberKeyboard);
		keyboardT9View.input = "";
		LoginEmailCallback loginEmailCallback = keyboardT9View.listener;
		if (loginEmailCallback != null) {
			loginEmailCallback.onCodeEntered("");
		}
	}

	/**
	 * Critical-section body: case 27 loads client metrics, case 28 cleans up the event store, and
	 * every other caseId resets the metrics store held by an Uploader target and returns null.
	 */
	@Override
	public Object execute() {
		int i = this.caseId;
		if (i == 27) {
			return ((ClientHealthMetricsStore) this.target).loadClientMetrics();
		}
		if (i != 28) {
			// Uploader keeps its metrics store private; the reset goes through reflection.
			try {
				// The field is looked up on Uploader.class, so target must be an Uploader
				// instance. Any reflection failure is logged and null is returned without a reset.
				java.lang.reflect.Field store = Uploader.class.getDeclaredField("clientHealthMetricsStore");
				store.setAccessible(true);
				((ClientHealthMetricsStore) store.get(this.target)).resetClientMetrics();
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
			return null;
		}
		return ((EventStore) this.target).cleanUp();
	}

	@Override
	public Object construct() {
		// Gson object factory. Case 6 treats target as a Class and allocates it without running a
		// constructor; every other caseId treats target as a no-argument Constructor. Both wrap
		// any failure in a RuntimeException that names the target.
		switch (this.caseId) {
			case 6:
				try {
					return com.google.gson.internal.UnsafeAllocator.INSTANCE.newInstance((Class) this.target);
				} catch (Exception e) {
					throw new RuntimeException("Unable to create instance of " + this.target, e);
				}
			default:
				try {
					return ((Constructor) this.target).newInstance();
				} catch (Exception e) {
					throw new RuntimeException("Failed to invoke constructor " + this.target, e);
				}
		}
	}

	@Override
	public void onItemSelected(MaterialSpinner materialSpinner, int i, long j, Object obj) {
		switch (this.caseId) {
			case 8:
				LeakDetectorDialog leakDetectorDialog = (LeakDetectorDialog) this.target;
				int[] frequencies = LeakDetectorDialog.frequencies;
				// The chosen index is stored under "ALDF" before the detector frequency is set
				// from the same table entry.
				FeatureFlags2.putInt2(i, "ALDF");
				leakDetectorDialog.detector.frequency = LeakDetectorDialog.frequencies[i];
				double d = MainActivity.getInstance().scopeState.sampleRate;
				int size = leakDetectorDialog.controller.getSize();
				// Maps the stored frequency to a spectrum bin over the band up to half the sample
				// rate. With size 1024, a 1000 entry and a 48000 rate: 1024 * 1000 / 24000 =
				// 42.67, truncated to 42. The read uses 5 as its default index.
				leakDetectorDialog.frequencyIndex = (int) ((size * LeakDetectorDialog.frequencies[FeatureFlags2.getInt2("ALDF", 5)]) / (d / 2.0d));
				return;
			default:
				Dialog dialog = (PurchaseDialog) this.target;
				int i2 = PurchaseDialog.defaultValue;
				// Position 0 disables the purchase button and any other position enables it.
				if (i == 0) {
					dialog.findViewById(R.id.purchaseButton).setEnabled(false);
					return;
				} else {
					dialog.findViewById(R.id.purchaseButton).setEnabled(true);
					return;
				}
		}
	}

	@Override
	public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
		switch (this.caseId) {
			case 14:
				PurchaseAcknowledger purchaseAcknowledger = (PurchaseAcknowledger) this.target;
				// A null list is ignored; otherwise all listed purchases go to the acknowledger.
				if (list != null) {
					purchaseAcknowledger.acknowledgePurchases(list);
					return;
				}
				return;
			default:
				BillingSetupListener billingSetupListener = (BillingSetupListener) this.target;
				// Purchases are acknowledged and then recorded one by one, but only when the list
				// is non-empty.
				if (list != null && list.size() > 0) {
					billingSetupListener.manager.acknowledgePurchases(list);
					Iterator it = list.iterator();
					while (it.hasNext()) {
						PurchaseManager.recordGooglePurchase((Purchase) it.next());
					}
				}
				// The ready flags and the upload run even with no purchases, so the manager
				// becomes ready after every query response.
				billingSetupListener.manager.ready = true;
				PurchaseManager.getInstance().googleReady = true;
				PurchaseManager.getInstance().uploadPurchases();
				return;
		}
	}

	@Override
	public void onFrame(byte b, byte[] data, int length) {
		switch (this.caseId) {
			case 18:
				ScanConfigurator scanConfigurator = (ScanConfigurator) this.target;
				scanConfigurator.getClass();
				// A reply is accepted only when it is 13 bytes long and starts with 6; the char
				// cast keeps that comparison to the exact byte value. A null frame sets code 0, a
				// first byte of 241 sets 10, and any other reject leaves the fields unchanged.
				if (data == null || ((char) data[0]) != 6 || length != 13) {
					if (data == null) {
						scanConfigurator.sweepCodeA = 0;
					} else if ((data[0] & 255) == 241) {
						scanConfigurator.sweepCodeA = 10;
					}
				} else {
					scanConfigurator.sweepCodeA = (byte) (data[1] & 255);
					scanConfigurator.sweepCodeB = (byte) (data[2] & 255);
					scanConfigurator.sweepCodeC = (byte) (data[3] & 255);
					scanConfigurator.sweepCodeD = (byte) (data[5] & 255);
					// Only a data[5] of 8, 10, 12 or 16 updates parameter 0, and 8 also updates
					// parameter 1; other values leave both alone.
					if (scanConfigurator.sweepCodeD != 8) {
						if (scanConfigurator.sweepCodeD != 10) {
							if (scanConfigurator.sweepCodeD != 12) {
								if (scanConfigurator.sweepCodeD == 16) {
									scanConfigurator.dev.setParam(16.0d, 0);
								}
							} else {
								scanConfigurator.dev.setParam(12.0d, 0);
							}
						} else {
							scanConfigurator.dev.setParam(10.0d, 0);
						}
					} else {
						scanConfigurator.dev.setParam(8.0d, 0);
						scanConfigurator.dev.setParam(8.0d, 1);
					}
					scanConfigurator.selectedIndex = data[6] & 255;
					// Selection value 2 rescales channels 0 and 1, and only when the device has a
					// channel array.
					if (scanConfigurator.selectedIndex == 2 && scanConfigurator.dev.channels != null) {
						scanConfigurator.dev.channels[0].updateScale();
						scanConfigurator.dev.channels[1].updateScale();
					}
					// Reads bytes 7 to 10 as one big-endian 32-bit value: 00 00 01 00 gives 256,
					// so retryCount below becomes 264.
					scanConfigurator.pendingCount = ((((data[9] & 255) << 16) | ((data[7] & 255) << 24)) | ((data[8] & 255) << 8)) | (data[10] & 255);
					scanConfigurator.retryCount = scanConfigurator.pendingCount + 8;
					byte b2 = data[11];
					byte b3 = data[12];
				}
				// Cleared on every path, including rejected and null frames, so a waiting caller
				// is released whatever arrived.
				scanConfigurator.running = false;
				return;
			case 20:
				DecoderSettings decoderSettings = (DecoderSettings) this.target;
				decoderSettings.getClass();
				if (data == null || ((char) data[0]) != 6 || length != 13) {
					if (data == null) {
						decoderSettings.mode = 0;
					} else if ((data[0] & 255) == 241) {
						decoderSettings.mode = 10;
					}
				} else {
					decoderSettings.mode = (byte) (data[1] & 255);
					decoderSettings.channelMask = (byte) (data[2] & 255);
					byte b4 = data[3];
					byte b5 = data[4];
					decoderSettings.resolutionCode = (byte) (data[5] & 255);
					if (decoderSettings.resolutionCode != 8) {
						if (decoderSettings.resolutionCode != 10) {
							if (decoderSettings.resolutionCode != 12) {
								if (decoderSettings.resolutionCode == 16) {
									decoderSettings.engine.setParam(16.0d, 0);
								}
							} else {
								decoderSettings.engine.setParam(12.0d, 0);
							}
						} else {
							decoderSettings.engine.setParam(10.0d, 0);
						}
					} else {
						decoderSettings.engine.setParam(8.0d, 0);
						decoderSettings.engine.setParam(8.0d, 1);
					}
					decoderSettings.depthCode = data[6] & 255;
					// Same big-endian layout as the scan reply: bytes 7 to 10 form sizeValue, and
					// sizeEnd adds 8.
					decoderSettings.sizeValue = ((((data[9] & 255) << 16) | ((data[7] & 255) << 24)) | ((data[8] & 255) << 8)) | (data[10] & 255);
					decoderSettings.sizeEnd = decoderSettings.sizeValue + 8;
					// Bytes 11 and 12 form a big-endian 16-bit offset, for example 01 02 giving
					// 258.
					decoderSettings.offsetValue = ((data[11] & 255) << 8) | (data[12] & 255);
				}
				// Cleared whether or not the frame parsed.
				decoderSettings.ready = false;
				return;
			case 23:
				((NetScopeDevice) this.target).writeBytes(data, 0, length);
				return;
			case 24:
				((OscilloscopeDevice) this.target).writeBytes(data, 0, length);
				return;
			default:
				ScopeDevice scopeDevice = (ScopeDevice) this.target;
				// Frames under 8 bytes report 23 on the device itself. When activeFlag is set the
				// header parser takes over, and frames shorter than 16 bytes report 23 to the
				// listener.
				if (length < 8) {
					scopeDevice.setSize(23);
				} else if (scopeDevice.activeFlag) {
					scopeDevice.deviceInfo.parseHeader(data, true);
				} else if (data == null || length < 16) {
					scopeDevice.listener.setSize(23);
				} else {
					DeviceHeader deviceInfo = scopeDevice.deviceInfo;
					deviceInfo.getClass();
					// Checking the real array length as well as the length argument keeps the
					// fixed offsets below inside the array.
					if (data.length < 16 || !hasValidBufferSize(data)) {
						scopeDevice.listener.setSize(23);
					} else {
						OptionGroup[] controls = ((SoundEngine) deviceInfo.host).controls;
						deviceInfo.payload = null;
						deviceInfo.bufferSize = 0;
						// Bytes 2 and 3 hold the firmware version, bytes 4 to 7 the record length,
						// and bytes 8 to 11 the buffer size, each read big-endian.
						deviceInfo.firmwareMajor = data[2] & 255;
						deviceInfo.firmwareMinor = data[3] & 255;
						deviceInfo.recordLength = ((data[7] & 255) << 0) | ((data[4] & 255) << 24) | ((data[5] & 255) << 16) | ((data[6] & 255) << 8);
						deviceInfo.bufferSize = ((data[11] & 255) << 0) | ((data[8] & 255) << 24) | ((data[9] & 255) << 16) | ((data[10] & 255) << 8);
						// The 56-byte payload is copied from offset 16 only when the frame has at
						// least 72 bytes; shorter frames leave it all zero.
						deviceInfo.payload = new byte[56];
						if (length - 16 >= 56) {
							System.arraycopy(data, 16, deviceInfo.payload, 0, 56);
						}
						controls[0] = null;
						controls[1] = null;
						controls[2] = null;
						controls[3] = null;
						scopeDevice.deviceInfo.channels = 4;
						// The parsed buffer size becomes pendingOps, and the decoder's raw and
						// sample arrays are sized from it plus 4, which is why hasValidBufferSize
						// caps it.
						scopeDevice.pendingOps = scopeDevice.deviceInfo.bufferSize;
						AudioFrameDecoder audioFrameDecoder = scopeDevice.dataDecoder;
						int i5 = scopeDevice.pendingOps;
						DecoderSettings readBuffer = scopeDevice.readBuffer;
						audioFrameDecoder.lastRate = 0;
						audioFrameDecoder.settings = readBuffer;
						audioFrameDecoder.rawBytes = new byte[(i5 + 4)];
						audioFrameDecoder.sampleBuffer = new short[(i5 + 4)];
						// Five ranges are built, each a scale value paired with an integer.
						scopeDevice.bands = new ChannelRange[]{new ChannelRange(0.78125d, 8), new ChannelRange(2.5d, 6), new ChannelRange(6.25d, 3), new ChannelRange(12.5d, 2), new ChannelRange(25.0d, 1)};
						scopeDevice.init(scopeDevice.listener, scopeDevice.deviceInfo.channels, 12, null, 0);
						scopeDevice.listeners.add(scopeDevice.timeBase);
						DeviceHeader deviceInfo2 = scopeDevice.deviceInfo;
						if (deviceInfo2.payload != null) {
							byte[] payload = deviceInfo2.payload;
							double readIntAsDouble = DeviceHeader.readIntAsDouble(payload, 40);
							double readIntAsDouble2 = DeviceHeader.readIntAsDouble(payload, 44);
							double readIntAsDouble3 = DeviceHeader.readIntAsDouble(payload, 48);
							double readIntAsDouble4 = DeviceHeader.readIntAsDouble(payload, 52);
							// The same zero table is passed for both trailing arguments of
							// setPrimaryValues.
							double[][] zeros = {new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d}, new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d}, new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d}, new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d}};
							double d = readIntAsDouble2;
							// Reads 20 voltages at 2-byte steps from payload offsets 0 to 38 into
							// 4 rows of 5.
							double[][] voltages = {new double[]{DeviceHeader.readVoltage(payload, 0), DeviceHeader.readVoltage(payload, 2), DeviceHeader.readVoltage(payload, 4), DeviceHeader.readVoltage(payload, 6), DeviceHeader.readVoltage(payload, 8)}, new double[]{DeviceHeader.readVoltage(payload, 10), DeviceHeader.readVoltage(payload, 12), DeviceHeader.readVoltage(payload, 14), DeviceHeader.readVoltage(payload, 16), DeviceHeader.readVoltage(payload, 18)}, new double[]{DeviceHeader.readVoltage(payload, 20), DeviceHeader.readVoltage(payload, 22), DeviceHeader.readVoltage(payload, 24), DeviceHeader.readVoltage(payload, 26), DeviceHeader.readVoltage(payload, 28)}, new double[]{DeviceHeader.readVoltage(payload, 30), DeviceHeader.readVoltage(payload, 32), DeviceHeader.readVoltage(payload, 34), DeviceHeader.readVoltage(payload, 36), DeviceHeader.readVoltage(payload, 38)}};
							((SoundEngine) deviceInfo2.host).settings.setPrimaryValues(voltages, zeros, zeros);
							((SoundEngine) deviceInfo2.host).settings.setScales(new double[][]{new double[]{readIntAsDouble, readIntAsDouble, readIntAsDouble, readIntAsDouble, readIntAsDouble}, new double[]{d, d, d, d, d}, new double[]{d, d, d, d, readIntAsDouble3}, new double[]{d, d, d, d, readIntAsDouble4}});
						}
						// The worker thread starts only after init, the listener registration and
						// calibration are done.
						new TaskThread(scopeDevice, 12).start();
					}
				}
				return;
		}
	}

	/**
	 * Applies the same big-endian read as the parser to bytes 8 to 11. A set high bit makes the
	 * value negative, and a value above Integer.MAX_VALUE - 4 would overflow the +4 array sizes,
	 * so both are rejected.
	 */
	private static boolean hasValidBufferSize(byte[] data) {
		int size = ((data[11] & 255) << 0) | ((data[8] & 255) << 24) | ((data[9] & 255) << 16) | ((data[10] & 255) << 8);
		return size >= 0 && size <= Integer.MAX_VALUE - 4;
	}

	@Override
	public void onJsonResult(int i, JSONObject response) {
		switch (this.caseId) {
			// The UI is refreshed before the response is inspected. A null response does nothing
			// further.
			case 16:
				ActionRunnable2 actionRunnable = (ActionRunnable2) this.target;
				MainActivity.getInstance();
				MainActivity.refreshUi();
				if (response != null) {
					try {
						// The action runs unless error is true and a message is present, in which
						// case the message is toasted. A missing "error" key makes getBoolean
						// throw, so the action silently does not run.
						if (!response.getBoolean("error") || !response.has("message")) {
							actionRunnable.run();
							return;
						} else {
							App.showToast(response.getString("message"));
							return;
						}
					} catch (JSONException unused) {
						return;
					}
				} else {
					return;
				}
			default:
				DeviceListCallback callback = (DeviceListCallback) this.target;
				if (response != null) {
					try {
						// Unlike case 16, a missing "error" key counts as success here and the
						// response is forwarded to the wrapped callback.
						if (!response.has("error") || !response.getBoolean("error") || !response.has("message")) {
							callback.onJsonResult(i, response);
							return;
						} else {
							App.showToast(response.getString("message"));
							return;
						}
					} catch (JSONException unused2) {
						return;
					}
				} else {
					return;
				}
		}
	}

	@Override
	public void subscribe(FlowableEmitter emitter) {
		long j = 0;
		// Reads the transport's input stream until the subscriber cancels or the transport closes.
		// Each frame that ends in two 0xFF bytes is emitted as a Packet2, and each 1536-byte
		// sample block is decoded into samples before the transport's ringBuffer is emitted.
		Device usbTransport = (Device) this.target;
		usbTransport.getClass();
		DataInputStream dataInputStream = new DataInputStream(usbTransport.input);
		while (!emitter.isCancelled() && !usbTransport.closed) {
			// Holding the transport's lock for each frame keeps other code that locks the
			// transport from touching buffer and samples mid-frame.
			synchronized (usbTransport) {
				try {
					// The buffer is zeroed first so bytes from a longer earlier frame cannot show
					// through.
					Arrays.fill(usbTransport.buffer, 0, usbTransport.buffer.length, (byte) 0);
					// 999 is only a bound until the first byte arrives; that byte then sets the
					// frame length, so a frame is its first byte plus that many more.
					int i = 999;
					int i2 = 0;
					while (i2 < i + 1) {
						int read = usbTransport.input.read();
						// A gap of more than 10 ms between bytes restarts the frame at index 0, so
						// the late byte becomes the new length byte. Because j starts at 0, the
						// first read always takes this branch.
						if (System.currentTimeMillis() - j > 10) {
							i2 = 0;
						}
						j = System.currentTimeMillis();
						// End of stream stops the frame early; the bytes read so far are still
						// checked below.
						if (read == -1) {
							break;
						}
						usbTransport.buffer[i2] = (byte) (read & 255);
						if (i2 == 0) {
							i = read & 255;
						}
						// two 0xFF bytes start a block of packed 12-bit samples
						if (i2 == 1 && usbTransport.buffer[0] == -1 && usbTransport.buffer[1] == -1) {
							// The two 0xFF markers are overwritten by the 1536-byte block. i2 is
							// set to 1538 to flag the block for decoding.
							dataInputStream.readFully(usbTransport.buffer, 0, 1536);
							i2 = 1538;
							break;
						}
						i2++;
					}
					// Emits only frames longer than 3 bytes whose last two bytes are both 0xFF.
					if (i2 > 3 && usbTransport.buffer[i2 - 2] == -1 && usbTransport.buffer[i2 - 1] == -1) {
						emitter.onNext(new Packet2(usbTransport.buffer, i2, true));
					}
					if (i2 == 1538) {
						int i3 = 0;
						// Each 6-byte group holds four 12-bit samples: bytes 0 to 3 give the low 8
						// bits, and the nibbles of bytes 4 and 5 give bits 8 to 11. With b0 0x34
						// and b4 0xA2, sample 0 is 0xA34 and sample 1 takes 0x2 as its top bits.
						// 256 groups give 1024 samples.
						for (int i4 = 0; i4 < 1536; i4 += 6) {
							usbTransport.samples[i3] = (short) ((usbTransport.buffer[i4] & 255) | ((usbTransport.buffer[i4 + 4] & 240) << 4));
							usbTransport.samples[i3 + 1] = (short) ((usbTransport.buffer[i4 + 1] & 255) | ((usbTransport.buffer[i4 + 4] & 15) << 8));
							usbTransport.samples[i3 + 2] = (short) ((usbTransport.buffer[i4 + 2] & 255) | ((usbTransport.buffer[i4 + 5] & 240) << 4));
							usbTransport.samples[i3 + 3] = (short) ((usbTransport.buffer[i4 + 3] & 255) | ((usbTransport.buffer[i4 + 5] & 15) << 8));
							i3 += 4;
						}
						emitter.onNext(usbTransport.ringBuffer);
					}
				} catch (Exception e) {
					// Errors after cancellation or close end the loop quietly; any other error is
					// passed to onError and reading continues.
					if (emitter.isCancelled() || usbTransport.closed) {
						break;
					}
					emitter.onError(e);
				}
			}
		}
		// Reached only after cancellation, close, or an error raised once closed.
		emitter.onComplete();
	}

}
