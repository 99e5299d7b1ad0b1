/*
 * Base for background loaders that return a plain Object, keeping the creating context for
 * subclasses when it is a SmartModuleActivity.
 */
package com.lormeno.mobileapp.pages;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public abstract class BaseLoader extends AsyncTaskLoader<Object> {

    protected SmartModuleActivity mSmartModuleActivity;

    public BaseLoader(Context context) {
        super(context);
        DebugLog.method(7, context);
        // Any other Context leaves mSmartModuleActivity null, so subclasses must cope with a null
        // activity.
        if (context instanceof SmartModuleActivity) {
            mSmartModuleActivity = (SmartModuleActivity) context;
        }
    }

    @Override
    public abstract Object loadInBackground();
}
