package com.mideto.hscope;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.mideto.AppInitializer;
import com.mideto.CountdownTimer;
import com.mideto.DrawUtils;
import com.mideto.ErrorUtils;
import com.mideto.PrefsStore;
import com.mideto.ToastShower;
import com.mideto.ValueListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Application singleton that exposes state, listeners and the core timer through static methods;
 * static calls are no-ops until onCreate sets instance.
 */
public class App extends MultiDexApplication {
    public static Toast toast = null;
    /**
     * State code 0 to 3; only 3 counts as shut down, and setState maps each value to a listener
     * event code.
     */
    public volatile int state = 0;
    public static App instance; //reference to instance used for static methods
    /**
     * Guarded by synchronizing on itself when adding, removing or notifying.
     */
    public final ArrayList<ValueListener> listeners = new ArrayList();
    public volatile CountdownTimer core;
    public static Context appContext, context; //used when calling app context outside app
    public int versionCode;
    public String versionName;

    /**Show toast when the application is active
     */
    public static void showToastResource(final int resource) {
        if (appContext == null) return;
        String str = appContext.getResources().getString(resource);
        showToast(str);
    }

    public static void showToast(final String str) {
        if (isShutdown()) return;

        /* Always call UI related operations on the UI thread. */
        Handler mainThread = new Handler(Looper.getMainLooper());
        Runnable action = new ToastShower(str, 0);
        mainThread.post(action);
    }

    /** Add instance implementing the ValueListener interface object to the list of listeners.
     * @param listener : ValueListener interface object.
     */
    public static void addListener(final ValueListener listener) {
        // Listeners added before onCreate has run are dropped.
        if (instance == null) return;

        List<ValueListener> listeners = instance.listeners;
        // Duplicate check runs outside the lock, so two concurrent adds of the same listener can
        // both pass it.
        for (ValueListener l : listeners) {
            if (l.equals(listener)) return; //avoid double adding a listener
        }

        synchronized (instance.listeners) {
            instance.listeners.add(listener);
        }
    }

    /** Start the core and return it.
     * @return the core, or null when it is not available.
     */
    public static CountdownTimer getCore() {
        if ((instance == null) || (instance.core == null)) {
            return null;
        } else {
            // Each call restarts the core before returning it, so callers always receive a running
            // timer.
            instance.core.start();
            return instance.core;
        }
    }

    public static String getStringResource(final int resource) {
        // Returns an empty string instead of failing when called before onCreate.
        if (appContext == null) return "";
        return appContext.getResources().getString(resource);
    }

    public static String getFormattedString(final int resource, final String arg) {
        if (appContext == null) return "";
        return appContext.getResources().getString(resource, arg);
    }

    /** Status if App class is down
     * @return True if application is down
     */
    public static boolean isShutdown() { //the application is down
        // A missing instance counts as shut down, so toasts and removals are skipped both before
        // startup and after state 3.
        if ((instance == null) || (instance.state == 3)) return true;

        return false;
    }

    /** Remove instance implementing the ValueListener interface object
     * from the list of listeners.
     * @param listener : ValueListener interface object.
     */
    public static void removeListener(final ValueListener listener) {
        // After shutdown the list was already cleared by setState(3), so there is nothing to
        // remove.
        if (isShutdown()) return; //Automatic removing when App class is down
        if (instance == null) return;

        synchronized (instance.listeners) {
            instance.listeners.remove(listener);
        }
    }

    /** Set application state
     *
     */
    public static synchronized void setState(int state) {
        // An unknown state leaves res at 0, and listeners are still notified with 0.
        int res = 0;
        if (instance == null) return;

        instance.state = state;
        // States 0 to 3 map to event codes 302 to 305, e.g. state 2 notifies 304.
        switch (instance.state) { //event code passed to the listeners
            case 0: res = 302; break;
            case 1: res = 303; break;
            case 2: res = 304; break;
            case 3: res = 305; break;
        }
        synchronized (instance.listeners) {
            List<ValueListener> listeners = instance.listeners;
            for (ValueListener l : listeners) {
                if (l != null) l.setSize(res);
            }
        }

        // Shutdown clears listeners only after they have received 305, then stops the core.
        if (res == 305) {
            instance.listeners.clear(); //remove all listeners when App class is down
            if (instance.core != null) {
                instance.core.stop();
            }
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run right after the base context is attached, before any class outside the main dex
        // is loaded.
        MultiDex.install(this);
    }

    @Override
    public final void onCreate() {
        // POI's StAX factory properties must be set before super.onCreate and before anything
        // loads POI, so it uses the Aalto implementations.
        System.setProperty("org.apache.poi.javax.xml.stream.XMLInputFactory",
                "com.fasterxml.aalto.stax.InputFactoryImpl");
        System.setProperty("org.apache.poi.javax.xml.stream.XMLOutputFactory",
                "com.fasterxml.aalto.stax.OutputFactoryImpl");
        System.setProperty("org.apache.poi.javax.xml.stream.XMLEventFactory",
                "com.fasterxml.aalto.stax.EventFactoryImpl");

        super.onCreate();
        new AppInitializer(getApplicationContext());

        // Statics are assigned only after AppInitializer runs, so code in that constructor sees
        // isShutdown() as true and a null appContext.
        instance = this;
        context = appContext = getApplicationContext();

        core = new CountdownTimer(); //start the timer
        core.start();

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is treated as fatal rather than leaving the version fields
            // unset.
            ErrorUtils.throwRuntime(e);
        }
    }

    public static App getInstance() { return instance; }

    public static float getDensity() { return DrawUtils.screenDensity; }

    /** The frame-rate overlay follows the FPS switch of the settings screen. */
    public static boolean isDebugMode() { return PrefsStore.getBoolean2("setFPSBtn", false); }
}
