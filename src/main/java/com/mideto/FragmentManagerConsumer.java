/*
 * Adapts several androidx callback types to one Consumer. The mode picks the type that accept
 * casts its argument to and the FragmentManager method it calls with false. Each call happens only
 * when I() returns true. An argument of a different type than the mode expects fails with a
 * ClassCastException.
 */
package com.mideto;

import android.content.res.Configuration;

import androidx.core.app.MultiWindowModeChangedInfo;
import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentManager;

public final class FragmentManagerConsumer implements Consumer {
    public final FragmentManager fragmentManager;
    public final int mode;

    public FragmentManagerConsumer(FragmentManager fragmentManager, int mode) {
        this.mode = mode;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void accept(Object object) {
        // Mode 0 takes a Configuration and calls i(false), without reading the configuration
        // itself.
        switch (this.mode) {
            case 0:
                Configuration configuration = (Configuration) object;
                FragmentManager fragmentManager = this.fragmentManager;
                if (fragmentManager.I()) {
                    fragmentManager.i(false);
                    return;
                }
                return;
            case 1:
                Integer num = (Integer) object;
                FragmentManager fragmentManager2 = this.fragmentManager;
                // Acts only when the Integer equals 80.
                if (fragmentManager2.I() && num.intValue() == 80) {
                    fragmentManager2.m(false);
                    return;
                }
                return;
            case 2:
                MultiWindowModeChangedInfo multiWindowModeChangedInfo = (MultiWindowModeChangedInfo) object;
                FragmentManager fragmentManager3 = this.fragmentManager;
                if (fragmentManager3.I()) {
                    boolean inMultiWindowMode = multiWindowModeChangedInfo.a;
                    fragmentManager3.n(false);
                    return;
                }
                return;
            // Any mode other than 0, 1 or 2 is handled as a picture-in-picture change.
            default:
                PictureInPictureModeChangedInfo pictureInPictureModeChangedInfo = (PictureInPictureModeChangedInfo) object;
                FragmentManager fragmentManager4 = this.fragmentManager;
                if (fragmentManager4.I()) {
                    boolean inPictureInPictureMode = pictureInPictureModeChangedInfo.a;
                    fragmentManager4.s(false);
                    return;
                }
                return;
        }
    }
}
