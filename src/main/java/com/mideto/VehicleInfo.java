/*
 * Holds the metadata for a recorded signal: its origin flags, mode, timestamp, user comment and
 * vehicle details. completenessScore rates how much of it is filled in, toXml writes the vehicle
 * details as a machine element, and copyFrom and reset move the whole record to a new state. User
 * text goes through setComment or setSignalName, which reduce it to a limited ASCII set. copyFrom
 * and reset both send event 1900 with the new mode to MainActivity.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.text.Normalizer;
import java.text.SimpleDateFormat;

public class VehicleInfo {
    public volatile String signalName;
    public volatile String serial;
    /**
     * The leading 0 matches the unset value of cylinders, which completenessScore counts as
     * missing.
     */
    public final static int CYLINDER_OPTIONS[] = {0, 1, 2, 3, 4, 5, 6, 8, 10, 12};

    public volatile boolean hasData     = false;
    public volatile boolean active      = false;
    /** Where the recording came from: the cloud, a file import, or a loaded archive. */
    public volatile boolean fromCloud, imported, loaded;
    public volatile String mode         = "N/A";
    public volatile long   timestamp    = 0;
    public volatile int    accessType   = 1;
    public volatile String nickname     = "N/A";
    public volatile String comment      = null;

    public volatile String make         = "N/A";
    public volatile String model        = null;
    public volatile String engine       = null;
    public volatile int    cylinders    = 0;
    public volatile int    year         = -1;
    public volatile String displacement = null;
    public volatile String fireOrder    = null;

    public VehicleInfo() {
        hasData  = false;
        active   = false;
    }

    /**
     * Treats timestamp as epoch milliseconds and formats it in the default locale and time zone as
     * the full month name, day and four-digit year, then the literal word at and a 24-hour time.
     */
    public final String formatDate() {
        SimpleDateFormat format = new SimpleDateFormat("MMMM d, yyyy 'at' H:mm");
        return format.format(timestamp);
    }

    /**
     * With no name set, a default is built from the signal string resource plus
     * FileUtils.timestamp() on each call and is not stored in signalName.
     */
    public final String getSignalName() {
        if (signalName == null){
            return MainActivity.getInstance().getString(R.string.signal)+"_"+FileUtils.timestamp();
        }
        return signalName;
    }

    /**
     * The points total 100 when everything is set: 20 for an accessType other than 1, 15 each for
     * make, model, engine and comment, and 5 each for year, displacement, cylinders and fire
     * order; empty strings and "N/A" count as unset. Example: make, model and year set, nothing
     * else, gives 15 + 15 + 5 = 35.
     */
    public final int completenessScore() {
        int score = 0;
        // Simulator mode returns 0 no matter which fields are filled.
        if (mode.equals("SIMUL")) {   // Disable in simulator mode
            return score;
        }

        if (accessType != 1) {
            score += 20;
        }
        if (make != null && !make.isEmpty() && !make.equals("N/A")) {
            score += 15;
        }
        if (model != null && !model.isEmpty() && !model.equals("N/A")) {
            score += 15;
        }
        if (engine != null && !engine.isEmpty() && !engine.equals("N/A")) {
            score += 15;
        }
        if (year != -1) {
            score += 5;
        }
        if (displacement != null && !displacement.isEmpty() && !displacement.equals("N/A")) {
            score += 5;
        }
        if (cylinders != 0) {
            score += 5;
        }
        if (fireOrder != null && !fireOrder.isEmpty() && !fireOrder.equals("N/A")) {
            score += 5;
        }
        if (comment != null && !comment.isEmpty()) {
            score += 15;
        }
        return score;
    }

    public final String toXml() {
        StringBuilder xml = new StringBuilder();
        // Vehicle info
        xml.append("  <machine>\n")
            .append("   <maker>").append(make).append("</maker>\n")
            .append("   <model>").append(model == null ? "" : model).append("</model>\n")
            .append("   <year>").append(year).append("</year>\n");
        if (engine == null) {
            xml.append("   <engine>").append("").append("</engine>\n");
        } else {
            xml.append("   <engine>").append(engine).append("</engine>\n");
        }
        if (displacement == null) {
            xml.append(" <cc>").append("").append("</cc>\n");
        } else {
            xml.append("   <cc>").append(displacement).append("</cc>\n");
        }
        xml.append("   <cylinders>").append(cylinders).append("</cylinders>\n");
        if (fireOrder == null) {
            xml.append(" <fire_order>").append("").append("</fire_order>\n");
        } else {
            xml.append("   <fire_order>").append(fireOrder).append("</fire_order>\n");
        }
        xml.append("  </machine>\n");
        return xml.toString();
    }

    public final void copyFrom(VehicleInfo other) {
        signalName = other.signalName;
        timestamp = other.timestamp;
        hasData = other.hasData;
        active = other.active;
        fromCloud = other.fromCloud;
        imported = other.imported;
        loaded = other.loaded;
        nickname = other.nickname;
        comment = other.comment;
        mode = other.mode;
        // Sent as soon as mode is copied; serial and the vehicle fields below still hold their old
        // values at that moment.
        MainActivity.getInstance().sendEvent(1900, 1, mode, 1, 2, 3);
        serial = other.serial;
        accessType = other.accessType;
        make = other.make;
        model = other.model;
        engine = other.engine;
        cylinders = other.cylinders;
        year = other.year;
        displacement = other.displacement;
        fireOrder = other.fireOrder;
    }

    public final void setComment(String newComment) {
        // Remove non-standard characters (á to a, ê to e, ù to u, etc...)
        newComment = newComment.trim();
        // NFD splits an accented letter into its base letter plus combining marks, and the filter
        // below drops the marks, so é becomes e; a character with no decomposition outside the
        // allowed set is dropped entirely.
        newComment = Normalizer.normalize(newComment, Normalizer.Form.NFD);
        // Accepts only standard characters, numbers and punctuation marks
        newComment = newComment.replaceAll("[^a-zA-Z0-9:;.?!\"()%$#@*+\\-=_ ]", "");
        this.comment = newComment;
    }

    public final void setSignalName(String newSignalName){
        // Remove non-standard characters (á to a, ê to e, ù to u, etc...)
        newSignalName = newSignalName.trim();
        newSignalName = Normalizer.normalize(newSignalName, Normalizer.Form.NFD);
        // Accepts only standard characters, numbers and punctuation marks
        newSignalName = newSignalName.replaceAll("[^a-zA-Z0-9:;.#$%&*+\\-=_ ]", "");
        this.signalName = newSignalName;
    }

    /**
     * Clears the per-recording fields and reloads nickname and mode, but leaves the vehicle
     * details, timestamp, origin flags and accessType unchanged; it also empties the temp
     * directory through FileUtils.clearTempDir.
     */
    public final void reset(ScopeController5 btDevice) {
        signalName = null;
        serial = null;
        comment = null;
        hasData = false;
        active = false;
        // Nickname comes from the stored setup string under setRepA, with Nickname as the default.
        nickname = PrefsStore.getSetupString("setRepA", "Nickname");
        mode = btDevice.getModel();
        MainActivity.getInstance().sendEvent(1900, 1, mode, 1, 2, 3);
        FileUtils.clearTempDir();
    }
}
