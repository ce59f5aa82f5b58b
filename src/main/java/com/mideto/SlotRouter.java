/*
 * A Channel, built with argument 3, that writes the indices of the slots whose state is not 2 into
 * the first entries of lastValues. getType reports how many such slots there are.
 */
package com.mideto;

// Assigns each non-disabled slot index to lastValues in order; remaining entries get -1
public class SlotRouter extends Channel
{
    public final int[] slotStates = new int[] {0, 0, 0, 0};
    /**
     * applyConfig runs only when an entry actually changes. With slotStates all zero at
     * construction, lastValues becomes 0, 1, 2, 3.
     */
    public SlotRouter()
    {
        super(3);
        int idx = 0;
        for (int i = 0; i < slotStates.length; i++)
        {
            if (slotStates[i] == 2)
            {
                continue;
            }
            if (idx >= 0 && idx < 4 && i != lastValues[idx])
            {
                lastValues[idx] = i;
                applyConfig();
            }
            idx++;
        }

        while (idx < 4)
        {
            if (idx >= 0 && idx < 4 && -1 != lastValues[idx])
            {
                lastValues[idx] = -1;
                applyConfig();
            }
            idx++;
        }
    }

    @Override
    public final int getType()
    {
        // Counts slots whose state is not 2; states {0, 2, 0, 0} give 3.
        int enabledCount = 0;
        for (int i = 0; i < slotStates.length; i++)
        {
            if (slotStates[i] != 2)
            {
                enabledCount++;
            }
        }

        return enabledCount;
    }

    @Override
    public final boolean isActive()
    {
        return true;
    }
}
