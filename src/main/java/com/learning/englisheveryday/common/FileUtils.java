/*
 * Treats an episode file as present if it is in either folder, checking the internal files folder
 * first and then the one at the external storage root. Deletion tries both folders.
 * isExternalStorageWritable and isStoragePermissionGranted only report state, for callers to
 * check.
 */
package com.learning.englisheveryday.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;

/**
 * Downloaded episodes live in a BBCLISTENING folder, in the app's files dir or on external storage.
 */
public class FileUtils {
    private static final String FOLDER = "BBCLISTENING";

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isStoragePermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static File[] folders() {
        // The internal folder comes first, so checkFileExist finds an internal copy before it
        // looks outside.
        return new File[]{
                new File(AppController.getInstance().getContext().getFilesDir(), FOLDER),
                new File(Environment.getExternalStorageDirectory(), FOLDER)};
    }

    /**
     * Deletes the file from both folders.
     */
    public static void deleteFile(String fileName) {
        for (File folder : folders()) {
            // The delete result is ignored, so a file that is missing from one folder or both is
            // not an error.
            new File(folder, fileName).delete();
        }
    }

    public static boolean checkFileExist(String fileName) {
        for (File folder : folders()) {
            if (new File(folder, fileName).exists()) {
                return true;
            }
        }
        return false;
    }
}
