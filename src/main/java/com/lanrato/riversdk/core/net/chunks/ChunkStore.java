/*
 * Creates the chunk file directory under the app's internal files directory and holds it in a
 * static field. It logs how many files it already holds.
 */
package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;

/**
 * Local directory that holds chunk files, under the app's files directory.
 */
public class ChunkStore {

    private static final String TAG = "ChunkStore";

    private static final String DIR_NAME = "riversdk_chunks";

    private static volatile File chunkDir;

    /**
     * Creates the chunk directory when missing and remembers it.
     */
    public static void init(Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir(), DIR_NAME);
        // If the directory neither exists nor can be made, chunkDir keeps its earlier value, which
        // is null on the first call.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LogHelper.w(TAG, "cannot create chunk dir " + dir.getAbsolutePath());
            return;
        }
        chunkDir = dir;
        // list() returns null on an I/O error, which is logged as 0 files.
        String[] names = dir.list();
        LogHelper.i(TAG, "chunk dir " + dir.getAbsolutePath() + " holds " + (names == null ? 0 : names.length) + " files");
    }
}
