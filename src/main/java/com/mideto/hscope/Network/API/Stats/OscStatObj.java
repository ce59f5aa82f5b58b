/*
 * Records one status entry with a timestamp, message, section and a mutable status flag. A
 * matching Gson serializer and deserializer write and read it as a compact JSON object with keys
 * "t", "m", "se" and "s". The two-argument constructor stamps the current time and starts the
 * status at false, while the four-argument one rebuilds a stored entry unchanged. The deserializer
 * falls back to 0, empty strings or false for any key that is absent.
 */
package com.mideto.hscope.Network.API.Stats;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class OscStatObj {

    /**
     * Milliseconds since the epoch; `OscStatStorage.removeExpired` compares it with the current
     * time to drop entries older than a day.
     */
    public final long timestamp;
    public final String message;
    public final String section;
    /**
     * The only non-final field, so the result can be set after the entry is created.
     */
    public boolean status;

    public OscStatObj(String message, String section) {
        this.timestamp = System.currentTimeMillis();
        this.message = message;
        this.section = section;
        this.status = false;
    }

    public OscStatObj(long timestamp, String message, String section, boolean status) {
        this.timestamp = timestamp;
        this.message = message;
        this.section = section;
        this.status = status;
    }

    public static class OscStatSerializer implements JsonSerializer<OscStatObj> {
        @Override
        public JsonElement serialize(OscStatObj src, Type typeOfSrc, JsonSerializationContext context) {
            // A null entry produces no JSON element instead of an object.
            if (src == null) {
                return null;
            }

            JsonObject result = new JsonObject();

            result.add("t", new JsonPrimitive(src.timestamp));
            result.add("m", new JsonPrimitive(src.message));
            result.add("se", new JsonPrimitive(src.section));
            result.add("s", new JsonPrimitive(src.status));

            return result;
        }
    }

    /**
     * Declared raw and returns `Object`; it is registered for `OscStatObj.class`, so Gson hands
     * the result back as an `OscStatObj`.
     */
    public static class OscStatDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jsonObject = json.getAsJsonObject();
            // Defaults cover missing keys: {"m":"x"} gives timestamp 0, section "" and status
            // false. Timestamp 0 makes that entry count as expired on the next load.
            long timestamp = 0;
            String message = "";
            String section = "";
            boolean status = false;

            if (jsonObject.has("t"))
                timestamp = jsonObject.get("t").getAsLong();
            if (jsonObject.has("m"))
                message = jsonObject.get("m").getAsString();
            if (jsonObject.has("se"))
                section = jsonObject.get("se").getAsString();
            if (jsonObject.has("s"))
                status = jsonObject.get("s").getAsBoolean();

            return new OscStatObj(timestamp, message, section, status);
        }
    }
}
