/*
 * Adapts one stored target object to six callback interfaces, and each callback casts the target
 * to the type it expects, so a target of the wrong type fails with a ClassCastException only when
 * that callback runs. Only onJsonResult looks at kind: kind 0 stores a favourites list and runs a
 * ToggleAction, and any other kind applies a user JSON response and posts a result code to the
 * main thread. onSample reloads a saved CSV recording into a voltmeter's DataLogger and then
 * notifies its listeners on the UI thread. The other callbacks forward to an OkHttp event
 * listener, a WorkInitializer or a scope configuration.
 */
package com.mideto;

import android.os.Handler;
import android.os.Looper;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.mideto.hscope.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CallbackAdapter implements JsonResultListener, EventListener.Factory, SampleListener, Marker2, SynchronizationGuard.CriticalSection, WaveformCallback {

    /**
     * Chooses the branch in onJsonResult; every other callback ignores it.
     */
    public final int kind;
    /**
     * Receiver whose real type depends on which interface the adapter is used through.
     */
    public final Object target;

    public CallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onJsonResult(int status, JSONObject jsonObject) {
        switch (kind) {
            // Every kind except 0 lands here; writing default first does not change how a switch
            // matches.
            default: {
                CallbackAdapter2 listener = (CallbackAdapter2)target;
                // When handleResponseCode returns true, the JSON is not applied and the listener
                // gets code 0; otherwise the user JSON is applied and the UI refreshed, giving
                // code 1, or code 2 if parsing throws.
                if (ApiHelper.handleResponseCode(status, jsonObject)) {
                    // A Handler on the main looper makes the listener's task run on the UI thread,
                    // whatever thread delivered the response.
                    new Handler(Looper.getMainLooper()).post(new ActionTask2(listener, 0));
                } else {
                    try {
                        Billing.applyUserJson(jsonObject);
                        Billing.refreshUi();
                        new Handler(Looper.getMainLooper()).post(new ActionTask2(listener, 1));
                    } catch (JSONException jSONException) {
                        new Handler(Looper.getMainLooper()).post(new ActionTask2(listener, 2));
                    }
                }

                break;
            }
            case 0:
                ToggleAction action = (ToggleAction)this.target;
                // A null response is ignored, and the action does not run.
                if (jsonObject != null) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("favourites");
                        ArrayList<String> macList = new ArrayList<String>();
                        int j = jsonArray.length();
                        int i;
                        for (i = 0; i < j; i++) {
                            try {
                                String mac = jsonArray.getString(i);
                                macList.add(mac);
                            } catch (JSONException jSONException) {
                                // A failed element read is rethrown unchecked, so it escapes the
                                // JSONException catch below and the method, and nothing is stored.
                                throw new RuntimeException(jSONException);
                            }
                        }
                        // The list is stored under user_favs before the action runs.
                        FeatureFlags2.putObject(macList, "user_favs");
                        action.execute();
                    } catch (JSONException jSONException) {
                        // A missing or non-array favourites field is only logged, and the action
                        // does not run.
                        jSONException.printStackTrace();
                    }
                }

        }
    }

    @Override
    public EventListener create(okhttp3.Call call) {
        // Every call gets the same target object back, so all OkHttp calls share one listener
        // instance.
        return (EventListener) target;
    }

    @Override
    public void onSample(RecordingInfo recordingInfo) {
        // Rebuilds the logger from a CSV file line by line. Before the header, only Interval and
        // Time lines are used. The Time line maps column names to indexes, and each later line is
        // one data row written at bufferIndex.
        final VoltmeterFragment fragment = (VoltmeterFragment) target;
        DataLogger dataLogger = fragment.state;

        File file = recordingInfo.file;

        dataLogger.stopLogging();
        dataLogger.resetBuffers();

        // Both channels start off and are turned on only by matching header columns, so a file
        // without CH-2 columns leaves channel 2 disabled.
        dataLogger.channelEnabled[0] = false;
        dataLogger.channelEnabled[1] = false;

        try {
            CsvReader csv = new CsvReader(new FileReader(file));
            boolean newSet = false;
            String s;
            // -1 means the column was absent from the header, and the parse for that column is
            // skipped.
            int ch1MaxIdx = -1;
            int ch1MinIdx = -1;
            int ch1DcIdx = -1;
            int ch1RmsIdx = -1;
            int ch2MaxIdx = -1;
            int ch2MinIdx = -1;
            int ch2DcIdx = -1;
            int ch2RmsIdx = -1;
            while ((s = csv.readLine()) != null) { // row
                if (newSet) {
                    // data row after the header line
                    String cutOutString = null;
                    try {
                        // Quoted fields are joined by "," so those separators become # and the
                        // leftover quotes are dropped. A decimal comma inside a value therefore
                        // survives, and the next step turns it into a dot: "0,01","1,5" becomes
                        // 0,01#1,5, then 0.01#1.5, then ["0.01","1.5"].
                        cutOutString = s.replace("\",\"", "#").replace("\"", "");
                    } catch (ArrayIndexOutOfBoundsException aie) {
                    }

                    if (cutOutString != null) {
                        try {
                            String[] values = cutOutString.replace(",", ".").split("#");

                            if (ch1MaxIdx >= 0) {
                                // Each max or min value also updates the running extreme held in
                                // the logger.
                                dataLogger.ch1MaxBuffer[dataLogger.bufferIndex] = Float.parseFloat(values[ch1MaxIdx]);
                                if (dataLogger.ch1MaxBuffer[dataLogger.bufferIndex] > dataLogger.ch1Max) {
                                    dataLogger.ch1Max = dataLogger.ch1MaxBuffer[dataLogger.bufferIndex];
                                }
                            }
                            if (ch1MinIdx >= 0) {
                                dataLogger.ch1MinBuffer[dataLogger.bufferIndex] = Float.parseFloat(values[ch1MinIdx]);
                                if (dataLogger.ch1MinBuffer[dataLogger.bufferIndex] < dataLogger.ch1Min) {
                                    dataLogger.ch1Min = dataLogger.ch1MinBuffer[dataLogger.bufferIndex];
                                }
                            }

                            if (ch1DcIdx >= 0) {
                                // The columns are stored as written here: CH-1 DC into timeStamps,
                                // CH-1 RMS into ch1Samples, CH-2 DC into ch2Samples and CH-2 RMS
                                // into ch2Sum.
                                dataLogger.timeStamps[dataLogger.bufferIndex] = Float.parseFloat(values[ch1DcIdx]);
                            }

                            if (ch1RmsIdx >= 0) {
                                dataLogger.ch1Samples[dataLogger.bufferIndex] = Float.parseFloat(values[ch1RmsIdx]);
                            }

                            if (ch2MaxIdx >= 0) {
                                dataLogger.ch2MaxBuffer[dataLogger.bufferIndex] = Float.parseFloat(values[ch2MaxIdx]);
                                if (dataLogger.ch2MaxBuffer[dataLogger.bufferIndex] > dataLogger.ch2Max) {
                                    dataLogger.ch2Max = dataLogger.ch2MaxBuffer[dataLogger.bufferIndex];
                                }
                            }

                            if (ch2MinIdx >= 0) {
                                dataLogger.ch2MinBuffer[dataLogger.bufferIndex] = Float.parseFloat(values[ch2MinIdx]);
                                if (dataLogger.ch2MinBuffer[dataLogger.bufferIndex] < dataLogger.ch2Min) {
                                    dataLogger.ch2Min = dataLogger.ch2MinBuffer[dataLogger.bufferIndex];
                                }
                            }

                            if (ch2DcIdx >= 0) {
                                dataLogger.ch2Samples[dataLogger.bufferIndex] = Float.parseFloat(values[ch2DcIdx]);
                            }

                            if (ch2RmsIdx >= 0) {
                                dataLogger.ch2Sum[dataLogger.bufferIndex] = Float.parseFloat(values[ch2RmsIdx]);
                            }

                            dataLogger.bufferIndex++;
                            // Skips the Interval and Time checks, so a parsed data row is never
                            // read as a header. A row with fewer fields than a mapped index throws
                            // instead. That exception is swallowed, bufferIndex stays put, and the
                            // line falls through to those checks.
                            continue;
                        } catch (ArrayIndexOutOfBoundsException aie) {

                        }
                    }
                }
                if (s.contains("Interval")) {
                    // Every non-digit is stripped and the rest is parsed, so a line holding
                    // "Interval:","250 ms" stores 250.
                    s = s.replaceAll("[\\D]", "");
                    dataLogger.intervalMs = Integer.parseInt(s);
                    continue;
                }
                if (s.contains("Time")) {
                    String cutOutString = s.replace("\"", "");
                    // Quotes are removed and the line is split on commas; fewer than two fields
                    // ends reading altogether.
                    String[] headers = cutOutString.split(",");

                    if (headers.length < 2) { // no headers found, stop reading
                        break;
                    }

                    for (int i = 0; i < headers.length; i++) {
                        if (headers[i].equals("CH-1 Max")) {
                            ch1MaxIdx = i;
                        }
                        if (headers[i].equals("CH-1 Min")) {
                            ch1MinIdx = i;
                        }
                        if (headers[i].equals("CH-1 DC")) {
                            ch1DcIdx = i;
                        }
                        if (headers[i].equals("CH-1 RMS")) {
                            ch1RmsIdx = i;
                        }
                        if (headers[i].equals("CH-2 Max")) {
                            ch2MaxIdx = i;
                        }
                        if (headers[i].equals("CH-2 Min")) {
                            ch2MinIdx = i;
                        }
                        if (headers[i].equals("CH-2 DC")) {
                            ch2DcIdx = i;
                        }
                        if (headers[i].equals("CH-2 RMS")) {
                            ch2RmsIdx = i;
                        }

                        // This check runs after each column, so a channel turns on as soon as any
                        // one of its four columns has been seen.
                        if (ch1MaxIdx > -1 || ch1MinIdx > -1 || ch1DcIdx > -1 || ch1RmsIdx > -1) {
                            dataLogger.channelEnabled[0] = true;
                        }
                        if (ch2MaxIdx > -1 || ch2MinIdx > -1 || ch2DcIdx > -1 || ch2RmsIdx > -1) {
                            dataLogger.channelEnabled[1] = true;
                        }
                    }


                    // From the next line on, each line is parsed as a data row.
                    newSet = true;
                    continue;
                }
            }
        } catch (FileNotFoundException e) {
            // A missing or unreadable file is only logged, and the notifier below still runs with
            // whatever was loaded.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Posts ListenerNotifier with code 3 to the UI thread once reading has finished or failed.
        MainActivity.getInstance().runOnUiThread(new ListenerNotifier(dataLogger, 3));

    }

    @Override
    public Object execute() {
        // Runs as the critical section of a SynchronizationGuard: it asks the WorkInitializer to
        // schedule its contexts and returns null as the section's result.
        WorkInitializer workInitializer = (WorkInitializer) target;
        workInitializer.ensureContextsScheduled();
        return null;
    }

    @Override
    public void onWaveformLoaded(ParsedRecording captureData) {
        MainActivity.ZipExporter exporter = (MainActivity.ZipExporter) target;
        // A null capture is ignored; otherwise its configuration is applied to the activity's
        // scope state.
        if (captureData != null) {
            exporter.activity.scopeState.applyConfig(captureData);
        }
    }
}
