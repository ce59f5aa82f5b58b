/*
 * Builds a one-page landscape report from a chart view and a recording session and writes it as a
 * PDF to a caller-supplied stream. The chart is captured from the view's drawing cache, scaled
 * onto an offscreen white bitmap, and framed; the title, vehicle details, scope settings and
 * per-channel figures go in a panel to its right. All drawing in write shares one Paint, whose
 * size, style, alignment and colour are reset before each group, and a running y cursor that moves
 * down the panel. The finished bitmap becomes the single page of a PdfDocument, which is written
 * to the stream and then closed.
 */
package com.mideto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.graph.ScopeGraphView;
import com.mideto.hscope.jnia;

import java.io.FileOutputStream;
import java.io.IOException;

public class PdfReport {
    /**
     * Sizes are given in millimetres and converted by toPoints at 200 units per inch: MARGIN is
     * 39, and the 297 by 210 mm A4 landscape page is 2338 by 1653.
     */
    public static final int MARGIN = toPoints(5);
    public static final int PAGE_WIDTH = toPoints(297);
    public static final int PAGE_HEIGHT = toPoints(210);
    public static final int CENTER_X = PAGE_WIDTH / 2;
    /**
     * The chart area spans x 0 to 1811; the info panel runs from there to CONTENT_RIGHT, x 2299.
     */
    public static final int CHART_WIDTH = toPoints(230);
    public static final int CONTENT_RIGHT = PAGE_WIDTH - MARGIN;
    public static final int LEFT_MARGIN = MARGIN;
    public static final int CORNER_RADIUS = toPoints(2);
    /**
     * Alpha 5 of 255 gives a faint grey tint, so text under the panel fill stays readable.
     */
    public static final int BOX_FILL_COLOR = Color.argb(5, 0, 0, 0);
    public static final int HEADER_HEIGHT = toPoints(20);
    public static final int TITLE_TEXT_SIZE = toPoints(10);
    public static final int STROKE_WIDTH = toPoints(3);
    public static final int LINE_GAP = CORNER_RADIUS;

    /**
     * s is the title centred in the header band; IOException comes only from writing the PDF.
     */
    public static void write(ScopeView chart, Session source, FileOutputStream fileOutputStream, String s) throws IOException {
        int y0 = toPoints(20);
        VehicleInfo vehicle_info = source.header;
        Paint p = DrawUtils.makeTextPaint(Color.BLACK, STROKE_WIDTH, null);
        p.setStrokeWidth(2);
        p.setStyle(Paint.Style.FILL);
        // text_h is measured before the title size is set and title_h after, so each matches its
        // own text size; both set line spacing below.
        int text_h = DrawUtils.getTextHeight(p);
        p.setTextSize(TITLE_TEXT_SIZE);
        int title_h = DrawUtils.getTextHeight(p);

        // The capture happens between the two setSize calls: the view is resized, the thread
        // sleeps 100 ms, and then the drawing cache is built and read. An interrupt is only
        // printed, and the method carries on.
        chart.setSize(4000);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        chart.setDrawingCacheEnabled(true);
        chart.buildDrawingCache(true);
        Bitmap b = chart.getDrawingCache(true);
        chart.setSize(4001);
        int _x = b.getWidth(), _y = b.getHeight();
        MainActivity.notifyIndexChanged(1);
        Bitmap report = Bitmap.createBitmap(PAGE_WIDTH, PAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        report.eraseColor(Color.WHITE);
        Canvas cv = new Canvas(report);

        // Chart
        int cx = CHART_WIDTH - MARGIN * 2;
        // cy keeps the capture's aspect ratio at a width of 1733; a 4000 by 2000 capture gives cy
        // = 1733 * 2000 / 4000 = 866.
        int cy = cx * _y / _x;
        // Caps the height at 1653 - 157 - 117 = 1379 and narrows cx to match: a square 2000 by
        // 2000 capture gives 1379 by 1379.
        if (cy > PAGE_HEIGHT - HEADER_HEIGHT - MARGIN * 3) {
            cy = PAGE_HEIGHT - HEADER_HEIGHT - MARGIN * 3;
            cx = cy * _x / _y;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(b, cx, cy, true);
        // Top-left corner at (39, 157), just below the header band.
        cv.drawBitmap(scaled, MARGIN, y0, null);
        MainActivity.notifyIndexChanged(2);
        // The scaled copy can be recycled and the view's drawing cache released here because the
        // chart has already been drawn onto the report canvas. From this point only the canvas
        // holds the chart.
        scaled.recycle();
        chart.setDrawingCacheEnabled(false);

        // Chart rectangle
        p.setStyle(Paint.Style.STROKE);
        // Framed with the stroke width of 2 set above, using the final cx and cy.
        cv.drawRoundRect((float) MARGIN, (float) y0, (float) (MARGIN + cx), (float) (y0 + cy), (float) CORNER_RADIUS, (float) CORNER_RADIUS, p);

        // Only a ScopeGraphView has a control panel; its plot marker goes 5 mm below the chart
        // frame.
        if (chart instanceof ScopeGraphView) {
            p.setTextAlign(Paint.Align.LEFT);
            p.setStyle(Paint.Style.FILL);
            p.setTextSize(STROKE_WIDTH);
            ((ScopeGraphView) chart).controlPanel.drawPlotMarker(cv, y0 + cy + toPoints(5), MARGIN, p);
        }
        p.setTextAlign(Paint.Align.CENTER);
        p.setStyle(Paint.Style.FILL);
        p.setTextSize(TITLE_TEXT_SIZE);
        // The baseline is set so that a title_h-tall line sits centred in the 157-high header;
        // with title_h 57 it lands at 157 - 50 = 107.
        cv.drawText(s, (float) CENTER_X, (float) (HEADER_HEIGHT - (HEADER_HEIGHT - title_h) / 2), p);

        // Vehicle and Oscilloscope
        int vbw = PAGE_WIDTH - MARGIN - CHART_WIDTH;
        // vbw is the panel width, 2338 - 39 - 1811 = 488. __x = 1850 is the panel's left text
        // edge, __y = 1811 + 244 = 2055 is used as its horizontal centre, and ___x = 2299 is its
        // right edge.
        int __x = CHART_WIDTH + LEFT_MARGIN;
        int __y = CHART_WIDTH + vbw / 2;
        int ___x = PAGE_WIDTH - MARGIN;
        p.setTextSize(STROKE_WIDTH);
        p.setStyle(Paint.Style.FILL);
        p.setTextAlign(Paint.Align.CENTER);
        // The date is centred over the panel, at baseline 157 - 23 = 134 above its top edge.
        cv.drawText(vehicle_info.formatDate(), (float) __y, (float) (y0 - STROKE_WIDTH), p);
        int y1 = (int) Helpers.fmaSum(text_h, 1.2, LEFT_MARGIN, y0);
        String s1 = vehicle_info.getSignalName();
        p.setTextSize(STROKE_WIDTH * 1.2f);
        // The signal name is wrapped at 25 and drawn 1.2 times larger; the returned y becomes the
        // cursor.
        y1 = (int) DrawUtils.drawMultilineText(cv, DrawUtils.wrapText(25, s1), (float) __y, y1, p);
        p.setTextSize(STROKE_WIDTH);
        // Falls back to "N/A" when the nickname is null or empty.
        cv.drawText((vehicle_info.nickname == null || vehicle_info.nickname.isEmpty() ? "N/A" : vehicle_info.nickname), (float) __y, (float) y1, p);
        // Both cursors move down, but only y2 is read from here on.
        int y2 = y1 += LINE_GAP + text_h * 2;
        p.setTextAlign(Paint.Align.LEFT);
        // Model is shown only with a make, and year only when it is positive: make "A", model "B",
        // year 5 gives "A B (5)".
        if (vehicle_info.make != null && !vehicle_info.make.isEmpty()) {
            s1 = vehicle_info.make;
            if (vehicle_info.model != null && !vehicle_info.model.isEmpty())
                s1 = Helpers.newBuilderTexts(s1, " ").append(vehicle_info.model).toString();
            s1 = (vehicle_info.year > 0 ?
                    Helpers.appendInt(Helpers.newBuilderTexts(s1, " ("), vehicle_info.year, ")") : s1);
            cv.drawText(s1, (float) __x, (float) y2, p);
            y2 += LINE_GAP + text_h;
        }
        // The block is entered if any one of engine, displacement or cylinders is present, even
        // when the engine text is then left out.
        if ((vehicle_info.engine != null && !vehicle_info.engine.isEmpty()) ||
                (vehicle_info.displacement != null && !vehicle_info.displacement.isEmpty()) ||
                vehicle_info.cylinders > 0) {
            s1 = "";
            // An engine value of "N/A" or "n/a" contributes no text.
            if (vehicle_info.engine != null && !vehicle_info.engine.isEmpty() &&
                    !vehicle_info.engine.equals("N/A") &&
                    !vehicle_info.engine.equals("n/a"))
                s1 = Helpers.appendTexts(new StringBuilder(""), vehicle_info.engine, " ");
            if (vehicle_info.displacement != null && !vehicle_info.displacement.isEmpty())
                s1 = Helpers.appendTexts(Helpers.newBuilder(s1), vehicle_info.displacement, " ");
            // The newline before the cylinder count puts it on a second line.
            if (vehicle_info.cylinders > 0)
                s1 = Helpers.appendInt(Helpers.newBuilderTexts(s1, "\n"), vehicle_info.cylinders, " cyl. ");
            // The fire order, if any, is added in parentheses; y2 takes the y returned by the
            // multiline draw.
            y2 = (int) DrawUtils.drawMultilineText(cv, (vehicle_info.fireOrder != null && !vehicle_info.fireOrder.isEmpty() ?
                    Helpers.appendTexts(Helpers.newBuilderTexts(s1, "("), vehicle_info.fireOrder, ")") : s1), (float) __x, (float) y2, p);
        }

        if (vehicle_info.comment != null) {
            p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
            y2 = (int) DrawUtils.drawMultilineText(cv, DrawUtils.wrapText(30, vehicle_info.comment), (float) __x, (float) y2, p);
            y2 += LINE_GAP + text_h;
            p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        }

        // accessType 0 draws a green GOOD badge and 2 a red BAD one; any other value draws no
        // badge.
        if (vehicle_info.accessType == 0 || vehicle_info.accessType == 2) {
            int dr;
            p.setColor(Color.parseColor("#3CD919"));
            s1 = "GOOD";
            if (vehicle_info.accessType == 2){
                p.setColor(Color.parseColor("#D91919"));
                dr = R.drawable.baseline_gpp_bad_24;
                s1 = "BAD";
            } else dr = R.drawable.baseline_gpp_good_24;
            Drawable d1 = App.appContext.getResources().getDrawable(dr, null);
            Rect r = new Rect();
            // The icon is square with side 2 * (LINE_GAP + text_h), right-aligned at 2260 and
            // starting one line above y2.
            r.right = ___x - LEFT_MARGIN;
            r.top = y2 - LINE_GAP - text_h;
            r.bottom = r.top + (LINE_GAP + text_h) * 2;
            r.left = r.right - r.height();
            d1.setBounds(r);
            d1.draw(cv);
            p.setTextAlign(Paint.Align.CENTER);
            // The label is centred one line below the icon. y2 is not advanced, so the settings
            // lines that follow run down the left of the badge.
            cv.drawText(s1, r.centerX(), r.bottom + LINE_GAP + text_h, p);
            p.setColor(Color.BLACK);
            p.setTextAlign(Paint.Align.LEFT);
        }

        // Scope mode, sample rate with 3 passed to formatNumber, and time per division with 1
        // passed to formatWithUnit.
        cv.drawText("Osc: " + vehicle_info.mode, (float) __x, (float) y2, p);
        y2 += LINE_GAP + text_h;
        cv.drawText("Rate: " + NumberFormat2.formatNumber((double) source.getSampleRate(), 3), (float) __x, (float) y2, p);
        y2 += LINE_GAP + text_h;
        cv.drawText("Time: " + NumberFormat2.formatWithUnit((double) chart.grid.timeScale, 1) + "/div", (float) __x, (float) y2, p);

        // For each active channel
        MainActivity.notifyIndexChanged(3);
        // Enabled channels are listed in this order, with channel 9 last; disabled ones are
        // skipped.
        final int[] cc = { 0, 1, 2, 3, 9 }; // order
        for(int channel: cc) {
            if (!source.isChannelEnabled(channel)) continue;
            // Channel
            y2 += text_h * 2;
            p.setColor(DisplaySettings.getChannelColor(channel));
            // The coloured rule is split around a gap of 4 * text_h on each side of the centre,
            // where the channel name is drawn.
            cv.drawLine(__x, (float) y2, __y - text_h * 4, (float) y2, p);
            cv.drawLine(__y + text_h * 4, (float) y2, ___x - LEFT_MARGIN, (float) y2, p);

            y2 += text_h / 2;
            p.setColor(Color.BLACK);
            p.setTextAlign(Paint.Align.CENTER);
            // A coupling of 1 prints "AC"; any other value prints "DC".
            cv.drawText(
                    Helpers.appendTexts(Helpers.newBuilderTexts(source.getChannelName(channel), " ("), (source.getChannel(channel).coupling == 1) ? "AC" : "DC", ")"),
                    (float) __y, (float) y2, p
            );

            y2 += LINE_GAP * 2 + text_h;
            p.setTextAlign(Paint.Align.LEFT);
            // Range
            if (channel == 9) {
                // Channel 9 shows the engine's mode name, looked up by engine.mode, instead of an
                // input range.
                ScopeEngine engine = ScopeEngine.getInstance();
                cv.drawText(
                        "Operation: " + ScopeEngine.getModeNames()[engine.mode],
                        (float) __x,
                        (float) y2,
                        p
                );
            } else {
                // The range is formatted with the channel's own scale.
                cv.drawText(
                        "Input range: ±" + NumberFormat2.formatScaled((double) source.getChannel(channel).calc.range, source.getChannelScale(channel)),
                        (float) __x,
                        (float) y2,
                        p
                );
            }
            // Probe
            if (source.getChannel(channel).probe != null) {
                y2 += LINE_GAP + text_h;
                cv.drawText("Probe: " + source.getChannel(channel).probe, (float) __x, (float) y2, p);
            }
            // Filter
            String s2 = source.getChannel(channel).filter;
            // With no stored filter text, the task runner's description of the channel is used.
            if (source.getChannel(channel).filter == null || source.getChannel(channel).filter.isEmpty()) {
                s2 = MainActivity.getInstance().taskRunner.describe(channel);
            }
            // The Filter line is left out when that description is also null.
            if (s2 != null) {
                y2 += LINE_GAP + text_h;
                cv.drawText("Filter: " + s2, (float) __x, (float) y2, p);
            }
            // Min, Max & RMS & Frequency
            if (source instanceof Session) {
                y2 += LINE_GAP + text_h;
                // Min is formatted with an automatic unit, while max uses the channel scale.
                cv.drawText(
                        "Min, Max: " +
                                NumberFormat2.formatAutoUnit((double) source.getChannel(channel).calc.min) + " ~ " +
                                NumberFormat2.formatWithUnit((double) source.getChannel(channel).calc.max, source.getChannelScale(channel)),
                        (float) __x,
                        (float) y2,
                        p
                );
                y2 += LINE_GAP + text_h;
                cv.drawText(
                        "RMS: " +
                                NumberFormat2.formatWithUnit((double) source.getChannel(channel).calc.stdDev, source.getChannelScale(channel)),
                        (float) __x,
                        (float) y2,
                        p
                );
                y2 += LINE_GAP + text_h;
                // Shows calc.trend as the main frequency, with calc.avg in parentheses as the DC
                // level.
                cv.drawText(
                        "Main Freq.: " +
                                NumberFormat2.formatWithUnit((double) source.getChannel(channel).calc.trend, 2) +
                                " (DC " +
                                NumberFormat2.formatWithUnit((double) source.getChannel(channel).calc.avg, 13) +
                                ")",
                        (float) __x,
                        (float) y2,
                        p
                );
            } else {
                float[] extrems_main = jnia.readFloatsType(channel);
                y2 += LINE_GAP + text_h;
                cv.drawText(
                        "Min, Max: " +
                                NumberFormat2.formatAutoUnit((double) extrems_main[0]) + " ~ " +
                                NumberFormat2.formatWithUnit((double) extrems_main[1], source.getChannelScale(channel)),
                        (float) __x,
                        (float) y2,
                        p
                );
            }
            // Together with the 2 * text_h at the top of the next pass, this sets the gap between
            // channel blocks.
            y2 += LINE_GAP;
        }

        p.setStyle(Paint.Style.FILL);
        p.setColor(BOX_FILL_COLOR);
        // The panel box is drawn only after all its text, because its bottom edge depends on the
        // final y2; the translucent fill tints the text already drawn.
        cv.drawRoundRect((float) CHART_WIDTH, (float) HEADER_HEIGHT, (float) (PAGE_WIDTH - MARGIN), (float) (y2 + LEFT_MARGIN), (float) CORNER_RADIUS, (float) CORNER_RADIUS, p);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.BLACK);
        // The same rectangle is outlined in black.
        cv.drawRoundRect((float) CHART_WIDTH, (float) HEADER_HEIGHT, (float) (PAGE_WIDTH - MARGIN), (float) (y2 + LEFT_MARGIN), (float) CORNER_RADIUS, (float) CORNER_RADIUS, p);

        // Powered By
        p.setStyle(Paint.Style.FILL);
        p.setTextAlign(Paint.Align.CENTER);
        p.setStyle(Paint.Style.FILL);
        // The credit is centred under the panel, two text heights below the box.
        cv.drawText("Powered by " + App.appContext.getString(R.string.app_name), __y, y2 + LEFT_MARGIN + text_h * 2, p);

        // Write PDF
        PdfDocument pdfDocument = new PdfDocument();
        // The page is exactly the bitmap's size, so one bitmap pixel maps to one page unit; this
        // page is numbered 1.
        PdfDocument.PageInfo myPageInfo = new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, 1).create();
        PdfDocument.Page myPage = pdfDocument.startPage(myPageInfo);
        Canvas canvas = myPage.getCanvas();
        // Drawing the bitmap at the origin fills the whole page.
        canvas.drawBitmap(report, 0, 0, null);
        pdfDocument.finishPage(myPage);
        // A write failure goes to the caller, which reports it. The document is closed either way,
        // and the caller's stream is left open.
        try {
            pdfDocument.writeTo(fileOutputStream);
        } finally {
            pdfDocument.close();
        }
    }

    /**
     * Converts millimetres at 200 units per inch, truncating toward zero: 5 mm gives 5 / 25.4 *
     * 200 = 39.37, stored as 39.
     */
    public static int toPoints(int mm) {
        float spi = 200;
        return (int) ((mm / 25.4f) * spi);
    }
}
