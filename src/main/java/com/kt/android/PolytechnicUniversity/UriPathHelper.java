/*
 * Resolves a picked file's Uri to a filesystem path: file Uris return their path part, content
 * Uris are queried for the MediaStore DATA column, and every other case yields null, including a
 * null Uri or a null cursor.
 */
package com.kt.android.PolytechnicUniversity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriPathHelper {

    // 선택한 파일의 실제 경로 (content:// 는 MediaStore 의 DATA 열, file:// 는 그 경로)
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    // Only the first row is read; an empty result falls through to the null
                    // return.
                    if (cursor.moveToFirst()) {
                        // If the provider has no DATA column, getColumnIndexOrThrow throws
                        // IllegalArgumentException, which leaves the method after the finally
                        // block closes the cursor.
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
