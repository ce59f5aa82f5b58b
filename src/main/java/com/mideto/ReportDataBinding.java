/*
 * Declares the view references of the automotive screen layout for Android data binding, filled
 * once in the constructor and fixed afterwards. The constructor's parameter names and order differ
 * from the field names, so several fields take a differently named argument, and three graph
 * fields share one view. It tracks no observable local fields and rejects every binding variable
 * by name, so the screen listener can only be supplied through presenter1, which stores it and
 * asks for a rebind; invalidateAll likewise just schedules a rebind.
 */
package com.mideto;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mideto.hscope.MainScreenListener;
import com.mideto.hscope.graph.AutomotiveGraphView;
import com.mideto.hscope.graph.ScrollerGraphView;
import com.mideto.hscope.ui.AutomotiveMasterView;
import com.mideto.hscope.ui.AutomotiveMathChannelView;
import com.mideto.hscope.ui.ChannelAutomotiveView;
import com.mideto.hscope.ui.ChannelDigitalView;
import com.mideto.hscope.ui.SimpleTextView;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

public abstract class ReportDataBinding extends ViewDataBinding {
  /**
   * Set from the bottomCollapse argument.
   */
  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final FrameLayout bottomFrame;

  @NonNull
  public final View channelDivider;

  @NonNull
  public final ChannelAutomotiveView channelFourView;

  @NonNull
  public final ImageView channelIcon;

  /**
   * channelOneView to channelFourView take the four ChannelAutomotiveView arguments in the same
   * order.
   */
  @NonNull
  public final ChannelAutomotiveView channelOneView;

  @NonNull
  public final ChannelAutomotiveView channelThreeView;

  @NonNull
  public final ChannelAutomotiveView channelTwoView;

  /**
   * Set from the cl argument.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final MaterialSpinner cursorSpinner;

  @NonNull
  public final TextView cursorText;

  /**
   * digitalChannelView, digitalDivider and digitalSpacer come from dc1View, dc2View and dc3View.
   */
  @NonNull
  public final ChannelDigitalView digitalChannelView;

  @NonNull
  public final View digitalDivider;

  @NonNull
  public final View digitalSpacer;

  @NonNull
  public final TextView footerText;

  /**
   * Set from globalScrollPos.
   */
  @NonNull
  public final SimpleTextView simpleTextView;

  @NonNull
  public final TextView infoText;

  /**
   * The last listener passed to presenter1; null until then.
   */
  public MainScreenListener mDataHolder;

  /** Binds the click and spinner handler of the automotive screen. */
  public void presenter1(MainScreenListener presenter) {
    mDataHolder = presenter;
    // requestRebind schedules executeBindings rather than running it at once.
    requestRebind();
  }

  @NonNull
  public final RelativeLayout mainLayout;

  /**
   * graphDivider, graphSpacer and mainPanelDividerTop come from mainPanelDivider,
   * mainPanelDividerBottom and mainPanelDividerTop.
   */
  @NonNull
  public final View graphDivider;

  @NonNull
  public final View graphSpacer;

  @NonNull
  public final View mainPanelDividerTop;

  /**
   * Set from mainPanelText4, while graphTitle takes mainPanelTextView.
   */
  @NonNull
  public final TextView mainLabel;

  @NonNull
  public final TextView graphTitle;

  @NonNull
  public final AutomotiveMasterView masterView;

  @NonNull
  public final AutomotiveMathChannelView mathChannelView;

  @NonNull
  public final MaterialSpinner mathSpinner;

  /**
   * Set from scopeContainer.
   */
  @NonNull
  public final FrameLayout mainFrame;

  @NonNull
  public final ScrollerGraphView scrollerGraphView;

  @NonNull
  public final FrameLayout sideFrame;

  /**
   * Each spinner field takes the argument of the same name.
   */
  @NonNull
  public final MaterialSpinner spinnerAverage;

  @NonNull
  public final MaterialSpinner spinnerCoupling;

  @NonNull
  public final MaterialSpinner spinnerMode;

  @NonNull
  public final MaterialSpinner spinnerProbe;

  @NonNull
  public final MaterialSpinner spinnerRange;

  @NonNull
  public final MaterialSpinner spinnerSource;

  @NonNull
  public final MaterialSpinner spinnerTimebase;

  @NonNull
  public final MaterialSpinner spinnerTrigLevel;

  @NonNull
  public final MaterialSpinner spinnerTrigger;

  /**
   * statusText and infoText come from statusView and infoView.
   */
  @NonNull
  public final TextView statusText;

  /**
   * Set from toolbarFrame.
   */
  @NonNull
  public final FrameLayout modulesPanel;

  @NonNull
  public final RelativeLayout toolbarLayout;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Set from the second ImageView argument; channelIcon takes the first.
   */
  @NonNull
  public final ImageView viewIcon;

  /**
   * All three names refer to the single voltageGraphView argument, so a change made through one is
   * seen through the others.
   */
  @NonNull
  public final AutomotiveGraphView mainGraphView, graphView, chart;

  /**
   * Arguments are matched by position, and eleven are MaterialSpinner: swapping two of them still
   * compiles but wires a spinner to the wrong field, so callers must follow this parameter order
   * exactly.
   */
  public ReportDataBinding(DataBindingComponent bindingComponent, View root,
      MaterialSpinner spinnerTrigger, MaterialSpinner spinnerSource,
      MaterialSpinner spinnerCoupling, MaterialSpinner spinnerProbe, View channelDivider,
      ChannelAutomotiveView channelOneView, ChannelAutomotiveView channelTwoView,
      ChannelAutomotiveView channelThreeView, ChannelAutomotiveView channelFourView,
      ImageView channelIcon, ChannelDigitalView dc1View, View dc2View, View dc3View,
      View mainPanelDivider, View mainPanelDividerBottom, View mainPanelDividerTop,
      TextView mainPanelTextView, AutomotiveGraphView voltageGraphView, TextView mainPanelText4,
      FrameLayout scopeContainer, RelativeLayout mainLayout, SimpleTextView globalScrollPos,
      AutomotiveMasterView masterView, ImageView viewIcon, AutomotiveMathChannelView mathChannelView,
      MaterialSpinner mathSpinner, ConstraintLayout cl, ScrollView bottomCollapse,
      RelativeLayout toolbarLayout, TextView toolbarTitle, FrameLayout toolbarFrame,
      MaterialSpinner spinnerTimebase, MaterialSpinner spinnerRange, MaterialSpinner spinnerMode,
      MaterialSpinner spinnerTrigLevel, MaterialSpinner spinnerAverage, FrameLayout bottomFrame,
      FrameLayout sideFrame, TextView statusView, TextView infoView,
      ScrollerGraphView scrollerGraphView, TextView cursorText, MaterialSpinner cursorSpinner,
      TextView footerView) {
    // The third argument is ViewDataBinding's local field count; zero means no observables are
    // tracked, which matches onFieldChange ignoring every change.
    super(bindingComponent, root, 0);
    this.spinnerTrigger = spinnerTrigger;
    this.spinnerSource = spinnerSource;
    this.spinnerCoupling = spinnerCoupling;
    this.spinnerProbe = spinnerProbe;
    this.channelDivider = channelDivider;
    this.channelOneView = channelOneView;
    this.channelTwoView = channelTwoView;
    this.channelThreeView = channelThreeView;
    this.channelFourView = channelFourView;
    this.channelIcon = channelIcon;
    this.digitalChannelView = dc1View;
    this.digitalDivider = dc2View;
    this.digitalSpacer = dc3View;
    this.graphDivider = mainPanelDivider;
    this.graphSpacer = mainPanelDividerBottom;
    this.mainPanelDividerTop = mainPanelDividerTop;
    this.graphTitle = mainPanelTextView;
    // Chained assignment, right to left: chart, then graphView, then mainGraphView receive
    // voltageGraphView.
    this.mainGraphView = this.graphView = this.chart = voltageGraphView;
    this.mainLabel = mainPanelText4;
    this.mainFrame = scopeContainer;
    this.mainLayout = mainLayout;
    this.simpleTextView = globalScrollPos;
    this.masterView = masterView;
    this.viewIcon = viewIcon;
    this.mathChannelView = mathChannelView;
    this.mathSpinner = mathSpinner;
    this.rootLayout = cl;
    this.scrollContainer = bottomCollapse;
    this.toolbarLayout = toolbarLayout;
    this.toolbarTitle = toolbarTitle;
    this.modulesPanel = toolbarFrame;
    this.spinnerTimebase = spinnerTimebase;
    this.spinnerRange = spinnerRange;
    this.spinnerMode = spinnerMode;
    this.spinnerTrigLevel = spinnerTrigLevel;
    this.spinnerAverage = spinnerAverage;
    this.bottomFrame = bottomFrame;
    this.sideFrame = sideFrame;
    this.statusText = statusView;
    this.infoText = infoView;
    this.scrollerGraphView = scrollerGraphView;
    this.cursorText = cursorText;
    this.cursorSpinner = cursorSpinner;
    this.footerText = footerView;
  }

    /**
     * Returning false reports that no change was handled.
     */
    @Override protected boolean onFieldChange(int id, Object o, int f) { return false; }
    /**
     * Returning false tells the caller that no variable id is known, so every setVariable call is
     * ignored.
     */
    @Override public boolean setVariable(int id, Object v) { return false; }
    /**
     * Only schedules a rebind; there are no dirty flags to set.
     */
    @Override public void invalidateAll() { requestRebind(); }
}
