/*
 * Supplies maker names and index lookups into them. loadMakers first parses the cached "wm_data"
 * JSON and falls back to the bundled makers.json asset when that fails. The returned list always
 * starts with "N/A".
 */
package com.mideto;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import com.mideto.hscope.MainActivity;

public class MakerList {
    /**
     * Null or empty input maps to 0, the "N/A" slot. Otherwise it returns the position of the
     * exact match, or makers.length when nothing matches. For example, with ["N/A","A","B"], "B"
     * gives 2 and "C" gives 3.
     */
    public static int indexOfMaker(String string) {
        if (string == null || string.isEmpty())
            return 0;
        String[] makers = loadMakers();
        int i = 0;
        for (String s : makers) {
            if (s.equals(string))
                break;
            i++;
        }
        return i;
    }

    public static String[] loadMakers() {
        // Queues an API refresh only when access and login checks pass and at least 86400000 ms
        // (24 hours) have passed since "wm_last_sync".
        if (
                AccessChecker.isAllowed(false)
                        && Billing.isLoggedIn(false)
                        && System.currentTimeMillis() - FeatureFlags2.getPrefs().getLong("wm_last_sync", 0L) >= 86400000L
                )
            ApiHelper.enqueueRequest(
                    ApiClient.createDefaultService().getMakers(),
                    new UserSyncCallback(10),
                    false
            );
        String json = FeatureFlags2.getString2("wm_data", "");
        JSONArray array = null;
        try {
            array = new JSONArray(json);
        } catch (JSONException e1) {
            try {
                InputStream is = MainActivity.getInstance().getAssets().open("makers.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                // The asset is used only if a single read returns all available bytes.
                if (is.read(buffer) == size) {
                    String newline = new String(buffer);
                    array = new JSONArray(newline);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        List<String> list = new ArrayList<>();
        list.add("N/A");
        for (int i = 0; i < array.length(); i++) {
            try {
                list.add(array.getString(i));
            } catch (JSONException ignored) {
            }
        }
        return list.toArray(new String[0]);
    }
}
