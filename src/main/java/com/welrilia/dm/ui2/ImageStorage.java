/*
 * Static helpers that write bitmaps to the app cache or the public pictures folder, share them,
 * and check storage and network state. Each save or share method first checks that external
 * storage is mounted, then writes the bitmap through a FileOutputStream. Failure is reported by a
 * toast or, for the save methods, by an empty returned path. Saving to pictures also registers the
 * file with the media store.
 */
package com.welrilia.dm.ui2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.welrilia.dm.R;
import com.welrilia.dm.cache.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageStorage {

    /**
     * Pictures/dm on shared storage, resolved when the class loads; dmDir names the same path.
     */
    public static final File picturesDir =  new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), "dm");
    public static final File dmDir =  new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), "dm");


    /**
     * The folder comes from FileCache, so the file can land in the internal cache root with
     * subdirectory ignored. An existing file of that name is deleted so the caller writes a fresh
     * one. Only the File object is returned; nothing new is created on disk.
     */
    public static File prepareCacheFile(Context context, String subdirectory, String fileName) throws IOException {
        FileCache fileCache = new FileCache(context, subdirectory);
        File file = new File(fileCache.getDirectory().getPath() + File.separator + fileName);
        // remove any previous file with the same name
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    /**
     * Returns the written path. It returns an empty string if storage is not mounted (a toast is
     * shown) or if any exception occurs (only logged).
     */
    public static String saveToCache(Context context, Bitmap bitmap, String subdirectory, String fileName, boolean isPngFormat) {
        String photoName = "";
        if (ImageStorage.isStorageMounted()) {
            try {
                File photoFile = ImageStorage.prepareCacheFile(context, subdirectory, fileName);
                System.out.println("file created " + photoFile.toString());

                FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
                // Quality 90 affects JPEG only; PNG is lossless and ignores it.
                if (isPngFormat)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                else
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.close();
                photoName = photoFile.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.slika_nije_sacuvana_),
                    Toast.LENGTH_SHORT).show();
        }
        return photoName;
    }

    public static String saveToPictures(Context context, Bitmap bitmap, String filename, boolean isPngFormat) {
        String photoName = "";
        if (ImageStorage.isStorageMounted()) {
            try {
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }
                // Example: filename "look1" with isPngFormat false gives Pictures/dm/look1.jpg.
                String file_name = filename + (isPngFormat ? ".png" : ".jpg");
                File photoFile = new File(picturesDir, file_name);
                // createNewFile returns false when the file exists; opening the stream then
                // truncates and overwrites it.
                photoFile.createNewFile();
                System.out.println("file created " + photoFile.toString());

                FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
                if(isPngFormat)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                else
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.close();

                // Called after the stream is closed, so the media entry points at complete data.
                addToMediaStore(photoFile, context);
                Toast.makeText(context, context.getResources().getString(R.string.slika_sacuvana_na_lokaciji_) +photoFile.getPath(), Toast.LENGTH_SHORT).show();
                photoName = photoFile.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.slika_nije_sacuvana_),
                    Toast.LENGTH_SHORT).show();
        }

        return photoName;
    }

    /**
     * Always writes JPEG, whatever the file name, then opens a chooser with the file as
     * EXTRA_STREAM. It returns nothing, and failures are only logged.
     */
    public static void shareBitmap(Context context, Bitmap bitmap, String fileName, String subdirectory) {
        if (ImageStorage.isStorageMounted()) {
            try {
                File photoFile = ImageStorage.prepareCacheFile(context, subdirectory, fileName);
                System.out.println("file created " + photoFile.toString());

                FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.close();
                Uri uri = Uri.fromFile(photoFile);

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/jpg");
                context.startActivity(Intent.createChooser(
                        shareIntent, context.getString(R.string.podeli_sliku_preko)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.nemoguce_podeliti_sliku),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts a MediaStore row with a title, a description, the current time, a MIME type taken
     * from the extension and the file path. It then broadcasts a scan request for the returned
     * content URI.
     */
    private static void addToMediaStore(File photoFile, Context context) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.ImageColumns.TITLE, "dm app - Frizure");
        image.put(MediaStore.Images.ImageColumns.DESCRIPTION, "dm kreiranje frizura");
        image.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        // Example: "look1.png" gives image/png; "look1.jpg" and any other name give image/jpeg.
        image.put(MediaStore.Images.ImageColumns.MIME_TYPE, photoFile.getName().endsWith(".png") ? "image/png" : "image/jpeg");
        image.put(MediaStore.Images.ImageColumns.DATA, photoFile.getPath());
        Uri uri = context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        mediaScanIntent.setData(uri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only, removed or unmounted storage returns false.
     */
    public static boolean isStorageMounted()
    {
        String cardstatus = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(cardstatus)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when an active network exists and reports itself connected. The Wi-Fi and mobile checks
     * only choose a log line and do not change the result.
     */
    public static boolean isNetworkConnected(final Context context) {
        boolean retVal;
        // Internet conectivity verification
        final ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            final boolean isWiFi = (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) ? true
                    : false;
            final boolean isMobile = (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) ? true
                    : false;
            retVal = true;
            if (isWiFi)
                Log.d("Config", "Conectivity - WiFi");
            if (isMobile)
                Log.d("Config", "Conectivity - Mobile");
        } else {
            retVal = false;
        }
        return retVal;
    }

}
