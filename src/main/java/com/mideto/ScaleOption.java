/*
 * Builds ScaleOption lists from ChannelRange entries, each holding a display label, the range
 * frequency as its value and a selected flag. The label format depends on settingId, and only some
 * formats copy the flag from ChannelRange.flag.
 */
package com.mideto;

public class ScaleOption
{
    public final String label;
    public final double value;
    public boolean selected;

    public ScaleOption(String label, double value)
    {
        this.label = label;
        this.value = value;
        this.selected = false;
    }

    /**
     * A null ranges gives null. A settingId other than 0, 2, 3, 4 or 5 gives an array of the right
     * length whose entries are all null.
     */
    public static ScaleOption[] buildOptions(ChannelRange[] ranges, int settingId)
    {
        if (ranges == null) return null;

        ScaleOption[] options = new ScaleOption[ranges.length];

        switch (settingId)
        {
            case 0:
            {
                for (int i=0; i<ranges.length; i++)
                {
                    options[i] = new ScaleOption(ranges[i].label, ranges[i].frequency);
                }
                break;
            }
            case 2:
            {
                for (int i=0; i<ranges.length; i++)
                {
                    String lbl = NumberFormat2.formatNumber(ranges[i].frequency, 3);
                    // Ranges with a step above 1 get " (HD)" added to the formatted frequency.
                    if (ranges[i].step > 1) lbl += " (HD)";
                    options[i] = new ScaleOption(lbl, ranges[i].frequency);
                    options[i].selected = (ranges[i].flag == 1);
                }
                break;
            }
            case 3:
            {
                for (int i=0; i<ranges.length; i++)
                {
                    // The label shows half the frequency while the value keeps the full frequency.
                    String lbl = NumberFormat2.formatNumber(ranges[i].frequency / 2.0, 2);
                    options[i] = new ScaleOption(lbl, ranges[i].frequency);
                }
                break;
            }
            case 4:
            {
                for (int i=0; i<ranges.length; i++)
                {
                    String lbl = NumberFormat2.formatNumber(ranges[i].frequency, 1);
                    options[i] = new ScaleOption(lbl + "/div", ranges[i].frequency);
                }
                break;
            }
            case 5:
            {
                for (int i=0; i<ranges.length; i++)
                {
                    String lbl;
                    // Values below 1000 are divided by 1000 and cut to their first three
                    // characters. Larger values are divided by 1000 and rounded, so 2500 shows as
                    // 3.
                    if (ranges[i].frequency < 1000)
                    {
                        lbl = Helpers.appendDouble(new StringBuilder(), ranges[i].frequency / 1000, "");
                        lbl = lbl.substring(0, 3);
                    }
                    else
                    {
                        lbl = Helpers.appendInt(new StringBuilder(), (int) Math.round(ranges[i].frequency / 1000), "");
                    }
                    options[i] = new ScaleOption(lbl, ranges[i].frequency);
                    options[i].selected = (ranges[i].flag == 1);
                }
                break;
            }
        }

        return options;
    }

    @Override
    public final String toString()
    {
        return label;
    }
}
