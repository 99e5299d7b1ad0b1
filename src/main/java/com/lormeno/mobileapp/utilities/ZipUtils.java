/*
 * Extracts a zip stream into the directory given at construction, which the constructor creates.
 * unzipFiles reads entries in order, skips any that would land outside the directory, creates
 * parent directories, and copies file bytes in 8 KB chunks. Entry names are appended directly to
 * the location string, so the location must end with a separator for entries to land inside it.
 */
package com.lormeno.mobileapp.utilities;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
  /**
   * Size in bytes of the copy buffer.
   */
  private static final int BYTE_ARRAY = 8192;

  private String mLocation;

  public ZipUtils(String path){
    this.mLocation = path;
    // Passing an empty name makes dirChecker create the base directory itself.
    dirChecker("");
  }

  public void unzipFiles(InputStream is){

    try
    {
      ZipInputStream zin = new ZipInputStream(is);
      ZipEntry ze = null;

      while ((ze = zin.getNextEntry()) != null) {
        String entryName = ze.getName();
        DebugLog.d("entryName=" + entryName);

        // skip entries that would be extracted outside the target directory
        if (!isInsideLocation(entryName)) {
          zin.closeEntry();
          continue;
        }

        if(ze.isDirectory()) {
          dirChecker(entryName);
        } else {

          // Parent directories are created for nested names, e.g. "a/b/c.txt" creates "a/b". An
          // end of 0 or -1 means there is no parent to create.
          int end = entryName.lastIndexOf('/');
          if ( end > 0 ) {
            dirChecker(entryName.substring(0, end));
          }

          String path = mLocation + entryName;
          File file = new File(path);
          FileOutputStream fout = new FileOutputStream(file);
          int len;
          byte[] buf = new byte[BYTE_ARRAY];
          while ((len = zin.read(buf)) != -1) {
            fout.write(buf, 0, len);
          }
          fout.close();
        }
        zin.closeEntry();
      }
      zin.close();

    } catch(IOException e){
      DebugLog.e(e);
    }
  }

  private boolean isInsideLocation(String entryName) throws IOException {
    // Canonical paths resolve "..", e.g. location "/data/x/" with entry "../y" resolves to
    // "/data/y". That does not start with "/data/x/", so the entry is skipped.
    String base = new File(mLocation).getCanonicalPath() + File.separator;
    return new File(mLocation + entryName).getCanonicalPath().startsWith(base);
  }

  /**
   *
   * @param dir path to directory
   * @return true if it exists or was created, false otherwise
   */
  private boolean dirChecker(String dir) {
    boolean result = true;
    File f = new File(mLocation + dir);
    // An existing directory returns true. Otherwise the result is whatever mkdirs reports.
    if(!f.isDirectory()) {
      result = f.mkdirs();
    }

    DebugLog.d( "directory creator",
                "file="+f.getAbsolutePath(),
                       "result="+result );

    return result;
  }
}
