package com.minovex.adsdk.utils;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the bundled config from the assets and keeps the downloaded one in a file. Reads give ""
 * when there is nothing to read.
 */
public class FileUtils {

    public static String readAssetFileContent(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            return "";
        }
    }

    public static String readLocalFileContent(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Written to a temporary file first, so a reader never sees half a config.
     */
    public static void saveLocalFile(File file, String content) {
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            File temp = new File(file.getPath() + ".tmp");
            Files.write(temp.toPath(), content.getBytes(StandardCharsets.UTF_8));
            if (!temp.renameTo(file)) {
                temp.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
