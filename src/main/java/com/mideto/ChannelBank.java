/*
 * Holds a fixed-size channel array; the constructor puts a new SimpleChannel in every slot.
 */
package com.mideto;

public class ChannelBank {
 public final Channel[] channels;

 public ChannelBank(int size, RegisterWriter regWriter, int baseAddr) {
  this.channels = new Channel[size];
  int[] indices = new int[size];
  Pipeline pipeline = new Pipeline(baseAddr);
  Channel dummy = new FpgaChannelBlock();
  int i;
  // fill every empty slot with a fresh channel
  for (i = 0; i < size; i++) {
   if (channels[i] == null) {
    channels[i] = new SimpleChannel();
   }
   Channel channel = channels[i];
  }
 }
}
