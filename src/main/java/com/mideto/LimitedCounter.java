/*
 * Packet type with a one-byte body that accepts only message id 0, passing 5 to the base
 * constructor.
 */
package com.mideto;

public class LimitedCounter extends AbstractPacket {

 public final int maxSamples;

 public LimitedCounter(int len) {
  super(len, 5);
  maxSamples = 100_000;
 }

 @Override
 public final int getBodyLength() {
  return 1;
 }

 @Override
 public final boolean accepts(int msgId) {
  return msgId == 0;
 }

}
