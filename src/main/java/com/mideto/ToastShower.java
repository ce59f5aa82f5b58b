/*
 * Runnable that replaces the app's shared toast with one showing the stored text. Kind 0 shows it
 * short and every other kind shows it long. It cancels the current toast if its view is showing,
 * builds the new one from App.appContext and shows it.
 */
package com.mideto;

import android.widget.Toast;

import com.mideto.hscope.App;

public final class ToastShower implements Runnable {
    public final  String text;
    public final int kind;

    public ToastShower(String t, int i) {
        kind = i;

        text = t;

    }

    @Override
    public final void run() {

        switch (kind) {
            case 0: {
                final String t = text;

                // If App.toast or its view is null, or another exception is thrown, the cancel is
                // skipped. The toast is rebuilt in the catch unless App.instance is null, in which
                // case nothing is shown.
                try {
                    if(App.toast.getView().isShown())
                        App.toast.cancel();

                    App.toast = Toast.makeText(App.appContext, t, Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    if (App.instance == null)
                        return;
                    App.toast = Toast.makeText(App.appContext, t, Toast.LENGTH_SHORT);
                }

                App.toast.show();
                break;
            }
            default: {
                final String t = text;

                // Same recovery as kind 0, with the long duration.
                try {
                    if(App.toast.getView().isShown())
                        App.toast.cancel();

                    App.toast = Toast.makeText(App.appContext, t, Toast.LENGTH_LONG);
                } catch (Exception e) {
                    if (App.instance == null)
                        return;
                    App.toast = Toast.makeText(App.appContext, t, Toast.LENGTH_LONG);
                }

                App.toast.show();
                break;
            }
        }
    }
}
