/*
 * Declares an empty interface with no methods.
 */
package com.wit.witsdk.modular.sensor.modular.connector.interfaces;

public interface IWitCoreConnect {
}
