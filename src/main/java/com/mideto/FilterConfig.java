/*
 * Holds filter settings and rebuilds the filter object on each recognised change. setParameter
 * stores one value by selector, then re-derives the pass and stop frequencies from their stored
 * settings, capping each at half the sample rate. When windowType is 0, it builds a new filter by
 * filterKind: kinds 1 and 2 start tasks on a ProcessingStarter, and kinds 3 and 4 design a
 * Factorial through a root solver and a bilinear step. Other kinds and window types keep the
 * previous filter.
 */
package com.mideto;

public class FilterConfig {
    public int filterKind = 0;
    public int order = 1;
    public int windowType = 0;
    public double passFrequency;
    public double stopFrequency = 50;

    public CascadedBiquadFilter filter;

    public volatile double sampleRate;
    public double passFrequencySetting  = 1000;
    private double stopFrequencySetting = 50;

    /**
     * Selectors 0 to 5 set the kind, window type, order, pass setting, stop setting and sample
     * rate. The int fields are truncated by the cast, so 2.9 becomes 2. Any other selector returns
     * without recomputing.
     */
    public final void setParameter(double val, int select){
        switch(select){
            case 0:
                filterKind = (int) val;
                break;
            case 1:
                windowType = (int) val;
                break;
            case 2:
                order = (int) val;
                break;
            case 3:
                passFrequencySetting = val;
                break;
            case 4:
                stopFrequencySetting = val;
                break;
            case 5:
                sampleRate = val;
                break;
                default:
                    return;
        }
        // The pass frequency is rebuilt from its setting every time. With a setting of 1000 and a
        // rate of 1500 it becomes 750, and it goes back to 1000 once the rate is 2000 or more.
        // Until selector 5 sets a rate, the rate is 0, so both frequencies are capped to 0.
        passFrequency = passFrequencySetting;
        if (passFrequency > sampleRate / 2) {
            passFrequency = sampleRate / 2;
        }
        // The stop frequency is likewise re-derived from its stored setting, so a clamp does not
        // remain if the sample rate later rises.
        stopFrequency = stopFrequencySetting;
        if (stopFrequency > sampleRate / 2) {
            stopFrequency = sampleRate / 2;
        }
        // Only window type 0 rebuilds the filter; other window types keep whatever filter was
        // built last.
        if(windowType == 0){
            if(filterKind == 1){
                filter = new ProcessingStarter();

                ProcessingStarter starter = (ProcessingStarter)filter;
                starter.startLevelTask(sampleRate,
                        passFrequency,
                        order);

            } else if(filterKind == 2){
                filter = new ProcessingStarter();

                ProcessingStarter starter = (ProcessingStarter)filter;
                starter.startPulseTask(sampleRate,
                        passFrequency,
                        order);

            } else if(filterKind == 3){
                filter = new Factorial();

                Factorial fact = (Factorial)filter;
                int filterOrder = order;
                double roughPassFrequency = passFrequency;
                double roughStopFrequency =  stopFrequency;

                PolynomialRootSolver solver = new PolynomialRootSolver(fact, filterOrder);
                solver.computeRoots();
                // The design is sized with 2 * order, so order 3 passes 6.
                FilterDesign design = new FilterDesign(2 * filterOrder);

                // normalizes frequency
                roughPassFrequency = roughPassFrequency / sampleRate;
                // After the earlier cap, both values become fractions of the sample rate of at
                // most 0.5; 50 Hz at a 1000 Hz rate gives 0.05.
                roughStopFrequency = roughStopFrequency / sampleRate;

                // Built from the normalized frequencies, the design and the solver after its roots
                // are computed, and before the design is applied to the filter.
                BilinearTransform2 transform = new BilinearTransform2(roughPassFrequency, roughStopFrequency, design, solver);
                fact.design(design);

            } else if(filterKind == 4) {
                filter = new Factorial();

                Factorial fact = (Factorial)filter;
                int filterOrder = order;
                double roughPassFrequency = passFrequency;
                double roughStopFrequency =  stopFrequency;

                PolynomialRootSolver solver = new PolynomialRootSolver(fact, filterOrder);
                solver.computeRoots();
                FilterDesign design = new FilterDesign(2 * filterOrder);

                // normalizes frequency
                roughPassFrequency = roughPassFrequency / sampleRate;
                roughStopFrequency = roughStopFrequency / sampleRate;

                // Kind 4 differs from kind 3 only in using BilinearFilterDesigner here instead of
                // BilinearTransform2.
                BilinearFilterDesigner designer = new BilinearFilterDesigner(roughPassFrequency, roughStopFrequency, design, solver);
                fact.design(design);

            }

        }

    }
}
