/*
 * Extends DisplaySettings under a shorter name, maps many theme colour aliases onto a few base
 * constants, and adds helpers that only forward to DisplaySettings and MathUtils.
 */
package com.mideto;

/** Display settings under the name most callers use; theme colours and listener helpers. */
public class Config extends DisplaySettings {
    /**
     * Every light-named alias resolves to DARK_GRAY, and selected and active resolve to
     * ACCENT_COLOR, so changing one base constant recolours all of them.
     */
    public static final int whiteColor = DARK_GRAY, lightColor = DARK_GRAY, lightTextColor = DARK_GRAY,
            textColorLight = DARK_GRAY, textColorLightTheme = DARK_GRAY, whiteTextColor = DARK_GRAY,
            lightActiveColor = DARK_GRAY, selectedColor = ACCENT_COLOR, activeColor = ACCENT_COLOR;
    /**
     * Dark-named aliases resolve to LIGHT_GRAY, except darkPaintColor, which uses SILVER.
     */
    public static final int darkColor = LIGHT_GRAY, darkTextColor = LIGHT_GRAY, textColorDark = LIGHT_GRAY,
            textColorDarkTheme = LIGHT_GRAY, darkPaintColor = SILVER;
    public static final int whiteSourceColor = MID_GRAY, lightInactiveColor = MID_GRAY, optionColor = MID_GRAY;
    /**
     * volatile, so a mode written on one thread is seen by others without locking.
     */
    public static volatile int displayMode;

    /**
     * Only registers the listener, and nothing is posted.
     */
    public static void post(ValueListener listener) {
        addListener(listener);
    }

    public static int getColor(int ch) {
        return getChannelColor(ch);
    }

    public static int dpToPx(int dp) {
        return MathUtils.dpToPx(dp);
    }
}
