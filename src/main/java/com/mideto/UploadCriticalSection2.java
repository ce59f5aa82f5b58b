/*
 * Critical-section body for a SynchronizationGuard: execute hands the stored event batch to the
 * Uploader's event store through R, then calls A on the store with uploader.g.a() plus delayMillis
 * and the transport context, and returns null.
 */
package com.mideto;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class UploadCriticalSection2 implements SynchronizationGuard.CriticalSection {
    public final Uploader uploader;
    public final TransportContext transportContext;
    public final Iterable events;
    /**
     * Holds the constructor's nextCallTime; it is added to uploader.g.a() only when execute runs,
     * not at construction.
     */
    public final long delayMillis;

    public UploadCriticalSection2(final Uploader uploader, final Iterable events, final TransportContext context, final long nextCallTime) {
        this.uploader = uploader;
        this.events = events;
        this.transportContext = context;
        this.delayMillis = nextCallTime;
    }

    @Override
    public final Object execute() {
        final Uploader uploader = this.uploader;
        final EventStore eventStore = uploader.c;
        eventStore.R(this.events);
        eventStore.A(uploader.g.a() + this.delayMillis, this.transportContext);
        return null;
    }
}
