/*
 * Wraps one uploader call as a SynchronizationGuard critical section, holding the uploader, the
 * transport context and a mode that picks the call.
 */
package com.mideto;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class UploadCriticalSection implements SynchronizationGuard.CriticalSection {
  public final Uploader uploader;
  public final TransportContext transportContext;
public final int mode;

  public UploadCriticalSection(Uploader uploader, TransportContext transportContext, int mode) {
	  this.mode = mode;  
	  this.uploader = uploader;
    this.transportContext = transportContext;
  }

  @Override
  public final Object execute() {
	  // Mode 0 calls P on uploader.c with the context; every other mode calls h, and either result
	  // is returned.
	  switch(mode) {
	  case 0:
		  return this.uploader.c.P(this.transportContext);
	default:
		return this.uploader.c.h(this.transportContext);	  
	  }
  }
}
