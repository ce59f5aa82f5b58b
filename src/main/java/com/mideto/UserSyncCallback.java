/*
 * Serves several API callback roles, picked by type. A selected document is uploaded as a
 * multipart "picture" field, and the reply is handled as type 6. Entered text updates the profile,
 * and that reply is handled as type 5. onJsonResult stores the user, picture, name or data fields
 * in PrefsStore according to type and refreshes the billing UI. The static helpers only build
 * messages and throw, sneakyThrow included, which lets checked exceptions through undeclared.
 */
package com.mideto;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.WindowInsets;

import androidx.documentfile.provider.DocumentFile;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;

import java.io.IOException;
import java.util.NoSuchElementException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public final class UserSyncCallback implements JsonResultListener, DocumentFileCallback, StringCallback2 {
    public final int type;

    public UserSyncCallback(final int type) {
        this.type = type;
    }

    /**
     * Returns the platform's shared already-consumed insets.
     */
    public static WindowInsets consumedInsets() {
        return WindowInsets.CONSUMED;
    }


    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }


    /**
     * Message is o followed by the suffix number; length only sets the builder's starting
     * capacity.
     */
    public static void throwIllegalArgument(final int length, final int suffix, final Object o) {
        final StringBuilder sb = new StringBuilder(length);
        sb.append(o);
        sb.append(suffix);
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * The message is s followed by o, and the IOException escapes without a throws clause.
     */
    public static void throwIOException(final Object o, final String s) {
        throw sneakyThrow(new IOException(new StringBuilder(s).append(o).toString()));
    }

    public static void throwPlayBillingError(final String s) {
        throw sneakyThrow(new IllegalStateException(s));
    }

    public static void throwIllegalArgumentWithValues(final String s, final Object o, final Object o2, final Object o3) {
        throw new IllegalArgumentException(new StringBuilder(s).append(o).append(o2).append(o3).toString());
    }

    public static void throwIllegalArgumentFromBuilder(final StringBuilder sb, final Object o, final Object o2) {
        sb.append(o);
        sb.append(o2);
        throw new IllegalArgumentException(sb.toString());
    }

    @Override
    public void onDocumentSelected(DocumentFile docFile) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        ContentResolver contentUri = MainActivity.getInstance().getContentResolver();
        String name = docFile.getName();
        MediaType mediaType = null;
        try {
            // If parsing fails, mediaType stays null and the body is built without a type.
            mediaType = MediaType.Companion.get("multipart/form-data");
        } catch (IllegalArgumentException ignore) {
        }
        Uri uri = docFile.getUri();
        RequestBody body = new UriRequestBody2(mediaType, contentUri, uri);
        // The part is named with the document's display name, which DocumentFile may report as
        // null.
        builder.addFormDataPart("picture", name, (RequestBody) body);
        MultipartBody requestBody = builder.build();
        // The builder holds only the picture part, so part 0 is that part.
        Call<Object> call = ApiClient.createDefaultService().uploadPicture((MultipartBody.Part) requestBody.parts().get(0));
        // A new instance of type 6 handles the reply and stores the returned picture URL.
        ApiHelper.enqueueRequest(call, new UserSyncCallback(6), false);
    }

    @Override
    public void onInput(String data) {
        Call<Object> call = ApiClient.createDefaultService().updateProfile(data);
        ApiHelper.enqueueRequest(call, new UserSyncCallback(5),false);
    }

    @Override
    public void onJsonResult(int responseCode, JSONObject json) {
        switch (type) {
            case 1:
                // The user data is applied only when handleResponseCode returns false; the sync
                // time and refresh happen only if applyUserJson does not throw.
                if (!ApiHelper.handleResponseCode(responseCode, json)) {
                    try {
                        Billing.applyUserJson(json);
                        PrefsStore.putLong2("user_last_sync", System.currentTimeMillis());
                        Billing.refreshUi();
                    } catch (JSONException ignore) {}
                }
                break;
            case 2:
                ApiHelper.handleResponseCode(responseCode, json);
                break;
            case 6:
                // A null reply or a missing pic_url changes nothing.
                if (json != null) {
                    try {
                        PrefsStore.putString2("user_pic", json.getString("pic_url"));
                        Billing.refreshUi();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 5:
                if (json != null) {
                    try {
                        // A missing "error" key counts as success; on error only the server
                        // message is shown and the stored name is kept.
                        final boolean error = json.has("error") && json.getBoolean("error");
                        if (error) {
                            App.showToast(json.getString("message"));
                        } else {
                            PrefsStore.putString2("user_name", json.getString("name"));
                            Billing.refreshUi();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                // Every other type stores the "data" string with its sync time, when
                // handleResponseCode returns false.
                if (!ApiHelper.handleResponseCode(responseCode, json)) {
                    try {
                        String dataStr = json.getString("data");
                        PrefsStore.putLong2("wm_last_sync", System.currentTimeMillis());
                        PrefsStore.putString2("wm_data", dataStr);
                    } catch (JSONException ignore) {
                    }
                }
                break;
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so any Throwable is thrown as it is; the
        // RuntimeException return type lets callers write throw sneakyThrow(...), though it never
        // returns.
        throw (T) thrown;
    }
}
