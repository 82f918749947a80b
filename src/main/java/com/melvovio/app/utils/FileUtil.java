/*
 * Copies one file's bytes to another path in 8192-byte chunks. It returns false when the source
 * cannot be read or the target folder cannot be created, and true only when the copy ends with the
 * same length as the source.
 */
package com.melvovio.app.utils;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Copies source to target, creating target's folder and overwriting an existing file. False
     * when the source is no readable file.
     */
    public static boolean copyFile(@NonNull File source, @NonNull File target) throws IOException {
        if (!source.isFile() || !source.canRead()) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // try-with-resources closes both streams even when a read or write throws. Such an
        // IOException reaches the caller instead of turning into false.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        // Success is judged by equal lengths afterwards, so a copy that was cut short returns
        // false.
        return target.length() == source.length();
    }
}
