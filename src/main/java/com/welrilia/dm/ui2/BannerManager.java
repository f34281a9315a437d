/*
 * Shows a banner dialog at most once per calendar day for each banner id, keeping the last shown
 * id and time in shared preferences. showBanner reloads that state and filters the banner. After a
 * delay it starts BannerLoadTask, which downloads the image off the main thread. If the download
 * succeeds, the task records the banner as shown and opens a dialog; tapping the banner opens its
 * link.
 */
package com.welrilia.dm.ui2;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrilia.dm.R;
import com.welrilia.dm.model.BannerInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BannerManager {
    private final static String TAG = BannerManager.class.getSimpleName();

    /**
     * Epoch millis of the last display. It stays 0 until state is loaded, and 0 formats to a past
     * day, so the daily check fails.
     */
    private long bannerTime= 0;
    private long bannerId = 0;

    private Context context = null;

    public BannerManager(Context context) {
        this.context = context;
    }

    /**
     * Compares calendar days in the default time zone, not a 24-hour window. A banner shown at
     * 23:59 counts as not shown today one minute later.
     */
    private boolean isShownToday() {
        boolean ret = false;
        Date shownDate = new Date(bannerTime);
        Date todaysDate = new Date(System.currentTimeMillis());

        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        String date1 = dateFormat.format(shownDate);
        String date2 = dateFormat.format(todaysDate);

        if (date1.equals(date2)) {
            Log.d("Date compare", "Dates is equal!!");
            ret = true;
        }
        else {
            Log.d("Date compare", "Dates is not equal!!");
        }
        return ret;
    }

    public void loadState() {
        SharedPreferences pref = context.getSharedPreferences("Podesavnja", Context.MODE_PRIVATE);
        // The current field values are the defaults, so a missing key keeps what is already in
        // memory.
        bannerId = pref.getLong("BannerId", bannerId);
        bannerTime = pref.getLong("BannerTime", bannerTime);
    }

    public void saveState(long id, long time)
    {
        SharedPreferences pref = context.getSharedPreferences("Podesavnja", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong("BannerId", id);
        edit.putLong("BannerTime", time);
        edit.commit();
    }

    public void showBanner(final BannerInfo bannerInfo) {
        loadState();
        // Skips a null banner, an empty link, or a banner whose id is not newer than the stored
        // one when it was already shown today. Example: with id 5 stored and shown today, banner 5
        // is skipped but banner 6 shows; banner 5 shows again tomorrow.
        if (bannerInfo == null || ((bannerInfo.id <= bannerId) && isShownToday())
                        || TextUtils.isEmpty(bannerInfo.link)) {
            return;
        }
        Log.d(TAG, "Banner link is: " + bannerInfo.link);

        // The Handler binds to the calling thread's Looper, so showBanner must run on a thread
        // that has one. The task then starts on that thread 1.5 s later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new BannerLoadTask().execute(bannerInfo);
            }
        }, 1500);
    }

    private class BannerLoadTask extends AsyncTask<BannerInfo, Void, Bitmap> {
        private BannerInfo banner;

        private Bitmap downloadBitmap(String url) {
            Bitmap bitmap = null;
            try {
                // An undecodable stream, a bad URL or an I/O error each yields a null bitmap,
                // which showDialog treats as nothing to show.
                InputStream input = (InputStream) new URL(url).getContent();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected Bitmap loadBanner(BannerInfo... params) {
            // Only the first argument is used; it is kept in the field so showDialog can read it
            // on the main thread.
            banner = params[0];
            return downloadBitmap(banner.imageUrl);
        }

        /**
         * Runs from onPostExecute on the main thread. A null bitmap shows nothing and leaves the
         * saved state unchanged, so the banner is tried again on the next call.
         */
        protected void showDialog(final Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                // State is saved as soon as the dialog is built, before it is shown, so a banner
                // dismissed at once still counts as shown.
                final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.layout_banner);
                dialog.setCancelable(true);

                // set save data
                saveState(banner.id, System.currentTimeMillis());

                // set the custom dialog components - layout, image and button
                RelativeLayout bannerLayout = (RelativeLayout) dialog.findViewById(R.id.layoutBanner);
                // A tap anywhere on the layout opens the link in a viewer and then dismisses the
                // dialog, whether or not an app handled the link.
                bannerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "Layout banner - CLICK");
                        Intent intentLink = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.link));
                        try {
                            context.startActivity(intentLink);
                        } catch (ActivityNotFoundException ex) {
                            Log.d(TAG, "No app to handle Intent");
                        }
                        dialog.dismiss();
                    }
                });

                ImageView image = (ImageView) dialog.findViewById(R.id.imageBanner);
                image.setImageBitmap(bitmap);

                Button btnClose = (Button) dialog.findViewById(R.id.btnCloseBanner);
                // if button is clicked, close the custom dialog
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }


        /**
         * Only forwards to the base class; the task never publishes progress.
         */
        protected void handleProgress(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Bitmap doInBackground(BannerInfo... params) {
            return  loadBanner(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showDialog(bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            handleProgress(values);
        }

    }
}
