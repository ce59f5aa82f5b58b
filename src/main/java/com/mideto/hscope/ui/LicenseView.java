/*
 * Draws a grid of licence tiles from the FileEntry objects in licenses and opens a purchase or
 * update dialog when a tile that is not selected is tapped. onMeasure picks the cell size and
 * column count from the available width and derives the height from itemCount. onSizeChanged sizes
 * the label text from the cellSize that measuring left behind. onDraw writes each tile's square
 * into its entry's bounds, and onTouchEvent hit-tests against those stored bounds, so taps only
 * find tiles once they have been drawn at least once.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.mideto.DeviceModel2;
import com.mideto.DeviceRegistry;
import com.mideto.DrawUtils;
import com.mideto.FileEntry;
import com.mideto.HostCalls;
import com.mideto.PurchaseUpdateDialog;
import com.mideto.TypefaceCache2;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.io.File;
import java.util.ArrayList;

public class LicenseView extends View {

    /**
     * Raw list of FileEntry items filled from outside; onDraw overwrites each entry's bounds on
     * every pass.
     */
    public ArrayList licenses;
    public Paint labelPaint;
    public Drawable oscIcon, lockedOscIcon, audioIcon, autoIcon, digitalIcon, updIcon;
    public Rect cellRect;
    /**
     * Row count in onMeasure comes from this value, not from licenses.size(), so the measured
     * height follows itemCount.
     */
    public int itemCount;
    /**
     * Tiles per row; starts at 4 and is recomputed from the width in onMeasure.
     */
    public int columns;
    public float cellSize;
    /**
     * Column of the tile being drawn; reset to 0 at the start of every onDraw.
     */
    public int columnIndex;
    /**
     * Distance from a tile's bottom edge up to its label baseline, set to 14% of cellSize in
     * onSizeChanged.
     */
    public int labelBottomOffset;
    public static final int NO_FLAGS = 0;

    public LicenseView(Context context) {
        super(context);
        initResources();
    }

    public LicenseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public LicenseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    /**
     * Shared by all three constructors. The font asset is skipped in the layout editor preview.
     * Icons are loaded through MainActivity.getInstance() rather than this view's context, so that
     * activity instance must exist when the view is built.
     */
    public final void initResources() {
        licenses = new ArrayList();

        labelPaint = DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1, 180);

        if (!isInEditMode()) {
            labelPaint.setTypeface(TypefaceCache2.loadTypeface(getContext(), "fonts" + File.separator + "bender.ttf"));
        }
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        oscIcon = AppCompatResources.getDrawable(MainActivity.getInstance(), R.drawable.lic_osc);
        lockedOscIcon = AppCompatResources.getDrawable(MainActivity.getInstance(), R.drawable.lic_osc_locked);
        audioIcon = AppCompatResources.getDrawable(MainActivity.getInstance(), R.drawable.lic_audio);
        autoIcon = AppCompatResources.getDrawable(MainActivity.getInstance(), R.drawable.lic_auto);
        digitalIcon = AppCompatResources.getDrawable(MainActivity.getInstance(), R.drawable.lic_digital);
        updIcon = AppCompatResources.getDrawable(MainActivity.getInstance(), R.drawable.lic_upd);
        // Default until onMeasure recomputes the column count.
        columns = 4;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One square the size of a cell, starting at the top-left corner and moved for each tile.
        cellRect = new Rect(0, 0, (int)cellSize, (int)cellSize);
        FileEntry fileEntry;
        columnIndex = 0;
        for (int index =0; index < licenses.size(); index++) {
            // Stepping by 1.1 cell sizes leaves a 10% gap between tiles; with cellSize 100, the
            // columns start at x 0, 110, 220, 330.
            cellRect.offsetTo((int)(cellSize * 1.1f * columnIndex), cellRect.top);
            fileEntry = (FileEntry) licenses.get(index);
            // Stored so that onTouchEvent can find which tile a finger lands on.
            fileEntry.bounds.set(cellRect);
            Drawable iconToDraw = oscIcon;
            // Choose icon based on the specific licence
            if (((FileEntry)licenses.get(index)).displayName.equals("AUTO"))    iconToDraw = autoIcon;
            if (((FileEntry)licenses.get(index)).displayName.equals("AUDIO"))   iconToDraw = audioIcon;
            if (((FileEntry)licenses.get(index)).displayName.equals("DIGITAL")) iconToDraw = digitalIcon;
            if (((FileEntry)licenses.get(index)).displayName.equals("UPD"))     iconToDraw = updIcon;
            // Checked last, so an unselected entry shows the locked icon even when its name is
            // AUTO, AUDIO, DIGITAL or UPD.
            if (!((FileEntry)licenses.get(index)).selected)                     iconToDraw = lockedOscIcon;
            iconToDraw.setBounds(cellRect);
            iconToDraw.draw(canvas);
            // Draw text
            // For the update licence, show the first four characters of its date
            if (((FileEntry)licenses.get(index)).displayName.equals("UPD")) {
                // The paint is centre-aligned, so the label is centred horizontally under the
                // icon, with its baseline labelBottomOffset above the tile bottom.
                canvas.drawText(((FileEntry)licenses.get(index)).dateText.substring(0,4), cellRect.centerX(), cellRect.bottom - labelBottomOffset, labelPaint);
            }
            else {
                canvas.drawText(((FileEntry)licenses.get(index)).displayName, cellRect.centerX(), cellRect.bottom - labelBottomOffset, labelPaint);
            }

            columnIndex++;
            // At the end of a row the top moves down one step of 1.1 cell sizes; the next
            // iteration's offsetTo resets x to column 0.
            if (columnIndex == columns) {
                columnIndex = 0;
                cellRect.offset(0, (int)(cellSize * 1.1f));
            }
        }
    }

    /**
     * Example: a width of 720 is above 600, so cellSize is 108 and columns is 6. With itemCount 7
     * that gives rows = 2 and a height of 2·108 + 1·10.8 = 226. A width of 500 gives cellSize 100
     * and 5 columns. An itemCount of 0 leaves the preferred height at 0.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferredHeight = 0;
        // The preferred width covers only the minimum width and padding, not the cells; under an
        // UNSPECIFIED width spec this is the width the view takes.
        int preferredWidth = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);

        columns = 4;

        // Cell size depends on the available width
        if (availableWidth > 600) {
            cellSize = 0.15f * availableWidth;
        }
        else {
            cellSize = 0.2f * availableWidth;
        }

        columns = (int)(availableWidth / cellSize);

        int rows = (int)Math.ceil((float)itemCount / (float)columns);
        if (rows > 0) {
            preferredHeight = (int)((rows * cellSize) + ((rows - 1) * cellSize * 0.1f));
        }

        int measuredWidth = preferredWidth;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            measuredWidth = Math.min(measuredWidth, widthSize);
        }

        int measuredHeight = preferredHeight;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(measuredHeight, heightSize);
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        if (getWidth() <= 0)
            return;

        // The label's capital height is 12% of cellSize, so it scales with the tile size computed
        // during measuring.
        DrawUtils.setTextSizeToHeight(labelPaint, (int)(cellSize * 0.12), "A");

        Rect textBounds = new Rect();
        labelPaint.getTextBounds("A", 0, 1, textBounds);
        float textHeight = textBounds.height();

        labelBottomOffset = (int)(cellSize * 0.14);
    }

    /**
     * Only the down actions are handled. Each returns true, so the view keeps receiving the
     * gesture, and every other action returns false. The first tile whose last-drawn bounds
     * contain the touch point wins.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:

                PointF touchPoint = new PointF();
                touchPoint.x = event.getX(actionIndex);
                touchPoint.y = event.getY(actionIndex);

                FileEntry touchedItem = null;
                // Iterate over all options to find the one hit
                for (Object ls: licenses) {
                    FileEntry item = (FileEntry) ls;
                    if (item.bounds.contains((int)touchPoint.x, (int)touchPoint.y)) {
                        touchedItem = item;
                        break;
                    }
                }

                if (touchedItem != null) {
                    if (!touchedItem.selected) {
                        MainActivity activity = MainActivity.getInstance();
                        // The setting is read through HostCalls using the model id that
                        // DeviceRegistry finds for the tile's display name.
                        String setting = HostCalls.getStringSetting(DeviceRegistry.findModelIdByName(touchedItem.displayName));
                        // Look up the display name of the model with this id
                        String modelName = "";
                        // This match is by the entry's index rather than its name; if no model
                        // matches, the dialog gets an empty model name.
                        for (DeviceModel2 model : DeviceRegistry.models) {
                            if (model.id == touchedItem.index) {
                                modelName = model.brand + " " + model.name;
                                break;
                            }
                        }
                        PurchaseUpdateDialog.showUpdateDialog(activity, setting, modelName);
                    }
                }

                return true;
        }

        return false;
    }
}
