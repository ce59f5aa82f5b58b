/*
 * Lays out protocol names as rounded cells in columns and lets a tap pick one for a channel view.
 * setItems stores the entries and the longest name length. measureCells derives the cell size,
 * rows per column, column count and gaps from text-size setting 13 and the view size. onDraw fills
 * each column top to bottom, then moves right. onTouchEvent maps a tap to the same column and row,
 * writes the chosen name into the target view's channel label, sets the decoder in the shared
 * buffer and dismisses the dialog; selectionTarget must be set for a tap to act.
 */
package com.mideto.hscope.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mideto.CallbackAdapter2;
import com.mideto.ChannelSelectorDialog;
import com.mideto.ChannelTapListener;
import com.mideto.Config;
import com.mideto.MathUtils;
import com.mideto.MultiCallback;
import com.mideto.ProtocolEntry;
import com.mideto.ScopeController3;
import com.mideto.Session;
import com.mideto.hscope.MainActivity;

import java.util.ArrayList;

/**
 * A custom view that displays a grid of selectable channel names.
 * <p>
 * This view arranges a list of {@link ProtocolEntry} labels in a grid layout
 * and supports touch-based selection.
 * It integrates with a {@link MultiCallback} to apply the selection and close its dialog.
 * </p>
 */
public class ChannelNamesGridView extends View {

	public Paint textPaint;
	public RectF cellRect;
    public volatile MultiCallback selectionTarget;
    public volatile int itemCount;
    public volatile ArrayList items;
    public int textHeight;
    public int textOffset;
    public int pageIndex;

    public volatile int maxLabelLength;
    public volatile int rowsPerColumn;
    /**
     * Despite its name, holds the number of columns, which onDraw also uses as its column limit.
     */
    public volatile int pageCount;
    public volatile float topMargin;
    public volatile float leftMargin;
    public volatile float cellWidth;
    public volatile float cellHeight;
    public volatile float horizontalGap;
    public volatile float verticalGap;

    // Constructors
    public ChannelNamesGridView(Context context) {
        super(context);
        initState();
    }

    public ChannelNamesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public ChannelNamesGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
    }

    /**
     * Example: height 400, an "A" 20×20 and longest name 6 give margins 40, cell 200×60 and
     * vertical gap 60, so rows are (400 − 80) / 120 + 1 = 3. With 7 items there are 7 / 3 + 1 = 3
     * columns, and at width 800 the horizontal gap is (800 − 80 − 600) / 2 = 60.
     */
    public final void measureCells() {
        if (getWidth() <= 0)
            return;

        textPaint.setTextSize(Config.getSetting(13));
        Rect textBounds = new Rect();
        textPaint.getTextBounds("A", 0, 1, textBounds);
        textHeight = textBounds.height();
        textOffset = textHeight;
        topMargin = (float) (getHeight() * 0.1);
        leftMargin = topMargin;
        // Each cell is as wide as the longest name plus four characters, measured with the width
        // of "A".
        int cellTextWidth = textBounds.width() * (maxLabelLength + 4);
        cellWidth = cellTextWidth;
        cellHeight = textHeight + (textOffset * 2);
        cellRect.set(0, 0, cellWidth, cellHeight);
        verticalGap = cellRect.height();

        // Calculate number of rows per column
        rowsPerColumn = (int) ((getHeight() - topMargin - topMargin) / (cellRect.height() + verticalGap)) + 1;
        pageCount = (itemCount / rowsPerColumn) + 1;
        horizontalGap = (getWidth() - leftMargin - leftMargin - (cellWidth * pageCount)) / (pageCount - 1);

        requestLayout();
        invalidate();
    }

    /** Shows the given entries; cells are sized for the longest name. */
    public final void setItems(ArrayList<ProtocolEntry> entries) {
        items = entries;
        itemCount = entries.size();
        maxLabelLength = 0;
        // Every entry must have a non-null name.
        for (ProtocolEntry e : entries) maxLabelLength = Math.max(maxLabelLength, e.name.length());
        measureCells();
        invalidate();
    }

    public final void initState() {
        // Builds the single paint shared by cell outlines and text; measureCells relies on it
        // existing.
        textPaint = MathUtils.makePaint(Config.lightTextColor, Paint.Style.FILL, 1, 255);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		cellRect = new RectF();
        maxLabelLength = 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x = leftMargin;
        float y = topMargin;
        // Position and column count restart on each draw; after every rowsPerColumn items x moves
        // one column right, and drawing stops once pageCount columns are done.
        pageIndex = 0;

        for (int i = 0; i < itemCount; i++) {

            cellRect.offsetTo(x, y);

            // Bus protocol entries use Config.activeColor for both outline and text; others are
            // black.
            boolean active = ((ProtocolEntry) items.get(i)).isBusProtocol();
            if (active) textPaint.setColor(Config.activeColor);
            else textPaint.setColor(Color.BLACK);

            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(2);
            canvas.drawRoundRect(cellRect, 12, 12, textPaint);

            textPaint.setStyle(Paint.Style.FILL);
            // The cell height is three text heights, so a baseline one text height above the
            // bottom centers the text vertically.
            canvas.drawText(((ProtocolEntry) items.get(i)).name, cellRect.centerX(), cellRect.bottom - textOffset, textPaint);

            y += (cellHeight + verticalGap);
            if (i % rowsPerColumn == rowsPerColumn - 1) {
                x += (cellWidth + horizontalGap);
                y = topMargin;
                pageIndex++;
                if (pageIndex == pageCount)
                    break;
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measureCells();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        // Only down events select; returning false for the rest leaves them unconsumed.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN)
            return false;

        PointF touchPoint = new PointF();
        int activePointerIndex = event.getActionIndex();
        touchPoint.x = event.getX(activePointerIndex);
        touchPoint.y = event.getY(activePointerIndex);

        // Calculate column.row by dividing correction with block sizes.
        int col = (int) Math.floor((touchPoint.x - leftMargin + horizontalGap / 2) / (cellWidth + horizontalGap));
        int row = (int) Math.floor((touchPoint.y - topMargin + verticalGap / 2) / (cellHeight + verticalGap));
        // Matches the column-major order used in onDraw.
        int index = col * rowsPerColumn + row;

        // The row check stops a tap below the last row from mapping into the next column's items.
        if (index < itemCount && index >= 0 && row >= 0 && row < rowsPerColumn && selectionTarget != null) {
            MultiCallback target = selectionTarget;
            ProtocolEntry entry = (ProtocolEntry) items.get(index);
            // The selection target carries a CallbackAdapter2 payload and a ChannelSelectorDialog;
            // case 3 updates an automotive channel view, and any other case updates a
            // ChannelScopeView.
            CallbackAdapter2 adapter = (CallbackAdapter2) target.payload;
            Dialog dialog = (ChannelSelectorDialog) target.target;
            int mode = adapter.caseId;
            ChannelTapListener tapListener = (ChannelTapListener) adapter.target;
            switch (mode) {
                case 3: {
                    ChannelAutomotiveView automotiveView = (ChannelAutomotiveView) tapListener.container;
                    automotiveView.channelName = entry.name;
                    ScopeController3 config = automotiveView.channelConfig;
                    config.getChannel(automotiveView.channelIndex).label = automotiveView.channelName;
                    MainActivity.getInstance().bufferManager.setDecoder(automotiveView.channelIndex, entry);
                    automotiveView.invalidate();
                    break;
                }
                default: {
                    ChannelScopeView scopeView = (ChannelScopeView) tapListener.container;
                    scopeView.channelName = entry.name;
                    Session session = MainActivity.getInstance().scopeState;
                    session.getChannel(scopeView.channelIndex).label = scopeView.channelName;
                    MainActivity.getInstance().bufferManager.setDecoder(scopeView.channelIndex, entry);
                    scopeView.invalidate();
                    break;
                }
            }
            dialog.dismiss();
        }
        // Any down event is consumed, even one that misses every cell.
        return true;
    }

}
