/*
 * Creates a calendar event from string arguments in the format of the sample above, handing them
 * with the current time as a Calendar to DateFormatter.getCalendarIntent and starting the
 * resulting intent for a result.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.content.Intent;
import android.os.Bundle;

import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;
import com.lormeno.mobileapp.ui.utilities.DateFormatter;

import java.util.Calendar;

public class AddToCalendarModule extends SmartModuleActivityLauncherBase {

    /*
       "dateend": "2015-10-01T00:00:00Z",
      "datestart": "2015-09-01T00:00:00Z",
      "id": 133,
      "name": "Math Study Session",
      "timeend": "11:00:00",
      "timestart": "09:00:00"
     */
    @Override
    protected void doActivity(Bundle argsBundle) {
        // With no arguments nothing is launched; a missing key yields null for that value, which
        // is passed on unchecked.
        if (argsBundle != null) {
            String dateStart = argsBundle.getString("datestart");
            String timeStart = argsBundle.getString("timestart");
            String ateEnd = argsBundle.getString("dateend");
            String timeEnd = argsBundle.getString("timeend");
            String eventName = argsBundle.getString("name");

            Intent intent = DateFormatter.getCalendarIntent(dateStart, timeStart, ateEnd, timeEnd, eventName, Calendar.getInstance());
            startActivityForResult(intent, DEFAULT_RESULT_CODE);
        }
    }

    @Override
    protected void activityReturnedData(Intent data) {

    }
}
