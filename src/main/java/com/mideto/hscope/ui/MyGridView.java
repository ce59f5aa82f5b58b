/*
 * Draws a column-major grid of rounded, labeled cells and turns a touch on a cell into a
 * LabelPicker selection of that label. setLabels and onSizeChanged both lead to recalculateLayout,
 * which sizes cells from the longest label and derives row and column counts from the view size.
 * onDraw and onTouchEvent read the same fields, so a touched index maps to the cell drawn there.
 * Nothing is laid out until the view has a positive width.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mideto.Config;
import com.mideto.MathUtils;
import com.mideto.GridCellClickListener;
import com.mideto.LabelPicker;

public class MyGridView extends View {

	// Listener type for cell clicks; the click is forwarded in onTouchEvent
	public interface OnCellClickListener {
	}
	
	/**
	 * The layout fields below are written by recalculateLayout and read by onDraw and
	 * onTouchEvent.
	 */
	private volatile int itemCount;
	private volatile int pageCount;
	private volatile int rows;
	private volatile String [] labels;
	private volatile int maxLabelLength;
	private volatile float topMargin;
	private volatile float leftMargin;
	private volatile float gapX;
	private volatile float gapY;
	private volatile OnCellClickListener listener;
	private volatile float cellWidth;
	private volatile float cellHeight;

	Paint textPaint;
    int textHeight;
    int textInset;
    RectF cellRect;
    int columnIndex;

	
	public MyGridView(Context context) {
		super(context);
		initialize();
	}

	public MyGridView(Context arg0, AttributeSet arg1) {
		super(arg0, arg1);
		initialize();
	}

	public MyGridView(Context arg0, AttributeSet arg1, int arg2) {
		super(arg0, arg1, arg2);
		initialize();
	}

	private void initialize() {
        textPaint = MathUtils.makePaint(Config.lightTextColor, Paint.Style.FILL, 1, 255);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        cellRect = new RectF();
        maxLabelLength = 0;
	}

	/**
	 * A null or empty array is stored and empties the grid (itemCount 0) but leaves the layout unchanged.
	 */
	public void setLabels(String [] l){
		labels = l;
		if(labels == null || labels.length == 0){
			itemCount = 0;
			return;
		}
		itemCount = l.length;

		// maxLabelLength is only ever raised, never reset, so cells keep the width of the longest
		// label set so far.
		for(String s : l){
			if(s.length() > maxLabelLength)
				maxLabelLength = s.length();
		}
		recalculateLayout();
	}
	
	public void setListener(OnCellClickListener listener){
		this.listener = listener;
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int counter = 0;
        float x = leftMargin;
        float y = topMargin;
        columnIndex = 0;
		// Cells fill down a column first; after each run of rows cells the next column begins, and
		// drawing stops after pageCount columns even if labels remain.
		while(counter < itemCount){
            cellRect.offsetTo(x, y);
            // One paint draws both the outline, as stroke, and the label, as fill.
            textPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(cellRect,12,12, textPaint);
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(labels[counter],cellRect.centerX(),cellRect.bottom-textInset,textPaint);

			// next row
			counter++;
			y += cellHeight + gapY;
			
			// New column?
			if(counter%rows==0){
				columnIndex++;
				x += cellWidth + gapX;
				y = topMargin;
				
				// break after last column
				if(columnIndex==pageCount)
					break;
			}
		}

    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

        recalculateLayout();
	}

	private void recalculateLayout() {
		if(getWidth() <= 0)
			return;

        // Sizes come from the bounds of "A" at 13 dp, so a label's width in characters is
        // approximated by that letter.
        textPaint.setTextSize(MathUtils.dpToPx(13));
        Rect bounds = new Rect();
        textPaint.getTextBounds("A",0,1,bounds);
        textInset = textHeight = bounds.height();

        topMargin = (float)(0.1*getHeight());
		leftMargin = topMargin;

        cellWidth = (bounds.width() * (maxLabelLength + 4));
        // A cell is three text heights tall (the text plus an inset above and below), and gapY
        // equals that height.
        cellHeight = textHeight  + 2 * textInset ;
        cellRect.set(0,0,cellWidth,cellHeight);

        gapY = cellRect.height();
		// Example: height 400 and text height 10 give a top margin of 40, cell height 30 and rows
		// = 320/60 + 1 = 6; 12 labels then give pageCount 12/6 + 1 = 3, and gapX spreads the
		// leftover width over the 2 gaps.
		rows = (int)((getHeight() - topMargin - topMargin) / (cellRect.height()+gapY)) + 1;
		pageCount = itemCount / rows + 1;
        gapX = (getWidth() - leftMargin - leftMargin - pageCount * cellWidth ) / (pageCount - 1);

		requestLayout();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		switch(ev.getActionMasked()){
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
			PointF p = new PointF();
			int pid = ev.getActionIndex();
			p.x = ev.getX(pid);
			p.y = ev.getY(pid);

			// Calculate row and column
			int col = (int) Math.floor((p.x - leftMargin + gapX/2) / (cellWidth + gapX));
			int row = (int) Math.floor((p.y - topMargin + gapY/2) / (cellHeight + gapY));
			// Subtracting the margin and adding half a gap in both formulas makes a touch in a gap
			// count toward the nearer cell; col*rows+row follows the same column-major order as
			// onDraw.
			int i = col * rows + row;

			if( row >= 0 && row < rows && i < itemCount && i>=0 && listener != null){
				OnCellClickListener l = listener;
				String label = labels[i];
                // The listener must be a GridCellClickListener whose callback is a
                // LabelPicker.Callback, or these casts throw.
                LabelPicker.select((LabelPicker.Callback) ((GridCellClickListener) l).callback, label);
			}
			// Every down is consumed, even one off a cell; other actions return false.
			return true;
		}
		return false;
	}
}
