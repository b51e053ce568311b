/*
 * Copies one bundled asset into outDir at the same relative path, replacing any earlier copy, and
 * returns the written file, or null when outDir is null or the copy fails.
 */
package com.brilara.android.extern.asset;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopier {

    public static File copyAsset(Context context, String srcPath, File outDir) {
        File outFile = null;
        if (outDir != null) {
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            outFile = new File(outDir, srcPath);
            // srcPath may contain folders, e.g. "web/app.js" needs outDir/web to exist before the
            // output stream can open.
            outFile.getParentFile().mkdirs();
            try {
                if (outFile.exists()) {
                    outFile.delete();
                }
                try (InputStream is = context.getAssets().open(srcPath);
                     FileOutputStream fos = new FileOutputStream(outFile)) {
                    //创建byte数组
                    byte[] buffer = new byte[1024];
                    // 将文件中的数据写到字节数组中
                    int readLen = 0;
                    // read returns -1 at end of stream, which ends the loop; each pass writes only
                    // the readLen bytes just filled.
                    while ((readLen = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, readLen);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                outFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                // A partly written copy is no copy.
                outFile.delete();
                outFile = null;
            }
        }
        return outFile;
    }


}
