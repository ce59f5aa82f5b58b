/*
 * Sorts ProtocolEntry items so entries whose isBusProtocol is false come before those where it is
 * true, then by name in String natural order; any other argument type fails the cast.
 */
package com.mideto;

import java.util.Comparator;

final public class TaskComparator implements Comparator {
    @Override
    public final int compare(Object arg0, Object arg1) {
        final ProtocolEntry dw0 = (ProtocolEntry) arg0;
        final ProtocolEntry dw1 = (ProtocolEntry) arg1;
        final int isSerOrNot = Boolean.valueOf(dw0.isBusProtocol()).compareTo(Boolean.valueOf(dw1.isBusProtocol()));
        if (isSerOrNot != 0) return isSerOrNot;
        return dw0.name.compareTo(dw1.name);
    }
}
