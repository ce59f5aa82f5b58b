/*
 * Runs one fixed UI or system action each time execute() is called, chosen by the integer given at
 * construction. The actions are disabling the exporter, dispatching a command, opening the
 * location or write-settings screens, showing a toast, switching the settings page, or clearing
 * the cache. Any action value outside 0 to 5 falls through to the write-settings screen.
 */
package com.mideto;

import android.content.Intent;
import android.net.Uri;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

public final class ActionRunnable2
        implements Task2 {
    /**
     * Chooses the switch branch in execute(); it never changes after construction, so one instance
     * always repeats the same action.
     */
    public final int action;

    public ActionRunnable2(int i) {
        this.action = i;
    }

    @Override
    public final void execute() {
        switch (this.action) {
            case 0:
                MainActivity.getExporter().setEnabled(false);
                return;
            case 1:
                MainActivity.dispatchCommand(1805);
                return;
            case 2:
                // Request code 2 lets the activity's result handler tell this return apart from
                // other started activities.
                MainActivity.getInstance().startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 2);
                return;
            case 3:
                int i = ShareDialog.defaultMode2;
                App.showToastResource(R.string.waveform_uploaded);
                return;
            case 4:
                String str = FileUtils.downloadsDirName;
                MainActivity.getInstance().getClass();
                MainActivity.getExporter().getClass();
                MainActivity.ZipExporter.dismissPanel();
                SettingsFragment.open(7);
                return;
            case 5:
                try {
                    // A failed delete is only logged, so the settings info below is refreshed
                    // either way.
                    FileUtils2.deleteRecursively(App.appContext.getCacheDir());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SettingsFragment.instance.updateInfo();
                return;
            default:
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                // The package: URI points the system screen at this app's own entry, and 268435456
                // is Intent.FLAG_ACTIVITY_NEW_TASK.
                intent.setData(Uri.parse("package:" + MainActivity.getInstance().getPackageName()));
                intent.addFlags(268435456);
                MainActivity.getInstance().startActivity(intent);
        }
    }
}
