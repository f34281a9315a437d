/*
 * Picks one cache folder in the constructor and maps keys to files inside it. The app's external
 * pictures storage, under the given subfolder, is preferred when storage is mounted and write
 * permission is granted. Next comes the app's internal cache, then a hand-built path. The chosen
 * folder is created if it does not exist. getFileFor only names a file, and clear deletes the
 * folder's direct entries.
 */
package com.welrilia.dm.cache;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class FileCache {

    private File directory = null;

    public FileCache(Context context, String cacheDir) {
        // firstly, try to use external storage
        String state = "";
        // If the state lookup throws, state stays a non-mounted value, so the external branch
        // below is skipped.
        try {
            state = android.os.Environment.getExternalStorageState();
        } catch (NullPointerException e) {
        }
        if (android.os.Environment.MEDIA_MOUNTED.equals(state) && hasWritePermission(context)) {
            directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(), cacheDir);
        }
        // if external storage is not available, use internal cache
        if (directory == null) {
            // This fallback ignores cacheDir and uses the internal cache root itself.
            directory = context.getCacheDir();
        }
        // If both fails, create cache dir manually
        if (directory == null) {
            String cachePath = "/data/data/" + context.getPackageName() + "/cache/" + cacheDir + "/";
            Log.d("FileCache", "Can't define system cache directory! " + cachePath + " will be used!");
            directory = new File(cachePath);
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    private static boolean hasWritePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public File getDirectory() {
        return directory;
    }

    public File getFileFor(String url) {
        // files are identified by the hash code of the url
        String filename = String.valueOf(url.hashCode());
        File f = new File(directory, filename);
        return f;

    }

    public void clear() {
        // listFiles gives null for a missing or unreadable folder. delete fails on non-empty
        // subfolders, so only files and empty folders go.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }

}
