/*
 * Stand-in for xUtils, which no registry serves: a file's MIME type from its extension, as
 * Android's MimeTypeMap knows it ("" when unknown).
 */
package com.lidroid.xutils.util;

import android.webkit.MimeTypeMap;

public class MimeTypeUtils {
    public static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
        return type == null ? "" : type;
    }
}
