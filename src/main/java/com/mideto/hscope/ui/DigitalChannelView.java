/*
 * Shows a digital-channel panel with an ON/OFF header, four channel toggle buttons and a spinner
 * that picks an analog source, all backed by the shared DigitalModel. initialize must run once,
 * after the layout's children exist: it wires the provider and model listeners, builds the
 * buttons, applies the theme and leaves the panel hidden. Geometry is written in units of a
 * 300-wide reference and scaled to the current width in layoutViews, which both onSizeChanged and
 * setVisibility call. Taps go through a gesture detector to the model, while refreshState and
 * onSpinnerSelected keep the buttons and spinner in step with model parameters.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.core.view.GestureDetectorCompat;

import com.mideto.PanelProviderListener;
import com.mideto.DigitalModelListener;
import com.mideto.DigitalModel;
import com.mideto.Config;
import com.mideto.StringListAdapter;
import com.mideto.MathUtils;
import com.mideto.PanelButton;
import com.mideto.ChannelSet;
import com.mideto.hscope.App;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;
import com.mideto.hscope.ScopeController;
import com.mideto.PanelProvider;

public class DigitalChannelView extends RelativeLayout {

    PanelProvider provider;
    DigitalModel model;

    private PanelButton [] buttons;
    private MaterialSpinner spinner;


    /**
     * Pixels per reference unit, the width divided by 300; set in layoutViews and used for both
     * layout and drawing.
     */
    float scale;
    private Paint labelPaint;
    private Paint channelPaint;
    private GestureDetectorCompat gestureDetector;

    private int labelColor;
    private int stateTextColor;
    private int disabledColor;
    private int [] channelColors;

    public final static int NO_CHANNEL = 0;

    /**
     * Lays out a 2x2 button grid with a half-margin gap between cells. For width 600, scale is 2,
     * margin 68 and buttonWidth (600-136-34)/2 = 215, so button 0 spans 68..283 and button 1 spans
     * 317..532; the second row starts at 120+104+34 = 258.
     */
    private void layoutViews() {
        scale = getWidth()/300.0f;

        int margin = (int)(34 * scale);
        int buttonWidth = (getWidth() - margin*2 - margin/2) / 2;
        int buttonHeight = (int)(52*scale);
        int y = (int)(60*scale);
        int x = margin;

        buttons[0].setBounds(x,y,x+buttonWidth, y+buttonHeight);
        x += buttonWidth + margin/2;
        buttons[1].setBounds(x, y, getWidth()-margin, y+buttonHeight);
        y += buttonHeight + margin/2;
        x = margin;
        buttons[2].setBounds(x,y,x+buttonWidth, y+buttonHeight);
        // Button 3 copies its horizontal edges from button 1 and its vertical edges from button 2,
        // so the right column stays aligned even when integer division leaves button 1 one pixel
        // wider than buttonWidth.
        buttons[3].setRect(buttons[1].getRect().left, buttons[2].getRect().top, buttons[1].getRect().right, buttons[2].getRect().bottom);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) spinner.getLayoutParams();
        // The spinner is placed by margins in reference units, so it moves and resizes with the
        // width like the buttons.
        layoutParams.setMargins((int)(150*scale), (int)(204*scale), 0, 0);
        spinner.setLayoutParams(layoutParams);
        MathUtils.setLayoutSize(spinner,(int)(114*scale), (int)(50*scale));


    }

    /**
     * Expects the spinner child to be inflated already, because findViewById and applyTheme both
     * use it.
     */
    public void initialize(PanelProvider provider) {
        this.provider = provider;

        provider.addListener(new PanelProviderListener(this));

        labelPaint = MathUtils.createTextPaint(this, Color.GRAY, "orbitron.ttf", 28, 255);

        channelPaint = MathUtils.createTextPaint(this, Color.BLACK, "orbitron.ttf", 28, 255);
        channelPaint.setStrokeWidth(2.0f);
        channelPaint.setTextAlign(Paint.Align.CENTER);

        model = ScopeController.getInstance().getDigitalModel();


        model.addListener(new DigitalModelListener(this));

        buttons = new PanelButton[4];
        for(int i=0; i<4; ++i){
            // Buttons are labeled "1" to "4" and share channelPaint, whose color onDraw sets for
            // each button just before drawing it.
            buttons[i] = new PanelButton(""+(i+1));
            buttons[i].setPaints(channelPaint, null, channelPaint);
            buttons[i].setTextSize(App.getInstance().getResources().getDimension(R.dimen.menu_font_h));
        }

        spinner = findViewById(R.id.digitalAnalogToDigitalSpinner);
        spinner.setOnItemSelectedListener((s, position, id, item) -> onSpinnerSelected(this, s, position, id, item));


        // Re-themes whenever Config notifies, in addition to the initial call below.
        Config.addListener(v -> applyTheme());
        gestureDetector = new GestureDetectorCompat(getContext(), new TapListener());

        applyTheme();

        // Stays hidden until refreshState sees parameter 102 above zero.
        this.setVisibility(GONE);

    }

    class TapListener extends GestureDetector.SimpleOnGestureListener{

        /**
         * Returning true from onDown lets the detector keep receiving the gesture, which it needs
         * in order to report single taps.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int pid = e.getActionIndex();
            Point p = new Point((int)e.getX(pid), (int)e.getY(pid));

            // A tap in the header strip (above 60 reference units) on the right half, where ON/OFF
            // is drawn, flips the model's enabled flag.
            if(p.y < 60 * scale && p.x > getWidth()/2){
                model.setEnabled(!model.enabled);
                invalidate();
                return true;
            }

            // Otherwise the first button containing the point toggles its channel; taps elsewhere
            // are not consumed.
            for (int i=0; i<4; ++i){
                if (buttons[i].contains(p.x, p.y)) {
					model.toggleChannel(i);
					return true;
				};
            }

            return false;
        }
    }

    public DigitalChannelView(Context context) {
        super(context);
    }

    public DigitalChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DigitalChannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DigitalChannelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Picks per-channel colors, label and state colors, background and spinner text color for a
     * white or dark background; onDraw indexes channelColors by channel 0 to 3.
     */
    public void applyTheme() {
        if(Config.getInstance().whiteBackground){
            channelColors = new int[] { Color.parseColor("#0495b3"), Color.parseColor("#00994f"), Color.parseColor("#996b15"), Color.parseColor("#994000") };
            stateTextColor = Color.RED;
            labelColor = Color.parseColor("#246066");
            disabledColor = Color.GRAY;
            setBackgroundResource(R.drawable.digital_panel_white);
            spinner.setTextColor(Config.lightTextColor);
        }
        else{
            channelColors = new int[] { Color.parseColor("#05d6ff"), Color.parseColor("#00ed7a"), Color.parseColor("#ffb424"), Color.parseColor("#e76100") };
            stateTextColor = getResources().getColor(R.color.whitesmoke);
            labelColor = Color.parseColor("#51909d");
            disabledColor = Color.GRAY;
            setBackgroundResource(R.drawable.digital_panel2);
            spinner.setTextColor(Config.darkTextColor);
        }
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld)
    {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        layoutViews();

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
		// labelPaint is null until initialize runs, so nothing is drawn before that.
		if(labelPaint == null)
			return;
        int top = 0;

        labelPaint.setTextSize(28*scale);
        top += MathUtils.getTextHeight(labelPaint);
        labelPaint.setColor(labelColor);
        canvas.drawText("CH-D", 30*scale, top + 10*scale, labelPaint);

        labelPaint.setTextSize(16*scale);
        // top is reassigned, not added to, so the state text is placed from the top edge using its
        // own smaller text height.
        top = MathUtils.getTextHeight(labelPaint);
        labelPaint.setColor(stateTextColor);
        // ON and OFF sit at different x positions, 186 and 238 reference units.
        if(model.enabled) canvas.drawText("ON", 186*scale, top + 12*scale, labelPaint);
        else canvas.drawText("OFF", 238*scale, top + 12*scale, labelPaint);

        for (int i=0; i<4; ++i){
            // Channels that are on use their theme color; the rest use disabledColor.
            channelPaint.setColor(model.isChannelOn(i) ? channelColors[i]: disabledColor);
            buttons[i].draw(canvas);
        }

    }

    /**
     * All touch handling goes to the gesture detector, and its result decides whether the view
     * keeps the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Static entry point that resyncs the panel with the model and the channel set. A button is
     * enabled when its index is below parameter 101 or the model reports that channel as
     * available.
     */
    public static void refreshState(DigitalChannelView view){

        int channelCount = view.model.getParameter(101);
        for(int i=0; i<4; ++i){
            if(i<channelCount || view.model.isChannelAvailable(i))
                view.buttons[i].setEnabled(true);
            else
                view.buttons[i].setEnabled(false);
        }

        // Spinner entries: "-" first, then the names of the enabled analog channels
        ChannelSet channels = ScopeController.getInstance().getChannels();
        // Stores the number of enabled analog channels in the model while sizing the array. With
        // channels 0 and 2 enabled, items becomes "-", the name of 0 and the name of 2, and
        // analogSourceCount is 2.
        String[] items = new String[(view.model.analogSourceCount = channels.getEnabledCount()) + 1];
        items[0] = "-";
        int index = 1;
        for (int ch = 0; ch < 4; ch++) {
            if (channels.isEnabled(ch)) {
                items[index] = channels.getName(ch);
                index++;
            }
        }

        view.spinner.setAdapter(new StringListAdapter(view.getContext(), R.layout.spinner_dropdown_item2, items));
        // Parameter 100 holds the source position offset by one, so a value of -1 selects "-".
        view.spinner.setSelectedIndex(view.model.getParameter(100)+1);

        // Only makes the panel visible; nothing here hides it again.
        if(view.model.getParameter(102) > 0)
            view.setVisibility(View.VISIBLE);

        // postInvalidate queues the redraw instead of drawing at once and may be called from any
        // thread.
        view.postInvalidate();
    }

    /**
     * Converts the spinner position back to the model value, so position 0 ("-") gives -1. It then
     * reselects from the value the model now holds, so the spinner shows what the model kept.
     */
    public static void onSpinnerSelected(final DigitalChannelView dv,  MaterialSpinner spinner, int i, final long l, Object o) {
        dv.model.setParameter(100, i - 1);
        dv.spinner.setSelectedIndex(dv.model.getParameter(100)+1);
    }

    @Override
    public void setVisibility(int visibility) {
        // Re-runs the layout on every visibility change so the bounds match the current width;
        // buttons and spinner must already exist.
        super.setVisibility(visibility);
        layoutViews();
    }
}
