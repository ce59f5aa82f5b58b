/*
 * A mutable level and label pair; clone returns a shallow copy from Object.clone, or null after
 * printing the stack trace if CloneNotSupportedException is raised.
 */
package com.mideto;

public class SettingsRecord implements Cloneable {
    public int level = 0;
    public String label = "xxxx";

    @Override
    public final Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
