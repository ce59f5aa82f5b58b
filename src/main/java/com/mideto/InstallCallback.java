/*
 * Executor that runs each command synchronously on the caller's thread, combined with a
 * profile-installer diagnostics callback whose two handlers do nothing.
 */
package com.mideto;

import androidx.profileinstaller.ProfileInstaller;

import java.util.concurrent.Executor;

/** Runs profile-installer work on the calling thread and ignores its diagnostics. */
public final class InstallCallback implements Executor, ProfileInstaller.DiagnosticsCallback {
    public final int kind;

    public InstallCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }

    @Override
    public void onDiagnosticReceived(int code, Object data) {
    }

    @Override
    public void onResultReceived(int code, Object data) {
    }
}
