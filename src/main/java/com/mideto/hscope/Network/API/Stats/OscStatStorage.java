/*
 * Persists the list of status entries as one JSON string under the preference key "stat_osc".
 * `load` parses it with the custom deserializer and prunes entries older than 24 hours through
 * `removeExpired`. It writes the shorter list back with `toJson2` only when something was removed.
 * A missing, empty or malformed string yields an empty list.
 */
package com.mideto.hscope.Network.API.Stats;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mideto.PrefsStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OscStatStorage {

    public static List load() {

        String storageKey = "stat_osc";
        List stats;
        String json = PrefsStore.getString2(storageKey, "");

        if (json != null && !json.isEmpty()) {
            Type listType = new TypeToken<ArrayList<OscStatObj>>() {
            }.getType();
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(OscStatObj.class, new OscStatObj.OscStatDeserializer())
                    .create();

            try {
                stats = gson.fromJson(json, listType);
            } catch (JsonSyntaxException e) {
                // Malformed JSON gives an empty list; nothing is then removed, so the stored
                // string is left as it was.
                stats = new ArrayList<OscStatObj>();
            }
        } else {
            stats = new ArrayList<OscStatObj>();
        }

        boolean itemRemoved = removeExpired(stats);
        if (itemRemoved) {
            PrefsStore.putString2(storageKey, toJson2(stats));
        }

        return stats;
    }

    public static String toJson2(List stats) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(OscStatObj.class, new OscStatObj.OscStatSerializer())
                .create();
        return gson.toJson(stats);
    }

    public static boolean removeExpired(List stats) {
        // 24 × 60 × 60 × 1000 = 86,400,000 ms. The test is strictly greater, so an entry exactly
        // one day old is kept.
        final long expirationTime = 24 * 60 * 60 * 1000;
        long currentTime = System.currentTimeMillis();
        List itemsToRemove = new ArrayList<>();

        // Matches are gathered first and removed after the loop, because removing from the list
        // while iterating it would throw `ConcurrentModificationException`.
        for (Object o : stats) {
            OscStatObj stat = (OscStatObj) o;
            if (currentTime - stat.timestamp > expirationTime) {
                itemsToRemove.add(stat);
            }
        }

        stats.removeAll(itemsToRemove);
        return itemsToRemove.size() > 0;
    }
}
