package org.cyvoza.vidanama.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.cyvoza.vidanama.App;

import unnamed.AppUtils;

public class FileUtils {

    public static void downloadFile(String uRl, File fileToSave) {
        URL url;

        try {
            url = new URL(uRl);
            URLConnection c = url.openConnection();
            int fileLength = c.getContentLength();
            DataInputStream stream = new DataInputStream(url.openStream());
            byte[] data = new byte[fileLength];
            stream.readFully(data);
            stream.close();
            DataOutputStream fOut = new DataOutputStream(new FileOutputStream(fileToSave));
            fOut.write(data);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            Context mContext = App.appContext;
            AppUtils.logException(e);
        }
    }

    public static boolean deleteFileOrDirectory(final File fileOrDirectory) {

        try {
            if (fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
                final File[] children = fileOrDirectory.listFiles();

                if (children == null)
                    return true;

                for (final File child : children) {
                    if (child.isDirectory())
                        deleteFileOrDirectory(child);
                    else
                        child.delete();
                }
            }
        } catch (Exception e) {
            Context mContext = App.appContext;
            AppUtils.logException(e);
        }

        return fileOrDirectory.delete();
    }

    public static long getFolderSize(File fileOrDirectory) {

        long length = 0;

        if (fileOrDirectory.isDirectory()) {
            for (File file : fileOrDirectory.listFiles()) {
                length += getFolderSize(file);
            }
        } else {
            length += fileOrDirectory.length();
        }

        return length;
    }
}
