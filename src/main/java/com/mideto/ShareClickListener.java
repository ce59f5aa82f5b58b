/*
 * Click handler whose kind picks the action. Kind 0 opens the system share chooser with the stored
 * text as the body and the share string as subject and title. Every other kind opens the stored
 * value as a URL through UrlOpener from MainActivity's instance.
 */
package com.mideto;

import android.content.Intent;
import android.view.View;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

public final class ShareClickListener implements View.OnClickListener {
    public final String value;

    public final int kind;

    public ShareClickListener(String url, int i) {
        kind = i;

        value = url;
    }

    @Override
    public final void onClick(View v) {
      switch (kind)
      {
          case 0:
          {
              final String info = value;

              Intent sendIntent = new Intent();
              sendIntent.setAction(Intent.ACTION_SEND);
              sendIntent.setType("text/plain");
              sendIntent.putExtra(Intent.EXTRA_SUBJECT, App.context.getResources().getString(R.string.share));
              sendIntent.putExtra(Intent.EXTRA_TEXT, info);
              Intent shareIntent = Intent.createChooser(sendIntent, App.context.getResources().getString(R.string.share));
              MainActivity.getInstance().startActivity(shareIntent);

              break;
          }
          // Kinds 1 to 3 are the YouTube, Facebook and Instagram buttons set up by ProfileBinder,
          // and they act the same as any other non-zero kind.
          case 1:
          {
              UrlOpener.openUrl(MainActivity.getInstance(), value);
              break;
          }
          case 2:
          {
              UrlOpener.openUrl(MainActivity.getInstance(), value);
              break;
          }
          default:
          {
              UrlOpener.openUrl(MainActivity.getInstance(), value);
              break;
          }
       }
    }
}
