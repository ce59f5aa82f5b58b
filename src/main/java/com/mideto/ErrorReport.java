/*
 * Builds an HTML summary of failed packets, one line per command id, counting missing replies,
 * all-ones payloads and checksum mismatches. White zero characters from zeroFont pad the columns
 * so they line up under header().
 */
package com.mideto;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class ErrorReport {

    public volatile int count = 0;
    public volatile ArrayList<Packet> entries = null;

    public ErrorReport () {
        entries = new ArrayList<Packet>();
    }

    public static String zeroFont(int howMuch) {
        String z = "<font color='#FFFFFF'>";
        for (int i = 0; i < howMuch; i++) {
            z = z.concat("0");
        }
        return z.concat("</font>");
    }

    /**
     * Returns null when entries is null or empty, and an empty string when every packet has
     * command 0, since those packets are skipped.
     */
    public final String buildSummary() {
        String str = null;
        ArrayList<Packet> errors = entries;

        if (errors != null && errors.size() > 0) {
            // The TreeMap sorts the lines by ascending command id, and ReadStats.total stores that
            // id.
            Map<Integer, ReadStats> map = new TreeMap<>();
            for (Packet p : errors) {
                if (p.command == 0) {
                    continue;
                }
                if (map.get(p.command) == null) {
                    ReadStats stats = new ReadStats();
                    stats.total = p.command;
                    stats.errors = 0;
                    stats.timeouts = 0;
                    stats.retries = 0;
                    stats.lastCode = 0;
                    map.put(p.command, stats);
                }

                // errors counts every packet of the command; at most one cause counter also rises,
                // and none does when the checksum passes.
                map.get(p.command).errors++;
                if (p.length == 0) {
                    map.get(p.command).timeouts++;
                } else if (p.isAllOnes()) {
                    map.get(p.command).retries++;
                } else {
                    if (!Checksum.verifyChecksum(p.crc, p.data, p.command, p.length)) {
                        map.get(p.command).lastCode++;
                    }
                }
            }
            str = "";

            for (Integer s : map.keySet()) {
                ReadStats stats = map.get(s);
                str = str + String.format("0x%02X", stats.total);
                String z = "";
                z += stats.errors;
                // Pads the count to four characters, e.g. 12 gets two white zeros in front of it.
                z = zeroFont(4 - z.length()).concat(z);
                str = str + z;
                str = str + zeroFont(2);
                if (stats.timeouts > 0) {
                    // Integer percentage, e.g. 3 of 8 gives 37; errors is at least timeouts, so it
                    // is never zero here.
                    str = str + "<font color='red'>NO REPLY:" + stats.timeouts + "(" + stats.timeouts * 100 / stats.errors + "%)</font> ";
                }
                if (stats.retries > 0) {
                    str = str + "<font color='red'>EMPTY DATA:" + stats.retries + "</font> ";
                }
                if (stats.lastCode > 0) {
                    str = str + "<font color='red'>WRONG CRC:" + stats.lastCode + "</font>";
                }
                str = str + "<br/>\n";
            }
        }
        return str;
    }

    public static String header() {
        String headerTxt = "<b>ID";
        headerTxt += zeroFont(5);
        headerTxt += "#";
        headerTxt += zeroFont(2);
        headerTxt += "Errors</b>";
        return headerTxt;
    }
}
