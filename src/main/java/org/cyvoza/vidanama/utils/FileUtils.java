/*
 * File helpers that download a URL's whole body into memory and then write it to a file, delete a
 * file or a whole directory tree, and sum the sizes in a tree. Download and delete failures are
 * logged through AppUtils, not thrown.
 */
package org.cyvoza.vidanama.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.cyvoza.vidanama.App;

import unnamed.AppUtils;

public class FileUtils {

    public static void downloadFile(String uRl, File fileToSave) {
        URL url;
        DataInputStream stream = null;
        DataOutputStream fOut = null;

        try {
            url = new URL(uRl);
            URLConnection c = url.openConnection();
            // The length is -1 when the server does not send it; a known length sizes the array
            // exactly, and readFully blocks until every byte has arrived.
            int fileLength = c.getContentLength();
            stream = new DataInputStream(c.getInputStream());
            byte[] data;
            if (fileLength >= 0) {
                data = new byte[fileLength];
                stream.readFully(data);
            } else {
                // With an unknown length it reads up to 8192 bytes at a time until the end of the
                // stream, so a 20,000-byte body needs at least three reads.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int read;
                while ((read = stream.read(chunk)) != -1)
                    buffer.write(chunk, 0, read);
                data = buffer.toByteArray();
            }
            stream.close();
            // The file is opened only after the whole body is in memory, so a failed download
            // leaves any existing file untouched.
            fOut = new DataOutputStream(new FileOutputStream(fileToSave));
            fOut.write(data);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            Context mContext = App.appContext;
            AppUtils.logException(e);
        } finally {
            // Closes the streams again on the exception path; closeQuietly skips nulls and
            // swallows any IOException from closing.
            closeQuietly(stream);
            closeQuietly(fOut);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static boolean deleteFileOrDirectory(final File fileOrDirectory) {

        try {
            if (fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
                final File[] children = fileOrDirectory.listFiles();

                // listFiles gives null when the directory can't be listed; the method then returns
                // true without trying to delete the directory itself.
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

        // Children are removed first because File.delete only removes empty directories. The
        // result reflects only this top entry, and it is false for a missing path.
        return fileOrDirectory.delete();
    }

    /**
     * Adds up file lengths recursively; directory entries add nothing of their own.
     */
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
