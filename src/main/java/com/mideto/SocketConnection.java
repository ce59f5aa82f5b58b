/*
 * Holds the state of one socket connection in volatile fields shared across threads. disconnect
 * cancels and drops the reader's timer, clears connected, and empties the pending writes while
 * holding that list's lock. Both reader and pendingWrites must be set before disconnect is called.
 */
package com.mideto;

import java.nio.channels.SocketChannel;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SocketConnection {
   public TimerHolder reader;
   public volatile CopyOnWriteArrayList pendingWrites;
   public volatile SocketChannel socket;
   public volatile boolean closing;
   public volatile boolean connected;
   public volatile boolean idle;

   public final void disconnect() {
      TimerHolder readerTimer = reader;
      if (readerTimer.timer != null) {
         readerTimer.timer.cancel();
         readerTimer.timer = null;
      }

      connected = false;
      synchronized(pendingWrites) {
         pendingWrites.clear();
      }
   }
}
