/*
 * Draws the grid, labels and titles of a dB chart in two passes, then lets the base renderer draw.
 * The first pass draws horizontal lines from a tick above maxValue down to the plot bottom,
 * stepping by a rounded value step. The second pass draws vertical lines across the plot width
 * from the first multiple of its own step and batches them into one drawLines call. Both passes
 * read viewport figures from host.touchController. When a label needs more room than is reserved,
 * the new size is recorded and host listeners are notified with code 9, at most once per draw.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.DecimalFormat;

public class DecibelAxisRenderer extends ChartRenderer {
   public double baseOffset;
   public double labelX;
   public double labelY;
   public final NumberFormat2 decimalFormat;
   public DecimalFormat labelFormat;
   public boolean labelsChanged;
   public int lineCount;
   public double maxValue;
   public double offsetValue;
   public double scaleRange;
   public double tickDelta;
   public int tickIndex;
   public double tickValue;
   public final AdaptiveNumberFormat valueFormatter;

   public DecibelAxisRenderer(ScopeView view) {
      super(view);
      valueFormatter = new AdaptiveNumberFormat();
      valueFormatter.chart = host.touchController;
      subtitle = "dB";
      lineWidth = 2;
      setGridVisible(true);
      ChartStyle theme = style;
      theme.getClass();
      // A one-decimal pattern used to pick the unit scale that divides the second-pass labels.
      decimalFormat = new NumberFormat2("#.0");
   }

   @Override
   public final void draw(ScopeView view, Canvas canvas) {
      // The viewport is read once per draw, so both passes use the same figures.
      baseOffset = host.touchController.getMinX(false);
      maxValue = host.touchController.viewport.yMin;
      scaleRange = host.touchController.getXRange(false);
      offsetValue = host.touchController.getNegativeXRange();
      textPaint.setColor(style.valueColor);
      fillPaint.setColor(style.gridColor);
      textPaint.setTextAlign(Paint.Align.CENTER);
      tickIndex = 0;
      // The value step is offsetValue divided by padding and rounded by roundSignificant. scale is
      // that step in pixels.
      maxScale = DrawUtils.roundSignificant(offsetValue / padding);
      scale = host.valueToHeight(maxScale);
      // With a zero step, the first pass and its subtitle are skipped.
      if (maxScale != 0.0D) {
         // Truncating the quotient and adding two steps always starts at least one step above
         // maxValue. For example, 7.3 with step 2 gives (3 + 2) * 2 = 10.
         tickValue = ((int)(maxValue / maxScale) + 2) * maxScale;
         float inset = DrawUtils.dpToPx(5.0F);
         labelX = Helpers.scaledOffsetF(left, DrawUtils.dpToPx(6.0F), 2.0F, inset);
         labelY = host.valueToY(tickValue);

         // labelY grows by one step while tickValue falls by one, so lines above top are stepped
         // past without being drawn.
         while (labelY <= plotBottom) {
            if (labelY >= top && labelY <= plotBottom) {
               float y = (float) labelY;
               // Values under 1e-4 in magnitude count as zero and are drawn with strokePaint.
               if (Math.abs(tickValue) < 9.999999747378752E-5D) {
                  canvas.drawLine(left, y, plotRight, y, strokePaint);
               } else {
                  canvas.drawLine(left, y, plotRight, y, fillPaint);
               }

               if (style.showLabels) {
                  // Skip labels that would overlap the subtitle at the top
                  if (labelY > textAscent * 2.5D + top) {
                     unit = valueFormatter.format2(tickValue, false);
                     // sampleIndex holds the widest label seen plus 12 pixels. A wider label
                     // enlarges it and flags a host notification.
                     if ((yOffset = textPaint.measureText(unit)) > sampleIndex) {
                        sampleIndex = (int) Math.round(yOffset) + 12;
                        labelsChanged = true;
                     }

                     canvas.drawText(unit, (float) labelX, (float) labelY, textPaint);
                  }
               }
            }

            labelY += scale;
            tickValue -= maxScale;
         }

         String subtitle = this.subtitle;
         if (subtitle != null) {
            float margin = style.labelOffset;
            // labelX is recomputed from labelOffset before the subtitle is drawn, half an ascent
            // below top.
            float x = (float) (labelX = Helpers.scaledOffsetF(left, margin, 2.0F, margin));
            canvas.drawText(subtitle, x, textAscent / 2.0F + top, textPaint);
         }
      }

      fillPaint.setColor(style.gridColor);
      // The second pass steps by the x range divided by textSize.
      minScale = DrawUtils.roundSignificant(scaleRange / textSize);
      if (minScale != 0.0D) {
         textPaint.setColor(style.textColor);
         // step is minScale in pixels. The remainder aligns lines to multiples of minScale. For
         // example, baseOffset 2.5 with minScale 1 gives remainder 0.5, so labelX starts half a
         // step left of left.
         double step = minScale * plotWidth / scaleRange;
         double remainder = baseOffset % minScale;
         labelX = left - plotWidth * remainder / scaleRange;
         // unitScale comes from the value at the far end of the range, and every label is divided
         // by it.
         double unitScale = decimalFormat.computeScale(minScale * textSize + baseOffset);
         StringBuilder titleBuilder = new StringBuilder();
         titleBuilder.append(NumberFormat2.formatWithUnit(minScale, 2));
         titleBuilder.append("  ");
         titleBuilder.append(NumberFormat2.formatWithUnit(maxScale, 5));
         title = titleBuilder.toString();
         // Fewer decimals are shown as the step grows relative to unitScale. A ratio of 0.5 uses
         // #.0#, 5 uses #.#, and 20 uses #.
         if (minScale / unitScale < 1.0D) {
            labelFormat = new DecimalFormat("#.0#");
         } else if (minScale / unitScale < 10.0D) {
            labelFormat = new DecimalFormat("#.#");
         } else {
            labelFormat = new DecimalFormat("#");
         }

         ScopeView scopeView = host;
         labelY = scopeView.baselineY - scopeView.padding;
         tickIndex = 0;
         lineCount = 0;
         // A first line left of the plot is skipped by advancing one step. tickIndex moves with
         // it, so tickDelta stays matched to labelX.
         if (labelX < left) {
            labelX += step;
            tickIndex = 1;
         }

         while (labelX < plotRight) {
            // The line at zero is drawn separately with the stroke paint
            if (Math.abs(tickDelta = tickIndex * minScale + baseOffset - remainder) < 9.999999974752427E-7D) {
               float x = (float) labelX;
               canvas.drawLine(x, top, x, plotBottom, strokePaint);
            } else {
               // buffer takes four floats per line and must be large enough for every line in one
               // pass.
               buffer[lineCount] = (float) labelX;
               buffer[lineCount + 1] = top;
               buffer[lineCount + 2] = (float) labelX;
               buffer[lineCount + 3] = plotBottom;
               lineCount += 4;
            }

            if (style.showValues) {
               canvas.drawText(unit = labelFormat.format(tickDelta / unitScale), (float) labelX, (float) labelY, textPaint);
               // frameCount reserves the label height only the first time values are shown.
               if (frameCount == 0) {
                  frameCount = Math.round(textAscent) + 12;
                  labelsChanged = true;
               }
            }

            labelX += step;
            ++tickIndex;
         }

         // All non-zero vertical lines are drawn in a single call with fillPaint.
         canvas.drawLines(buffer, 0, lineCount, fillPaint);
         canvas.drawText(NumberFormat2.formatScaleLabel(unitScale, 2), left / 2.0F, (float) labelY, textPaint);
      }

      // fillPaint is recoloured before the base renderer draws with it.
      fillPaint.setColor(Color.parseColor("#376633"));
      super.draw(view, canvas);
      // Listeners are notified at most once per draw, and the flag is then cleared.
      if (labelsChanged) {
         host.notifyListeners(9);
         labelsChanged = false;
      }

   }
}
