/*
 * Fills a static int array once, when the class loads, with one slot per TimeBase constant, and
 * stores fixed case numbers for 34 named divisions. Every assignment has its own try block. If one
 * constant is absent at run time, its NoSuchFieldError is swallowed and that slot stays 0, while
 * the remaining assignments still run. The array is public and not final in content, so every
 * reader shares the same slots.
 */
package com.mideto;

/**
 * Maps each TimeBase constant's ordinal to a stable case number from 1 to 34, so switch
 * statements keep working if the enum's declaration order changes.
 */
public abstract class TimeDivisionSwitchMap {
    /**
     * Sized by TimeBase.values().length so every ordinal is a valid index; the slot of any
     * constant not named below keeps Java's default 0, which matches no case from 1 to 34. With 40
     * constants, for example, six slots would stay 0.
     */
    public static final int[] $SwitchMap$com$mideto$TimeDivision = new int[TimeBase.values().length];

    static {
        try {
            // Numbers 1 through 25 follow the constants from HDIV_5uS up to HDIV_500S in
            // increasing division, stepping 1, 2, 5 within each decade.
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_5uS.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_10uS.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_20uS.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_50uS.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_100uS.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_200uS.ordinal()] = 6;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_500uS.ordinal()] = 7;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // HDIV_1mS gets 8 because it is eighth in this list; the number depends only on list
            // position, never on the constant's ordinal, which only picks the slot.
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_1mS.ordinal()] = 8;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_2mS.ordinal()] = 9;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_5mS.ordinal()] = 10;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_10mS.ordinal()] = 11;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_20mS.ordinal()] = 12;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_50mS.ordinal()] = 13;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_100mS.ordinal()] = 14;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_200mS.ordinal()] = 15;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_500mS.ordinal()] = 16;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // From HDIV_1S the second-based constants take 17 to 25, ending at HDIV_500S.
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_1S.ordinal()] = 17;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_2S.ordinal()] = 18;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_5S.ordinal()] = 19;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_10S.ordinal()] = 20;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_20S.ordinal()] = 21;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_50S.ordinal()] = 22;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_100S.ordinal()] = 23;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_200S.ordinal()] = 24;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_500S.ordinal()] = 25;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // Numbering then wraps to the nS constants, HDIV_5nS to HDIV_500nS at 26 to 32, so a
            // larger case number does not mean a longer division: HDIV_5nS is 26 while HDIV_5uS is
            // 1.
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_5nS.ordinal()] = 26;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_10nS.ordinal()] = 27;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_20nS.ordinal()] = 28;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_50nS.ordinal()] = 29;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_100nS.ordinal()] = 30;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_200nS.ordinal()] = 31;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_500nS.ordinal()] = 32;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // HDIV_1uS and HDIV_2uS close the list at 33 and 34, after the nS group, even though
            // they sit just below HDIV_5uS in size.
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_1uS.ordinal()] = 33;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // With all 34 constants present, exactly 34 slots are non-zero, and 34 is the highest
            // value any slot holds.
            $SwitchMap$com$mideto$TimeDivision[TimeBase.HDIV_2uS.ordinal()] = 34;
        } catch (NoSuchFieldError unused) {
        }
    }
}
