package com.mideto;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mideto.hscope.ui.BoxedTextView;
import com.mideto.hscope.ui.ChannelColorPicker;
import com.mideto.hscope.ui.Channel_Names_List;
import com.mideto.hscope.ui.DualTextView;
import com.mideto.hscope.ui.LicenseView;
import com.mideto.hscope.ui.Probes_Download_List;
import com.mideto.hscope.ui.Probes_List;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

/**
 * Holds a direct reference to each view of the scope screen's layout, so code reaches them without
 * repeated lookups. Every view field is final and set once in the constructor. Only viewModel can
 * change after construction.
 */
public abstract class ScopeActivityBinding extends ViewDataBinding {

    /**
     * Not final and not set by the constructor, so it stays null until assigned. Code reading it
     * must handle the unassigned case.
     */
    public SettingsClickHandler viewModel;

    public final ToggleButton toggleButton1;

    public final ToggleButton toggleButton2;

    public final TextView textView1;

    public final MaterialSpinner spinner1;

    public final MaterialSpinner spinner2;

    public final TextView textView2;

    public final TextView textView3;

    public final TextView textView4;

    public final LinearLayout linearLayout1;

    public final View view1;

    public final Button button1;

    public final LinearLayout linearLayout2;

    public final TextView textView5;

    public final TextView textView6;

    public final Button button2;

    public final Button button3;

    public final LinearLayout linearLayout3;

    public final MaterialSpinner spinner3;

    public final TextView textView7;

    public final View view2;

    public final TextView textView8;

    public final Button button4;

    public final Button button5;

    public final LinearLayout linearLayout4;

    public final ImageView imageView1;

    public final ImageView imageView2;

    public final ImageView imageView3;

    public final Channel_Names_List channelNamesList;

    public final ToggleButton toggleButton3;

    public final TextView textView9;

    public final Button button6;

    public final ToggleButton toggleButton4;

    public final TextView textView10;

    public final Button button7;

    public final ToggleButton toggleButton5;

    public final TextView textView11;

    public final ToggleButton toggleButton6;

    public final TextView textView12;

    public final DualTextView dualTextView1;

    public final DualTextView dualTextView2;

    public final DualTextView dualTextView3;

    public final BoxedTextView boxedTextView1;

    public final DualTextView dualTextView4;

    public final DualTextView dualTextView5;

    public final BoxedTextView boxedTextView2;

    public final BoxedTextView boxedTextView3;

    public final TextView textView13;

    public final ToggleButton toggleButton7;

    public final TextView textView14;

    public final LicenseView licenseView;

    public final RelativeLayout relativeLayout1;

    public final TextView textView15;

    public final TextView textView16;

    public final TextView textView17;

    public final TextView textView18;

    public final TextView textView19;

    public final TextView textView20;

    public final TextView textView21;

    public final TextView textView22;

    public final TextView textView23;

    public final TextView textView24;

    public final TextView textView25;

    public final ImageView imageView4;

    public final ImageView imageView5;

    public final TextView textView26;

    public final EditText editText1;

    public final ImageView imageView6;

    public final TextView textView27;

    public final ToggleButton toggleButton8;

    public final Button button8;

    public final MaterialSpinner spinner4;

    public final FrameLayout frameLayout;

    public final ConstraintLayout constraintLayout1;

    public final TextView textView28;

    public final Probes_Download_List downloadList;

    public final TextView textView29;

    public final Probes_List probesList;

    public final TextView textView30;

    public final TextView textView31;

    public final TextView textView32;

    public final TextView textView33;

    public final TextView textView34;

    public final TextView textView35;

    public final ImageView imageView7;

    public final Button button9;

    public final EditText editText2;

    public final ToggleButton toggleButton9;

    public final EditText editText3;

    public final LinearLayout linearLayout5;

    public final MaterialSpinner spinner5;

    public final LinearLayout linearLayout6;

    public final MaterialSpinner spinner6;

    public final MaterialSpinner spinner7;

    public final MaterialSpinner spinner8;

    public final LinearLayout linearLayout7;

    public final ChannelColorPicker channel1Color;

    public final ChannelColorPicker channel2Color;

    public final ChannelColorPicker channel3Color;

    public final ChannelColorPicker channel4Color;

    public final ChannelColorPicker channel5Color;

    public final RelativeLayout relativeLayout2;

    public final ConstraintLayout constraintLayout2;

    public final LinearLayout linearLayout8;

    public final LinearLayout linearLayout9;

    public final LinearLayout linearLayout10;

    public final LinearLayout linearLayout11;

    public final DualTextView dualTextView6;

    public final MaterialSpinner spinner9;

    public final MaterialSpinner spinner10;

    public final MaterialSpinner spinner11;

    public final ScrollView scrollView1;

    public final MaterialSpinner spinner12;

    public final MaterialSpinner spinner13;

    public final MaterialSpinner spinner14;

    public final MaterialSpinner spinner15;

    public final MaterialSpinner spinner16;

    public final LinearLayout linearLayout12;

    public final LinearLayout linearLayout13;

    public final MaterialSpinner spinner17;

    public final LinearLayout linearLayout14;

    public final MaterialSpinner spinner18;

    public final ScrollView scrollView2;

    public final LinearLayout linearLayout15;

    public final RelativeLayout relativeLayout3;

    public final LinearLayout linearLayout16;

    public final MaterialSpinner spinner19;

    public final LinearLayout linearLayout17;

    public final MaterialSpinner spinner20;

    public final TextView textView36;

    public final TextView textView37;

    public final LinearLayout linearLayout18;

    public final ToggleButton toggleButton10;

    public final TextView textView38;

    public final ScrollView scrollView3;

    public final View view3;

    public final ToggleButton toggleButton11;

    public final LinearLayout linearLayout19;

    public final ImageView imageView8;

    public final TextView textView39;

    public final TextView textView40;

    public final TextView textView41;

    public final TextView textView42;

    public final EditText editText4;

    public final ToggleButton toggleButton12;

    /**
     * The views arrive by position, and many neighbouring parameters share a type. A caller that
     * swaps two TextView or spinner arguments still compiles but binds the wrong widget. Keep the
     * argument order in step with every caller.
     */
    public ScopeActivityBinding(DataBindingComponent _bindingComponent, View _root,
        ToggleButton toggleButton1, ToggleButton toggleButton2, TextView textView1,
        MaterialSpinner spinner1, MaterialSpinner spinner2, TextView textView2, TextView textView3,
        TextView textView4, LinearLayout linearLayout1, View view1, Button button1,
        LinearLayout linearLayout2, TextView textView5, TextView textView6, Button button2,
        Button button3, LinearLayout linearLayout3, MaterialSpinner spinner3, TextView textView7,
        View view2, TextView textView8, Button button4, Button button5, LinearLayout linearLayout4,
        ImageView imageView1, ImageView imageView2, ImageView imageView3,
        Channel_Names_List channelNamesList, ToggleButton toggleButton3, TextView textView9,
        Button button6, ToggleButton toggleButton4, TextView textView10, Button button7,
        ToggleButton toggleButton5, TextView textView11, ToggleButton toggleButton6,
        TextView textView12, DualTextView dualTextView1, DualTextView dualTextView2,
        DualTextView dualTextView3, BoxedTextView boxedTextView1, DualTextView dualTextView4,
        DualTextView dualTextView5, BoxedTextView boxedTextView2, BoxedTextView boxedTextView3,
        TextView textView13, ToggleButton toggleButton7, TextView textView14,
        LicenseView licenseView, RelativeLayout relativeLayout1, TextView textView15,
        TextView textView16, TextView textView17, TextView textView18, TextView textView19,
        TextView textView20, TextView textView21, TextView textView22, TextView textView23,
        TextView textView24, TextView textView25, ImageView imageView4, ImageView imageView5,
        TextView textView26, EditText editText1, ImageView imageView6, TextView textView27,
        ToggleButton toggleButton8, Button button8, MaterialSpinner spinner4,
        FrameLayout frameLayout, ConstraintLayout constraintLayout1, TextView textView28,
        Probes_Download_List downloadList, TextView textView29, Probes_List probesList,
        TextView textView30, TextView textView31, TextView textView32, TextView textView33,
        TextView textView34, TextView textView35, ImageView imageView7, Button button9,
        EditText editText2, ToggleButton toggleButton9, EditText editText3,
        LinearLayout linearLayout5, MaterialSpinner spinner5, LinearLayout linearLayout6,
        MaterialSpinner spinner6, MaterialSpinner spinner7, MaterialSpinner spinner8,
        LinearLayout linearLayout7, ChannelColorPicker channel1Color,
        ChannelColorPicker channel2Color, ChannelColorPicker channel3Color,
        ChannelColorPicker channel4Color, ChannelColorPicker channel5Color,
        RelativeLayout relativeLayout2, ConstraintLayout constraintLayout2,
        LinearLayout linearLayout8, LinearLayout linearLayout9, LinearLayout linearLayout10,
        LinearLayout linearLayout11, DualTextView dualTextView6, MaterialSpinner spinner9,
        MaterialSpinner spinner10, MaterialSpinner spinner11, ScrollView scrollView1,
        MaterialSpinner spinner12, MaterialSpinner spinner13, MaterialSpinner spinner14,
        MaterialSpinner spinner15, MaterialSpinner spinner16, LinearLayout linearLayout12,
        LinearLayout linearLayout13, MaterialSpinner spinner17, LinearLayout linearLayout14,
        MaterialSpinner spinner18, ScrollView scrollView2, LinearLayout linearLayout15,
        RelativeLayout relativeLayout3, LinearLayout linearLayout16, MaterialSpinner spinner19,
        LinearLayout linearLayout17, MaterialSpinner spinner20, TextView textView36,
        TextView textView37, LinearLayout linearLayout18, ToggleButton toggleButton10,
        TextView textView38, ScrollView scrollView3, View view3, ToggleButton toggleButton11,
        LinearLayout linearLayout19, ImageView imageView8, TextView textView39,
        TextView textView40, TextView textView41, TextView textView42, EditText editText4,
        ToggleButton toggleButton12) {
        // The superclass must receive the root and binding component before any field is used.
        // Java also requires this call to come first in a constructor.
        super(_root, _bindingComponent);
        // Each parameter is stored as given with no null check. A view absent from the layout
        // leaves its field null.
        this.toggleButton1 = toggleButton1;
        this.toggleButton2 = toggleButton2;
        this.textView1 = textView1;
        this.spinner1 = spinner1;
        this.spinner2 = spinner2;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.linearLayout1 = linearLayout1;
        this.view1 = view1;
        this.button1 = button1;
        this.linearLayout2 = linearLayout2;
        this.textView5 = textView5;
        this.textView6 = textView6;
        this.button2 = button2;
        this.button3 = button3;
        this.linearLayout3 = linearLayout3;
        this.spinner3 = spinner3;
        this.textView7 = textView7;
        this.view2 = view2;
        this.textView8 = textView8;
        this.button4 = button4;
        this.button5 = button5;
        this.linearLayout4 = linearLayout4;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.channelNamesList = channelNamesList;
        this.toggleButton3 = toggleButton3;
        this.textView9 = textView9;
        this.button6 = button6;
        this.toggleButton4 = toggleButton4;
        this.textView10 = textView10;
        this.button7 = button7;
        this.toggleButton5 = toggleButton5;
        this.textView11 = textView11;
        this.toggleButton6 = toggleButton6;
        this.textView12 = textView12;
        this.dualTextView1 = dualTextView1;
        this.dualTextView2 = dualTextView2;
        this.dualTextView3 = dualTextView3;
        this.boxedTextView1 = boxedTextView1;
        this.dualTextView4 = dualTextView4;
        this.dualTextView5 = dualTextView5;
        this.boxedTextView2 = boxedTextView2;
        this.boxedTextView3 = boxedTextView3;
        this.textView13 = textView13;
        this.toggleButton7 = toggleButton7;
        this.textView14 = textView14;
        this.licenseView = licenseView;
        this.relativeLayout1 = relativeLayout1;
        this.textView15 = textView15;
        this.textView16 = textView16;
        this.textView17 = textView17;
        this.textView18 = textView18;
        this.textView19 = textView19;
        this.textView20 = textView20;
        this.textView21 = textView21;
        this.textView22 = textView22;
        this.textView23 = textView23;
        this.textView24 = textView24;
        this.textView25 = textView25;
        this.imageView4 = imageView4;
        this.imageView5 = imageView5;
        this.textView26 = textView26;
        this.editText1 = editText1;
        this.imageView6 = imageView6;
        this.textView27 = textView27;
        this.toggleButton8 = toggleButton8;
        this.button8 = button8;
        this.spinner4 = spinner4;
        this.frameLayout = frameLayout;
        this.constraintLayout1 = constraintLayout1;
        this.textView28 = textView28;
        this.downloadList = downloadList;
        this.textView29 = textView29;
        this.probesList = probesList;
        this.textView30 = textView30;
        this.textView31 = textView31;
        this.textView32 = textView32;
        this.textView33 = textView33;
        this.textView34 = textView34;
        this.textView35 = textView35;
        this.imageView7 = imageView7;
        this.button9 = button9;
        this.editText2 = editText2;
        this.toggleButton9 = toggleButton9;
        this.editText3 = editText3;
        this.linearLayout5 = linearLayout5;
        this.spinner5 = spinner5;
        this.linearLayout6 = linearLayout6;
        this.spinner6 = spinner6;
        this.spinner7 = spinner7;
        this.spinner8 = spinner8;
        this.linearLayout7 = linearLayout7;
        this.channel1Color = channel1Color;
        this.channel2Color = channel2Color;
        this.channel3Color = channel3Color;
        this.channel4Color = channel4Color;
        this.channel5Color = channel5Color;
        this.relativeLayout2 = relativeLayout2;
        this.constraintLayout2 = constraintLayout2;
        this.linearLayout8 = linearLayout8;
        this.linearLayout9 = linearLayout9;
        this.linearLayout10 = linearLayout10;
        this.linearLayout11 = linearLayout11;
        this.dualTextView6 = dualTextView6;
        this.spinner9 = spinner9;
        this.spinner10 = spinner10;
        this.spinner11 = spinner11;
        this.scrollView1 = scrollView1;
        this.spinner12 = spinner12;
        this.spinner13 = spinner13;
        this.spinner14 = spinner14;
        this.spinner15 = spinner15;
        this.spinner16 = spinner16;
        this.linearLayout12 = linearLayout12;
        this.linearLayout13 = linearLayout13;
        this.spinner17 = spinner17;
        this.linearLayout14 = linearLayout14;
        this.spinner18 = spinner18;
        this.scrollView2 = scrollView2;
        this.linearLayout15 = linearLayout15;
        this.relativeLayout3 = relativeLayout3;
        this.linearLayout16 = linearLayout16;
        this.spinner19 = spinner19;
        this.linearLayout17 = linearLayout17;
        this.spinner20 = spinner20;
        this.textView36 = textView36;
        this.textView37 = textView37;
        this.linearLayout18 = linearLayout18;
        this.toggleButton10 = toggleButton10;
        this.textView38 = textView38;
        this.scrollView3 = scrollView3;
        this.view3 = view3;
        this.toggleButton11 = toggleButton11;
        this.linearLayout19 = linearLayout19;
        this.imageView8 = imageView8;
        this.textView39 = textView39;
        this.textView40 = textView40;
        this.textView41 = textView41;
        this.textView42 = textView42;
        this.editText4 = editText4;
        this.toggleButton12 = toggleButton12;
    }
}
