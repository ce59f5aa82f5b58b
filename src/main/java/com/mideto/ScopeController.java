/*
 * Channel controller with a scale helper and up to three key-matching panels, chosen by mode2.
 * start and stop each set the MessageDispatcher channel mode to 1 and post events on EventBus.
 * When mode2 is 1, they also refresh the scale through the helper.
 */
package com.mideto;

public class ScopeController extends BaseChannel {
    public final double scale = 1.0;
    public final VoltageScale2 scrollHelper;
    public int mode2 = 2;
    public volatile boolean enabled;
    /**
     * The constructor fills only slot 0; slots 1 and 2 stay null.
     */
    public final IntMatcher[] panels = new IntMatcher[3];

    public ScopeController(int i) {
        super(i);
        this.scrollHelper = new VoltageScale2(this);
        this.panels[0] = new SingleValueRule(this);
    }

    @Override
    public final void start() {
        this.open = true;
        // The dispatcher is stopped before the channel mode is set.
        MessageDispatcher.getInstance().stop();
        MessageDispatcher.getInstance().setChannelMode(1);
        if (this.mode2 == 1) {
            this.scrollHelper.updateScale();
        }
        EventBus.postEvent(51);
        // The event carries this channel's id, so listeners can tell which channel started.
        EventBus.dispatch(new EventBase(0, Integer.valueOf(this.channelId)), true);
    }

    @Override
    public final void stop() {
        if (this.mode2 == 1) {
            this.mode2 = 1;
            this.scrollHelper.updateScale();
            MessageDispatcher.getInstance().stop();
            MessageDispatcher.getInstance().setChannelMode(1);
            EventBus.dispatch(new EventBase(0, Integer.valueOf(this.channelId)), true);
        }
        // Event 2 and message 4106 are posted on every stop, whatever mode2 is.
        EventBus.postEvent(2);
        MessageDispatcher.getInstance().setChannelMode(1);
        MessageDispatcher.getInstance().postMessage(4106, 2, 0);
    }

    /**
     * Only mode2 values 0 to 2 index a panel; any other value returns false.
     */
    public final boolean supportsKey(int action) {
        if (this.mode2 >= 0 && this.mode2 < 3) {
            return this.panels[this.mode2].matches(action);
        }
        return false;
    }
}
