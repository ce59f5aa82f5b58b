package com.mideto;

/** Receiver of the services an MdnsThread finds. */
public interface MdnsListener {
}
