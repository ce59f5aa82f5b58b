/*
 * Shows a modal message built from the dialog_advice layout. The constructor makes the window fill
 * the screen over a transparent background. showAdvice fills in the title and an HTML message,
 * labels the two buttons from a preset code, and wires each button to an optional Task2 that runs
 * before the dialog closes. A null title or message hides its view.
 */
package com.mideto;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

/**
 * Advice dialog.
 */
public class AdviceDialog extends ImmersiveDialog {
    
    /**
     * Button code for the OK-only layout, matching case 0 in showAdvice.
     */
    public static final int OK_NONE = 0;
    
    public AdviceDialog(@NonNull Activity activity) {
        super(activity);
       
        // The layout has to be set before showAdvice calls findViewById, or those lookups find no
        // views.
        setContentView(R.layout.dialog_advice);
        
        // A transparent window background lets the layout draw its own frame, and MATCH_PARENT
        // with centre gravity spreads the window over the whole screen.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);
    }
    
    public static void showAdvice(MainActivity activity, int buttons, String title, String message, Task2 positive, Task2 negative) {
        AdviceDialog dialog = new AdviceDialog(activity);
        
        TextView tv = (TextView) dialog.findViewById(R.id.dialogTitleTextView);
        if (title != null) {
            tv.setText(title);
        } else {
            tv.setVisibility(View.GONE);
        }
        
        tv = (TextView) dialog.findViewById(R.id.text_dialog);
        if (message != null) {
            // From API 24 these flags put a single line break, not a blank line, after lists, list
            // items, blockquotes, divs, paragraphs and headings; older systems use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tv.setText(Html.fromHtml(message, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING));
            } else {
                tv.setText(Html.fromHtml(message));
            }
            // Makes links in the rendered HTML respond to taps.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
        
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_dialog_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_dialog_cancel);
        // Any code other than 0, 1 or 2 keeps the layout's own button labels and shows both
        // buttons.
        switch (buttons) {
            // OK only
            case 0:
                btn_ok.setText(android.R.string.ok);
                btn_cancel.setVisibility(View.GONE);
                break;
            // OK and Cancel
			case 1:
				btn_ok.setText(android.R.string.ok);
				btn_cancel.setText(android.R.string.cancel);
				break;
            // Yes and No
            case 2:
                btn_ok.setText(R.string.yes);
                btn_cancel.setText(R.string.no);
				break;
        }

		// Each button runs its callback, if given, and then dismisses; a null callback just closes
		// the dialog.
		btn_ok.setOnClickListener((v) -> {
		    if (positive != null) {
		        positive.execute();
		    }
		    dialog.dismiss();
        });
		btn_cancel.setOnClickListener((v) -> {
            if (negative != null) {
                negative.execute();
            }
            dialog.dismiss();
        });
        
        dialog.show();
    }
}
