/*
 * Keeps a Push's type and exposes its string form, or null when the Push had no type.
 */
package com.lormeno.mobileapp.components.gimbal.data;

import com.ralrelix.android.Push;

public class GimbalPushData {
    private Push.PushType mPushType;

    public GimbalPushData(Push push)
    {
        mPushType = push.getPushType();
    }

    public String getPushType()
    {
        return ((mPushType != null) ? mPushType.toString() : null);
    }
}
