/*
 * Dispatches a click by the action code fixed at construction. Code 0 opens the update web page, 1
 * does nothing, 2 reloads the exporter's adapter, 3 shows the login dialog and 4 logs out of
 * billing and refreshes the billing UI. Code 5 and every other value start a user sync, but only
 * when the user is logged in and access is allowed.
 */
package com.mideto;

import android.view.View;

import com.mideto.hscope.MainActivity;

public final class ActionClickListener
        implements View.OnClickListener
{
    /**
     * The code chosen by the creator picks the branch in onClick; any value not matched by a case,
     * including negatives, falls to the default branch.
     */
    public final int action;

    public ActionClickListener(int i) {
        this.action = i;
    }

    private void ignoreClick(View view) {
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                int dialogMarker = UpdateDialog.DEFAULT_CODE;
                // Open update page
                UrlOpener.openUrl(
                        MainActivity.getInstance(),
                        "https://www.vendor.example/update-2024/");
                break;
            case 1:
                break;
            case 2:
                MainActivity.getExporter();
                MainActivity.getExporter().adapter.reload();
                break;
            case 3:
                SettingsFragment fragment = SettingsFragment.instance;
                UserLoginDialog.showDialog(MainActivity.getInstance());
                break;
            case 4:
                SettingsFragment fragment2 = SettingsFragment.instance;
                Billing.logout();
                Billing.refreshUi();
                break;
            case 5:
                SettingsFragment fragment3 = SettingsFragment.instance;
                // Both checks must pass before the image picker opens; because of &&,
                // AccessChecker.isAllowed is not called when isLoggedIn returns false.
                if(Billing.isLoggedIn(false) && AccessChecker.isAllowed(true))
                    MainActivity.getInstance().storageHelper.pickFile(
                            new String[]{"image/*"},
                            "Title",
                            new UserSyncCallback(3)
                    );
                break;
            default:
                SettingsFragment fragment4 = SettingsFragment.instance;
                // Uses the same guard as case 5; the action runner gets the stored "user_name"
                // string, with "" passed as the fallback.
                if(Billing.isLoggedIn(false) && AccessChecker.isAllowed(true))
                    ActionRunner.show(MainActivity.getInstance(),
                            FeatureFlags2.getString2("user_name", ""),
                            new UserSyncCallback(4), null);
                break;
        }
    }
}
