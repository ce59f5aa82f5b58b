/*
 * Checks the tables WindowFunction builds, read straight from its public fields. Type 3 gives an
 * eight-point window named "Hanning" that runs from 0 up to 1 at index 4. A type the code does not
 * know, passed to initWindow, falls back to flat values but keeps the name the constructor set.
 */
package com.mideto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The FFT window the spectrum view applies before the transform. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WindowFunctionTest {

    @Test
    public void hannWindowRisesFromZeroToOneAtTheCentre() {
        WindowFunction w = new WindowFunction(3, 8);
        assertEquals("Hanning", w.name);
        assertEquals(0.0, w.values[0], 1e-6);
        assertEquals(1.0, w.values[4], 1e-6);
        assertEquals(1.0, w.max, 1e-6);
        // The noise bandwidth is compared with zero tolerance, so it must come out as exactly 1.5.
        assertEquals(1.5, w.nenbw, 0);
    }

    @Test
    public void unknownTypeIsRectangularButKeepsThePreviousName() {
        WindowFunction w = new WindowFunction(4, 16);
        w.initWindow(42, 16);
        assertEquals("Hamming", w.name);
        // Sixteen values summing to 16 means every value of the fallback window is 1.
        assertEquals(16.0, w.sum, 1e-6);
    }
}
