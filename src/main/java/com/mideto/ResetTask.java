/*
 * Timer job that clears one field of an OscilloscopeProtocol when it fires: mode 0 clears
 * divResetState, mode 1 clears ch1Coupling, and any other mode clears ch2Coupling.
 */
package com.mideto;

import java.util.TimerTask;

public final class ResetTask extends TimerTask {

  public final int mode;
  public final OscilloscopeProtocol target;

  public ResetTask(OscilloscopeProtocol target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  @Override // java.util.TimerTask
  public final void run() {
    switch (this.mode) {
      case 0:
        this.target.divResetState = 0;
        break;
      case 1:
        this.target.ch1Coupling = 0;
        break;
      default:
        this.target.ch2Coupling = 0;
        break;
    }
  }
}
