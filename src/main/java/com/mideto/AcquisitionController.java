/*
 * Owns the single active DeviceSetup worker and the started state under the instance lock. start
 * picks AutoSetup when digital channel 9 or 10 is open and EdgeAutoTrigger otherwise, initializes
 * it and sets state 1, then posts event 24 after releasing the lock. stop clears both and then
 * posts event 25 and message 4097. dispatch reports the current worker's readiness.
 */
package com.mideto;

public class AcquisitionController
{

    public final AutoHost settings;
    public DeviceSetup worker;

    /**
     * 0 when stopped and 1 after start; volatile, so reads made without the lock still see the
     * latest value.
     */
    public volatile int state;

    public AcquisitionController(AutoHost settings)
    {
        this.state = 0;
        this.worker = null;
        this.settings = settings;
    }

    public final boolean dispatch(ChannelSet settings)
    {
        DeviceSetup source;
        synchronized (this) {
            source = this.worker;
        }
        // isReady runs outside the lock on the copied reference; with no worker, dispatch returns
        // true.
        if (source != null) {
            return source.isReady();
        }
        return true;
    }

    public final void start()
    {
        synchronized (this) {
            final AutoHost settings = this.settings;
            DeviceSetup worker = null;
            for (int i = 0; i < 2; ++i)
            {
                final DeviceSession channel = ChannelManager.getDigitalChannel(i + 9);
                if (channel != null && channel.open)
                {
                    worker = new AutoSetup(settings);
                    break;
                }
            }
            if (worker == null) {
                worker = new EdgeAutoTrigger(settings);
            }
            this.worker = worker;
            worker.initialize();
            this.state = 1;
        }
        EventBus.postEvent(24);
    }

    public final void stop() {
        synchronized (this) {
            this.worker = null;
            this.state = 0;
        }
        EventBus.postEvent(25);
        MessageDispatcher.getInstance().postMessage(4097, 1, 0);
    }
}
