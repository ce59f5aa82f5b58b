/*
 * Lets the user build a sequence from the numbers 1 to 12. The top row holds 12 numbered cells;
 * tapping an enabled one disables it and adds an entry with that number to a second row two cells
 * lower. Tapping an entry in the second row removes it, re-enables its number and slides the later
 * entries left, so the row stays packed from the left. count tracks how many entries are picked,
 * and sequenceText holds them joined. onSizeChanged lays out both rows from cellSize, and onDraw
 * draws them with a down arrow between.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.mideto.DrawUtils;
import com.mideto.Helpers;
import com.mideto.ShapeView;

import java.util.ArrayList;

public class FireOrderView extends View {

    /**
     * Top-row cells: index i holds the number i+1, and enabled is false while that number is in
     * the sequence.
     */
    public ArrayList<ShapeView> orders;
    /**
     * Picked entries in the order they were chosen.
     */
    public ArrayList<ShapeView> selectedButtons;
    public Paint textPaint;
    public Paint fillPaint;

    public int cellSize;
    /**
     * Number of entries picked; appendDigit uses it as the next slot index, so it must equal
     * selectedButtons.size().
     */
    public int count;
    public Path arrowPath;

    /**
     * Scratch coordinates that onSizeChanged uses for row layout and onDraw reuses for the arrow
     * position.
     */
    public float startX;
    public float startY;

    public String sequenceText = "";

    public FireOrderView(Context context) {
        super(context);
        init();
    }

    public FireOrderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FireOrderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FireOrderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public final void init() {
        count = 0;
        fillPaint = DrawUtils.makePaint(Color.GRAY, Paint.Style.FILL_AND_STROKE, 1.0f, 255);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);
        textPaint = DrawUtils.makeViewTextPaint(this,Color.GRAY, "bender.ttf",12.0f, 0xFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        RectF bounds = new RectF();
        orders = new ArrayList<>();
        selectedButtons = new ArrayList<>();
        for (int i = 1; i < 13; i++) {
            orders.add(new ShapeView(i+""));
        }
        arrowPath = new Path();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Text and stroke colours are forced to black on every draw, for both rows.
        for (int i = 0; i < 12; i++) {
            if (orders.get(i).textPaint != null)
                orders.get(i).textPaint.setColor(Color.BLACK);
            if (orders.get(i).strokePaint != null)
                orders.get(i).strokePaint.setColor(Color.BLACK);
            orders.get(i).draw(canvas);
        }
        for (int i = 0; i < selectedButtons.size(); i++) {
            if (selectedButtons.get(i).textPaint != null)
                selectedButtons.get(i).textPaint.setColor(Color.BLACK);
            if (selectedButtons.get(i).strokePaint != null)
                selectedButtons.get(i).strokePaint.setColor(Color.BLACK);
            selectedButtons.get(i).draw(canvas);
        }

        startX = canvas.getClipBounds().centerX();
        // The arrow sits in the gap between the rows. The top row spans top to top+cellSize and
        // the second starts at top+2*cellSize. The arrow begins at top+1.3*cellSize and its tip
        // ends half a cell lower, at top+1.8*cellSize.
        startY = (float)(orders.get(0).bounds.top+cellSize*1.3);

        float dx = startX;
        float dy = startY;
        Paint p = fillPaint;
        // The path is shifted into place for this draw and shifted back, so it stays centred on
        // the origin for the next frame.
        arrowPath.offset(dx, dy);
        canvas.drawPath(arrowPath, p);
        arrowPath.offset(-dx, -dy);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The row fits in 19 cell widths: 12 cells one wide at a 1.5 pitch, starting at 0.75, end
        // at 0.75 + 11*1.5 + 1 = 18.25, leaving 0.75 on the right. For w = 380, cellSize is 20.
        cellSize = (int)(w/19);

        startY=cellSize/4;
        // Text is sized so that "12", the widest label, fills 60% of a cell.
        DrawUtils.setTextSizeToWidth(textPaint, cellSize*0.6f, "12");

        startX = cellSize*0.75f;
        for (int i = 0; i < 12; i++) {
            orders.get(i).setTextPaint(textPaint);
            orders.get(i).setBounds(startX, startY, startX+cellSize, startY+cellSize);

            startX+=cellSize*1.5;
        }

        startX = cellSize*0.75f;
        // The second row starts two cells below the first, the same offset appendDigit applies.
        startY+=cellSize*2;
        for (int i = 0; i < selectedButtons.size(); i++) {
            selectedButtons.get(i).setTextPaint(textPaint);
            selectedButtons.get(i).setBounds(startX, startY, startX+cellSize, startY+cellSize);

            startX+=cellSize*1.5;
        }

        // A downward triangle one cell wide and half a cell tall, built around the origin.
        arrowPath.reset();
        arrowPath.moveTo(-cellSize/2,0);
        arrowPath.lineTo(cellSize/2,0);
        arrowPath.lineTo(0,cellSize/2);
        arrowPath.lineTo(-cellSize/2,0);
    }

    /**
     * Takes n in 1..12. The new entry is built from the top cell in the same column as its slot
     * (index count-1), given the text n and moved two cells down, so it lands in the next free
     * slot of the second row. Picking 7 first builds it from cell 1's position.
     */
    public final void appendDigit(int n) {
        count++;
        orders.get(n-1).enabled = false;
        selectedButtons.add(new ShapeView(orders.get(count-1)));
        selectedButtons.get(count-1).setText(n+"");
        selectedButtons.get(count-1).setBounds(selectedButtons.get(count-1).bounds.left, selectedButtons.get(count-1).bounds.top+cellSize*2, selectedButtons.get(count-1).bounds.right, selectedButtons.get(count-1).bounds.bottom+cellSize*2);
        refreshSequence();
    }

    public final void refreshSequence() {
        sequenceText = "";
        // The size check is needed because substring(0, length-1) on an empty string throws
        // StringIndexOutOfBoundsException; after the loop the last character is dropped.
        if (selectedButtons.size() > 0) {
            for (int j = 0; j < selectedButtons.size(); j++) {
                sequenceText = Helpers.appendTexts(Helpers.newBuilderText(sequenceText), selectedButtons.get(j).text, "-");
            }
            sequenceText = sequenceText.substring(0, sequenceText.length() - 1);
        }
        invalidate();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN is acted on, but every event returns true, so this view consumes all
        // touches.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float eventX = event.getX();
            float eventY = event.getY();

            // A top-row hit appends only when that digit is not already selected.
            for (int i = 0; i < 12; i++) {
                if (orders.get(i).enabled && orders.get(i).contains(eventX, eventY)) {
                    appendDigit(i + 1);
                    return true;
                }
            }
            for (int i = 0; i < selectedButtons.size(); i++) {
                if (selectedButtons.get(i).contains(eventX, eventY)) {
                    // An entry's text is its number, which maps back to top cell s-1.
                    int s = Integer.parseInt(selectedButtons.get(i).text);
                    orders.get(s - 1).enabled = true;
                    selectedButtons.remove(i);
                    // Entries after the removed one slide left by one pitch, 1.5 cells, to keep
                    // the row packed.
                    for (int j = i; j < selectedButtons.size(); j++) {
                        selectedButtons.get(j).setBounds(selectedButtons.get(j).bounds.left - cellSize*1.5f, selectedButtons.get(j).bounds.top, selectedButtons.get(j).bounds.right - cellSize*1.5f, selectedButtons.get(j).bounds.bottom);
                    }

                    refreshSequence();

                    // count is lowered to match selectedButtons.size() before the next
                    // appendDigit.
                    count--;
                    return true;
                }
            }

        }
        return true;
    }
}
