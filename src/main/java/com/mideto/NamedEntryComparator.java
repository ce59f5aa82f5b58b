/*
 * Orders NamedEntry objects by compareTo on their name fields; other argument types fail the cast.
 */
package com.mideto;

import java.util.Comparator;

public class NamedEntryComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ((NamedEntry) obj).name.compareTo(((NamedEntry) obj2).name);
    }
}
