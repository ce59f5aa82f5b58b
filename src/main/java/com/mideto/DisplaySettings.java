/*
 * Singleton store for display preferences. Numbered setting indices map onto persisted
 * FeatureFlags2 keys. Values the renderer needs often are also cached in volatile fields: line
 * thickness, font size, interpolation, background and overlay sizes. getInstance builds the
 * instance on first use and loadSettings fills the caches; setSetting writes the flag, refreshes
 * the matching cache and marks the instance changed. Channel colors are looked up on each call,
 * with separate stored values for white and dark backgrounds, and app event 305 drops the instance
 * so the next access reloads everything.
 */
package com.mideto;

import android.graphics.Color;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.util.ArrayList;

public class DisplaySettings implements ValueListener {
	/**
	 * Set back to null by setSize on event 305; creation goes through the synchronized
	 * getInstance.
	 */
	public static volatile DisplaySettings instance;
	public static volatile int selected;

	public final static int ACCENT_COLOR = Color.parseColor("#146bcc");
	public final static int LIGHT_GRAY = Color.rgb(230, 230, 230);
	public final static int MID_GRAY = Color.rgb(120, 120, 120);
	public final static int DARK_GRAY = Color.rgb(13, 13, 13);
	final static int MID_DARK_GRAY = Color.rgb(70, 70, 70);
	public final static int SILVER = Color.rgb(200, 200, 200);
	public final static int DARK_RED = Color.rgb(150, 40, 40);

	/**
	 * Index numbers are not shared one to one with getSetting: there, 20 and 21 return the stored
	 * font-size and line-thickness choices, while setSetting treats 20 and 21 as colors and stores
	 * font size under 13.
	 */
	public static final int SETTING_INTERPOLATION = 2;
	public static final int SETTING_GFX_QUALITY = 3;
	public static final int SETTING_LINE_THICKNESS = 14;
	public static final int SETTING_BACKGROUND = 16;
	public static final int SETTING_CH1_COLOR = 17;
	public static final int SETTING_CH2_COLOR = 18;
	public static final int SETTING_CH3_COLOR = 19;
	public static final int SETTING_CH4_COLOR = 20;
	public static final int SETTING_CHM_COLOR = 21;

	public static final int SETTING_MARGIN = 32;
	public static final int SETTING_MENU_W_STEP = 40;

	public static final int SETTING_MENU_W_BA_PERC = 41;
	public static final int SETTING_MENU_W_BA = 42;


	/**
	 * Both hold pixels converted from dp, not the stored list indices.
	 */
	public volatile float lineThickness, fontSize;

	public volatile int interpolation;
	public volatile boolean whiteBackground;

	public float overlayBtnWidth, overlayBtnPadding, overlayMargin;
	/**
	 * Set by every successful setSetting call; nothing in this class resets it.
	 */
	public volatile boolean changed = false;
	/**
	 * addListener appends without checking for duplicates, and the list is emptied on event 305.
	 */
	public final ArrayList<ValueListener> listeners = new ArrayList<>();

	public static void addListener(ValueListener listener) {
		getInstance().listeners.add(listener);
	}

	/**
	 * Channels 0 to 3 pick a palette color for the current background, 9 the math color, and 4 to
	 * 7 plain black or white for contrast; any other number keeps CH0Color as the default. A value
	 * stored under a background-specific key overrides the default: channel 2 on a white
	 * background reads setColorCH2W and falls back to CH2Color_WB.
	 */
	public static int getChannelColor(int ch) {
		// Blind mode overrides every channel with the resolved black color.
		if (DisplaySettings.isBlindMode())
			return MainActivity.getInstance().getResources().getColor(R.color.black);

		int colorId = R.color.CH0Color;
		switch (ch) {
			case 0:
				colorId = getInstance().whiteBackground ? R.color.CH0Color_WB : R.color.CH0Color;
				break;
			case 1:
				colorId = getInstance().whiteBackground ? R.color.CH1Color_WB : R.color.CH1Color;
				break;
			case 2:
				colorId = getInstance().whiteBackground ? R.color.CH2Color_WB : R.color.CH2Color;
				break;
			case 3:
				colorId = getInstance().whiteBackground ? R.color.CH3Color_WB : R.color.CH3Color;
				break;
			case 9:
				colorId = R.color.mainRedLine;
				break;
			case 4:
			case 5:
			case 6:
			case 7:
				return getInstance().whiteBackground ? Color.rgb(0, 0, 0) : Color.rgb(255, 255, 255);
		}

		if (ch == 9) {
			String colorW;
			if (getInstance().whiteBackground) {
				colorW = "W";
			} else {
				colorW = "";
			}
			return FeatureFlags2.getInt2("setColorCHM" + colorW, MainActivity.getInstance().getResources().getColor(colorId));
		} else {
			String colorW;
			if (getInstance().whiteBackground) {
				colorW = "W";
			} else {
				colorW = "";
			}
			return FeatureFlags2.getInt2("setColorCH" + ch + colorW, MainActivity.getInstance().getResources().getColor(colorId));
		}
	}

	public static boolean isBlindMode() {
		return FeatureFlags2.getBoolean2("setBlindMode", false);
	}

	public static String[] getFontSizes() {
		if (App.appContext.getResources().getBoolean(R.bool.isTablet))
			return new String[]{"14", "16", "18", "20", "22"};
		else
			return new String[]{"10", "12", "14", "16", "18"};
	}

	/**
	 * Some indices return cached pixel values and others the raw stored choice; unknown indices
	 * return -1. For menu width, step 4 gives (0.16 + 0.08) × 100, about 24 percent, and a
	 * 1080-pixel screen then gives about 259 pixels; multiplying before the integer division keeps
	 * the fraction until the end.
	 */
	public static int getSetting(int index) {
		int value = 0;
		switch (index) {
			case 1:
				return FeatureFlags2.getBoolean2("setFPSBtn", false) ? 1 : 0;
			case DisplaySettings.SETTING_INTERPOLATION:
				return (int) getInstance().interpolation;
			case DisplaySettings.SETTING_GFX_QUALITY:
				return FeatureFlags2.getInt2("setGFXQuality", 0);
			case 13:
				return (int) getInstance().fontSize;
			case DisplaySettings.SETTING_LINE_THICKNESS:
				return (int) getInstance().lineThickness;
			case DisplaySettings.SETTING_BACKGROUND:
				return FeatureFlags2.getInt2("setBackground", 0);
			case 20:
				return FeatureFlags2.getInt2("setFontSize", 0);
			case 21:
				return FeatureFlags2.getInt2("setLineThickness", 0);
			case 30:
				return (int) getInstance().overlayBtnWidth;
			case 31:
				return (int) getInstance().overlayBtnPadding;
			case DisplaySettings.SETTING_MARGIN:
				return (int) getInstance().overlayMargin;
			case DisplaySettings.SETTING_MENU_W_STEP:
				return FeatureFlags2.getInt2("setMenuW", 4);
			case DisplaySettings.SETTING_MENU_W_BA:
				int width = MathUtils.getScreenWidth();
				value = width * getSetting(DisplaySettings.SETTING_MENU_W_BA_PERC) / 100;
				break;
			case DisplaySettings.SETTING_MENU_W_BA_PERC:
				float f = (float) getSetting(DisplaySettings.SETTING_MENU_W_STEP);
				value = (int) ((0.16f + 0.02f * f) * 100f);
				break;
			default:
				value = -1;
		}
		return value;
	}

	/**
	 * The value is stored first and then read back to refresh the caches. For font size it is an
	 * index into the size list, so tablet index 3 selects "20" and fontSize becomes 20 dp in
	 * pixels. An unknown index returns false and leaves changed untouched, and 22 is accepted
	 * without storing anything.
	 */
	public static boolean setSetting(int index, int value) {
		boolean done = true;
		switch (index) {
			case 13:
				FeatureFlags2.putInt2(value, "setFontSize");
				String[] fsizes = getFontSizes();
				getInstance().fontSize = MathUtils.dpToPx(Integer.parseInt(fsizes[FeatureFlags2.getInt2("setFontSize", 0)]));
				break;
			case DisplaySettings.SETTING_INTERPOLATION:
				FeatureFlags2.putInt2(value, "setInterp");
				getInstance().interpolation = value;
				break;
			case DisplaySettings.SETTING_GFX_QUALITY:
				FeatureFlags2.putInt2(value, "setGFXQuality");
				break;
			case DisplaySettings.SETTING_LINE_THICKNESS:
				FeatureFlags2.putInt2(value, "setLineThickness");
				String[] lsizes = MainActivity.getInstance().getResources().getStringArray(R.array.array_gfx_linethickness);
				// Every non-digit is stripped from the chosen label before parsing.
				getInstance().lineThickness = MathUtils.dpToPx(Integer.parseInt(lsizes[FeatureFlags2.getInt2("setLineThickness", 0)].replaceAll("[\\D]", "")));
				break;
			case DisplaySettings.SETTING_BACKGROUND:
				// Background 4 falls back to 0 unless the feature is available
				FeatureFlags2.putInt2(value == 4 && !FeatureGate2.checkFeature(1627350168L, true) ? 0 : value, "setBackground");
				// Backgrounds 4 and up count as white.
				getInstance().whiteBackground = FeatureFlags2.getInt2("setBackground", 0) > 3;
				break;
			case DisplaySettings.SETTING_CH1_COLOR:
				String colorW1;
				if (getInstance().whiteBackground)
					colorW1 = "W";
				else
					colorW1 = "";
				// The stored key uses a channel number one below the setting's number and follows
				// the current background, so white and dark backgrounds keep separate colors.
				FeatureFlags2.putInt2(value, "setColorCH0" + colorW1);
				break;
			case DisplaySettings.SETTING_CH2_COLOR:
				String colorW2;
				if (getInstance().whiteBackground)
					colorW2 = "W";
				else
					colorW2 = "";
				FeatureFlags2.putInt2(value, "setColorCH1" + colorW2);
				break;
			case DisplaySettings.SETTING_CH3_COLOR:
				String colorW3;
				if (getInstance().whiteBackground)
					colorW3 = "W";
				else
					colorW3 = "";
				FeatureFlags2.putInt2(value, "setColorCH2" + colorW3);
				break;
			case DisplaySettings.SETTING_CH4_COLOR:
				String colorW4;
				if (getInstance().whiteBackground)
					colorW4 = "W";
				else
					colorW4 = "";
				FeatureFlags2.putInt2(value, "setColorCH3" + colorW4);
				break;
			case 22:
				break;
			case DisplaySettings.SETTING_MENU_W_STEP:
				FeatureFlags2.putInt2(value, "setMenuW");
				break;
			case DisplaySettings.SETTING_CHM_COLOR:
				String colorWMath;
				if (getInstance().whiteBackground)
					colorWMath = "W";
				else
					colorWMath = "";
				FeatureFlags2.putInt2(value, "setColorCHM" + colorWMath);
				break;
			default:
				done = false;
		}
		if (done)
			getInstance().changed = true;
		return done;
	}

	/**
	 * loadSettings runs after instance is assigned, so its own getInstance call returns this
	 * object, and the reentrant lock does not block that nested call.
	 */
	public static synchronized DisplaySettings getInstance() {
		if (instance == null) {
			instance = new DisplaySettings();
			instance.loadSettings();
		}
		return instance;
	}

	public final void loadSettings() {
		overlayBtnWidth = App.appContext.getResources().getDimension(R.dimen.overlay_btn_width);
		overlayBtnPadding = App.appContext.getResources().getDimension(R.dimen.overlay_btn_padding);
		overlayMargin = MathUtils.dpToPx(3f);

		String[] lsizes = MainActivity.getInstance().getResources().getStringArray(R.array.array_gfx_linethickness);
		// On load the default line-thickness index is 1, while setSetting reads it back with
		// default 0.
		lineThickness = MathUtils.dpToPx(Integer.parseInt(lsizes[FeatureFlags2.getInt2("setLineThickness", 1)].replaceAll("[\\D]", "")));
		interpolation = FeatureFlags2.getInt2("setInterp", 1);
		FeatureFlags2.getInt2("setGFXQuality", 0);

		String[] fsizes = getFontSizes();
		// A first run stores a default font index: 3 on tablets, 0 otherwise.
		if (FeatureFlags2.getInt2("setFontSize", -1) == -1) {
			FeatureFlags2.putInt2(App.appContext.getResources().getBoolean(R.bool.isTablet) ? 3 : 0, "setFontSize");
		}
		getInstance().fontSize = MathUtils.dpToPx(Integer.parseInt(fsizes[FeatureFlags2.getInt2("setFontSize", 0)]));

		whiteBackground = FeatureFlags2.getInt2("setBackground", 0) > 3;
		// Registers for app events; event 305 clears the listener list and drops this instance,
		// so the next start builds a fresh one that registers again.
		App.addListener(this);
	}

	@Override
	public final void setSize(int size) {
		// Only 305 is handled; other values are ignored.
		switch (size) {
			case 305:
				listeners.clear();
				instance = null;
				break;
		}
	}
}
