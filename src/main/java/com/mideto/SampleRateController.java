/*
 * Converts a timebase and a ratio into a divisor, step size and step offset, and pushes them over
 * the owner's protocol link. recompute derives all three from timebase and ratio. onControlChanged
 * handles control ids 21 to 23 and returns false for any other id, so callers can pass the control
 * on. Command '\b' carries divisor - 1 and the inversion flag, and '\t' carries the step size and
 * offset.
 */
package com.mideto;

public final class SampleRateController extends TimebaseBase {
    public volatile int divisor;
    public volatile int stepOffset;
    public volatile int stepSize;
    public final NetScopeDevice owner;

    public SampleRateController(NetScopeDevice owner) {
        super();
        this.owner = owner;
        this.startPosition = 100L;
        this.endPosition = 1000000L;
        this.minLevel = 0.0d;
        this.maxLevel = 1.0d;
        this.timebase = 1000L;
        super.setRatio(0.5d);
        recompute();
    }


    public final boolean onControlChanged(double value, int id) {
        switch (id) {
            case 21:
                // Only an exact 1.0 turns inversion on. Turning it off sends '\b' with zeros and
                // no '\t' command.
                this.invertedX = value == 1.0d;
                if (this.invertedX) {
                    this.owner.protocolLink.sendCommand('\b', this.divisor - 1, 1, null);
                    this.owner.protocolLink.sendCommand('\t', this.stepSize, this.stepOffset, null);
                } else {
                    this.owner.protocolLink.sendCommand('\b', 0, 0, null);
                }
                return true;
            case 22:
                long h = (long) value;
                // An unchanged value returns early without recomputing or sending. Otherwise the
                // value is clamped to 1 to 1,000,000 before recompute.
                if (h == this.timebase) {
                    return true;
                }
                if (h < 1) {
                    h = 1;
                }
                this.timebase = h > 1000000 ? 1000000L : h;
                recompute();
                int inverted = this.invertedX ? 1 : 0;
                this.owner.protocolLink.sendCommand('\b', this.divisor - 1, inverted, null);
                this.owner.protocolLink.sendCommand('\t', this.stepSize, this.stepOffset, null);
                return true;
            case 23:
                if (value == this.ratio) {
                    return true;
                }
                super.setRatio(value);
                // Only the offset follows the new ratio, so the divisor and step size stay as last
                // computed.
                this.stepOffset = (int) (this.stepSize * this.ratio);
                this.owner.protocolLink.sendCommand('\t', this.stepSize, this.stepOffset, null);
                return true;
            default:
                return false;
        }
    }

    public final void recompute() {
        // 7.2e7 divided by timebase, truncated to int. The quotient by 65535 uses integer division
        // before ceil, so the divisor is that quotient plus 1. stepSize divides with rounding,
        // which keeps it within 65535. For example, timebase 1000 gives ticks 72000, divisor 2,
        // stepSize 36000 and offset 18000 at ratio 0.5. Timebase 1 gives divisor 1099 and stepSize
        // 65514.
        int ticks = (int) (7.2E7d / this.timebase);
        this.divisor = (int) Math.ceil(ticks / 65535) + 1;
        this.stepSize = (this.divisor / 2 + ticks) / this.divisor;
        this.stepOffset = (int) (this.stepSize * this.ratio);
    }
}
