/*
 * Builds and runs a settings screen with several pages, hosted as a single fragment over the main
 * activity. The static open and close methods create, show and remove the live fragment held in
 * the static field instance. close also cancels the shared refresh timer, unregisters the battery
 * receiver and passes pending setting changes to listeners. onCreateView inflates the binding,
 * fills spinners and toggles from stored preferences and display settings, starts a one-second
 * polling timer, registers listeners, and then shows initialPage if one was set. selectPage
 * changes which panel is visible and refreshes that panel's content, and onDestroyView releases
 * whatever close has not already released.
 */
package com.mideto;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.HWInterface.Framework.ProbesManager;
import com.mideto.hscope.Network.API.Stats.OscStatObj;
import com.mideto.hscope.Network.API.Stats.OscStatStorage;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.LicenseView;
import com.mideto.hscope.ui.Probes_List;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

/**
 * Registered as a ValueListener with App and with ProbesManager in onCreateView, so both can call
 * setSize. open creates a new fragment only while the static instance is null, so at most one
 * fragment is added through open.
 */
public class SettingsFragment extends Fragment implements ValueListener {

    public volatile int pageState = 0;
    /**
     * Page to show once the view is built. open sets it before committing, and a fragment
     * transaction commit runs later, so onCreateView reads the value already set. Zero means no
     * page is selected.
     */
    public volatile int initialPage;
    /**
     * Last value passed to selectPage, stored even when it matches none of the pages 1 to 7.
     */
    public volatile int currentPage;
    public View rootView;
    /**
     * Static, so one polling timer is shared across instances. startRefresh cancels the previous
     * timer before creating a new one, and close and onDestroyView cancel it too.
     */
    public static Timer refreshTimer;
    /**
     * The live fragment, set in open and onCreateView and cleared by close and onDestroyView.
     * close does nothing and returns false while it is null, and open then creates a new fragment.
     */
    public static SettingsFragment instance;
    public SettingsClickHandler controller;
    public ScopeActivityBinding binding;
    /**
     * Readout label currently highlighted by selectItem, or null before the first selection. Its
     * background is cleared when another label is selected.
     */
    public TextView selectedView;

    /**
     * Registered for battery broadcasts in onCreateView. The same object must later be passed to
     * unregisterReceiver, so it is kept in a final field rather than a local.
     */
    public final DeviceEventReceiver batteryReceiver = new DeviceEventReceiver(this, 1);

    /**
     * Removes the live instance from App's listeners, cancels the timer and unregisters the
     * receiver. Unless the app is shutting down, it then passes on pending setting changes and
     * removes the fragment. Returns true only in that last case. During shutdown the fragment
     * stays attached and instance stays set, so onDestroyView later repeats the release steps,
     * with the unregister guarded there.
     */
    static public boolean close () {
        if (instance != null) {
            App.removeListener(instance);
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            MainActivity.getInstance().unregisterReceiver(instance.batteryReceiver);
            if (!App.isShutdown()) {
                // settingsChanged is kept by the click handler; when it is set, the main activity
                // is sent setSize(103).
                if (instance.controller.settingsChanged)
                    MainActivity.getInstance().setSize(103);

                // The flag is cleared before listeners are told, so a later close does not send
                // 104 again for the same change. Null entries in the listener list are skipped.
                if (DisplaySettings.getInstance().changed) {
                    DisplaySettings.getInstance().changed = false;
                    for (ValueListener valueListener:DisplaySettings.getInstance().listeners) {
                        if (valueListener != null)
                            valueListener.setSize(104);
                    }
                }

                // commit only schedules the removal, so instance is nulled right after. When
                // onDestroyView runs later, it no longer finds itself in instance and skips the
                // release steps already done here.
                MainActivity.getInstance().getFragmentManager().beginTransaction().remove(instance).commit();
                instance = null;
                MainActivity.dispatchCommand(1950);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the settings screen at the given page and reuses the live instance if there is one.
     * Only a newly created fragment is added to contentFrame and pushed on the back stack.
     */
    public static void open(int page) {
        FragmentTransaction ft = MainActivity.getInstance().getFragmentManager().beginTransaction();

        if (instance == null)
            ft.add(R.id.contentFrame, instance = new SettingsFragment()).addToBackStack(null);
        instance.initialPage = page;
        // Custom animations apply to the operations added after this call, here the show.
        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        ft.show(instance).commit();

        MainActivity.dispatchCommand(1953);
    }


    /**
     * Whatever thread calls it, the work is posted to the UI thread as a DeferredTask carrying the
     * value. Nothing is posted while the app shuts down, or once the fragment is detached and
     * getActivity returns null.
     */
    @Override
    public final void setSize(final int sv) {
        if (!App.isShutdown()) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new DeferredTask(sv, 16, this));
            }
        }
    }

    /**
     * Swaps the header overlay back for the info layout. Returns true only when the header was
     * visible, so the caller can tell whether anything was hidden.
     */
    public final boolean hideOverlay() {
        if (binding.headerLayout.getVisibility() == View.VISIBLE) {
            binding.headerLayout.setVisibility(View.GONE);
            binding.infoLayout.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Moves the selection highlight: the previous label goes transparent and the new one gets the
     * selection blue. Passing the same label twice keeps it highlighted.
     */
    public final void selectItem (TextView item) {
        if (selectedView != null)
            selectedView.setBackgroundColor(Color.TRANSPARENT);
        item.setBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.blue_selection));
        selectedView = item;
    }

    /**
     * Hides the overlay and all seven content panels, then shows the requested one, so afterwards
     * only that panel is visible when it is one of the seven.
     */
    public final void showPanel (View panel) {
        hideOverlay();

        binding.logScroll.setVisibility(View.GONE);
        binding.rootLayout.setVisibility(View.GONE);
        binding.mainScroll.setVisibility(View.GONE);
        binding.settingsScroll.setVisibility(View.GONE);
        binding.drawerLayout.setVisibility(View.GONE);
        binding.chartLayout.setVisibility(View.GONE);
        binding.dialogLayout.setVisibility(View.GONE);

        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Highlights the readout label tied to a page, refreshes that page's content and shows its
     * panel. Pages 1 to 7 are handled; any other value leaves the screen unchanged but still
     * updates currentPage.
     */
    public final void selectPage (int page) {
        switch (page) {
            case 1:
                selectItem(binding.readoutFreqText);
                showPanel(binding.mainScroll);
                controller.refreshBlindModeViews();
                break;
            case 2:
                selectItem(binding.readoutPeakText);
                showPanel(binding.settingsScroll);
                break;
            case 3:
                selectItem(binding.readoutAvgText);
                showPanel(binding.dialogLayout);

                updateStatusText();
                break;
            case 4:
                selectItem(binding.readoutRmsText);
                // The channel name list is refreshed before the panel becomes visible, so it is
                // already up to date when shown.
                binding.channelNamesList.updateList();
                showPanel(binding.drawerLayout);
                break;
            case 5:
                selectItem(binding.readoutMeanText);
                updateProbesList();
                showPanel(binding.chartLayout);
                break;
            case 6:
                selectItem(binding.readoutDutyText);

                // Purchase details are shown only when either availability check passes; otherwise
                // a no-purchase message takes the place of the title.
                if (FeatureGate.isReady() || HuaweiBilling.isAvailable())
                {
                    binding.noPurchaseText.setVisibility(View.GONE);

                    binding.scaleText.setVisibility(View.VISIBLE);
                    boolean showPurchaseTitle;
                    // The year title needs a running main activity, getFlagSettingAlt returning
                    // true and rb(1591, ...) returning false. If any condition fails, the title is
                    // hidden.
                    if (MainActivity.getInstance() == null || App.isShutdown() ||
                            !HostCalls.getFlagSettingAlt(false) ||
                            App.isShutdown() || MainActivity.getInstance().rb(1591, 1753574400L, false)
                    )
                        showPurchaseTitle = false;
                    else
                        showPurchaseTitle = true;

                    if (!showPurchaseTitle)
                        binding.titleText.setVisibility(View.GONE);
                    else {
                        // The title text is the purchaseUpdTitle string, a space, and the current
                        // calendar year.
                        int year = Calendar.getInstance().get(Calendar.YEAR);
                        binding.titleText.setText(MainActivity.getInstance().getResources().getString(R.string.purchaseUpdTitle) + " " + year);
                        binding.titleText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    binding.titleText.setVisibility(View.GONE);
                    binding.noPurchaseText.setVisibility(View.VISIBLE);
                }

                LicenseView ril = binding.licenseView;
                // The license list is rebuilt only when o(1541, ...) returns a non-empty array. A
                // null or empty result leaves the entries already in the view untouched.
                String[] remoteLicenseList = App.isShutdown() ? null : (String[]) MainActivity.getInstance().o(1541, 0, false, null);
                if (remoteLicenseList != null && remoteLicenseList.length != 0) {
                    // Product ids are matched to remote entries by position: the entry at index k
                    // takes the purchase time of product k, or 0 when there is no such product or
                    // it is empty. For example, remote entries FULL, empty and X with products a
                    // and b give the full list stamped with a's time, skip the empty entry, and
                    // add X with time 0 because index 2 has no product.
                    String[] googleProducts = (String[]) PurchaseManager.getProductIds().toArray(new String[PurchaseManager.getProductIds().size()]);

                    ril.licenses.clear();
                    for (int k = 0; k < remoteLicenseList.length; k++) {
                        if (remoteLicenseList[k] == null || remoteLicenseList[k].isEmpty())
                            continue;
                        // A FULL entry expands into every name returned by o(1540, ...), each with
                        // the same purchase time and marked licensed.
                        if (remoteLicenseList[k].equals("FULL")) {
                            String[] fullLicenseList = App.isShutdown() ? null : (String[]) MainActivity.getInstance().o(1540, 0, false, null);

                            long ptime = 0;
                            if (googleProducts.length > k && googleProducts[k] != null && !googleProducts[k].isEmpty())
                                ptime = PurchaseManager.getPurchaseTime(googleProducts[k]);

                            for (int i = 0; i < fullLicenseList.length; i++)
                                ril.licenses.add(new FileEntry(fullLicenseList[i], 0, ptime, true));
                        }
                        else {
                            long ptime = 0;
                            if (googleProducts.length > k && googleProducts[k] != null && !googleProducts[k].isEmpty())
                                ptime = PurchaseManager.getPurchaseTime(googleProducts[k]);

                            ril.licenses.add(new FileEntry(remoteLicenseList[k], 0, ptime, true));
                        }
                    }

                    // add the models seen in the stored statistics that are not licensed yet
                    List<OscStatObj> loadedList = OscStatStorage.load();
                    // addedNames stops one stored model from being listed twice, and names already
                    // in the remote list are skipped. A model is added only when the string
                    // setting for its id is non-null, and it is marked unlicensed with purchase
                    // time 0.
                    List<String> addedNames = new ArrayList<>();

                    for (OscStatObj localEntry : loadedList) {
                        String entryName = localEntry.message;
                        if (addedNames.contains(entryName) || Arrays.asList(remoteLicenseList).contains(entryName))
                            continue;
                        String firmwarePath = HostCalls.getStringSetting(DeviceRegistry.findModelIdByName(entryName));
                        if (firmwarePath != null) {
                            addedNames.add(entryName);
                            ril.licenses.add(new FileEntry(localEntry.message, DeviceRegistry.findModelIdByName(entryName), 0, false));
                        }
                    }

                    // Sorted with SortComparator(1), and itemCount is updated before the relayout
                    // so the view draws the new entry count.
                    Collections.sort(ril.licenses, new SortComparator(1));
                    ril.itemCount = ril.licenses.size();
                    ril.requestLayout();
                    ril.invalidate();
                }

                // These checks run after the purchase branch, so rb(30) decides the final
                // visibility of scaleText even though that branch set it visible.
                boolean showScale = App.isShutdown() ? false : MainActivity.getInstance().rb(30, 0, false);
                if (!showScale)
                    binding.scaleText.setVisibility(View.GONE);
                else
                    binding.scaleText.setVisibility(View.VISIBLE);

                boolean showRate = App.isShutdown() ? false : MainActivity.getInstance().rb(31, 0, false);
                if (!showRate)
                    binding.rateText.setVisibility(View.GONE);
                else
                    binding.rateText.setVisibility(View.VISIBLE);

                // The market-not-available message appears only when both rb(30) and rb(31) are
                // false, or when the app is shutting down. If either is true, the message stays
                // hidden.
                if ((App.isShutdown() ? true : !MainActivity.getInstance().rb(30, 0, false)) && (App.isShutdown() ? true : !MainActivity.getInstance().rb(31, 0, false)))
                {
                    binding.versionText.setText(MainActivity.getInstance().getResources().getString(R.string.info_market_notavailable));
                    binding.versionText.setVisibility(View.VISIBLE);
                }
                else
                    binding.versionText.setVisibility(View.GONE);

                showPanel(binding.rootLayout);

                break;
            case 7:
                // updateInfo refills the profile and device views before the panel is shown.
                updateInfo();

                selectItem(binding.readoutPeriodText);
                showPanel(binding.logScroll);

                // refresh the user profile at most every 10 seconds
                if (AccessChecker.isOnline(false) && Billing.isLoggedIn(false)
                        && System.currentTimeMillis() - PrefsStore.getPrefs().getLong("user_last_sync", 0) >= 10000) {
                    // user_last_sync is only read here. With a stamp 4000 ms old the request is
                    // skipped; with one 12000 ms old it is enqueued with UserSyncCallback(1).
                    ApiHelper.enqueueRequest(ApiClient.createDefaultService().getProfile(), new UserSyncCallback(1), false);
                }

                break;
        }
        currentPage = page;
    }

    /**
     * Fills the status table and sets the valueText message: not_connected when the device is not
     * acquiring, not_supported when parameter 60 is not 1.0, and otherwise hidden unless the table
     * text is empty.
     */
    public final void updateStatusText () {
        ScopeController5 scope = MainActivity.getInstance().scopeState.device;
        // Reads the readout of ScopeController5.current, while the connection checks below use the
        // device from scopeState.
        String info = ScopeController5.instance.sequencer.buildHtmlTable();
        binding.statusText.setText(Html.fromHtml(info));

        // shrink the text so that the widest expected readout fits the available width
        float linewidth = binding.bottomDivider.getWidth() - DrawUtils.dpToPx(60.0F);
        DrawUtils.setTextSizeToWidth(binding.statusText.getPaint(), linewidth, "00.00V   [+0.000x00.00]   [+0.000x00.00]   [+0.000x00.00]   [+0.000x00.00]");

        // The fitted size is capped at 20 dp: a fitted 26 dp becomes 20, while 14 dp stays as it
        // is.
        if (binding.statusText.getTextSize() > DrawUtils.dpToPx(20.0F))
            binding.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DrawUtils.dpToPx(20.0F));

        binding.statusText.setVisibility(View.VISIBLE);

        if (!scope.isAcquiring()) {
            binding.valueText.setText(R.string.not_connected);
            binding.valueText.setVisibility(View.VISIBLE);
        }
        else {
            if (scope.getParameter(60) == 1.0) {
                if (info.isEmpty()) {
                    binding.valueText.setText(R.string.not_connected);
                    binding.valueText.setVisibility(View.VISIBLE);
                }
                else
                    binding.valueText.setVisibility(View.GONE);
            }
            else {
                binding.valueText.setText(R.string.not_supported);
                binding.valueText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Refills the calibration spinners, then replaces the shared timer so that only one PollTask
     * runs. The task runs at once and then every 1000 ms on the Timer's own thread, not the UI
     * thread.
     */
    public final void startRefresh () {
        updateCalibrationSpinners();

        if (refreshTimer != null)
            refreshTimer.cancel();
        refreshTimer = new Timer();
        refreshTimer.schedule(new PollTask(this, 8), 0, 1000);
    }

    /**
     * Shows the documents folder status on offsetView only under scoped storage. It shows [SET] in
     * yellow while no documents root is chosen, and otherwise the last path segment of the root
     * URI in the selection blue.
     */
    public final void updateDualLabel () {
        if (!DocumentStorage.isScopedStorage()) {
            binding.offsetView.setVisibility(View.GONE);
            return;
        }

        boolean areFilesAvailable = DocumentStorage.getDocumentsRoot() != null;
        if (!areFilesAvailable) {
            binding.offsetView.setRightText ("[SET]");
            binding.offsetView.secondaryColor = Color.YELLOW;
            binding.offsetView.invalidate();
        }
        else {
            binding.offsetView.setRightText (DocumentStorage.getDocumentsRoot().getUri().getLastPathSegment());
            binding.offsetView.secondaryColor = getResources().getColor(R.color.blue_selection);
            binding.offsetView.invalidate();
        }

        binding.offsetView.setVisibility(View.VISIBLE);
    }

    /**
     * The five spinners are refilled from channel groups 0 to 4 only while the device is
     * acquiring; otherwise they keep their previous contents.
     */
    public final void updateCalibrationSpinners() {
        if (MainActivity.getInstance().scopeState.device.isAcquiring()) {
            fillSpinner(0, binding.unitsSpinner);
            fillSpinner(1, binding.zoomSpinner);
            fillSpinner(2, binding.timeSpinner);
            fillSpinner(3, binding.voltSpinner);
            fillSpinner(4, binding.langSpinner);
        }
    }

    /**
     * A null group leaves the spinner untouched. A group without labels only updates the content
     * description, taken from the string resource item.id.
     */
    public final void fillSpinner (int chan, MaterialSpinner spinner) {
        OptionGroup item = MainActivity.getInstance().scopeState.device.getChannelInfo(chan);
        if (item != null) {
            spinner.setContentDescription(getResources().getString(item.id));
            if (item.labels != null) {
                spinner.setAdapter(new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, item.labels));
                spinner.setSelectedIndex(item.selected);
            }
        }
    }

    /**
     * Reloads the probe list from ProbesManager, creating the manager when none exists. It then
     * resets the probe editor fields to empty and selects the first probe type.
     */
    public final void updateProbesList () {
        Probes_List probesList = binding.probesList;

        // The old list is cleared and then replaced by a new ArrayList copy of allProbes, so
        // adding or removing items does not change the manager's array.
        probesList.items.clear();
        if (ProbesManager.instance == null)
            ProbesManager.instance = new ProbesManager();
        List lst = Arrays.asList(ProbesManager.instance.allProbes);
        probesList.items = new ArrayList<>(lst);
        if (probesList.adapter != null)
            probesList.adapter.notifyDataSetChanged();

        // The probe type spinner is built only once: 16 unit suffixes, one per entry of typeOrder,
        // each formatted for the value 1.0.
        if(binding.probeSpinner.getAdapter() == null) {
            MaterialSpinner spinner = binding.probeSpinner;

            String [] suffixes = new String[16];
            for (int k = 0; k < 16; k++) {
                suffixes[k] = NumberFormat2.unitSuffix(1.0, ProbesManager.typeOrder[k]);
            }
            spinner.setAdapter(new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, suffixes));
        }

        ProbesManager.getInstance();

        binding.helpImage.setVisibility(View.VISIBLE);

        binding.arrowLeftImage.setVisibility(View.VISIBLE);
        binding.arrowRightImage.setVisibility(View.VISIBLE);

        binding.searchEdit.setText("");
        binding.footnoteText.setText("");
        binding.muteToggle.setChecked(false);
        binding.errorText.setText("");
        binding.probeSpinner.setSelectedIndex(0);

        binding.refreshButton.setVisibility(View.GONE);
    }

    /**
     * Fills the info page with the app version, device and screen data, storage use, the local
     * address and the signed-in user's profile. It also sets the profile click actions.
     */
    public final void updateInfo()
    {
        // Falls back to an empty version name and code 0 when App.instance is null.
        binding.versionLabelText.setText("HScope v. " + (App.instance != null ? App.instance.versionName : "") + " (" + (App.instance != null ? App.instance.versionCode : 0) + ")");
        int index = PrefsStore.getInt2("aru", 0);
        // Stored indexes of 9 or more fall back to 0, matching the nine entries that filterSpinner
        // offers.
        if (index >= 9)
            index = 0;
        // The label shows the value and its share of total memory in MB. For example, 512 with
        // 4096 MB gives 512 * 100 / 4096 = 12.5, shown as 12 if both values are integers.
        binding.timebaseView.setRightText(TimebaseSelector.TIMEBASES_MS[index] + " (" + TimebaseSelector.TIMEBASES_MS[index] * 100 / DeviceInfo.getTotalMemoryMb() + "%)");

        binding.gainBox.title = DeviceInfo.getDeviceName() + " (" + System.getProperty("os.arch") + ")";
        binding.gainBox.subtitle = DeviceInfo.getAndroidVersion();
        binding.gainBox.invalidate();
        binding.sampleBox.title = DrawUtils.getScreenWidth() + " x " + DrawUtils.getScreenHeight() + " px";
        binding.sampleBox.subtitle = "1dp = " + DrawUtils.screenDensity + "px";
        binding.sampleBox.invalidate();

        // Cache size is the sum of the internal and external cache directories. Sizes are in
        // decimal megabytes and truncated, so 73,400,000 bytes shows as 73. The label reads files,
        // then cache.
        long filesize = FileUtils2.directorySize(App.appContext.getCacheDir());
        filesize += FileUtils2.directorySize(App.appContext.getExternalCacheDir());
        int filesizeMb = (int) (filesize / 1000000);
        filesize = FileUtils2.directorySize(App.appContext.getFilesDir());
        int filesizeMb2 = (int) (filesize / 1000000);
        binding.frequencyView.setRightText(filesizeMb2 + " / " + filesizeMb + " MB");
        // Cache above 50 MB turns the right text to the warning colour; exactly 50 MB keeps the
        // normal colour.
        if (filesizeMb > 50) {
            binding.frequencyView.secondaryColor = getResources().getColor(R.color.warningText);
            binding.frequencyView.invalidate();
        }
        else
            binding.frequencyView.setTextColor(getResources().getColor(R.color.btp_color));

        // first non-loopback IPv4 address
        String hostAddress = "N/A";
        try {
            // The labelled break leaves both loops at the first match. Any exception, such as a
            // null interface enumeration passed to Collections.list, leaves the address as N/A.
            search:
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        String candidate = address.getHostAddress();
                        if (candidate.indexOf(':') < 0) {
                            hostAddress = candidate;
                            break search;
                        }
                    }
                }
            }
        } catch (Exception e) {}
        binding.levelView.setRightText(hostAddress);
        // Click actions 3 to 6 are set each time the page is shown, replacing the earlier
        // listeners.
        binding.readoutMinText.setOnClickListener(new ActionClickListener(3));
        binding.readoutMaxText.setOnClickListener(new ActionClickListener(4));
        binding.logoImage.setOnClickListener(new ActionClickListener(5));
        binding.feedbackText.setOnClickListener(new ActionClickListener(6));

        boolean isLoggedIn = Billing.isLoggedIn(false);
        // When signed in, readoutMaxText, the banner and the profile are shown and readoutMinText
        // is hidden; when signed out, the reverse.
        if (isLoggedIn) {
            binding.readoutMinText.setVisibility(View.GONE);
            binding.readoutMaxText.setVisibility(View.VISIBLE);

            binding.feedbackText.setText(PrefsStore.getString2("user_name", ""));
            String date = PrefsStore.getString2("user_created_on", "");
            // Only a created-on string longer than four characters gives its first four characters
            // as the year; a shorter one shows N/A.
            binding.copyrightText.setText(App.getFormattedString(R.string.since, (date.length() > 4 ? date.substring(0, 4) : "N/A")));
            binding.linkText.setText(App.getFormattedString(R.string.waveforms, "" + PrefsStore.getInt2("user_wcount", 0)));
            binding.scoreText.setText(App.getFormattedString(R.string.score, "" + PrefsStore.getInt2("user_score", 0)));

            binding.bannerLayout.setVisibility(View.VISIBLE);
            binding.profileLayout.setVisibility(View.VISIBLE);
        }
        else {
            binding.readoutMinText.setVisibility(View.VISIBLE);
            binding.readoutMaxText.setVisibility(View.GONE);
            binding.bannerLayout.setVisibility(View.GONE);
            binding.profileLayout.setVisibility(View.GONE);
        }

        // A stored picture URL is loaded with user3 as the placeholder; without a URL, user3
        // itself is drawn. Both get a centre crop and 25 px rounded corners.
        boolean no_image = PrefsStore.getString2("user_pic", "").isEmpty();
        if (!no_image)
            Glide.with(binding.logoImage.getContext())
                    .load(PrefsStore.getString2("user_pic", ""))
                    .transform(new CenterCrop(), new RoundedCorners(25))
                    .placeholder(R.drawable.user3)
                    .into(binding.logoImage);
        else
            Glide.with(binding.logoImage.getContext())
                    .load(R.drawable.user3)
                    .transform(new CenterCrop(), new RoundedCorners(25))
                    .placeholder(R.drawable.user3)
                    .into(binding.logoImage);
    }

    /**
     * Colours the host field red when AccessChecker rejects its trimmed text, and otherwise uses
     * the normal text colour.
     */
    public final void validateIpField () {
        String host = binding.noteEdit.getText().toString().trim();
        boolean bAllow;

        bAllow = AccessChecker.isValidHost(host);

        if (!bAllow)
            binding.noteEdit.setTextColor(Color.RED);
        else
            binding.noteEdit.setTextColor(getResources().getColor(R.color.btp_color));
    }

    /**
     * Sets instance, binds the click handler, starts polling, and registers the battery receiver
     * and listeners. It then fills spinners and toggles from stored values and finally shows
     * initialPage if one was set.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // instance is set first, since close and open reach this fragment through it.
        instance = this;
        binding = DataBindingUtil.inflate(inflater, R.layout.settings_fragment, container, false);
        controller = new SettingsClickHandler(binding);
        binding.setViewModel(controller);

        rootView = binding.getRoot();

        ProbesManager.getInstance().listeners.add(this);

        // The rangeView text comes from rs(1542, ...) with the stored fkc value, or -1 when none
        // is stored; it is empty during shutdown.
        int fkcValue = PrefsStore.getInt2("fkc", -1);
        binding.rangeView.setRightText(App.isShutdown() ? "" : MainActivity.getInstance().rs(1542, fkcValue, false));
        // The status table stays hidden until updateStatusText fills it for page 3.
        binding.statusText.setVisibility(View.GONE);

        startRefresh();

        // The registerReceiver overload that takes a flags value exists from API 26.
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state as soon
        // as it is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            MainActivity.getInstance().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);
        else
            MainActivity.getInstance().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        {
            MaterialSpinner spinner = binding.baudSpinner;
            String [] list = getResources().getStringArray(R.array.array_runit);
            spinner.setAdapter(new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, list));
            // Only two run units are accepted: a stored index above 1, such as 3, falls back to 0.
            int list_size = 2;
            int ru = PrefsStore.getInt2("setRUnit", 0);
            ru = (ru > list_size - 1) ? 0 : ru;
            binding.baudSpinner.setSelectedIndex(ru);
        }

        String [] x_labels = DisplaySettings.getFontSizes();
        {
            MaterialSpinner spinner = binding.gridSpinner;
            spinner.setAdapter(new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, x_labels));
        }
        binding.gridSpinner.setSelectedIndex(DisplaySettings.getSetting(20));
        {
            MaterialSpinner spinner = binding.sourceSpinner;
            String [] lst = getResources().getStringArray(R.array.array_gfx_linethickness);
            spinner.setAdapter(new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, lst));
        }
        binding.sourceSpinner.setSelectedIndex(DisplaySettings.getSetting(21));
        {
            MaterialSpinner spinner = binding.displaySpinner;
            String [] list = getResources().getStringArray(R.array.array_gfx_quality);
            spinner.setAdapter(new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, list));
        }
        binding.displaySpinner.setSelectedIndex(PrefsStore.getInt2("setGFXQuality", 0));
        {
            MaterialSpinner spinner = binding.scaleSpinner;
            String [] list = getResources().getStringArray(R.array.array_gfx_background);
            spinner.setAdapter(new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, list));
        }
        binding.scaleSpinner.setSelectedIndex(DisplaySettings.getSetting(16));
        {
            MaterialSpinner spinner = binding.protocolSpinner;
            String [] list = getResources().getStringArray(R.array.array_gfx_menu_w);
            spinner.setAdapter(new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, list));
        }
        binding.protocolSpinner.setSelectedIndex(DisplaySettings.getSetting(40));
        {
            MaterialSpinner spinner = binding.themeSpinner;
            String [] list = getResources().getStringArray(R.array.array_interp);
            spinner.setAdapter(new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, list));
        }
        binding.themeSpinner.setSelectedIndex(DisplaySettings.getSetting(2));
        // each colour badge stands for its own channel: 0 to 3, and 9 for the math channel
        binding.channel2Color.setColorIndex(1);
        binding.channel3Color.setColorIndex(2);
        binding.channel4Color.setColorIndex(3);
        binding.channel5Color.setColorIndex(9);

        binding.couplingToggle.setChecked(PrefsStore.getBoolean2("setBrightnessBtn", false));
        binding.runToggle.setChecked(PrefsStore.getBoolean2("setInvertScreen", false));
        binding.enableToggle.setChecked(DisplaySettings.isBlindMode());
        binding.debugToggle.setChecked(PrefsStore.getBoolean2("sw", false));
        // validateIpField runs on the stored text before the watcher is attached, so the field is
        // coloured from the start. Each watcher here is added after setText, so filling the fields
        // does not trigger it.
        binding.noteEdit.setText(PrefsStore.getString2("swi", "192.168.1.1"));
        validateIpField();
        binding.noteEdit.addTextChangedListener(new InputTextWatcher(this, 1));
        binding.modeToggle.setChecked(BluetoothScanner.isScanEnabled());
        binding.thresholdEdit.setText(PrefsStore.getString2("setRepT", "HScope Report"));
        binding.thresholdEdit.addTextChangedListener(new SettingTextWatcher(0));
        binding.loopToggle.setChecked(PrefsStore.getBoolean2("setRepAs", true));
        binding.filenameEdit.setText (PrefsStore.getString2("setRepA", "Nickname"));
        binding.filenameEdit.addTextChangedListener(new SettingTextWatcher(1));
        binding.invertToggle.setChecked(PrefsStore.getBoolean2("setFPSBtn", false));
        binding.recordToggle.setChecked(PrefsStore.getBoolean2("sendUsageStatsBtn", true));

        binding.autoToggle.setChecked(PrefsStore.getBoolean2("setHighRes", false));
        binding.lockToggle.setChecked(PrefsStore.getBoolean2("setImmersiveMode", true));
        binding.autoScaleToggle.setChecked(PrefsStore.getBoolean2("pse", false));
        {
            MaterialSpinner spinner = binding.unitSpinner;
            String [] list = getResources().getStringArray(R.array.array_alert_sound);
            spinner.setAdapter(new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, list));
        }
        binding.unitSpinner.setSelectedIndex(PrefsStore.getInt2("sas", 0));
        {
            MaterialSpinner spinner = binding.bandSpinner;
            String [] list = getResources().getStringArray(R.array.array_auto_start);
            spinner.setAdapter(new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, list));
        }
        binding.bandSpinner.setSelectedIndex(PrefsStore.getInt2("ast", 0));

        {
            MaterialSpinner spinner = binding.filterSpinner;
            String [] list = new String[9];
            for (int k = 0; k < 9; k++) {
                list[k] = "" + TimebaseSelector.TIMEBASES_MS[k];
            }
            spinner.setAdapter(new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, list));
        }
        binding.filterSpinner.setSelectedIndex(PrefsStore.getInt2("aru", 0));
        {
            MaterialSpinner spinner = binding.portSpinner;
            String [] lst = getResources().getStringArray(R.array.array_zoom_scope);
            spinner.setAdapter(new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, lst));
        }
        binding.portSpinner.setSelectedIndex(PrefsStore.getInt2("gzs", 0));

        // Calibration channel labels follow the channel count. Counts 1 and 4 have their own
        // arrays, and any other count, 2 included, uses the two-channel array.
        int scopeArray;
        switch (MainActivity.getInstance().scopeState.getChannelCount()) {
            case 1:
                scopeArray = R.array.array_calib_channels_1;
                break;

            default:
            case 2:
                scopeArray = R.array.array_calib_channels_2;
                break;

            case 4:
                scopeArray = R.array.array_calib_channels_4;
                break;
        }
        {
            MaterialSpinner spinner = binding.modeSpinner;
            String[] lst = getResources().getStringArray(scopeArray);
            spinner.setAdapter(new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, lst));
        }
        {
            // modeSpinner and triggerSpinner share the same channel list.
            MaterialSpinner spinner = binding.triggerSpinner;
            String [] lst = getResources().getStringArray(scopeArray);
            spinner.setAdapter(new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, lst));
        }
        {
            // The reference levels the gain calibration can be run against, for its first channel.
            MaterialSpinner spinner = binding.spinner3;
            spinner.setAdapter(new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, RangeTable.getRangeLabels(0)));
        }

        // Starts with the info layout shown and the header overlay hidden, the state that
        // hideOverlay restores.
        binding.infoLayout.setVisibility(View.VISIBLE);
        binding.headerLayout.setVisibility(View.GONE);

        updateDualLabel();

        App.addListener(this);

        var listener = new SourceWrapper(this);
        Billing.getInstance().listeners.add(listener);

        // The requested page is selected last, after every view it touches has been filled.
        if (initialPage != 0)
            selectPage(initialPage);

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Releases the timer, app listener and receiver when close() has not already done so,
        // then clears the static reference.
        if (instance == this) {
            App.removeListener(this);
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. It is swallowed here for the case where close already released the
            // receiver during shutdown.
            try {
                MainActivity.getInstance().unregisterReceiver(batteryReceiver);
            } catch (IllegalArgumentException e) {}
        }
        instance = null;
    }
}
