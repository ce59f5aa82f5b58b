/*
 * Accepts a trigger source from 0 to 3, stores it in the shared CameraController's status.lastCode
 * and queues a request. Other values pass a message to ConfigFileHandler, and valid values do
 * nothing when no instance is set.
 */
package com.mideto;

import java.util.ArrayList;

public class TriggerControl {

    public static CameraController instance;

    static {
        new ArrayList<>();
    }

    public static void setTriggerSource(int source) {
        if (source < 0) {
            ConfigFileHandler.throwIllegalArgumentMessage("Trigger source cannot be less than 0");
        } else if (source > 3) {
            ConfigFileHandler.throwIllegalArgumentMessage("Trigger source cannot be greater than 3");
        } else {
            if (instance != null) {
                instance.status.lastCode = source;
                instance.addRequest();
            }
        }
    }
}
