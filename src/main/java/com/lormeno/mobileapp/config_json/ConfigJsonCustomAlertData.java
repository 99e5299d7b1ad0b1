/*
 * Parses the settings of a custom alert and can write them to the debug log. The settings are
 * which fields hold the event name and the date-time, the before and after messages, the alert
 * type and a default first-alert offset in seconds. The class is Serializable so that instances
 * can go through Java serialization.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.Serializable;

import org.json.JSONObject;

public class ConfigJsonCustomAlertData extends ConfigDataBaseCls implements Serializable
{
    /**
     * A fixed serialization version; if it changes, instances serialized earlier no longer
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Names the two alert type values as constants; the constructor stores mAlertType as given
     * without checking it against them.
     */
    public static final class ConfigJsonCustomAlertTypeValues
    {
        public static final String auto = "auto";
        public static final String manual = "manual";
    }

    public static final class ConfigJsonCustomAlertNames
    {
        public static final String alertType = "alertType";
        public static final String dateTimeField = "dateTimeField";
        public static final String eventNameField = "eventNameField";
        public static final String firstAlertDefaultInSecs = "firstAlertDefaultInSecs";
        public static final String messageAfter = "messageAfter";
        public static final String messageBefore = "messageBefore";
    }//* End ConfigJsonCustomAlertNames *//

    public String mDateTimeField = null;
    public long mFirstAlertDefaultInSecs = 0L;
    public String mEventNameField = null;
    public String mMessageAfter = null;
    public String mMessageBefore = null;
    public String mAlertType = null;


    public ConfigJsonCustomAlertData(JSONObject self, boolean saveJO)
    {
        super(self, saveJO);

        // With a null object every field keeps its initial null or 0.
        if (self != null)
        {
            this.mDateTimeField = self.optString(ConfigJsonCustomAlertNames.dateTimeField);

            // optLong falls back to 0 when the key is missing or not numeric, so 0 covers both
            // that case and an explicit zero.
            this.mFirstAlertDefaultInSecs = self.optLong(ConfigJsonCustomAlertNames.firstAlertDefaultInSecs, 0L);

            this.mEventNameField = self.optString(ConfigJsonCustomAlertNames.eventNameField);
            this.mMessageAfter = self.optString(ConfigJsonCustomAlertNames.messageAfter);
            this.mMessageBefore = self.optString(ConfigJsonCustomAlertNames.messageBefore);
            this.mAlertType = self.optString(ConfigJsonCustomAlertNames.alertType);

        }//* End if() *//
    }//* End ConfigJsonCustomAlertData() *//


    public void logd()
    {
        // Passes each field as a separate argument, and every argument after the first starts with
        // a newline.
        DebugLog.d(
            "mDateTimeField=" + mDateTimeField,
            "\n mFirstAlertDefaultInSecs=" + mFirstAlertDefaultInSecs,
            "\n mEventNameField=" + mEventNameField,
            "\n mMessageAfter=" + mMessageAfter,
            "\n mMessageBefore=" + mMessageBefore,
            "\n mAlertType=" + mAlertType
        );
    }//* End logd() *//

}//* End class ConfigJsonCustomAlertData *//
//* End File: ConfigJsonCustomAlertData *//
