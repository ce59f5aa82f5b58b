/*
 * A named probe setting that can be copied or restored from a pipe-separated string. Parsing
 * derives the unit symbol from the mode code through NumberFormat2, and setMode keeps mode and
 * symbol in step. toString returns the label, so a list shows the label.
 */
package com.mideto;

/** A probe: label, offset added (scale), multiplier (offset), unit code (mode), allowed channels (thickness), filter (position). */
public class ChannelConfig4 {

    public String label = "";
    public double scale;
    public double offset = 1.0;
    public int mode = 4;
    public String name = "V";
    public String unit = "";
    public boolean active = true;
    public boolean inverted;
    public int thickness = 2;
    public int position;

    public ChannelConfig4(String label, double scale, double offset) {
        this.label = label;
        this.scale = scale;
        this.offset = offset;
    }

    public ChannelConfig4(ChannelConfig4 o) {
        this(o.label, o.scale, o.offset);
        mode = o.mode;
        name = o.name;
        unit = o.unit;
        active = o.active;
        inverted = o.inverted;
        thickness = o.thickness;
        position = o.position;
    }

    /** Parses the saved form "label|scale|offset|mode|active|inverted|thickness|position"; a bad string leaves the label empty. */
    public ChannelConfig4(String saved) {
        // The label is assigned last, so a bad or missing field leaves it empty, and fields parsed
        // before the failure keep their new values. E.g. "x|1|2|bad" sets scale and offset, but
        // the label stays empty. A null string is caught the same way.
        try {
            String[] p = saved.split("\\|");
            scale = Double.parseDouble(p[1]);
            offset = Double.parseDouble(p[2]);
            mode = Integer.parseInt(p[3]);
            // The unit symbol is looked up at value 1.0 for the saved mode, replacing the default
            // "V".
            name = NumberFormat2.unitSuffix(1.0, mode);
            active = Boolean.parseBoolean(p[4]);
            inverted = Boolean.parseBoolean(p[5]);
            thickness = Integer.parseInt(p[6]);
            position = Integer.parseInt(p[7]);
            label = p[0];
        } catch (RuntimeException e) {
            label = "";
        }
    }

    /** Sets the unit code from its symbol (NumberFormat2.unitCode); an unknown symbol keeps the current unit. */
    public final void setMode(String symbol) {
        int code = NumberFormat2.unitCode(symbol);
        // Codes of 0 or below count as unknown.
        if (code > 0) {
            mode = code;
            name = symbol;
        }
    }

    @Override
    public String toString() {
        return label;
    }
}
