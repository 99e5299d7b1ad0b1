/*
 * Callback run with a bound activity and fragment name on each back stack change.
 */
package com.lormeno.mobileapp.components.backstacklistener;

import com.lormeno.mobileapp.activities.SmartModuleActivity;

public interface ListenerAction {
    public void action(SmartModuleActivity activity, String fragmentName);
}
