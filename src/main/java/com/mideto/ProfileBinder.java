/*
 * Puts a profile fetched as JSON into a set of views. The callback hides the progress bar, then
 * lets ApiHelper.handleResponseCode judge the HTTP code and body. On an error it shows the
 * server's message in red. Otherwise it loads the picture, wires and reveals a button for each
 * social link present, fills in the name and join date, and reveals the picture view. Views whose
 * keys are missing keep the state they already had.
 */
package com.mideto;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.mideto.hscope.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileBinder implements JsonResultListener {
    public final ProgressBar progressBar;
    public final ImageView youtubeView;
    public final ImageView facebookView;
    public final ImageView instagramView;
    public final TextView nameView;
    public final TextView messageView;
    public final ImageView picView;

    public ProfileBinder(ProgressBar progressBar, TextView messageView, ImageView picView, ImageView youtubeView, ImageView facebookView, ImageView instagramView, TextView nameView) {
        this.progressBar = progressBar;
        this.messageView = messageView;
        this.picView = picView;
        this.youtubeView = youtubeView;
        this.facebookView = facebookView;
        this.instagramView = instagramView;
        this.nameView = nameView;
    }

    @Override
    public final void onJsonResult(int httpCode, JSONObject resultJson) {
        final ImageView youtubeView = this.youtubeView;
        final ImageView facebookView = this.facebookView;
        final ImageView instagramView = this.instagramView;
        final TextView nameView = this.nameView;
        // The bar is hidden before any parsing, so it goes away on success, error and malformed
        // JSON alike.
        progressBar.setVisibility(View.GONE);

        try {
            // A true result sends control to the error branch, and no profile fields are read.
            boolean webError = ApiHelper.handleResponseCode(httpCode, resultJson);

            final TextView messageView = this.messageView;
            if (webError) {
                // An error response without a message key leaves the message view as it was.
                if (resultJson != null && resultJson.has("message")) {
                    String message2 = resultJson.getString("message");
                    messageView.setText(message2);
                    messageView.setTextColor(Color.RED);
                    messageView.setVisibility(View.VISIBLE);
                }
            }
            else {

                final ImageView picView = this.picView;

                if (resultJson.has("pic_url")) {
                    String pic_url = resultJson.getString("pic_url");
                    // Skips both a null value and the literal text "null". The image is
                    // centre-cropped with 25-pixel rounded corners, and user3 shows while it
                    // loads.
                    if (pic_url != null && !pic_url.equals("null")) {
                        Glide.with(picView.getContext()).load(pic_url)
                                .transform(new CenterCrop(), new RoundedCorners(25)).placeholder(R.drawable.user3).into(picView);
                    }
                }
                String youtube_url = null;
                String facebook_url = null;
                String instagram_url = null;

                // Each network present gets a ShareClickListener with its own kind, 1 to 3, all of
                // which open the link. Absent networks keep their earlier visibility and listener.
                if (resultJson.has("socials")) {
                    JSONObject jObject2 = resultJson.getJSONObject("socials");
                    if (jObject2.has("youtube")) {
                        youtube_url = jObject2.getString("youtube");
                        youtubeView.setOnClickListener(new ShareClickListener(youtube_url, 1));
                        youtubeView.setVisibility(View.VISIBLE);
                    }
                    if (jObject2.has("facebook")) {
                        facebook_url = jObject2.getString("facebook");
                        facebookView.setOnClickListener(new ShareClickListener(facebook_url, 2));
                        facebookView.setVisibility(View.VISIBLE);
                    }
                    if (jObject2.has("instagram")) {
                        instagram_url = jObject2.getString("instagram");
                        instagramView.setOnClickListener(new ShareClickListener(instagram_url, 3));
                        instagramView.setVisibility(View.VISIBLE);
                    }
                }

                if (resultJson.has("name")) {
                    String name = resultJson.getString("name");
                    nameView.setText(name);
                }
                if (resultJson.has("created_on")) {
                    String date = resultJson.getString("created_on");
                    // Reuses the message view for the join date, replacing any text already there.
                    messageView.setText("Joined in " + date);
                    messageView.setVisibility(View.VISIBLE);
                }

                // The picture view is revealed even when no pic_url came back, so it then shows
                // whatever it already held.
                picView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // A malformed response leaves the remaining views untouched
        }
    }
}
