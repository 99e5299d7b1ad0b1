package com.lormeno.mobileapp.utilities;

import com.lormeno.mobileapp.config_json.ConfigJsonDateRangeData;
import com.lormeno.mobileapp.config_json.ConfigJsonRangeData;

import java.util.Calendar;
import java.util.TimeZone;

public final class TimeDateUtility {

    private TimeDateUtility() {
    }

    public static long getCurrentUtcTimeInSeconds() {
        // Calendar millis count from the epoch whatever the zone, so the UTC zone doesn't change
        // the value.
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000;
    }

    /**
     * Checks a picked date against the component's date range: a range's "unit" is a
     * {@link Calendar} field (e.g. Calendar.DAY_OF_MONTH, MONTH, YEAR) and "increment" how many
     * of them the date may lie before (pastRange) or after (futureRange) now.
     *
     * @return the range's message when the date lies outside it, null when it is allowed.
     */
    public static String validateDateInRange(ConfigJsonDateRangeData dateRange, int year, int month, int day,
                                             int hour, int minute, int second) {
        if (dateRange == null) {
            return null;
        }
        Calendar picked = Calendar.getInstance();
        // month is zero-based, as Calendar.set takes it.
        picked.set(year, month, day, hour, minute, second);

        ConfigJsonRangeData past = dateRange.pastRange;
        if (isLimited(past)) {
            // Limits count from the start of today, in whole units. For example, a past range of
            // DAY_OF_MONTH 3 on the 10th gives the 7th at 00:00, and any time on the 7th passes.
            Calendar earliest = startOfDay();
            earliest.add(past.unit, -past.increment);
            if (picked.before(earliest)) {
                return past.message;
            }
        }
        ConfigJsonRangeData future = dateRange.futureRange;
        if (isLimited(future)) {
            Calendar latest = startOfDay();
            latest.add(future.unit, future.increment);
            // The extra day lets the whole last day pass. A future range of DAY_OF_MONTH 2 on the
            // 10th gives the 13th at 00:00, so the 12th at 23:59 passes.
            latest.add(Calendar.DAY_OF_MONTH, 1);
            if (!picked.before(latest)) {
                return future.message;
            }
        }
        return null;
    }

    private static boolean isLimited(ConfigJsonRangeData range) {
        // A field outside 1..FIELD_COUNT-1, or an increment of 0 or less, leaves that side
        // unlimited.
        return range != null && range.unit > 0 && range.unit < Calendar.FIELD_COUNT && range.increment > 0;
    }

    private static Calendar startOfDay() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
