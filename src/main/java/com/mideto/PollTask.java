/*
 * Timer task that runs many periodic jobs through one class. The type code chosen at construction
 * selects a case in run, and target is cast to the class that case expects, so a mismatched pair
 * throws ClassCastException on the first run. The cases cover poll rescheduling, device keepalives
 * and timeouts, process exit, the country check, USB and Wi-Fi reconnection, menu hiding and UI
 * posts. Some cases cancel the task themselves, either as one-shots or when their owner is gone;
 * the others keep firing until the owning Timer is cancelled.
 */
package com.mideto;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mideto.hscope.App;
import com.mideto.hscope.CrashActivity;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.ui.WarningViewProgress;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.Executors;

public final class PollTask extends TimerTask {
    public final Object target;
    public final int type;

    public PollTask(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // When the host or its task queue is gone, the owning timer is cancelled and
                // cleared so polling stops; otherwise each tick hands the host's poll task to its
                // queue.
                if (((PollingScheduler) target).host == null || ((PollingScheduler) target).host.taskQueue == null) {
                    if (((PollingScheduler) target).timer != null) {
                        ((PollingScheduler) target).timer.cancel();
                        ((PollingScheduler) target).timer = null;
                    }
                } else {
                    ((PollingScheduler) target).host.taskQueue.schedule(((PollingScheduler) target).pollTask);
                }
            return;
            case 1:
                // Keepalive: once more than period ms have passed since lastTick, a read is issued
                // while running and a command otherwise, with a PacketForwarder holding this task
                // for the reply. The 3000 ms check is separate, so with period 500 and lastTick
                // 3200 ms ago both the keepalive and setSize(23) fire.
                if (System.currentTimeMillis() - ((PeriodicTimer)target).lastTick > ((PeriodicTimer)target).period) {
                    if (((PeriodicTimer)target).callback != null) {
                        if (((PeriodicTimer)target).running) {
                            ((PeriodicTimer)target).callback.getSource().readControl('\u00f0', 0, new PacketForwarder(this, 1));
                        } else {
                            ((PeriodicTimer)target).callback.getSource().sendCommand('\u00f0', 0, 0, new PacketForwarder(this, 0));
                        }
                    }
                }
                if (System.currentTimeMillis() - ((PeriodicTimer)target).lastTick > 3000) {
                    if (((PeriodicTimer)target).callback != null)
                        ((PeriodicTimer)target).callback.setSize(23);
                }
            return;
            case 2:
                // Turns the control off on the first tick after timeoutMs has elapsed since
                // startMillis; the task itself keeps running.
                if (System.currentTimeMillis() - ((TimeoutControl)target).startMillis > ((TimeoutControl)target).timeoutMs) {
                    ((TimeoutControl)target).setActive(false);
                }
            return;
            case 3:
                // Finishes the main and crash activity stacks before killing the process;
                // System.exit runs only if killProcess has not already ended it.
                if (MainActivity.instance != null)
                    MainActivity.instance.finishAffinity();
                ((CrashActivity) target).finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            return;
            case 4:
                // Because of the OR, a send happens when either timestamp is older than 800 ms:
                // lastTouch 900 ms ago with lastSend 100 ms ago still sends, and sent() records
                // it. After 3000 ms without a touch, the host gets setSize(23) and the holder is
                // reset.
                if ((System.currentTimeMillis() - ((SchedulerHolder)target).lastTouch) > 800 || (System.currentTimeMillis() - ((SchedulerHolder)target).lastSend) > 800) {
                    if (((SchedulerHolder)target).host != null)
                        { ((SchedulerHolder)target).host.getSource().sendSimple('\u00f0'); ((SchedulerHolder)target).sent(); }
                }
                if ((System.currentTimeMillis() - ((SchedulerHolder)target).lastTouch) > 3000 ) {
                    if (((SchedulerHolder)target).host != null) {
                        ((SchedulerHolder)target).host.setSize(23);
                        ((SchedulerHolder)target).reset();
                    }
                }
            return;
            case 5:
                // Stops for good once there is no activity or the app is shutting down.
                if ((MainActivity.getInstance() == null) || App.isShutdown()) {
                    this.cancel();
                    return;
                }

                Context context = MainActivity.getInstance();
                String upgradeCountry = FeatureFlags2.getString2("", null);
                boolean countryMatched = true;

                // The do-while(false) block is a breakable sequence that tries the locale country
                // first, then the SIM country, and on non-CDMA phones without a two-letter SIM
                // code the network country, upper-cased in Locale.US. A match is stored and sets
                // countryMatched, and telephony exceptions are ignored.
                if (upgradeCountry == null || !upgradeCountry.equals("")) {
                    do {
                        upgradeCountry = null;
                        countryMatched = false;

                        /* Try to determine country from the locale */
                        String countryCode = context.getResources().getConfiguration().locale.getCountry();

                        if (countryCode != null && countryCode.equals("")) {
                            FeatureFlags2.putString2("", countryCode);
                            countryMatched = true;
                            break;
                        }

                        /* Try to determine country from sim card */
                        try {
                            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                            countryCode = telephonyManager.getSimCountryIso();
                            if (countryCode != null && countryCode.length() == 2) {
                                upgradeCountry = countryCode.toUpperCase(Locale.US);
                            } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                                countryCode = telephonyManager.getNetworkCountryIso();
                                if (countryCode != null && countryCode.length() == 2)
                                    upgradeCountry = countryCode.toUpperCase(Locale.US);
                            }
                        } catch (Exception e) {
                                /* Ignore */
                        }
                        if (upgradeCountry != null && upgradeCountry.equals("")) {
                            FeatureFlags2.putString2("", upgradeCountry);
                            countryMatched = true;
                            break;
                        }
                    } while (false);
                }

                // During shutdown the counter reads as 1, and it is read again for rotation: a
                // counter of 3 gives rotation 1, while a negative counter with a country match
                // gives -1, which falls to default and does nothing.
                int counter = App.isShutdown() ? 1 : (int) MainActivity.getInstance().readCounter(1551);
                if (counter > 0 || countryMatched) {
                    int rotation = (App.isShutdown() ? 1 : (int) MainActivity.getInstance().readCounter(1551)) % 2;
                    if (!App.isShutdown() && (MainActivity.getInstance().scopeState == null || !MainActivity.getInstance().scopeState.device.isSimulated())) {
                        switch (rotation) {
                            case 0:
                                // Rotation 0 stops device polling and, when a SoundEngine is
                                // present, sets its modelCode to -2 and both channel gains to 0.
                                MainActivity.getInstance().scopeState.device.transport.stopPolling();
                                SoundEngine hwSim = MainActivity.getInstance().scopeState.device.device;
                                if (hwSim != null) {
                                    hwSim.modelCode = -2;
                                    hwSim.setChannelGain(0, 0);
                                    hwSim.setChannelGain(1, 0);
                                }
                            break;
                            case 1:
                                Session session = MainActivity.getInstance().scopeState;
                                // Rotation 1 sets the time offset to half the sample rate, so a
                                // rate of 1000 gives 500.
                                session.timeOffset = session.sampleRate / 2;
                            break;
                            case 2:
                                MainActivity.dispatchCommand(0);
                            break;
                            default:
                            break;
                        }
                    }
                }
            return;

			/* --------------------------------------------------------------------------------------------
			 * USB Device reconnect timer
			 * Reconnects the device as soon as it has been reattached.
			 * --------------------------------------------------------------------------------------------*/

            case 6:
                // The reconnect loop ends when the app shuts down or the USB device stops running,
                // and it skips ticks while the activity lacks window focus.
                if (App.isShutdown() || !((UsbScopeDevice)target).running) {
                    this.cancel();
                    return;
                }

                /* Do nothing while the app has no window focus, or no window */
                MainActivity activity = MainActivity.getInstance();
                if (activity == null || !activity.hasWindowFocus())
                    return;

                /* Activate reconnecting routines if a device is attached */
                UsbManager manager = (UsbManager) App.appContext.getSystemService(Context.USB_SERVICE);
                HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
                if (!deviceList.isEmpty()) {
                    // Each attached device is matched by vendor and product id, first against the
                    // primary registry models and then against the secondary ones, and unknown
                    // devices are skipped. The first known device ends this tick: with permission,
                    // polling stops and a connect task starts on a new single-thread executor;
                    // without it, polling stops and permission is requested. Either way the
                    // network probe below is not reached.
                    for (UsbDevice d : deviceList.values()) {
                        /* Skip devices that are not in the registry */
                        int vendorId = d.getVendorId();
                        int productId = d.getProductId();
                        DeviceRegistry.getInstance();
                        boolean known = false;
                        for (DeviceModel2 model : DeviceRegistry.primaryModels)
                            if (model.vendor == vendorId && model.product == productId) {
                                known = true;
                                break;
                            }
                        if (!known) {
                            for (DeviceModel2 model : DeviceRegistry.secondaryModels)
                                if (model.vendor == vendorId && model.product == productId) {
                                    known = true;
                                    break;
                                }
                        }
                        if (!known)
                            continue;

                        if (((UsbManager) App.appContext.getSystemService(Context.USB_SERVICE)).hasPermission(d)) {
                            ((UsbScopeDevice)target).stopPolling();
                            ((UsbScopeDevice)target).device = d;
                            if (!App.isShutdown())
                                Executors.newSingleThreadExecutor().execute(new BackgroundTask3(3));
                            return;
                        }

                        /* Ask for the USB permission */
                        ((UsbScopeDevice)target).stopPolling();
                        ((UsbScopeDevice)target).requestPermission(d);
                        return;
                    }
                }

                /* Probe network devices --------------------------------------------------------------*/
                if (FeatureFlags2.getBoolean2("", false) && AccessChecker.isWifiConnected()) {

                    // When the network option is on and Wi-Fi is connected, the configured
                    // endpoint is probed on ports 8870 and 8810, each with its own discovery
                    // handler kind.
                    String FOS_ENDPOINT = FeatureFlags2.getString2("", "");
                    int FOS_GREET_PORT = 8870;
                    ((UsbScopeDevice)target).statusHelper.enqueue(FOS_ENDPOINT, FOS_GREET_PORT, new DeviceDiscoveryHandler(this, 0));
                    ((UsbScopeDevice)target).statusHelper.enqueue(FOS_ENDPOINT, 8810, new DeviceDiscoveryHandler(this, 1));

                    FoscConfigHolder callback = ((UsbScopeDevice)target).statusHelper.callback;
                    if (callback != null && callback.configReady) {
                        System.arraycopy(callback.localAddress, 0, callback.parser.data, 8, 4);
                        System.arraycopy(new byte[]{}, 0, callback.parser.data, 14, 2);
                        System.arraycopy("".getBytes(), 0, callback.parser.data, 16, 8);
                        PacketCodec.writeChecksum(callback.parser.data, 28);

                        callback.sender.buffer = callback.broadcastAddress;
                        callback.sender.sendPort = 8991;
                        callback.sender.sendThread = new SendThread(callback.sender, callback.parser.data);
                        callback.sender.sendThread.start();
                    }

                    /* Ensure that the control socket is open */
                    if (((UsbScopeDevice)target).statusHelper.connection == null || ((UsbScopeDevice)target).statusHelper.connection.isAlive() == false) {
                        // The control socket is rebuilt only when it is missing or dead: any old
                        // connection is shut down, a new MdnsThread is created, and a config
                        // holder is made if none exists.
                        DeviceDiscoveryHandler listener = new DeviceDiscoveryHandler(this, 2);
                        if (AccessChecker.isWifiConnected() && !App.isShutdown()) {
                            if (((UsbScopeDevice)target).statusHelper.connection != null)
                                ((UsbScopeDevice)target).statusHelper.connection.shutdown();
                            ((UsbScopeDevice)target).statusHelper.connection = new MdnsThread("", new DiscoveryCallback(listener, 4), true);
                            if (((UsbScopeDevice)target).statusHelper.callback == null)
                                ((UsbScopeDevice)target).statusHelper.callback = new FoscConfigHolder();
                            FoscConfigHolder config = ((UsbScopeDevice)target).statusHelper.callback;
                            if (AccessChecker.isWifiConnected()) {
                                config.listener = listener;
                                DhcpInfo dhcpInfo = ((WifiManager) MainActivity.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
                                NetUtils.formatAddress(dhcpInfo.gateway);
                                long netmask = dhcpInfo.netmask;
                                NetUtils.formatAddress(netmask);

                                /* Local address of the Wi-Fi interface */
                                byte[] local = new byte[4];
                                WifiManager wifi = (WifiManager) App.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                if (wifi != null && wifi.isWifiEnabled()) {
                                    int ipAddress = wifi.getConnectionInfo().getIpAddress();
                                    local[3] = (byte) (ipAddress >> 24 & 0xff);
                                    local[2] = (byte) (ipAddress >> 16 & 0xff);
                                    local[1] = (byte) (ipAddress >> 8 & 0xff);
                                    local[0] = (byte) (ipAddress & 0xff);
                                }
                                config.localAddress = local;

                                /* Broadcast address from the local address and the netmask */
                                byte[] broadcast = new byte[4];
                                long inverted = ~netmask;
                                for (int i = 0; i < 4; i++)
                                    broadcast[i] = (byte) (config.localAddress[i] | (byte) (inverted >> i * 8 & 0xffL));
                                config.broadcastAddress = broadcast;

                                // The receive thread on port 8991 starts before configReady is
                                // set, and configReady comes last, so the broadcast step above
                                // runs only once both addresses exist.
                                config.sender.buffer = config.broadcastAddress;
                                config.sender.port = 8991;
                                config.sender.receiveThread = new TaskThread(config.sender, 4);
                                config.sender.receiveThread.start();
                                config.configReady = true;
                            }
                        }
                    }
                }

                // If the permission helper reports its target connected, polling stops, and the
                // connect task runs on a background executor while the activity exists.
                if (((UsbScopeDevice)target).permissionHelper != null && ((UsbScopeDevice)target).permissionHelper.isTargetConnected()) {
                    ((UsbScopeDevice)target).stopPolling();
                    if (MainActivity.getInstance() != null)
                        Executors.newSingleThreadExecutor().execute(new BackgroundTask3(4));
                }
            return;
            // Case 7 shuts the controller down with argument 0 on the timer thread, whereas case 8
            // posts its work to the main thread.
            case 7:
                ((ScopeController5) target).shutdown(0);
            return;
            case 8:
                new Handler(Looper.getMainLooper()).post(new BackgroundTask2(this, 3));
            return;
            // One-shot: clears the host's idle flag and cancels itself so it never fires again.
            case 9:
                ((TimerHolder)target).host.idle = false;
                this.cancel();
            return;
            case 10:
                // Hides the cursors and resize handles, then cancels and clears the hide timer so
                // this hide runs once and the field no longer refers to a cancelled timer.
                TopMenuController controller = (TopMenuController) target;
                controller.setCursorsVisible(false);
                controller.setResizeVisible(false);
                if (controller.hideTimer != null) {
                    controller.hideTimer.cancel();
                    controller.hideTimer = null;
                }
            return;
            // Stores the time elapsed since showTime, so shown at 1000 with now at 1750 gives 750,
            // then sends message 1 so the UI handler acts on its own thread.
            case 11:
                ((WarningViewProgress)target).lastUpdate = System.currentTimeMillis();
                ((WarningViewProgress)target).timestamp = ((WarningViewProgress)target).lastUpdate - ((WarningViewProgress)target).showTime;

                /* Signal the handler */
                ((WarningViewProgress)target).uiHandler.obtainMessage(1).sendToTarget();
            return;
            // Any other type code, negatives included, lands here and needs a MainActivity target;
            // the work runs on its UI thread.
            default:
                ((MainActivity) target).runOnUiThread(new BackgroundTask2(this, 12));
            return;
        }
    }
}
