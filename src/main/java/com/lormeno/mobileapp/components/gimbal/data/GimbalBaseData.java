/*
 * Holds the name and identifier shared by the beacon, place and communication data subclasses, and
 * formats both into a log line.
 */
package com.lormeno.mobileapp.components.gimbal.data;

public class GimbalBaseData
{
    public String mName;
    public String mId;

    public GimbalBaseData(String name, String id)
    {
        mName = name;
        mId = id;
    }

    public String getLogMsg(String logHeader)
    {
        return String.format("[%s] Name=%s, Id=%s",
                logHeader, mName, mId);
    }
}
