/*
 * Holds a VERSION of 0. Its static block wraps each of three tag names in a NamedTag inside a
 * local list, and the constructor ignores its argument.
 */
package com.mideto;

import java.util.LinkedList;

public class SynoCommands {

    public static final int VERSION;

    static {
        VERSION = 0;
        LinkedList<NamedTag> namedTagLinkedList = new LinkedList<>();
        String namedTagNames[] = {
                "M.Utility.SYNO.TrgIn",
                "M.Utility.SYNO.TrgOut",
                "M.Utility.SYNO.PF",
        };
        for (String tagName : namedTagNames) {
            namedTagLinkedList.add(new NamedTag(tagName));
        }
    }

    public SynoCommands(Tagged2 ui) {
    }

}
