/*
 * File helpers. One returns a folder under the app's private files for the X5 kernel package; the
 * other streams an asset into a file.
 */
package com.pelnetro.yunxietong.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * X5内核安装包所在目录
     */
    public static File getTBSFileDir(Context context) {
        File dir = new File(context.getFilesDir(), "tbs");
        // mkdirs creates missing parents. When the folder already exists it returns false, so its
        // result is ignored and the call can be repeated.
        dir.mkdirs();
        return dir;
    }

    /**
     * 把assets中的文件复制到destPath，文件不存在时只记日志
     */
    public static void copyAssets(Context context, String assetName, String destPath) {
        // try-with-resources closes both streams even when a read or write fails. An existing file
        // at destPath is overwritten.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at end of stream, and only count bytes are written each time, e.g. a
            // 10000-byte asset is written as 8192 and then 1808 bytes.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // Every IOException, a missing asset included, is only logged, so callers cannot tell
            // whether the copy succeeded.
            Log.e("FileUtils", "copyAssets " + assetName + " failed: " + e);
        }
    }
}
