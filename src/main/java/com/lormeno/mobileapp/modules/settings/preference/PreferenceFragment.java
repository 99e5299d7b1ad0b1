/*
 * Shows android.preference screens inside a support-library Fragment. onCreate builds the
 * PreferenceManager through its hidden (Activity, int) constructor. addPreferencesFromResource
 * then inflates XML through the hidden inflateFromResource method into mPreferenceScreen. The
 * screen is bound to the ListView made by onCreateView, whichever of the two runs last. A failed
 * reflective call is only logged and leaves the manager or screen null, so getPreferenceManager,
 * getPreferenceScreen and findPreference can return null.
 */
package com.lormeno.mobileapp.modules.settings.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A support-library Fragment that shows android.preference screens inflated from XML, as the
 * platform's PreferenceFragment does for platform Fragments. The platform keeps the
 * PreferenceManager's constructor and XML inflation to itself, so they are reached by reflection.
 */
public abstract class PreferenceFragment extends Fragment {

    /**
     * Passed to the PreferenceManager constructor as its first request code.
     */
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mPreferenceScreen;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> constructor =
                    PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            // getActivity() is non-null here because onCreate runs after the fragment is attached.
            mPreferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
        } catch (Exception e) {
            DebugLog.ex(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        mList.setId(android.R.id.list);
        if (mPreferenceScreen != null) {
            mPreferenceScreen.bind(mList);
        }
        return mList;
    }

    @Override
    public void onDestroyView() {
        // Clearing the reference makes addPreferencesFromResource skip binding while no view
        // exists.
        mList = null;
        super.onDestroyView();
    }

    public PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        return mPreferenceScreen;
    }

    /** Inflates the XML screen and adds its preferences to this Fragment's screen. */
    public void addPreferencesFromResource(int preferencesResId) {
        try {
            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
                    Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            // The current screen is passed in as the root, so a second call adds its preferences
            // to it instead of replacing it; on the first call it is null and a new screen comes
            // back.
            mPreferenceScreen = (PreferenceScreen) inflate.invoke(mPreferenceManager, getActivity(),
                    preferencesResId, mPreferenceScreen);
        } catch (Exception e) {
            DebugLog.ex(e);
        }
        // Binds now only if the view already exists; otherwise onCreateView binds the screen when
        // it makes the list.
        if (mList != null && mPreferenceScreen != null) {
            mPreferenceScreen.bind(mList);
        }
    }

    public Preference findPreference(CharSequence key) {
        return (mPreferenceScreen != null) ? mPreferenceScreen.findPreference(key) : null;
    }
}
