/*
 * Keeps the signed-in user's account data in FeatureFlags2 string and int entries and decides
 * login state from the stored session id. getInstance lazily builds one shared instance that holds
 * a listener list and, unless the app is shutting down, registers an adapter with App. isLoggedIn
 * and refreshUi both go through that instance. applyUserJson writes server fields into storage,
 * while logout wipes them, drops the shared API client and the cache files, and then calls
 * refreshUi, which posts a UI update to the main thread.
 */
package com.mideto;

import android.os.Handler;
import android.os.Looper;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class Billing
{
    public static Billing instance;
    public ArrayList listeners;

    /**
     * Creates the instance only on the first call; later calls return the same object without
     * registering another adapter.
     */
    public static Billing getInstance()
    {
        if (instance == null) {
            instance = new Billing();
            instance.listeners = new ArrayList();
            if (!App.isShutdown()) {
                instance.listeners.clear();
                App.addListener(new ListenerAdapter(0));
            }
        }
        return instance;
    }

    public static boolean isLoggedIn(boolean autoLogin)
    {
        // A session id counts as valid only when it is non-empty and not the literal 0000, so a
        // stored 0000 reads as logged out. When not logged in and autoLogin is set, the login
        // dialog opens only if AccessChecker reports the device online, and the method still
        // returns false.
        if (!FeatureFlags2.getString2("session_id", "").equals("0000") && !FeatureFlags2.getString2("session_id", "").isEmpty()) {
            return true;
        } else if (autoLogin) {
            Billing.getInstance();
            if (AccessChecker.isOnline(true))
                UserLoginDialog.showDialog(MainActivity.getInstance());
        }
        return false;
    }

    public static void logout()
    {
        FeatureFlags2.putString2("user_id", "");
        FeatureFlags2.putString2("session_id", "");
        FeatureFlags2.putString2("user_name", "");
        FeatureFlags2.putInt2(0, "user_score");
        FeatureFlags2.putInt2(0, "user_wcount");
        FeatureFlags2.putInt2(0, "user_type");
        FeatureFlags2.putString2("", "");
        FeatureFlags2.putString2("user_created_on", "");

        /* Reset the API client */
        ApiClient.retrofit = null;

        /* Cleanup cache directory */
        File cache = App.appContext.getCacheDir();
        if (cache != null && cache.isDirectory()) {
            String[] files = cache.list();
            // Deletion stops at the first cache entry that fails to delete, so later entries stay
            // in the cache.
            for (int i = 0; i < files.length; i++) {
                File file = new File(cache, files[i]);
                if (!FileUtils2.deleteRecursively(file))
                    break;
            }
        }

        refreshUi();
    }

    public static void refreshUi()
    {
        // Returns early during shutdown or when no activity exists; otherwise the update runs on
        // the main looper, so callers may be on any thread.
        if (App.isShutdown()) return;

        if (Billing.getInstance() == null
         || Billing.getInstance().listeners == null
         || MainActivity.getInstance() == null)
            return;

        new Handler(Looper.getMainLooper()).post(new BackgroundTask3(13));
    }

    /**
     * Only keys present in the object are written, and absent keys keep their stored values.
     * getInt throws JSONException when score or waveforms is not numeric, and fields written
     * before that point stay stored.
     */
    public static void applyUserJson(JSONObject object) throws JSONException
    {
        if (object.has("")) {
            String myuserid = object.getString("");
            if (myuserid != null)
                FeatureFlags2.putString2("user_id", myuserid);
        }

        if (object.has("name")) {
            String myusername = object.getString("name");
            FeatureFlags2.putString2("user_name", myusername);
        }

        if (object.has("session_id")) {
            String mysession = object.getString("session_id");
            if (mysession != null)
                FeatureFlags2.putString2("session_id", mysession);
        }

        if (object.has("")) {
            String usermail = object.getString("");
            FeatureFlags2.putString2("", usermail);
        }

        if (object.has("score")) {
            int userscore = object.getInt("score");
            FeatureFlags2.putInt2(userscore, "user_score");
        }

        if (object.has("waveforms")) {
            int userwforms = object.getInt("waveforms");
            FeatureFlags2.putInt2(userwforms, "user_wcount");
        }

        if (object.has("created_on")) {
            String usercreateon = object.getString("created_on");
            FeatureFlags2.putString2("user_created_on", usercreateon);
        }
    }
}
