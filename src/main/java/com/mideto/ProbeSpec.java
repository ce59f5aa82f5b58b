/*
 * Probe description built either from a JSON object or from explicit values. It extends
 * ChannelConfig4 with a link, a type code and a list of variants. The JSON constructor starts from
 * the superclass defaults 0 and 1 and overwrites each inherited field only when its key is
 * present. It then builds one ChannelConfig4 for each element of the optional variants array. The
 * explicit constructor leaves variants empty.
 */
package com.mideto;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProbeSpec extends ChannelConfig4 {

    public volatile String link = null;
    public volatile int type;
    public volatile ArrayList variants;

    public ProbeSpec(JSONObject jsonObject) throws JSONException {
        // title is required: without it getString throws and construction fails.
        super(jsonObject.getString("title"), 0, 1);
        if (jsonObject.has("type")) {
            type = jsonObject.getInt("type");
        }
        if (jsonObject.has("offset")) {
            // Keys map to fields as written here: offset into scale, multiplier into offset,
            // description into unit, unit through setMode, offset-auto into inverted,
            // allowed-channels into thickness, and lpf into position.
            scale = jsonObject.getDouble("offset");
        }
        if (jsonObject.has("multiplier")) {
            offset = jsonObject.getDouble("multiplier");
        }
        if (jsonObject.has("description")) {
            unit = jsonObject.getString("description");
        }
        if (jsonObject.has("link")) {
            link = jsonObject.getString("link");
        }
        if (jsonObject.has("unit")) {
            setMode(jsonObject.getString("unit"));
        }
        if (jsonObject.has("offset-auto")) {
            inverted = jsonObject.getBoolean("offset-auto");
        }
        if (jsonObject.has("allowed-channels")) {
            thickness = jsonObject.getInt("allowed-channels");
        }
        if (jsonObject.has("lpf")) {
            position = jsonObject.getInt("lpf");
        }

        variants = new ArrayList();

        if (jsonObject.has("variants")) {
            JSONArray array = jsonObject.getJSONArray("variants");
            // A variant missing title, offset or multiplier throws. The catch ends the loop, so
            // variants parsed earlier are kept and the rest are dropped.
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject variant = array.getJSONObject(i);
                    ChannelConfig4 cfg = new ChannelConfig4(variant.getString("title"), variant.getDouble("offset"), variant.getDouble("multiplier"));
                    if (variant.has("description")) {
                        cfg.unit = variant.getString("description");
                    }
                    if (variant.has("unit")) {
                        cfg.setMode(variant.getString("unit"));
                    }
                    if (variant.has("offset-auto")) {
                        cfg.inverted = variant.getBoolean("offset-auto");
                    }
                    if (variant.has("allowed-channels")) {
                        cfg.thickness = variant.getInt("allowed-channels");
                    }
                    if (variant.has("lpf")) {
                        cfg.position = variant.getInt("lpf");
                    }
                    variants.add(cfg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ProbeSpec(String title, String description, String unit, double scale, double offset, String link) {
        super(title, scale, offset);
        // As in the JSON form, description goes into unit while unit goes through setMode.
        this.unit = description;
        this.link = link;
        setMode(unit);
        variants = new ArrayList();
    }

}
