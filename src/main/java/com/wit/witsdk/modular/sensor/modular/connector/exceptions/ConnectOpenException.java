/*
 * Checked exception that carries only a caller-supplied message string.
 */
package com.wit.witsdk.modular.sensor.modular.connector.exceptions;

public class ConnectOpenException extends Exception{
    public ConnectOpenException(String msg) {
        super(msg);
    }
}
