/*
 * Turns a list of acquisition frames into an HTML summary with one row per nonzero status word,
 * giving the word in hex, how many frames carried it, and their CRC and delimiter error counts.
 */
package com.mideto;

import java.util.List;
import java.util.TreeMap;

public class SummaryReport {

    public volatile List entries = null;
    public volatile int revision = 0;

    /**
     * Pads with zeros drawn in white, so they take up space without showing; a length of 0 or less
     * adds nothing.
     */
    public static String zeroPadFont(int length) {
        String str = "<font color='#FFFFFF'>";
        for(int i=0; i < length; i++)
            str = str.concat("0");
        return str.concat("</font>");
    }

    public static String header() {
        return "<b>ID" + zeroPadFont(9) + "#" + zeroPadFont(2) + "Notes</b>";
    }

    /**
     * Returns null for a missing or empty list and an empty string when every frame has status
     * word 0; the volatile list is read once so the loop works on a single list.
     */
    public final String buildSummary() {
        if(entries == null || entries.size() <= 0) return null;
        List dc = entries;

        // A TreeMap keyed by status word yields the rows in ascending word order.
        TreeMap map = new TreeMap();
        for(Object obj : dc) {
            AcquisitionFrame f = (AcquisitionFrame) obj;
            if(f.statusWord == 0) continue;
            ErrorTally e = null;
            if(map.get(f.statusWord) != null) {
                e = (ErrorTally) map.get(f.statusWord);
            } else {
                e = new ErrorTally();
                e.code = f.statusWord;
                e.count = 0; e.crcErrors = 0; e.delimErrors = 0;
                map.put(f.statusWord, e);
            }
            e.count++;
            f.isPayloadAllOnes();
            if(!f.isValid) e.delimErrors++;
            if(!f.isCodeMatched()) e.crcErrors++;
        }

        String s = "";
        for(Object obj : map.keySet()) {
            Integer it = (Integer) obj;
            ErrorTally code = (ErrorTally) map.get(it);
            // For a count of 12 the row gets two padding zeros and then 12, while counts of four
            // or more digits get no padding.
            String countText = Helpers.appendInt(new StringBuilder(), code.count, "");
            // count right-aligned to four digits with invisible padding
            s = Helpers.newBuilderText(s).append(String.format("%08X", code.code))
                    .append(zeroPadFont(4 - countText.length()).concat(countText))
                    .append(zeroPadFont(2)).toString();
            String shift = "";
            if(code.crcErrors > 0) shift = "CRC Err: " + code.crcErrors;
            if(code.delimErrors > 0) {
                if(!shift.isEmpty()) shift = shift.concat(", ");
                shift = Helpers.newBuilderTexts(shift, "Delim. Err: ").append(code.delimErrors).toString();
            }
            if(!shift.isEmpty()) {
                s = s.concat("<font color='red'>");
                s = s.concat(shift);
                s = s.concat("</font>");
            }
            s = s.concat("<br/>\n");
        }
        return s;
    }
}
