package com.prilaren.xefx.media.geometry;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Media picked from the phone comes as a content:// URI string, library media as a file path.
 */
public class UriPathUtil {

    public static boolean isLocalUri(String path) {
        return path != null && path.startsWith("content://");
    }

    /**
     * The file path the media store holds for a content URI; null when it holds none.
     */
    public static String getPathFromUri(Context context, String uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver()
                .query(Uri.parse(uri), projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
