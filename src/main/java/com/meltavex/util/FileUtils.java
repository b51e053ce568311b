/*
 * Static helpers for reading assets and streams and for writing files. Writes go through
 * copyStreamToFile, which streams into a temporary file in the target's directory and then renames
 * it onto the target; the path-based and asset-based variants all lead there. Failures are
 * reported as false or null rather than thrown, except in readStreamToString, which passes on
 * IOException. The copy methods leave a caller-supplied stream open, while copyAssetToFile and
 * copyFile close the streams they open.
 */
package com.meltavex.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class FileUtils {

    private static final boolean debug = false;

    public static InputStream openAsset(Context ctx, String path) {
        InputStream strm = null;
        // On failure the error is logged and null is returned, so callers must check for null.
        try {
            AssetManager manager = ctx.getResources().getAssets();
            strm = manager.open(path);
        } catch (Exception e) {
            LogUtil.error(e);
        }
        return strm;
    }

    // read stream to string
    public static String readStreamToString( InputStream strm_in ) throws IOException {
        // Decoding uses the platform default charset, and closing the reader also closes the
        // caller's stream.
        InputStreamReader isr = new InputStreamReader( strm_in );
        BufferedReader reader = new BufferedReader(isr);
        StringBuffer output = new StringBuffer();
        char[] chars = new char[4096];
        int count;
        while( ( count = reader.read( chars ) ) != -1 ) {
            output.append( chars, 0, count );
        }
        reader.close();
        isr.close();
        return output.toString();
    }

    // copy asset file to file - overwrites file
    public static boolean copyAssetToFile( Context ctx, String src, File target ) {
        boolean rc = false;
        InputStream strm = null;
        try {
            strm = openAsset( ctx, src );
            // A missing asset yields false without any write being attempted.
            if( strm != null ) {
                rc = copyStreamToFile( strm, target );
            }
        } catch (Exception ex) {
            LogUtil.error(ex);
        } finally {
            if( strm != null ) {
                try { strm.close(); } catch( Exception ex ) {}
            }
        }
        return rc;
    }

    // copy asset file to file - overwrites file
    public static boolean copyAssetToPath( Context ctx, String src, String target ) {
        File file = new File( target );
        return copyAssetToFile( ctx, src, file );
    }


    // copy stream to file - overwrites file
    public static boolean copyStreamToFile( InputStream strm, File target ) {
        boolean rc = true;
        File parentDir = target.getParentFile();
        // target must include a parent directory: for a bare name getParentFile returns null, and
        // this line throws instead of returning false.
        parentDir.mkdirs();
        try {
            // The temporary file sits in the same directory, so the final renameTo stays within
            // one file system.
            File temp = File.createTempFile( "tmp", "tmp", parentDir );
            String strTempFile = temp.getPath();
            // The old target is deleted before the new data is written, so if the write fails the
            // previous file is already gone.
            if( target.exists() ) {
                target.delete();
            }
            rc = writeStreamToFile( strm, temp );
            if( rc ) {
                try {
                    String tmpAbsPath = temp.getAbsolutePath();
                    // Paths under /Android/data skip the timestamp and permission changes, and
                    // failures of those changes are ignored either way.
                    if (!tmpAbsPath.contains("/Android/data")) {
                        temp.setLastModified(System.currentTimeMillis());
                        setFilePermissions(strTempFile);
                    }
                } catch (Exception ex) {}
                if( temp.renameTo(target) ) {
                    return true;
                }
            }
            // Reached only when the write or the rename failed. The temp file is removed, and the
            // IOException thrown next is caught below as false.
            temp.delete();
            throw new IOException( "Couldn't create cached binary " + target + " in " + target );
        } catch( IOException e ) {
            rc = false;
        }
        return rc;
    }

    // copy stream to file - overwrites file
    public static boolean copyStreamToPath( InputStream strm, String target ) {
        boolean rc = false;
        LogUtil.debug("copyFile to " + target);
        try {
            File file = new File( target );
            rc = copyStreamToFile( strm, file );
        } catch( Exception ex ) {
            LogUtil.error(ex);
        }
        return rc;
    }

    // copy file
    public static boolean copyFile(String from, String to) {
        try {
            // Copying a path onto itself counts as success and leaves the file untouched; a
            // missing source gives false.
            if(from.equals(to)){
                return true;
            }
            if(new File(from).exists()){
                try (InputStream fromStream = new FileInputStream(new File(from))) {
                    return copyStreamToPath(fromStream, to);
                }
            }
        } catch (IOException e){
            LogUtil.error(e);
        }
        return false;
    }

    public static boolean copyFileSafe( String from, String to ) {
        return copyFile(from, to);
    }

    public static class ApkFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // Directories are rejected even when their names end in .apk.
            if( pathname.isDirectory() ) return false;
            return pathname.getName().endsWith( ".apk" );
        }
    }

    public static File[] listApkFiles( String folder ) {
        File pluginDir = new File( folder );
        File[] apks = null;
        if( pluginDir.exists() ) {
            apks = pluginDir.listFiles( new ApkFileFilter() );
        }
        // listFiles returns null when the folder is not a readable directory, so callers always
        // get an array, which may be empty.
        if( apks == null ) {
            apks = new File[0];
        }
        return apks;
    }

    private static int setFilePermissions(String file)
    {
        int result = -1;

        try {
            // Reaches android.os.FileUtils.setPermissions through reflection, with octal mode 0755
            // (owner rwx, group and others r-x). Any reflection failure leaves the result at -1.
            Class<?> fileUtils = Class.forName("android.os.FileUtils");
            Method setPermissions = fileUtils.getDeclaredMethod("setPermissions",String.class, int.class, int.class, int.class);
            setPermissions.setAccessible(true);
            result = (Integer) setPermissions.invoke(null, file, 0755, -1, -1);
        } catch (Exception e) {
            // permission change is best effort, failures are ignored
        }
        return result;
    }


    private static boolean writeStreamToFile( InputStream input, File file ) {
        OutputStream out = null;
        try {
            if( file.exists() ) {
                file.delete();
            }
            out = new FileOutputStream( file );
            byte buf[] = new byte[40 * 1024];
            int len;
            // read returns -1 only at the end of the stream; a read of zero bytes just loops
            // again.
            while ((len = input.read(buf)) >= 0) {
                out.write(buf, 0, len);
            }
            // Closing here lets a failed close be reported as false. Setting out to null means the
            // finally block only closes streams left open by an earlier error.
            out.close();
            out = null;
            return true;
        } catch( IOException e ) {
            return false;
        } finally {
            if( out != null ) {
                try { out.close(); } catch( Exception ex ) {}
            }
        }

    }
}
