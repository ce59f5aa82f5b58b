/*
 * When run under the synchronization guard, asks the uploader's WorkScheduler to schedule this
 * transport context again with the next attempt number, then returns null.
 */
package com.mideto;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class UploadSection implements SynchronizationGuard.CriticalSection {
    public final Uploader uploader;
    public final TransportContext transportContext;
    public final int attempt;

    public UploadSection(Uploader uploader, TransportContext transportContext, int attempt) {
        this.uploader = uploader;
        this.transportContext = transportContext;
        this.attempt = attempt;
    }

    @Override
    public final Object execute() {
        WorkScheduler scheduler = uploader.workScheduler;
        // The count goes up by one: attempt 2 schedules attempt 3.
        scheduler.schedule(transportContext, attempt + 1);
        return null;
    }
}
