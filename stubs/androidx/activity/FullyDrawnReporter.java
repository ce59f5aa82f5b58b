// Stands in for androidx.activity 1.7+ FullyDrawnReporter (the class path has activity 1.5.1, which lacks it).
package androidx.activity;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class FullyDrawnReporter {
    public final Executor executor;
    public final Function0<Unit> reportFullyDrawn;
    public final Object lock = new Object();
    public int reporterCount;
    public boolean reportPosted;
    public boolean reportedFullyDrawn;
    public final ArrayList<Function0<Unit>> onReportCallbacks = new ArrayList<>();

    public FullyDrawnReporter(Executor executor, Function0<Unit> reportFullyDrawn) {
        this.executor = executor;
        this.reportFullyDrawn = reportFullyDrawn;
    }

    public final void fullyDrawnReported() {
        synchronized (lock) {
            reportedFullyDrawn = true;
            for (Function0<Unit> callback : onReportCallbacks) callback.invoke();
            onReportCallbacks.clear();
        }
    }
}
