/*
 * Contract for a renderer that draws frames from byte buffers onto a canvas. It has start and stop
 * control, a mode, a zoom scale and a frame count.
 */
package com.mideto;

import android.graphics.Canvas;

import java.nio.ByteBuffer;

public interface FrameRenderer {

  void renderFrame(DigitalSeries record, ScopeView info, Canvas canvas, ByteBuffer buffer, int offsetX, int offsetY);
  void renderRegion(int x, int y, ByteBuffer input);
  void start();
  void stop();
  void setMode(int mode);
  void setScale(double zoom);
  int getFrameCount();
}
