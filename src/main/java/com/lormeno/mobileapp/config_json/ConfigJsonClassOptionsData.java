/*
 * Turns a JSON array of class options into an array of ConfigJsonClassOptionData and gives indexed
 * access to it. The count method reports -1 when nothing was parsed.
 */
package com.lormeno.mobileapp.config_json;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonClassOptionsData
{
    private static final String TAG = ConfigJsonClassOptionsData.class.getSimpleName();

    public ConfigJsonClassOptionData[] mClassOptionDataArr = null;


    public ConfigJsonClassOptionsData(JSONArray classOptionJArr)
    {
        if(classOptionJArr != null)
        {
            int count = classOptionJArr.length();
            if(count > 0)
            {
                // The array is sized to the full input up front; an element that is not an object
                // is logged and leaves a null slot at its index.
                this.mClassOptionDataArr = new ConfigJsonClassOptionData[count];
                for(int i = 0; i < count; i++)
                {
                    try
                    {
                        JSONObject joChild = classOptionJArr.getJSONObject(i);

                        this.mClassOptionDataArr[i] = new ConfigJsonClassOptionData(joChild, false);
                    }
                    catch(JSONException je)
                    {
                        Log.d(TAG, String.format("ConfigJsonClassOptionsData: i=%d/%d, ex=%s", i, count, je.getMessage()));
                    }
                }
            }
        }
    }

    public ConfigJsonClassOptionData getClassOption(int classOption)
    {
        int ct = this.getClassOptionCount();
        // Returns null when nothing was parsed or the index is past the end; with three options,
        // index 2 returns the last one and index 3 returns null.
        return(this.mClassOptionDataArr != null && classOption < ct ? this.mClassOptionDataArr[classOption] : null);
    }

    public int getClassOptionCount()
    {
        // -1 marks a list that was never built, which differs from any real length, because an
        // empty input array never creates the array.
        int ct = -1;
        if(this.mClassOptionDataArr != null)
            ct = this.mClassOptionDataArr.length;
        return ct;
    }

}
//* End File: ConfigJsonClassOptionsData *//
