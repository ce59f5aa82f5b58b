/*
 * Click handler for one recording, where the action code chooses the response: 0 opens a profile
 * dialog for the recording's cloud uploader, 1 opens its video link, and any other code shares its
 * file. The profile dialog hides its detail views, enqueues a profile request for the uploader's
 * id together with a ProfileBinder holding those views, and places its frame in the middle of the
 * screen before showing it.
 */
package com.mideto;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mideto.hscope.Network.API.Models.CloudWaveform;
import com.mideto.hscope.R;

import java.io.File;

public final class WaveformClickListener  implements View.OnClickListener {
    public final int action;
    public final RecordingInfo host;
    public WaveformClickListener(RecordingInfo host,int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        var index = this.action;
        var info = this.host;
        switch (index) {
            case 0: {
                var appCtx = com.mideto.hscope.MainActivity.getInstance();
                CloudWaveform cloudData = info.cloudData;
                var userName = cloudData.user_name;
                var userId = cloudData.user_id;

                int dialogDefault = UserInfoDialog.defaultValue;
                // When this check fails, clicking with action 0 does nothing.
                if (AccessChecker.isAllowed(true)) {
                    var dialog = new UserInfoDialog(appCtx);

                    TextView titleTxt = dialog.findViewById(R.id.titleText);
                    titleTxt.setText(userName);

                    ImageView imgProfile = dialog.findViewById(R.id.userPicture);
                    ImageView youtubeBtn = dialog.findViewById(R.id.youtubeBtn);
                    ImageView facebookBtn = dialog.findViewById(R.id.btnFacebook);
                    ImageView instaBtn = dialog.findViewById(R.id.btnInstagram);
                    ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
                    TextView infoText = dialog.findViewById(R.id.subtitleText);
                    // These views are hidden before the request starts and are the same views
                    // handed to ProfileBinder below.
                    infoText.setVisibility(View.GONE);
                    imgProfile.setVisibility(View.GONE);
                    youtubeBtn.setVisibility(View.GONE);
                    facebookBtn.setVisibility(View.GONE);
                    instaBtn.setVisibility(View.GONE);

                    var service = ApiClient.createDefaultService();

                    var call = service.getUserProfile(userId);
                    var binder = new ProfileBinder(
                            progressBar, infoText,
                            imgProfile, youtubeBtn, facebookBtn, instaBtn,
                            titleTxt
                    );
                    ApiHelper.enqueueRequest(call, binder, false);

                    // The frame is 200dp plus twice 48dp, or 296dp, wide; at 1 px per dp on a 1080
                    // px wide screen, posX = (1080 − 296) / 2 = 392, and posY centres a 300dp
                    // height the same way.
                    int totalDialogWidth = MathUtils.dpToPx(200.0F) + MathUtils.dpToPx(48.0F) * 2;
                    View dialogView = dialog.findViewById(R.id.dialogFrame);
                    float posX = (MathUtils.getScreenWidth() - totalDialogWidth) / 2.0F;
                    float posY = (MathUtils.getScreenHeight() - MathUtils.dpToPx(300.0F)) / 2.0F;
                    dialogView.setX(posX);
                    dialogView.setY(posY);

                    // Skips show when the dialog is already visible.
                    if (!dialog.isShowing()) dialog.show();
                }
                break;
            }
            case 1: {
                UrlOpener.openUrl(com.mideto.hscope.MainActivity.getInstance(), info.youtubeUrl);
                break;
            }
            default: {
                File file = info.file;
                var appCtx = com.mideto.hscope.MainActivity.getInstance();
                // Zip files go to ShareDialog with the recording header; any other extension is
                // shared directly with the localized share label.
                if (FileUtils.getFileExtension(file).equals("zip")) {
                    ShareDialog.showShareDialog(appCtx, file, info.header);
                } else {
                    FileUtils.shareFile(file, appCtx.getString(R.string.share));
                }
                break;
            }
        }
    }
}
