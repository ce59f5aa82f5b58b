/*
 * Holds no fields; its only member is a constructor taking an AutoHost and a ScopeController4.
 */
package com.mideto;

public class ChannelBinding {

    public ChannelBinding(AutoHost host, ScopeController4 ctrl) {
    }
}
