package com.tg.appcommon.android;

import android.content.Intent;

/**
 * The system picker for photos and videos.
 */
public class SystemPhotoPickerUtil {

    /** An intent that lets the user pick one file of the given MIME types. */
    public static Intent buildPickerIntent(String[] mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mimeTypes == null || mimeTypes.length == 0) {
            intent.setType("*/*");
        } else if (mimeTypes.length == 1) {
            intent.setType(mimeTypes[0]);
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        return intent;
    }
}
