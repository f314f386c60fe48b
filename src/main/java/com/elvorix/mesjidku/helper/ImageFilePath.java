/*
 * Resolves an image URI to a path string according to its scheme. A file URI gives its path and a
 * web URI comes back whole. A content URI is tried first as the MediaStore DATA column, then as a
 * copy in the app's cache directory. Any other case, including a content URI for which both
 * attempts fail, falls back to the URI's own string.
 */
package com.elvorix.mesjidku.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image URI into a path that callers read as new File(Uri.parse(path).getPath()).
 * Never returns null.
 */
public class ImageFilePath {
    private static final String TAG = "ImageFilePath";

    public static String getPath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            return uri.getPath();
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return uri.toString();
        }
        if ("content".equals(scheme)) {
            String path = getDataColumn(context, uri);
            if (path == null) {
                path = copyToCache(context, uri);
            }
            if (path != null) {
                return path;
            }
        }
        return uri.toString();
    }

    // The file path MediaStore keeps for the item, if it has one that can be read.
    private static String getDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    String path = cursor.getString(index);
                    // A path that is present in the column but not readable by the app counts as
                    // absent, so getPath moves on to copying.
                    if (path != null && new File(path).canRead()) {
                        return path;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getDataColumn: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    // Copies the content into the cache folder; the same URI always lands in the same file.
    private static String copyToCache(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        // A type with no known extension leaves ext null, and jpg is used instead.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        if (ext == null) {
            ext = "jpg";
        }
        // The name is the URI string's hashCode in hex, so picking the same URI again overwrites
        // the same file through FileOutputStream.
        File file = new File(context.getCacheDir(), "img_" + Integer.toHexString(uri.toString().hashCode()) + "." + ext);
        try {
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            // Copies in 8 KB chunks; read returns -1 at the end of the stream, and only the bytes
            // actually read are written.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            // An open, read or write error returns null, and getPath then falls back to the URI
            // string.
            Log.d(TAG, "copyToCache: " + e.getMessage());
            return null;
        }
    }
}
