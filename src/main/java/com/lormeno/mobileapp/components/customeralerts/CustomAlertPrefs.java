/*
 * Stores alert settings for each MboId in a SharedPreferences file of its own. The settings are up
 * to three alert offsets in seconds, each with an enabled flag, plus a default time, a default
 * time offset and a hasTimes flag. When config data is passed in, the constructor copies the
 * config fields into the file every time, and writes starting user values only once.
 * getFormattedMessage fills the before or after message template with the event name, the
 * date-time value and a relative-time phrase. Static helpers convert between amount, unit and
 * position fields and signed seconds, where a negative value means before the event.
 */
package com.lormeno.mobileapp.components.customeralerts;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormeno.mobileapp.config_json.ConfigJsonCustomAlertData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class CustomAlertPrefs {

    // preferences user selections file
    public static final String ALERT_PREFERENCES_PREFIX = "alertprefs_";
    
    /**
     * Marks that the one-time starting values have been written, so later constructions do not
     * reset the user's choices.
     */
    public static final String ALERTS_INTIALIZED = "alertsInitialized";

    /**
     * Offsets are signed seconds: fieldsToTime makes "before" values negative, and
     * getFormattedMessage picks its template from the sign.
     */
    public static final String ALERT1_SECS = "alert1Secs";
    public static final String ALERT2_SECS = "alert2Secs";
    public static final String ALERT3_SECS = "alert3Secs";

    public static final String ALERT1_ENABLED = "alert1Enabled";
    public static final String ALERT2_ENABLED = "alert2Enabled";
    public static final String ALERT3_ENABLED = "alert3Enabled";
    
    public static final String ALERTS_DEFAULTTIME = "alertsDefaultTime";
    public static final String ALERTS_DEFAULTTIMEOFFSET = "alertsDefaultTimeOffset";
    public static final String ALERTS_HASTIMES = "alertsHasTimes";

    /**
     * Replaced by calculateRelativeTime's text. The event-name and date-time placeholders are
     * built at run time as the configured field name between StubStart and StubEnd.
     */
    private static final String RelativeTimeStub = "[RelativeTime]";
    private static final String StubStart = "[";
    private static final String StubEnd = "]";

    
    // instance vars
    protected Context mContext = null;
    protected String mMboid = null;
    /**
     * Stays null with the two-argument constructor, in which case the file is only read and never
     * refreshed from config.
     */
    protected ConfigJsonCustomAlertData mCustomAlertData = null;
    protected SharedPreferences mAlertPrefs = null;
    /**
     * A single editor is created once and reused by every setter, and each setter applies its
     * change at once.
     */
    protected SharedPreferences.Editor mAlertPrefsEditor = null;
    
    public CustomAlertPrefs( Context context, String mboid) {
        mContext = context;
        mMboid = mboid;

        alertPrefsInit();
    }

    public CustomAlertPrefs( Context context, String mboid, ConfigJsonCustomAlertData customAlertData) {
        mContext = context;
        mMboid = mboid;
        if (customAlertData != null) {
            mCustomAlertData = customAlertData;
        }
        alertPrefsInit();
    }
    
    private void alertPrefsInit() {
        // Mode 0 is Context.MODE_PRIVATE. The MboId in the name gives each MboId its own file.
        mAlertPrefs = mContext.getSharedPreferences(ALERT_PREFERENCES_PREFIX + mMboid, 0);
        mAlertPrefsEditor = mAlertPrefs.edit();
        if ( mCustomAlertData != null ) {
            updatePreferencesFromJSON();
        }
    }

    /**
     * The config fields are overwritten on every construction with data, so they follow the latest
     * config. The user-facing values are written only the first time.
     */
    private void updatePreferencesFromJSON() {

        mAlertPrefsEditor.putString("dateTimeField", mCustomAlertData.mDateTimeField);
        mAlertPrefsEditor.putString("eventNameField", mCustomAlertData.mEventNameField);
        mAlertPrefsEditor.putLong("firstAlertDefaultInSecs", mCustomAlertData.mFirstAlertDefaultInSecs);
        mAlertPrefsEditor.putString("messageAfter", mCustomAlertData.mMessageAfter);
        mAlertPrefsEditor.putString("messageBefore", mCustomAlertData.mMessageBefore);
        mAlertPrefsEditor.putString("alertType", mCustomAlertData.mAlertType);
        
        // Alert 1 is enabled without storing ALERT1_SECS, so getFirstAlertInSecs falls back to the
        // config's firstAlertDefaultInSecs.
        if ( !mAlertPrefs.getBoolean(ALERTS_INTIALIZED, false) ) {
            // alert 1 is set to enabled, but no time is set
            mAlertPrefsEditor.putBoolean(ALERT1_ENABLED, true);
            mAlertPrefsEditor.putBoolean(ALERTS_INTIALIZED, true);
            mAlertPrefsEditor.putString(ALERTS_DEFAULTTIME, "12:00 PM");
        }
        
        // A single apply stores the config values and any first-time values together.
        mAlertPrefsEditor.apply();
    }

    public boolean getAlertsInitialized() {
        return mAlertPrefs.getBoolean(ALERTS_INTIALIZED, false);
    }
    
    public String getDateTimeField() {
        return mAlertPrefs.getString("dateTimeField", "");
    }
    
    public void setFirstAlertEnabled(boolean enabled) {
        mAlertPrefsEditor.putBoolean(ALERT1_ENABLED, enabled);
        mAlertPrefsEditor.apply();
    }
    
    public boolean getFirstAlertEnabled() {
        return mAlertPrefs.getBoolean(ALERT1_ENABLED, false);
    }
    

    /**
     * The Long is unboxed by putLong, so a null argument throws NullPointerException.
     */
    public void setFirstAlertInSecs(Long seconds) {
        
        mAlertPrefsEditor.putLong(ALERT1_SECS, seconds);
        mAlertPrefsEditor.apply();
    }
    
    /**
     * A stored 0 counts as unset, so a user offset of exactly 0 cannot be kept and reads back as
     * the config default. For example, with nothing stored and a default of -3600, the result is
     * -3600.
     */
    public long getFirstAlertInSecs() {
        Long userSetSeconds;
        
        userSetSeconds = mAlertPrefs.getLong(ALERT1_SECS, 0);
        
        if (userSetSeconds != 0)
            return userSetSeconds;
        
        return mAlertPrefs.getLong("firstAlertDefaultInSecs", 0);
    }
    
    public void setSecondAlertEnabled(boolean enabled) {
        mAlertPrefsEditor.putBoolean(ALERT2_ENABLED, enabled);
        mAlertPrefsEditor.apply();
    }
    
    public boolean getSecondAlertEnabled() {
        return mAlertPrefs.getBoolean(ALERT2_ENABLED, false);
    }
    public void setSecondAlertInSecs(Long seconds) {
        
        mAlertPrefsEditor.putLong(ALERT2_SECS, seconds);
        mAlertPrefsEditor.apply();
    }
    
    /**
     * Unlike the first alert, the second and third have no config fallback and read 0 when unset.
     */
    public long getSecondAlertInSecs() {
        return mAlertPrefs.getLong(ALERT2_SECS, 0);
    }


    public void setThirdAlertEnabled(boolean enabled) {
        mAlertPrefsEditor.putBoolean(ALERT3_ENABLED, enabled);
        mAlertPrefsEditor.apply();
    }
    
    public boolean getThirdAlertEnabled() {
        return mAlertPrefs.getBoolean(ALERT3_ENABLED, false);
    }
    
    public void setThirdAlertInSecs(Long seconds) {
        
        mAlertPrefsEditor.putLong(ALERT3_SECS, seconds);
        mAlertPrefsEditor.apply();
    }
    
    public long getThirdAlertInSecs() {
        return mAlertPrefs.getLong(ALERT3_SECS, 0);
    }

    /**
     * True as soon as any alert is enabled, whatever its seconds value is.
     */
    public boolean hasAlerts() {
        return ( getAlertTimesInSecs().size() > 0);
    }
    
    //Returns a list of the enabled alert time values in seconds.
    public ArrayList<Long> getAlertTimesInSecs(){
        // List positions do not identify the alert: with only alerts 1 and 3 enabled, the list is
        // [first, third].
        ArrayList<Long> alerts = new ArrayList<Long>();
        
        if (getFirstAlertEnabled())
            alerts.add(getFirstAlertInSecs());
        
        if (getSecondAlertEnabled())
            alerts.add(getSecondAlertInSecs());
        
        if (getThirdAlertEnabled())
            alerts.add(getThirdAlertInSecs());
        
        return alerts;
    }
    
    public String getEventNameField() {
        return mAlertPrefs.getString("eventNameField", "");
    }

    public String getMessageAfter() {
        return mAlertPrefs.getString("messageAfter", "");
    }

    public String getMessageBefore() {
        return mAlertPrefs.getString("messageBefore", "");
    }
    
    public boolean isAutoAlert(){
        return "auto".equals(getAlertType());
    }
    
    public String getAlertType(){
        // Defaults to "auto" when no config has stored a type, so isAutoAlert is true for a file
        // built without config.
        return mAlertPrefs.getString("alertType",
                "auto");
    }
    
    public void setDefaultTime(String defaultTime){
        mAlertPrefsEditor.putString(ALERTS_DEFAULTTIME, defaultTime);
        mAlertPrefsEditor.apply();
    }
    
    public String getDefaultTime(){
        // The fallback matches the value written on first initialization.
        return mAlertPrefs.getString(ALERTS_DEFAULTTIME, "12:00 PM");
    }
    
    public void setDefaultTimeOffset(long defaultTimeOffset){
        mAlertPrefsEditor.putLong(ALERTS_DEFAULTTIMEOFFSET, defaultTimeOffset);
        mAlertPrefsEditor.apply();
    }
    
    public long getDefaultTimeOffset(){
        return mAlertPrefs.getLong(ALERTS_DEFAULTTIMEOFFSET, 0);
    }
    
    public void setHasTimes(boolean hasTimes){
        mAlertPrefsEditor.putBoolean(ALERTS_HASTIMES, hasTimes);
        mAlertPrefsEditor.apply();
    }
    
    public boolean getHasTimes(){
        // Defaults to true when it has never been set.
        return mAlertPrefs.getBoolean(ALERTS_HASTIMES, true);
    }
    
    public static void openPrefsDialog(Context context, String mboid, JSONObject jsonObject, boolean isFlexModule) {

        AlertPrefsDialog dialog = new AlertPrefsDialog(context, mboid, jsonObject, isFlexModule);
        dialog.show();
    }
    
    /**
     * The sign of alertTime selects the template: negative uses messageBefore and positive uses
     * messageAfter. Exactly 0 returns null.
     */
    public String getFormattedMessage(String eventNameValue, String dateTimeValue, long alertTime) {
        String result = null;
        
        long sec = alertTime;
        
        if ( sec < 0 ) {
            result = formatMessage(getMessageBefore(), eventNameValue, alertTime, dateTimeValue);
        }
        else if ( sec > 0 ) {
            result = formatMessage(getMessageAfter(), eventNameValue, alertTime, dateTimeValue);
        }
        
        return result;
    }

    /**
     * Substitutes in this order: the event-name placeholder, then [RelativeTime], then the
     * date-time placeholder. A null value becomes an empty string.
     */
    private String formatMessage(String formMsg, String eventNameValue, long alertTime, String dateTimeValue) {
        DebugLog.d("formatMessage: formMsg=" + formMsg);

        String result = new String(formMsg);
        
        // If no event-name field is stored, the placeholder built here is the empty-name form
        // "[]".
        String EventNameColumnStub = StubStart + getEventNameField() + StubEnd;
        if ( result.contains(EventNameColumnStub) ) {
            result = result.replace(EventNameColumnStub, eventNameValue == null ? "" : eventNameValue);
        }
        
                
        if ( result.contains(RelativeTimeStub)) {
            // The direction is already carried by the choice of template, so only the size is
            // used. For example, -5400 gives "1 hour 30 minutes".
            result = result.replace(RelativeTimeStub, calculateRelativeTime(Math.abs(alertTime) ));
        }
        
        String DateTimeColumnStub = StubStart + getDateTimeField() + StubEnd;
        if ( result.contains(DateTimeColumnStub) ) {
            result = result.replace(DateTimeColumnStub, dateTimeValue == null ? "" : dateTimeValue);
        }
        
        return result;
    }
    
    /**
     * Splits the seconds greedily into weeks, days, hours and minutes. Zero units are skipped, a
     * count of 1 takes the singular word, and leftover seconds are dropped. For example, 694800 is
     * 604800 + 86400 + 3600, giving "1 week 1 day 1 hour". Anything under 60 returns null.
     */
    private String calculateRelativeTime(long relativeTimeSecs) {
        String result = null;
        
        long SECSPERMIN = 60;
        long SECSPERHR = 60 * SECSPERMIN; // 3600
        long SECSPERDAY = 24 * SECSPERHR; // 86400
        long SECSPERWEEK = 7 * SECSPERDAY; // 604800
        
        
        long wks = relativeTimeSecs/SECSPERWEEK;
        String timeUnit;
        if ( wks > 0 ) {
            timeUnit = "weeks";
            if ( wks == 1 )
                timeUnit = "week";
            
            relativeTimeSecs -= wks * SECSPERWEEK;
            result = "" + wks + " " + timeUnit;
        }
        
        long days = relativeTimeSecs/SECSPERDAY;
        if ( days > 0 ) {
            timeUnit = "days";
            if ( days == 1 )
                timeUnit = "day";
            
            relativeTimeSecs -= days * SECSPERDAY;
            if ( result == null)
                result = "" + days + " " + timeUnit;
            else
                result += " " + days + " " + timeUnit;
        }
        
         
        long hrs = relativeTimeSecs/SECSPERHR;
        if ( hrs > 0 ) {
            timeUnit = "hours";
            if ( hrs == 1 )
                timeUnit = "hour";
            
            relativeTimeSecs -= hrs * SECSPERHR;
            if ( result == null)
                result = "" + hrs + " " + timeUnit;
            else
                result += " " + hrs + " " + timeUnit;
        }
        
         
        long mins = relativeTimeSecs/SECSPERMIN;
        if ( mins > 0 ) {
            timeUnit = "minutes";
            if ( mins == 1 )
                timeUnit = "minute";
            
            relativeTimeSecs -= mins * SECSPERMIN;
            if ( result == null)
                result = "" + mins + " " + timeUnit;
            else
                result += " " + mins + " " + timeUnit;
        }
        
        DebugLog.d("calculateRelativeTime: result=" + result);
        return result;
    }
    
    /**
     * Multiplies by the seconds in the first unit whose lowercased name contains "minute", "hour",
     * "day" or "week". An unmatched unit leaves the amount as seconds. "before", in any case,
     * negates the result. For example, (2, "Hours", "before") gives -7200.
     */
    public static Long fieldsToTime(Long amount, String unit, String position){
        Long time = amount;
        
        int secondsInMinute = 60;
        int minutesInHour = 60;
        int hoursInDay = 24;
        int daysInWeek = 7;
        
        if (unit.toLowerCase().contains("minute")) {
            time *= secondsInMinute;
        }
        else if (unit.toLowerCase().contains("hour")) {
            time *= (secondsInMinute * minutesInHour);
        }
        else if (unit.toLowerCase().contains("day")) {
            time *= (secondsInMinute * minutesInHour * hoursInDay);
        }
        else if (unit.toLowerCase().contains("week")) {
            time *= (secondsInMinute * minutesInHour * hoursInDay * daysInWeek);
        }
        
        if (position.equalsIgnoreCase("before"))
            time *= -1;
        
        return time;
    }
    
    public static int getJuxtapositionValue(Long seconds){
        // Maps before-event (negative) values to 0, and zero or after-event values to 1.
        return (seconds < 0) ? 0 : 1;
    }
    
    /*
     * Returns the count or the index of the largest unit of time that evenly divides the given
     * number of seconds.
     * If hasTimes = false, the units are Weeks (1) and Days (0).
     * If hasTimes = true, the units are Weeks (3), Days (2), Hours (1) and Minutes (0).
     * @param Long seconds - number of seconds to convert
     * @param boolean hasTimes - true if the datetime field has time
     * @param boolean getAmount - true if we want a count of the units, false if we just want units
     */
    public static int getLargestUnitValue(Long seconds, boolean hasTimes, boolean getAmount){
        int largestValue = 0;
        int secondsInAWeek = 604800;
        
        int secondsInAnHour = 3600;
        int secondsInADay = 86400;
        
        
        // The sign is ignored. A value of 0 passes the first test, so it gets amount 0 and index 3
        // or 1. Without times, a value that is not a whole number of days falls to the truncating
        // days case: 90000 gives amount 1, index 0.
        Long valueSeconds = Math.abs(seconds);
        //Assuming the largest value will be in weeks
        //CASE 1: evenly divisible by number seconds in a week
        if (valueSeconds % secondsInAWeek == 0){
            // For example, 1209600 is two weeks and gives amount 2, index 3 with times and index 1
            // without.
            if (hasTimes){
                if (getAmount)
                    largestValue = (int) (valueSeconds / secondsInAWeek);
                else
                    largestValue = 3;
            } else {
                if (getAmount)
                    largestValue = (int) (valueSeconds / secondsInAWeek);
                else
                    largestValue = 1;
            }
        }
        //CASE 2: evenly divisible by number seconds in a day
        else if (valueSeconds % secondsInADay == 0){
            if (hasTimes){
                if (getAmount)
                    largestValue = (int) (valueSeconds / secondsInADay);
                else
                    largestValue = 2;
            } else {
                if (getAmount)
                    largestValue = (int) (valueSeconds / secondsInADay);
                else
                    largestValue = 0;
            }
        }
        //CASE 3: evenly divisible by another alert unit of time
        else if (!hasTimes){
            //No time values to worry about. Largest unit is days.
            if (getAmount)
                largestValue = (int) (valueSeconds / secondsInADay);
            else
                largestValue = 0;
        }
        else if (valueSeconds % secondsInAnHour == 0){
            // For example, 90000 with times is 25 hours, not whole days, so it gives amount 25,
            // index 1.
            if (getAmount)
                largestValue = (int) (valueSeconds / secondsInAnHour);
            else
                largestValue = 1;
        }
        else if (valueSeconds % 60 == 0){
            // A value that is not a whole number of minutes (for example 90) skips every case and
            // returns 0 for both the amount and the index.
            if (getAmount)
                largestValue = (int) (valueSeconds / 60);
            else
                largestValue = 0;
        }
        //else, largest unit is seconds
        return largestValue;
    }
    
}
