/*
 * Handles clicks for several screens, choosing the action by the mode given at construction and
 * casting the two stored objects to the types that mode expects. Mode 0 toggles a protocol entry
 * and refreshes its list. Mode 1 copies a string to the clipboard. Mode 2 passes an access check,
 * switches the probe panel's views, and queues a GET for the online probe catalog on a shared
 * Volley queue. It then refills the static download list from a local probes file or the bundled
 * asset. Mode 3 opens a file picker. Mode 4 and the default case add a probe to the ProbesManager
 * and save it.
 */
package com.mideto;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.BaseAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mideto.hscope.App;
import com.mideto.hscope.Data.Models.ChannelNamesManager;
import com.mideto.hscope.HWInterface.Framework.ProbesManager;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.Probes_Download_List;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers must pass first and second objects that match the mode, because each case casts them
 * without checks and a mismatch fails with ClassCastException at click time, not at construction.
 */
public final class ActionClickListener2 implements View.OnClickListener {

    public ActionClickListener2(Object first, int mode, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                BaseAdapter adapter1 = (ChannelListAdapter) first;
                ProtocolEntry config1 = (ProtocolEntry) second;
                // The flag is flipped before validate() runs, and notifyDataSetChanged() redraws
                // the rows only after validation.
                config1.enabled = !config1.enabled;
                ChannelNamesManager.getInstance().validate();
                adapter1.notifyDataSetChanged();
                break;
            }
            case 1: {
                Activity activity1 = (Activity) first;
                String link2 = (String) second;
                int defaultValue = CloudShareDialog.defaultValue;
                ClipboardManager clipboard1 = (ClipboardManager) activity1.getSystemService(
                        android.content.Context.CLIPBOARD_SERVICE);
                // The label is the clip's description for the system; the copied text is the
                // string passed as second.
                ClipData clip1 = ClipData.newPlainText("HScope Waveform Cloud ID", link2);
                clipboard1.setPrimaryClip(clip1);
                break;
            }
            case 2: {

                Dialog dlg4 = (ProbeImportDialog) first;
                StatusTextCallback owner4 = (StatusTextCallback) second;
                int code3 = ProbeImportDialog.DEFAULT_VALUE;
                // Nothing happens, not even dismissal, unless the access check with true passes.
                if (AccessChecker.isAllowed(true)) {
                    dlg4.dismiss();
                    SettingsClickHandler handler1 = owner4.owner;
                    handler1.views.infoLayout.setVisibility(View.GONE);
                    handler1.views.headerLayout.setVisibility(View.VISIBLE);
                    // A second check with false picks the layout. When it fails, the progress text
                    // shows; when it passes, the main constraint layout shows. The download list
                    // is hidden in both cases.
                    if (!AccessChecker.isAllowed(false)) {
                        handler1.views.progressText.setVisibility(View.VISIBLE);
                        handler1.views.downloadList.setVisibility(View.GONE);
                    } else {
                        handler1.views.progressText.setVisibility(View.GONE);
                        handler1.views.downloadList.setVisibility(View.GONE);
                        handler1.views.mainConstraint.setVisibility(View.VISIBLE);
                    }

                    Probes_Download_List downloadList = handler1.views.downloadList;
                    CompatUtils listener4 = new CompatUtils();
                    HashMap headers;
                    // The header map is built once and cached in ViewRegistry.registry, so later
                    // requests reuse the same User-Agent. With no App instance, the version part
                    // of the value is 0.
                    if (ViewRegistry.registry == null) {
                        headers = new HashMap<String, String>();
                        headers.put("User-Agent", "HScope " + (App.instance != null ? App.instance.versionCode : 0));
                        ViewRegistry.registry = headers;
                    }
                    headers = ViewRegistry.registry;
                    CompatUtils failed = new CompatUtils();
                    SilentErrorListener errorListener1 = new SilentErrorListener();
                    // GET request to the catalog path on the host given by ApiClient.host, with
                    // the cached headers and a null body; listener4 and failed are the two
                    // CompatUtils callbacks, and SilentErrorListener receives errors.
                    CustomRequest request2 = new CustomRequest(
                            listener4,
                            Request.Method.GET,
                            ApiClient.host("https://probe-catalog.example") + "/api/probes",
                            headers,
                            null,
                            failed,
                            errorListener1
                    );

                    // Shared request queue, created on first use
                    MainActivity activity2 = MainActivity.getInstance();
                    ApiCallback2 apiCallback3;
                    // Creation is guarded by the class lock, so concurrent clicks build only one
                    // singleton. The activity is stored statically so that a lost queue can be
                    // rebuilt later.
                    synchronized (ApiCallback2.class) {
                        if (ApiCallback2.instance == null) {
                            ApiCallback2 created = new ApiCallback2(0);
                            ApiCallback2.activity = activity2;
                            if (created.requestQueue == null) {
                                created.requestQueue = Volley.newRequestQueue(activity2.getApplicationContext());
                            }
                            ApiCallback2.instance = created;
                        }
                        apiCallback3 = ApiCallback2.instance;
                    }
                    // If the singleton exists but its queue is null, a new queue is made from the
                    // stored activity's application context before the request is added.
                    if (apiCallback3.requestQueue == null) {
                        apiCallback3.requestQueue = Volley.newRequestQueue(ApiCallback2.activity.getApplicationContext());
                    }
                    ((RequestQueue) apiCallback3.requestQueue).add(request2);

                    // Offline Probe List
                    String content4 = FileUtils2.readFileText("probes_db.json");
                    // The local file copy takes precedence. An empty read or unparsable JSON
                    // leaves jsonArray3 null, which falls back to the bundled asset of the same
                    // name.
                    JSONArray jsonArray3 = null;
                    if (!content4.isEmpty()) {
                        try {
                            jsonArray3 = new JSONArray(content4);
                        } catch (JSONException e5) {
                            e5.printStackTrace();
                        }
                    }
                    if (jsonArray3 == null) {
                        try {
                            InputStream ins2 = MainActivity.getInstance().getAssets().open("probes_db.json");
                            // available() is taken as the full asset size. The text is parsed only
                            // when a single read() fills the array exactly; otherwise jsonArray3
                            // stays null.
                            int size3 = ins2.available();
                            byte[] buffer7 = new byte[size3];
                            if (ins2.read(buffer7) == buffer7.length) {
                                String json2 = new String(buffer7);
                                jsonArray3 = new JSONArray(json2);
                            }
                        } catch (IOException e5) {
                            e5.printStackTrace();
                        } catch (JSONException e5) {
                            e5.printStackTrace();
                        }
                    }

                    downloadList.getClass();
                    // The static list is cleared and the selection set to -1 before filling, so a
                    // click with no readable data leaves an empty list with nothing selected.
                    ArrayList list5 = Probes_Download_List.downloadItems;
                    list5.clear();
                    Probes_Download_List.selectedPosition = -1;

                    if (jsonArray3 != null) {
                        try {
                            // A malformed entry ends the loop through the catch; entries added
                            // before it remain in the list.
                            for (int i3 = 0; i3 < jsonArray3.length(); i3++) {
                                JSONObject json3 = jsonArray3.getJSONObject(i3);
                                list5.add(new ProbeSpec(json3));
                            }
                        } catch (JSONException e5) {
                            e5.printStackTrace();
                        }
                    }
                }
                break;
            }
            case 3: {
                Dialog dialog3 = (ProbeImportDialog) first;
                ConfigFileHandler handler3 = (ConfigFileHandler) second;
                int code2 = ProbeImportDialog.DEFAULT_VALUE;
                // The dialog closes first. The picker then gets a new ConfigFileHandler(15) as its
                // result handler; handler3 itself is not passed to it.
                dialog3.dismiss();
                handler3.getClass();
                MainActivity.getInstance().storageHelper.pickFile(
                        null,
                        "",
                        new ConfigFileHandler(15));
                break;
            }
            case 4: {
                ProbeDownloadAdapter adapter1 = (ProbeDownloadAdapter) first;
                ProbeSpec probe1 = (ProbeSpec) second;
                // The spec is wrapped as a ChannelConfig4, and the whole probe list is saved. The
                // spec is then removed from this adapter's rows before the list redraws.
                ProbesManager.instance.probeList.add(new ChannelConfig4(probe1));
                ProbesManager.instance.saveProbes();
                adapter1.items.remove(probe1);
                adapter1.notifyDataSetChanged();
                break;
            }

            default: {
                BaseAdapter adapter1 = (ProbeDownloadAdapter) first;
                ChannelConfig4 config1 = (ChannelConfig4) second;
                // The manager is created if absent. The config is appended and saved before the
                // list redraws and the success toast shows.
                if (ProbesManager.instance == null) {
                    ProbesManager.instance = new ProbesManager();
                }
                ProbesManager.instance.probeList.add(config1);
                ProbesManager.instance.saveProbes();
                adapter1.notifyDataSetChanged();
                App.showToastResource(R.string.import_success);
                break;
            }
        }
    }

    /**
     * The meaning of first and second depends on mode; the cases in onClick define which types
     * they must be.
     */
    public final Object first;
    public final Object second;
    public final int mode;
}
