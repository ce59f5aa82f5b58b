/*
 * Raises the screen brightness on one listener event and puts the saved values back on others. The
 * constructor registers with App as a ValueListener and reads the stored on/off preference, which
 * is forced off without WRITE_SETTINGS permission. In setSize, code 303 saves the current system
 * brightness, brightness mode and window brightness and then applies the high level, while 304 and
 * 305 restore them. saveBrightness has to run before applyHighBrightness, because
 * restoreBrightness writes back whatever the three original fields hold.
 */
package com.mideto;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;

public class BrightnessController implements ValueListener {
    /**
     * Set only by saveBrightness; until then it is 0, and so is the mode, so a restore before any
     * save writes 0 values.
     */
    public int originalBrightness;
    public float originalWindowBrightness;
    public int originalBrightnessMode;
    public boolean enabled;
    public final Activity activity;

    public BrightnessController(Activity activity) {
        originalBrightness = 0;
        originalWindowBrightness = 0;
        originalBrightnessMode = 0;
        enabled = false;
        this.activity = activity;

        App.addListener(this);
        // The permission check below may turn enabled off without changing the stored preference.
        enabled = PrefsStore.getBoolean2("setBrightnessBtn", false);
        // Disable if it does not have WRITE_SETTINGS permission
        if (!canWriteSettings()) {
            enabled = false;
        }
    }

    // Check if WRITE_SETTINGS permission is granted
    public static boolean canWriteSettings() {
        if (MainActivity.getInstance() == null) {
            return false;
        }
        return Settings.System.canWrite(MainActivity.getInstance());
    }

    @Override
    public final void setSize(int type) {
        switch (type) {
            case 303:
                if (enabled) {
                    // Check if we have permission to modify system settings
                    if (!canWriteSettings()) {
                        setBrightnessEnabled(false);
                        return;
                    }
                    saveBrightness();
                    applyHighBrightness();
                }
                break;
            case 304:
                // 304 and 305 restore without force, so they have no effect unless the feature is
                // enabled.
                restoreBrightness(false);
                break;
            case 305:
                restoreBrightness(false);
                break;
            default:
                break;
        }
    }

    /**
     * With force true the restore runs even when enabled is false.
     */
    public final void restoreBrightness(boolean force) {
        if (!enabled && !force) {
            return;
        }
        // Check if we have permission to modify system settings
        if (!canWriteSettings()) {
            setBrightnessEnabled(false);
            return;
        }
        // Restore original settings
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, originalBrightnessMode);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, originalBrightness);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = originalWindowBrightness;
        activity.getWindow().setAttributes(params);
        // Keep screen always on
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public final void saveBrightness() {
        try {
            originalBrightness = Settings.System.getInt(
                    activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);

            originalBrightnessMode = Settings.System.getInt(
                    activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        originalWindowBrightness = activity.getWindow().getAttributes().screenBrightness;
    }

    public final void applyHighBrightness() {
        // Check if we have permission to modify system settings
        if (!canWriteSettings()) {
            return;
        }
        // The (int) cast truncates 229.5 to 229.
        int newBrightness = (int)(255 * 0.90f);
        if (newBrightness < 1) newBrightness = 1;
        // Set Screen Brightness (Manual Mode)
        Settings.System.putInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, newBrightness);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The window override uses the 0 to 1 float scale, so 0.9 is 90 percent, matching the 229
        // written to the system setting.
        params.screenBrightness = 0.9F;
        activity.getWindow().setAttributes(params);
        // Keep screen always on
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns early, leaving enabled and the stored preference unchanged, when the state is
     * already the requested one or permission is missing; otherwise it changes the brightness
     * first, then saves the preference and updates enabled.
     */
    public final void setBrightnessEnabled(boolean enable) {
        if (enable == enabled) {
            return;
        }
        // Check if we have permission to modify system settings
        if (!canWriteSettings()) {
            return;
        }
        if (enable) {
            saveBrightness();
            applyHighBrightness();
        } else {
            restoreBrightness(true);
        }
        PrefsStore.putBoolean2("setBrightnessBtn", enable);
        enabled = enable;
    }
}
