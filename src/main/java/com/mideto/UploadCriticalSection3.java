/*
 * Run under a SynchronizationGuard, it passes the uploader's value from g.a() plus delayMillis,
 * together with the transport context, to uploader.c.A, and returns null.
 */
package com.mideto;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Critical section run for the uploader with a delay offset.
 */
public final class UploadCriticalSection3 implements SynchronizationGuard.CriticalSection
{
    public final Uploader uploader;
    public final TransportContext transportContext;
    public final long delayMillis;

    public UploadCriticalSection3(
            Uploader uploader, TransportContext transportContext, long delayMillis)
    {
        this.uploader = uploader;
        this.transportContext = transportContext;
        this.delayMillis = delayMillis;
    }

    @Override
    public final Object execute()
    {
        // The sum is formed when the section runs, not when it is constructed, so the offset is
        // added to the value read at that moment.
        uploader.c.A(
                uploader.g.a() + delayMillis, transportContext);
        return null;
    }
}
