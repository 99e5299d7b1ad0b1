/*
 * Plain holder for one push message's time, title, text and deep-link URL, all set by the
 * constructor and held in public fields.
 */
package com.lormeno.mobileapp.components.gimbal.data;

public class GimbalPushInfo
{
    public long time;
    public String title;
    public String msg;
    public String deepLinkUrl;

    public GimbalPushInfo(long time, String title, String msg, String deepLinkUrl)
    {
        this.time = time;
        this.title = title;
        this.msg = msg;
        this.deepLinkUrl = deepLinkUrl;
    }
}
