/*
 * A thread whose run always throws UnsupportedOperationException, so starting it ends that thread
 * at once.
 */
package com.mideto;

public final class UsbDataThread extends Thread {
    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        throw new UnsupportedOperationException("Method not decompiled: com.micsig.tbook.scope.USB.USBDataFactory.d.run():void");
    }
}
