package com.mideto;

/**
 * Panel that only forwards its sink to the base class.
 */
public class OptionsPanel extends PanelBase {

    public OptionsPanel(ResponseSink sink) {
        super(sink);
    }
}
