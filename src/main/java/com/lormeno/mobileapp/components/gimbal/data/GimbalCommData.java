/*
 * Copies a Communication's title, identifier, attributes, description, decoded URL, delivery and
 * expiry times, plus a caller-supplied push flag. The object can then judge whether it repeats an
 * earlier communication. isDuplicate first applies the field-wise equals below, which ignores all
 * times, and then adds a one-second window on delivery date.
 */
package com.lormeno.mobileapp.components.gimbal.data;

import android.text.TextUtils;

import com.ralrelix.android.Communication;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;
import com.lormeno.mobileapp.utilities.UriUtils;

public class GimbalCommData extends GimbalPlaceData {
    public String mUrl;
    public String mDescription;
    public long mDeliveryDate;
    public long mExpiryTime;
    public boolean mGimbalPush;

    public GimbalCommData(Communication comm, boolean gimbalPush)
    {
        super(comm.getTitle(), comm.getIdentifier(), comm.getAttributes());
        mGimbalPush = gimbalPush;
        mDescription = comm.getDescription();
        String url = comm.getURL();
        // A null or empty URL leaves mUrl null, which equalStrings treats the same as an empty
        // URL.
        if (!TextUtils.isEmpty(url))
        {
            mUrl = UriUtils.decodeWebUrl(url);
        }
        mDeliveryDate = comm.getDeliveryDate();
        mExpiryTime = comm.getExpiryTimeInMillis();
    }

    @Override
    public String getLogMsg(String logHeader)
    {
        String placeMsg = super.getLogMsg(logHeader);
        String deliveryDate = GimbalUtils.getDateTime(mDeliveryDate);
        String expiryTime = GimbalUtils.getDateTime(mExpiryTime);
        return String.format("%s, Desc=%s, URL=%s, DelDate=%s, ExpTime=%s",
                placeMsg, mDescription, mUrl, deliveryDate, expiryTime);
    }

    /*
    Is this considered a duplicate event.
     */
    public boolean isDuplicate(GimbalCommData prevCommData)
    {
        boolean isDup = equals(prevCommData);
        if (isDup)
        {
            // Example: delivery dates 5000 and 5800 differ by 800 ms and count as a duplicate,
            // while 5000 and 6001 differ by 1001 ms and do not.
            long milli = Math.abs(prevCommData.mDeliveryDate - mDeliveryDate);
            if (milli <= 1000)
            {
                isDup = true;
            }
            else
            {
                isDup = false;
            }
        }

        return isDup;

    }

    /**
     * Takes a GimbalCommData rather than Object, so it is an overload, and calls through
     * equals(Object) do not reach it. A null argument gives false.
     */
    public boolean equals(GimbalCommData comm)
    {
        boolean equals = false;

        if (comm != null)
        {
            equals = equalStrings(mName, comm.mName) &&
                    equalStrings(mId, comm.mId) &&
                    equalStrings(mDescription, comm.mDescription) &&
                    equalStrings(mUrl, comm.mUrl);
        }

        return equals;
    }

    private static boolean equalStrings(String str1, String str2)
    {
        // Null and empty strings count as equal, so a null description matches an empty one.
        return (TextUtils.isEmpty(str1)) ? TextUtils.isEmpty(str2) : str1.equals(str2);
    }
}
