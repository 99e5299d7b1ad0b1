/*
 * Wraps a ListenerAction in one FragmentManager back stack listener tied to a given activity and
 * fragment name, so each back stack change calls the action with those two values. Add and remove
 * register and unregister that same listener object on the activity's support fragment manager,
 * which is what lets removal find it. Callers pair the two calls, and both do nothing when the
 * activity is null.
 */
package com.lormeno.mobileapp.components.backstacklistener;

import android.support.v4.app.FragmentManager;

import com.lormeno.mobileapp.activities.SmartModuleActivity;

@SuppressWarnings("SpellCheckingInspection")
public class SmartBackStackListener {

    private SmartModuleActivity mActivity;
    private String mFragmentName;
    private ListenerAction mListenerAction;
    private FragmentManager.OnBackStackChangedListener mListener;

    public SmartBackStackListener(SmartModuleActivity activity, String fragmentName, ListenerAction listenerAction){
        mActivity = activity;
        mFragmentName = fragmentName;
        mListenerAction = listenerAction;
        mListener = new FragmentManager.OnBackStackChangedListener(){

            @Override
            public void onBackStackChanged(){
                mListenerAction.action(mActivity, mFragmentName);
            }
        };
    }

    public void addOnBackStackChangedListener(){
        if(mActivity != null && mListener != null){
            mActivity.getSupportFragmentManager().addOnBackStackChangedListener(mListener);
        }
    }
    
    public void removeOnBackStackChangedListener(){
        if(mActivity != null && mListener != null){
            mActivity.getSupportFragmentManager().removeOnBackStackChangedListener(mListener);
        }
    }
}
