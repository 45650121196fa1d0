/*
 * Gives the app's private files path and a cache path other apps can write to, and copies one file
 * onto another. The two path methods find the running Application through application(), which
 * reads it from the framework's ActivityThread by reflection. They throw IllegalStateException
 * when no Application is running. copyFile needs no Application and reports every failure as false
 * rather than throwing.
 */
package com.ixdano.wkw.utils.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's storage folders and file copying. The folders belong to the running application,
 * which is found through the framework (the callers hand in no Context).
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The app's private files folder (Context.getFilesDir(), the folder template.Source keeps its
     * "Messages/MyPictures" data in too). PlistUtils keeps the saved logins below it.
     */
    public static String getAppPath() {
        return application().getFilesDir().getAbsolutePath();
    }

    /**
     * A cache folder other apps can write into: the camera app saves its picture to a file here
     * (MediaStore.EXTRA_OUTPUT). It is the app's external cache folder, or the internal one when
     * no external storage is mounted.
     */
    public static String getCachePath() {
        Context context = application();
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when no external storage is available, so the internal
        // cache folder is used instead.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The folder may not exist yet. The result of mkdirs is ignored, so a failure only shows
        // when a caller later writes there.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Copies the file at from to to, replacing it and creating its folder. Returns false, leaving
     * no partial copy behind, when from cannot be read or to cannot be written; copying a file
     * onto itself does nothing and succeeds.
     */
    public static boolean copyFile(String from, String to) {
        File source = new File(from);
        File target = new File(to);
        if (!source.isFile()) {
            return false;
        }
        // Opening the target for output would truncate it. When both paths name one file, that
        // would empty the source before it is read, so the copy returns here.
        if (source.getAbsoluteFile().equals(target.getAbsoluteFile())) {
            return true;
        }
        // getAbsoluteFile gives a bare name such as "a.txt" a real parent folder instead of null.
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        byte[] buffer = new byte[8192];
        InputStream in = null;
        OutputStream out = null;
        // started becomes true only once both streams are open, that is, once the target has been
        // created or truncated. Only then may the finally block delete the target, so a source
        // that fails to open never removes an existing target.
        boolean started = false;
        boolean copied = false;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            started = true;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Closing inside the try makes a failed close, which can lose written bytes, count as
            // a failed copy. Setting out to null keeps the finally block from closing it a second
            // time.
            out.close();
            out = null;
            copied = true;
        } catch (IOException e) {
            // reported through the result
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            // An IOException after both streams opened leaves a partial target, which is removed
            // here; the result stays false.
            if (started && !copied) {
                target.delete();
            }
        }
        return copied;
    }

    /**
     * Close errors are ignored because copied has already decided the outcome.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    /**
     * The running Application, from the framework's ActivityThread.currentApplication() (a hidden
     * method that apps may call through reflection).
     */
    private static Context application() {
        try {
            // currentApplication is static, so invoke takes null as its receiver. Any reflection
            // failure becomes an IllegalStateException that keeps the cause.
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) {
                return (Context) app;
            }
        } catch (Exception e) {
            throw new IllegalStateException("no running application", e);
        }
        // Reached when the call works but returns null, meaning the framework has no Application
        // to give.
        throw new IllegalStateException("no running application");
    }
}
