package org.cyvoza.vidanama.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.ImageTarget;

/**
 * Image target that saves the loaded bitmap as a JPEG file named fileName in the folder
 * destinationPath (the folder is created if missing). The file is written off the main thread.
 */
public class TargetPhone implements ImageTarget {
    private final String destinationPath;
    private final String fileName;

    public TargetPhone(String destinationPath, String fileName) {
        this.destinationPath = destinationPath;
        this.fileName = fileName;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, ImageLoader.LoadSource from) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                save(bitmap);
            }
        });
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // nothing is saved; the caller falls back to its placeholder when the file is missing
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    private void save(Bitmap bitmap) {
        File folder = new File(destinationPath);
        if (!folder.exists())
            folder.mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            AppUtils.logException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
