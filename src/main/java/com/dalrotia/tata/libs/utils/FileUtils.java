package com.dalrotia.tata.libs.utils;

import android.content.Context;
import android.os.Environment;

import com.dalrotia.tata.libs.TataApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File helpers: the sound/video cache folder, existence and free-space checks, and folder size
 * and clearing for the settings screen.
 */
public class FileUtils {

    /**
     * The external storage root, ending in "/".
     */
    public static String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/";

    /**
     * Creates the cache folder for downloaded and recorded sound and video files and returns its
     * path, ending in "/".
     */
    public static String creatFileCacheSound(Context context) {
        File dir = new File(context.getCacheDir(), "sound");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * True when the cache folder's storage has more than the given number of bytes free.
     */
    public static boolean isEnoughForDownload(long bytes) {
        return TataApplication.getContext().getCacheDir().getUsableSpace() > bytes;
    }

    public static boolean isSDWriteable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void writeTextToFile(String path, String text, boolean append) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(path, append);
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes everything inside the folder, which itself stays.
     *
     * @throws IOException when a file cannot be deleted
     */
    public static void clearFiles(String dirPath) throws IOException {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearFiles(file.getAbsolutePath());
            }
            if (!file.delete()) {
                throw new IOException("cannot delete " + file.getAbsolutePath());
            }
        }
    }

    public static long getDirSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getDirSize(file) : file.length();
            }
        }
        return size;
    }
}
