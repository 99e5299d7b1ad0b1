/*
 * Keeps one private SharedPreferences file as a single shared instance, writing one boolean flag
 * through a shared editor and reading any boolean by key.
 */
package com.lormeno.mobileapp.modules.dcm.modulehelpers.augmentedreality;

import android.content.Context;
import android.content.SharedPreferences;

public class VirtualGalleryPrefs
{
  public static final String FILE_VIRTUAL_GALLERY = "VirtualGallery";
  public static final String KEY_VG_HAS_RUN = "vg_has_run";

  private static VirtualGalleryPrefs sSelf;
  private SharedPreferences mPrefs;
  private SharedPreferences.Editor mEdit;

  //constructor
  private VirtualGalleryPrefs(Context context)
  {
    mPrefs = context.getSharedPreferences(FILE_VIRTUAL_GALLERY, Context.MODE_PRIVATE);
    mEdit = mPrefs.edit();
  }

  //Get singleton instance
  public static VirtualGalleryPrefs getInstance(Context context)
  {
    // The instance is made on the first call; later calls ignore their context and return that
    // same object.
    if (sSelf == null) sSelf =  new VirtualGalleryPrefs(context);
    return sSelf;
  }

  //update  user preferences
  public boolean commitVGInfo(boolean hasRun)
  {
    mEdit.putBoolean(KEY_VG_HAS_RUN, hasRun);
    // commit() writes at once and returns whether the write succeeded, and that result goes
    // straight back to the caller.
    return mEdit.commit();
  }

  public boolean getBooleanValue(String key, boolean val)
  {
    return mPrefs.getBoolean(key, val);
  }

}
