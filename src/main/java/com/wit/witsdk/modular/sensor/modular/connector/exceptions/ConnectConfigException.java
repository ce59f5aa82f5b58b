/*
 * Checked exception that carries only a caller-supplied message string.
 */
package com.wit.witsdk.modular.sensor.modular.connector.exceptions;

public class ConnectConfigException extends Exception{
    public ConnectConfigException(String msg) {
        super(msg);
    }
}
