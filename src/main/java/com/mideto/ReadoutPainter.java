/*
 * Draws the text readout beside an XY oscilloscope plot: an impedance classification derived from
 * the amplitude ratio and phase of two channels, plus amplitude and frequency ratios, delay and
 * phase. drawReadouts computes the component values once, picks rows by phase band and layout
 * mode, and emits each through drawRow, which advances a shared labelY cursor on the view. The
 * view-taking constructor supplies the OscilloscopeView model and the Rect bounds these methods
 * read. The no-argument constructor behind getInstance instead wires a buffer writer and a USB
 * transfer listener.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

import java.text.NumberFormat;

public final class ReadoutPainter {
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the constructed
     * object visible across threads.
     */
    public static volatile ReadoutPainter instance;
    /**
     * Holds an OscilloscopeView when built from a view, or a ChunkedBufferWriter when built by the
     * default constructor; drawReadouts and drawRow cast it to OscilloscopeView.
     */
    public final Object model;
    public Object textBounds;
    /**
     * Its top anchors the first text row, and its left and right edges place the label and value
     * of column 0; drawRow requires it to be non-null.
     */
    public Object plotBounds;
    public Object clipBounds;
    /**
     * A hidden ShapeView chevron from the view constructor, drawn last by drawReadouts; the
     * default constructor stores a WaveformBuffer here instead.
     */
    public final Object chevronIcon;

    public static ReadoutPainter getInstance() {
        if (instance == null) {
            synchronized (ReadoutPainter.class) {
                if (instance == null) {
                    instance = new ReadoutPainter();
                }
            }
        }
        return instance;
    }

    public ReadoutPainter() {
        this.textBounds = null;
        this.plotBounds = null;
        this.clipBounds = null;
        // The listener is created first because it is handed to the USB transport at the end;
        // UsbBulkTransport.instance must already exist or that final assignment throws
        // NullPointerException.
        ApiCallback2 listener = new ApiCallback2(this, 13);
        this.chevronIcon = new WaveformBuffer(this);
        ChunkedBufferWriter buffer = new ChunkedBufferWriter(2097152);
        // The fill count and a fresh lock object are set before the writer is stored as the model.
        buffer.fillCount = 0;
        buffer.lock = new Object();
        this.model = buffer;
        // Constructed without keeping a reference; the object is not stored anywhere in this
        // class.
        new UsbDataThread();
        UsbBulkTransport.instance.transferListener = listener;
    }

    /**
     * Requires viewer.model to be an OscilloscopeView and textBounds and plotBounds to be set, as
     * the view constructor arranges. Expanded mode fills two columns that each start at the top of
     * plotBounds; compact mode stacks everything in column 0 with bold headings and blank spacer
     * rows.
     */
    public static void drawReadouts(ReadoutPainter viewer, Canvas canvas) {
        OscilloscopeView view = (OscilloscopeView) viewer.model;
        canvas.drawRect((Rect) viewer.textBounds, view.borderPaint);
        view.textPaint.setColor(view.textColor);
        // impedance magnitude from the amplitude ratio, split by the phase into reactive and resistive parts
        double magnitude = view.scopeModel.channelA.span() / view.scopeModel.channelB.span();
        // accumulator is the phase in degrees: reactance is magnitude times its sine and
        // resistance is magnitude times its cosine. periodA times 2π serves as the angular
        // frequency, so L = X / (2π·periodA) and C = -1 / (2π·periodA·X). Example: magnitude 100,
        // phase 80°, periodA 1000 give X 98.48, R 17.36 and L ≈ 98.48 / 6283.19 ≈ 0.0157; at -80°
        // X is -98.48 and C ≈ 1.62e-6.
        double reactance = Math.sin(Math.toRadians(view.scopeModel.accumulator)) * magnitude;
        double capacitance = -1.0 / (view.scopeModel.periodA * 6.283185307179586 * reactance);
        double inductance = reactance / (view.scopeModel.periodA * 6.283185307179586);
        double resistance = Math.cos(Math.toRadians(view.scopeModel.accumulator)) * magnitude;
        if (view.expanded) {
            view.labelY = ((Rect) viewer.plotBounds).top + view.padding.top + view.textHeight;
            // Column 0 names the component by phase band: 0 to 10° resistor, above 65° inductor,
            // in between RL circuit, mirrored for negative phase with capacitor and RC circuit. It
            // appears only when the feature check passes and both channels are valid. Exactly 0°
            // fails the > 0 test and lands in the negative branch's resistor band, which draws the
            // same row.
            if (FeatureFlags.checkFeature(1753574400L, false) && view.scopeModel.validChannelA && view.scopeModel.validChannelB) {
                if (view.scopeModel.accumulator > 0.0D) {
                    if (view.scopeModel.accumulator < 10.0D) {
                        // Resistance above 30000 is shown as the fixed text "> 30kΩ" instead of a
                        // formatted value; the same cutoff recurs in the branches below.
                        if (resistance > 30000.0D) {
                            viewer.drawRow(canvas, 0, App.getStringResource(R.string.resistor), "> 30k\u03a9");
                        } else {
                            viewer.drawRow(canvas, 0, App.getStringResource(R.string.resistor), NumberFormat2.formatWithUnit(resistance, 20));
                        }
                    } else if (view.scopeModel.accumulator > 65.0D) {
                        view.label = App.getStringResource(R.string.inductor);
                        view.label = NumberFormat2.formatWithUnit(inductance, 24);
                        viewer.drawRow(canvas, 0, App.getStringResource(R.string.inductor), view.label);
                    } else if (resistance > 30000.0D) {
                        viewer.drawRow(canvas, 0, App.getStringResource(R.string.rl_circuit), "R: > 30k\u03a9");
                    } else {
                        viewer.drawRow(canvas, 0, App.getStringResource(R.string.rl_circuit), "R: " + NumberFormat2.formatWithUnit(resistance, 20));
                    }
                } else if (view.scopeModel.accumulator > -10.0D) {
                    if (resistance > 30000.0D) {
                        viewer.drawRow(canvas, 0, App.getStringResource(R.string.resistor), "> 30k\u03a9");
                    } else {
                        viewer.drawRow(canvas, 0, App.getStringResource(R.string.resistor), NumberFormat2.formatWithUnit(resistance, 20));
                    }
                } else if (view.scopeModel.accumulator < -65.0D) {
                    view.label = App.getStringResource(R.string.capacitor);
                    if (capacitance < 1.0E-9D) {
                        view.label = "< 1nF";
                    } else {
                        view.label = NumberFormat2.formatWithUnit(capacitance, 23);
                    }

                    viewer.drawRow(canvas, 0, App.getStringResource(R.string.capacitor), view.label);
                } else if (resistance > 30000.0D) {
                    viewer.drawRow(canvas, 0, App.getStringResource(R.string.rc_circuit), "R: > 30k\u03a9");
                } else {
                    viewer.drawRow(canvas, 0, App.getStringResource(R.string.rc_circuit), "R: " + NumberFormat2.formatWithUnit(resistance, 20));
                }
            }

            // Both scales are compared after truncating ten times their value, so they count as
            // equal when they agree to one decimal: 2.04 and 2.09 both give 20 and print "1 : 1".
            // Otherwise the larger is divided by the smaller, so 5 and 2 give a 2.5 ratio on the
            // side of the larger.
            if ((int)(view.xScale * 10.0D) == (int)(view.yScale * 10.0D)) {
                view.label = "1 : 1";
            } else {
                NumberFormat format = view.decimalFormat;
                if (view.xScale > view.yScale) {
                    view.label = format.format(view.xScale / view.yScale) + " : 1";
                } else {
                    view.label = "1 : " + format.format(view.yScale / view.xScale);
                }
            }

            viewer.drawRow(canvas, 0, "ampl(x,y)", view.label);
            // Uses the same one-decimal test as the amplitude ratio, but formats through
            // view.formatter rather than decimalFormat.
            if ((int)(view.xDiv * 10.0D) == (int)(view.yDiv * 10.0D)) {
                view.label = "1 : 1";
            } else if (view.xDiv > view.yDiv) {
                view.label = view.formatter.formatScaledValue(view.xDiv / view.yDiv) + " : 1";
            } else {
                view.label = "1 : " + view.formatter.formatScaledValue(view.yDiv / view.xDiv);
            }

            viewer.drawRow(canvas, 0, "freq(x,y)", view.label);
            // Resetting labelY starts column 1 at the same top as column 0.
            view.labelY = ((Rect) viewer.plotBounds).top + view.padding.top + view.textHeight;
            if (FeatureFlags.checkFeature(1753574400L, false) && view.scopeModel.validChannelA && view.scopeModel.validChannelB) {
                // Column 1 shows the secondary value for the same bands, but here 0° takes the >=
                // 0 branch and is shown as a parallel inductance. Q is X / R truncated to an int:
                // at 80° with magnitude 100 it is 98.48 / 17.36 → 5. The percent form multiplies
                // by 100 first.
                if (view.scopeModel.accumulator >= 0.0D) {
                    if (view.scopeModel.accumulator < 10.0D) {
                        viewer.drawRow(canvas, 1, "L (PAR)", NumberFormat2.formatWithUnit(inductance, 24));
                    } else if (view.scopeModel.accumulator > 65.0D) {
                        view.label = NumberFormat2.formatWithUnit(resistance, 20) + " (Q: " + (int)(reactance / resistance) + ")";
                        viewer.drawRow(canvas, 1, "R (ESR)", view.label);
                    } else {
                        view.label = "Q: " + (int)(reactance * 100.0D / resistance) + "%";
                        viewer.drawRow(canvas, 1, "L: " + NumberFormat2.formatWithUnit(inductance, 24), view.label);
                    }
                } else if (view.scopeModel.accumulator > -10.0D) {
                    viewer.drawRow(canvas, 1, "C (PAR)", NumberFormat2.formatWithUnit(capacitance, 23));
                } else if (view.scopeModel.accumulator < -65.0D) {
                    if (resistance > 30000.0D) {
                        view.label = "> 30k\u03a9";
                    } else {
                        // DF is -R·100 / X as a truncated percent; the minus sign makes it
                        // positive because X is negative in this band, so at -80° it is -17.36·100
                        // / -98.48 → 17%.
                        view.label = NumberFormat2.formatWithUnit(resistance, 20) + " (DF: " + (int)(-resistance * 100.0D / reactance) + "%)";
                    }

                    viewer.drawRow(canvas, 1, "R (ESR)", view.label);
                } else {
                    view.label = "DF: " + (int)(-resistance * 100.0D / reactance) + "%";
                    viewer.drawRow(canvas, 1, "C: " + NumberFormat2.formatWithUnit(capacitance, 23), view.label);
                }
            }

            // Double.MAX_VALUE marks a delay that has not been computed yet, so the row shows the
            // bracketed compute-button text instead of a number.
            if (view.scopeModel.delay != Double.MAX_VALUE) {
                view.label = NumberFormat2.formatWithUnit(view.scopeModel.delay, 1);
            } else {
                view.label = "[" + view.getResources().getString(R.string.btn_compute) + "]";
            }

            // Only the delay row uses the accent colour; the text colour is restored right after
            // so the following rows draw normally.
            view.textPaint.setColor(OscilloscopeView.ACCENT_COLOR);
            viewer.drawRow(canvas, 1, "\u0394dly(x,y)", view.label);
            view.textPaint.setColor(view.textColor);
            view.label = String.format("%.1f", view.scopeModel.accumulator) + "\u00b0";
            viewer.drawRow(canvas, 1, "phase(x,y)", view.label);
        } else {
            // The compact layout puts all rows in column 0 and prints each component as a bold
            // heading row with an empty value, followed by plain detail rows and a blank spacer
            // row.
            view.labelY = ((Rect) viewer.plotBounds).top + view.padding.top + view.textHeight;
            if (view.scopeModel.validChannelA && view.scopeModel.validChannelB) {
                Paint textPaint;
                if (view.scopeModel.accumulator >= 0.0D) {
                    if (view.scopeModel.accumulator < 10.0D) {
                        textPaint = view.textPaint;
                        // Fake bold is switched off again before the detail rows because textPaint
                        // is shared by every row.
                        textPaint.setFakeBoldText(true);
                        viewer.drawRow(canvas, 0, App.getStringResource(R.string.resistor), "");
                        textPaint = view.textPaint;
                        textPaint.setFakeBoldText(false);
                        if (resistance > 30000.0D) {
                            viewer.drawRow(canvas, 0, "R", "> 30k\u03a9");
                        } else {
                            viewer.drawRow(canvas, 0, "R", NumberFormat2.formatWithUnit(resistance, 20));
                        }

                        viewer.drawRow(canvas, 0, "L \uff08PAR)", NumberFormat2.formatWithUnit(inductance, 24));
                    } else if (view.scopeModel.accumulator > 65.0D) {
                        textPaint = view.textPaint;
                        textPaint.setFakeBoldText(true);
                        viewer.drawRow(canvas, 0, App.getStringResource(R.string.inductor), "");
                        textPaint = view.textPaint;
                        textPaint.setFakeBoldText(false);
                        viewer.drawRow(canvas, 0, "L", NumberFormat2.formatWithUnit(inductance, 24));
                        viewer.drawRow(canvas, 0, "R (ESR)", NumberFormat2.formatWithUnit(resistance, 20));
                        viewer.drawRow(canvas, 0, "Q", "" + (int)(reactance / resistance));
                    } else {
                        textPaint = view.textPaint;
                        textPaint.setFakeBoldText(true);
                        viewer.drawRow(canvas, 0, App.getStringResource(R.string.rl_circuit), "");
                        textPaint = view.textPaint;
                        textPaint.setFakeBoldText(false);
                        if (resistance > 30000.0D) {
                            viewer.drawRow(canvas, 0, "R", "> 30k\u03a9");
                        } else {
                            viewer.drawRow(canvas, 0, "R", NumberFormat2.formatWithUnit(resistance, 20));
                        }

                        viewer.drawRow(canvas, 0, "L", NumberFormat2.formatWithUnit(inductance, 24));
                        viewer.drawRow(canvas, 0, "Q", "" + (int)(reactance / resistance));
                    }
                } else if (view.scopeModel.accumulator > -10.0D) {
                    textPaint = view.textPaint;
                    textPaint.setFakeBoldText(true);
                    viewer.drawRow(canvas, 0, App.getStringResource(R.string.resistor), "");
                    textPaint = view.textPaint;
                    textPaint.setFakeBoldText(false);
                    if (resistance > 30000.0D) {
                        viewer.drawRow(canvas, 0, "R", "> 30k\u03a9");
                    } else {
                        viewer.drawRow(canvas, 0, "R", NumberFormat2.formatWithUnit(resistance, 20));
                    }

                    viewer.drawRow(canvas, 0, "C \uff08PAR)", NumberFormat2.formatWithUnit(capacitance, 23));
                } else if (view.scopeModel.accumulator < -65.0D) {
                    textPaint = view.textPaint;
                    textPaint.setFakeBoldText(true);
                    viewer.drawRow(canvas, 0, App.getStringResource(R.string.capacitor), "");
                    textPaint = view.textPaint;
                    textPaint.setFakeBoldText(false);
                    // Below 1nF only the C row is drawn; the ESR and DF rows are skipped in that
                    // case.
                    if (capacitance < 1.0E-9D) {
                        viewer.drawRow(canvas, 0, "C", "< 1nF");
                    } else {
                        viewer.drawRow(canvas, 0, "C", NumberFormat2.formatWithUnit(capacitance, 23));
                        if (resistance > 30000.0D) {
                            viewer.drawRow(canvas, 0, "R (ESR)", "> 30k\u03a9");
                        } else {
                            viewer.drawRow(canvas, 0, "R (ESR)", NumberFormat2.formatWithUnit(resistance, 20));
                        }

                        viewer.drawRow(canvas, 0, "DF", "" + (int)(-resistance * 100.0D / reactance) + "%");
                    }
                } else {
                    textPaint = view.textPaint;
                    textPaint.setFakeBoldText(true);
                    viewer.drawRow(canvas, 0, App.getStringResource(R.string.rc_circuit), "");
                    textPaint = view.textPaint;
                    textPaint.setFakeBoldText(false);
                    if (resistance > 30000.0D) {
                        viewer.drawRow(canvas, 0, "R", "> 30k\u03a9");
                    } else {
                        viewer.drawRow(canvas, 0, "R", NumberFormat2.formatWithUnit(resistance, 20));
                    }

                    viewer.drawRow(canvas, 0, "C", NumberFormat2.formatWithUnit(capacitance, 23));
                    viewer.drawRow(canvas, 0, "DF", "" + (int)(-resistance * 100.0D / reactance) + "%");
                }

                viewer.drawRow(canvas, 0, "", "");
            }

            if ((int)(view.xScale * 10.0D) == (int)(view.yScale * 10.0D)) {
                view.label = "1 : 1";
            } else {
                NumberFormat format = view.decimalFormat;
                if (view.xScale > view.yScale) {
                    view.label = format.format(view.xScale / view.yScale) + " : 1";
                } else {
                    view.label = "1 : " + format.format(view.yScale / view.xScale);
                }
            }

            viewer.drawRow(canvas, 0, "ampl(x,y)", view.label);
            if ((int)(view.xDiv * 10.0D) == (int)(view.yDiv * 10.0D)) {
                view.label = "1 : 1";
            } else if (view.xDiv > view.yDiv) {
                view.label = view.formatter.formatScaledValue(view.xDiv / view.yDiv) + " : 1";
            } else {
                view.label = "1 : " + view.formatter.formatScaledValue(view.yDiv / view.xDiv);
            }

            viewer.drawRow(canvas, 0, "freq(x,y)", view.label);
            // A blank row separates the ratio rows from the delay and phase rows.
            viewer.drawRow(canvas, 0, "", "");
            if (view.scopeModel.delay != Double.MAX_VALUE) {
                view.label = NumberFormat2.formatWithUnit(view.scopeModel.delay, 1);
            } else {
                view.label = "[" + view.getResources().getString(R.string.btn_compute) + "]";
            }

            view.textPaint.setColor(OscilloscopeView.ACCENT_COLOR);
            viewer.drawRow(canvas, 0, "\u0394dly(x,y)", view.label);
            view.textPaint.setColor(view.textColor);
            viewer.drawRow(canvas, 0, "phase(x,y)", String.format("%.1f", view.scopeModel.accumulator) + "\u00b0");
        }

        // The marker lines and label come from touchHandler.chart's own touchHandler and are drawn
        // only once markerPoints has been filled. The alignment is reset to LEFT afterwards
        // because textPaint is shared with the readout rows.
        PointLabel touchHandler = view.touchHandler;
        if (touchHandler != null) {
            OscilloscopeView owner = touchHandler.chart;
            if (owner.touchHandler.markerPoints != null) {
                owner.textPaint.setColor(owner.textColor);
                canvas.drawLines(owner.touchHandler.markerPoints, owner.textPaint);
                owner.textPaint.setTextAlign(touchHandler.align);
                PointLabel ownerLabel = owner.touchHandler;
                canvas.drawText(ownerLabel.label, ownerLabel.textX, ownerLabel.textY, owner.textPaint);
                owner.textPaint.setTextAlign(Paint.Align.LEFT);
            }
        }

        ((ShapeView) viewer.chevronIcon).draw(canvas);
    }

    /**
     * Draws one row as a left-aligned label and a right-aligned value spanning plotBounds, offset
     * by column. Column 0 uses plotBounds as is; any other column shifts right by the plot width
     * plus twice padding.top. Each call moves labelY down by textHeight + padding.top, so rows
     * stack in call order. Example: plotBounds 0..300 with padding.top 8 gives column 1 an offset
     * of 316, so its label starts at x 316 and its value ends at 616.
     */
    public void drawRow(Canvas canvas, int column, String label, String value) {
        Rect bounds = (Rect) plotBounds;
        OscilloscopeView view = (OscilloscopeView) model;
        if (column == 0) {
            view.labelX = 0.0F;
        } else {
            int width = bounds.width();
            view.labelX = view.padding.top * 2 + width;
        }

        view.textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(label, bounds.left + view.labelX, view.labelY, view.textPaint);
        view.textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(value, bounds.right + view.labelX, view.labelY, view.textPaint);
        view.labelY += (float) (view.textHeight + view.padding.top);
    }

    /**
     * Constructor used for drawing: it allocates the three Rects that drawReadouts and drawRow
     * dereference, and a chevron icon that stays hidden until visible is set.
     */
    public ReadoutPainter(OscilloscopeView view) {
        this.model = view;
        this.clipBounds = new Rect();
        this.textBounds = new Rect();
        this.plotBounds = new Rect();
        ShapeView icon = new ShapeView(R.drawable.ic_baseline_chevron_right_24);
        this.chevronIcon = icon;
        icon.setPaints(view.fillPaint, view.backPaint, null);
        icon.visible = false;
    }
}
