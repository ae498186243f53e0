package com.welrovia.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for content the user picked.
 */
public class FileUtils {

    /** Copies the content behind the Uri into a new file in the cache folder and returns it. */
    public static File getFile(Context context, Uri uri) throws IOException {
        // A new unique name on each call, always ending in .jpg. The file stays in the cache until
        // someone deletes it.
        File file = File.createTempFile("upload", ".jpg", context.getCacheDir());
        // Both streams close even when copying fails. A partly written file then stays in the
        // cache.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
        return file;
    }
}
