package com.lormeno.mobileapp.ui.utilities;

import android.content.Intent;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This utility class handles all logic for converting date or
 * datetime strings from a DATE or DATETIME type appropriate
 * display string.
 */
public final class DateFormatter
{
	/**
	 * Tried in order by getCalendarFromString and formatCalendar, and the first pattern that
	 * parses wins. SimpleDateFormat.parse may stop before the end of the text, so patterns with
	 * seconds or a zone come first; a shorter pattern placed earlier would match the prefix and
	 * drop the rest. Separators are spaces because getCalendarFromString turns "/" and "-" into
	 * spaces before parsing.
	 */
	public static final String[] DATE_FORMATS =
		{
			"yyyy MM dd HH:mm:ss Z",
			"yyyy MM dd hh:mm:ss a",
			"yyyy MM dd HH:mm:ss",
			"yyyy MM dd HH:mm Z",
			"yyyy MM dd hh:mm a",
			"yyyy MM dd HH:mm",

			"EEE dd MMM yyyy HH:mm:ss Z",
			"EEE d MMM yyyy HH:mm:ss Z",
			"EEEE MMMM dd yyyy",

			"yyyy MM dd hh:mm:ss a",
			"yyyy MM dd hh:mm:ss a",

			"MM dd yyyy hh:mm:ss a",
			"MM dd yyyy HH:mm:ss",
			"M dd yyyy hh:mm:ss a",
			"M dd yyyy HH:mm:ss",
			"MMMM dd yyyy hh:mm a",
			"MMMM dd yyyy HH:mm",


			"MM dd yyyy hh:mm a",
			"MM dd yyyy HH:mm",
			"M dd yyyy hh:mm a",
			"M dd yyyy HH:mm",
            "M dd yy hh:mm a",
            "M dd yy HH:mm",

			"yyyy MM dd Z",
			"yyyy MM dd",
			"yyyy MM d",

			"MM dd yyyy",

			"MMMM dd yyyy hh:mm:",
			"MMMM dd yyyy",

		};
	/**
	 * Used only when no DATE_FORMATS pattern parses. The result carries the epoch day as its date,
	 * so only its time fields mean anything.
	 */
	public static final String[] TIME_FORMATS =
		{
			"hh:mm:ss a",
			"HH:mm:ss",
			"hh:mm a",
			"HH:mm",
			"HH:mm:ss Z",
			"HH:mm Z",
		};

	// Constant value representing one hour in milliseconds
	public static final int HOUR_IN_MS = 60*60*1000;

	/**
	 * Returns the text unchanged when it is null, empty or unparseable. The component's
	 * "formatDateTime" mask, when set, is used on either parse path.
	 */
	public static String getDateTimeText(ViewInterface component, String componentText)
	{
		if(TextUtils.isEmpty(componentText))
		{
			return componentText;
        }

		// Checked before the general parser so its output keeps the input's own separators instead
		// of the fixed layout used below.
		SpecialDateFormat specialDate = new SpecialDateFormat(componentText);

		if(specialDate.setDisplayFormat())
		{
			if (AppUtility.isValidString(component.getMetaData("formatDateTime")))
			{
				return applyMCDDateMask(component.getMetaData("formatDateTime"), specialDate.dateCalendar);
			}
			else
			{
				String date = specialDate.getDisplayDateString();
				if (date != null)
					componentText = date;

				return componentText;
			}
		}
        
		Calendar currentDate = getCalendarFromString(componentText, true);
		if(currentDate != null)
		{
			if(AppUtility.isValidString(component.getMetaData("formatDateTime")))
			{
				componentText = DateFormatter.applyMCDDateMask(component.getMetaData("formatDateTime"), currentDate);
			}
			else
			{           //Need to provide formatted time format for date list fragment
				try
				{
					// The round trip through a 24-hour string drops seconds and milliseconds. For
					// example, hour 13 and minute 5 come out as "01:05 PM".
					SimpleDateFormat Time24 = new SimpleDateFormat("MM/dd/yyyy H:mm", Locale.US);
					Date date = Time24.parse(currentDate.get(Calendar.MONTH)+1+"/"+currentDate.get(Calendar.DAY_OF_MONTH)+"/"+currentDate.get(Calendar.YEAR)+" "+currentDate.get(Calendar.HOUR_OF_DAY)+":"+currentDate.get(Calendar.MINUTE));

					// Three "y" letters still format the full year, because only exactly two
					// letters truncate it.
					SimpleDateFormat Time12 = new SimpleDateFormat("MM/dd/yyy hh:mm a", Locale.US);
					componentText = Time12.format(date);
				}
				catch (ParseException e)
				{
					// On failure componentText keeps the raw input.
					DebugLog.ex(e);
				}
			}
		}

		return componentText;
	}

	/**
	 * Replaces each bracketed token in the mask with that field of targetDate, while other text
	 * and unknown tokens stay as written. For example, "[MM]/[dd] [hh]:[mm] [a]" for the 7th of
	 * March at 13:05 gives "03/07 01:05 PM".
	 */
	protected static String applyMCDDateMask(String dateTimeString, Calendar targetDate)
	{
		String workingDTString = dateTimeString;
		
		// A single "y" formats the full year, not two digits.
		workingDTString = workingDTString.replace("[y]", stringFromCalendar("y", targetDate));
		
		workingDTString = workingDTString.replace("[MM]", stringFromCalendar("MM", targetDate));
		workingDTString = workingDTString.replace("[MMM]", stringFromCalendar("MMM", targetDate));
		workingDTString = workingDTString.replace("[MMMM]", stringFromCalendar("MMMM", targetDate));
		
		workingDTString = workingDTString.replace("[dd]", stringFromCalendar("dd", targetDate));
		workingDTString = workingDTString.replace("[EEE]", stringFromCalendar("EEE", targetDate));
		workingDTString = workingDTString.replace("[EEEE]", stringFromCalendar("EEEE", targetDate));
				
		workingDTString = workingDTString.replace("[h]", stringFromCalendar("h", targetDate));
		workingDTString = workingDTString.replace("[hh]", stringFromCalendar("hh", targetDate));
		workingDTString = workingDTString.replace("[mm]", stringFromCalendar("mm", targetDate));
		workingDTString = workingDTString.replace("[ss]", stringFromCalendar("ss", targetDate));
		workingDTString = workingDTString.replace("[a]", stringFromCalendar("a", targetDate));
		
		return workingDTString;
	}
	
	/**
	 * Uses the device's default time zone and locale.
	 */
	protected static Calendar dateToCalendar(Date date)
	{ 		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}
	
	public static Calendar getCalendarFromString(String date)
	{
		return getCalendarFromString(date, false);
	}
	
	/**
	 * With returnNull false, a null, blank or unparseable input yields the current time instead of
	 * null.
	 */
	public static Calendar getCalendarFromString(String date, boolean returnNull)
	{
		DebugLog.d("getCalendarFromString: date=" + date);
		if(date != null && !date.trim().equals(""))
		{
			//Just in case we have a timestamp, we need to see about catching that

			if(date.length() == 10 && date.matches("[0-9]+"))
			{
				// A string of exactly 10 digits is read as seconds since the epoch. For example,
				// "1000000000" becomes 1000000000000 ms.
				return dateToCalendar(new Date(Long.parseLong(date) * 1000L));
			}

			// Brings "/" and "-" separated input to the space-separated layout of DATE_FORMATS.
			// Commas are removed so that a day name followed by a comma fits the EEE patterns.
			date = date.replace("/", " ").replace("-", " ").replace("  "," ").replace(",","");

			//strip the 'T' separator from date
			date = date.replace("'T'", " ").replace("\"T\"", " ");
			// A T between digits, spaces or '+' is the ISO date/time separator and becomes a space
			// so the patterns can match. Requiring those neighbours leaves a T inside words
			// untouched.
			final Pattern pattern = Pattern.compile("(\\s|\\d|\\+)[T](\\d|\\s|\\+)");
			final Matcher matcher = pattern.matcher(date);
			while(matcher.find())
			{
				final String match = matcher.group();
				final String replacement = match.replace("T", " ");
				date = matcher.replaceAll(replacement);
			}
			
			for (String item : DATE_FORMATS)
			{
				try
				{
					SimpleDateFormat f = new SimpleDateFormat(item, Locale.US);
					Date d = f.parse(date);					
					if(d != null)
					{
						Calendar cal = dateToCalendar(d);
						// A parsed year of 1600 or earlier is taken as a wrong pattern match, and
						// the next pattern is tried.
						if(cal.get(Calendar.YEAR) > 1600)
						  return cal;
					}
				}
				catch (ParseException e)
				{
					DebugLog.ex(e);
				}
			}
			
			for (String item : TIME_FORMATS)
			{
				try
				{
					SimpleDateFormat timeFormat = new SimpleDateFormat(item, Locale.US);
					Date interpretedDate = timeFormat.parse(date);
					if(interpretedDate != null)
					{
						return dateToCalendar(interpretedDate);
					}
				}
				catch (ParseException e)
				{
					DebugLog.ex(e);
				}
			}
		}

		if(returnNull)
		{
			return null;
		}
		else
		{
			return Calendar.getInstance();
		}
	}

	protected static String stringFromCalendar(String format, Calendar calendar)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
		return simpleDateFormat.format(calendar.getTime());
	}

    /**
     * This method formats a specific date/time text as milliseconds
     *
     * @param metaposStart - String to be formatted
     * @param timeFlag - Flag for the method to know "metapostStart" is a "time" instead of a "date"
     * @return Formatted time as milliseconds
     * @see Date
     */
    public static long formatCalendar(String metaposStart, boolean timeFlag){
        // Stays 0 when no pattern parses. Unlike getCalendarFromString, the input is not
        // normalized, so it must already use the space-separated layout of DATE_FORMATS.
        long timeAsMillis = 0;

        for (String format : DATE_FORMATS)
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);

            try {
                Date formattedDate = simpleDateFormat.parse(metaposStart);

                // Gives milliseconds since midnight from the time fields alone. For example,
                // 13:05:30 gives ((13*60+5)*60+30)*1000 = 47130000.
                if(timeFlag){
                    timeAsMillis = formattedDate.getHours() * 60;
                    timeAsMillis += formattedDate.getMinutes();
                    timeAsMillis *= 60;
                    timeAsMillis += formattedDate.getSeconds();
                    timeAsMillis *= 1000;
                }
                else {
                    timeAsMillis = formattedDate.getTime();

                    // A result at or before the epoch counts as no match, and the next pattern is
                    // tried.
                    if(timeAsMillis <= 0) {
                        timeAsMillis = 0;
                        continue;
                    }
                }

                break;
            } catch (ParseException e) {
                DebugLog.ex(e);
            }
        }

        return timeAsMillis;
    }
	
	 /**
	  * This method returns a calendar intent for date and/or time specified
	  * @param startDateString
	  * @param startTimeString
	  * @param endDateString
	  * @param endTimeString
	  * @param eventName
	  * @param currentDate
	  * @return An intent calling the calendar API
	  * @see Intent
	  * @see CalendarContract
	  */ 
	 public static Intent getCalendarIntent(String startDateString, String startTimeString, String endDateString, String endTimeString, String eventName, Calendar currentDate){
	  	// Missing pieces are filled from the other values or from currentDate, and a side with no
	  	// counterpart is placed HOUR_IN_MS (3,600,000 ms) away. Combinations with no branch below
	  	// leave both times at 0.
	  	Calendar startCal = null;
	  	Calendar endCal = null;

        // Convert given start date time strings to a Calendar object
		Calendar startTime = getCalendarFromString(startTimeString,true);
  	  	if(!TextUtils.isEmpty(startDateString))
  	  	{
  	  		// convertDateFormat cuts the time off the date. The time part is read from the date
  	  		// string only when no separate time string parsed.
  	  		startCal = getCalendarFromString(convertDateFormat(startDateString),true);
  	  		if(startTime == null && dateHasTime(startDateString)){
  	  			startTime = convertTimeFormat(startDateString);
  	  		}
  	  	}
  	  	
        // Convert given end date time strings to a Calendar object
		Calendar endTime = getCalendarFromString(endTimeString,true);
  	  	if(!TextUtils.isEmpty(endDateString))
  	  	{
  	  		endCal = getCalendarFromString(convertDateFormat(endDateString),true);
  	  		if(endTime == null && dateHasTime(endDateString)){
  	  			endTime = convertTimeFormat(endDateString);
  	  		}
  	  	}

		// Determine the start time in Long format to Add to the calendar intent
		long dateStartInMs = 0;
		// Determine the end time in Long format to Add to the calendar intent
		long dateEndInMs = 0;

		/**
		 * Perform Conditional logic to determine the correct start time and
		 * end time for Adding to the calendar
		 */
  	  	  
	  	if(startCal != null && startTime == null && endCal == null && endTime == null)
	  	{
	  		dateStartInMs = startCal.getTimeInMillis();
			dateEndInMs = dateStartInMs + HOUR_IN_MS;
	  	}
	  	else if(startCal == null && startTime != null && endCal == null && endTime == null)
	  	{
	  		Calendar temp = mergeCalendarAndTime(currentDate, startTime);
	  		dateStartInMs = temp.getTimeInMillis();
			dateEndInMs = dateStartInMs + HOUR_IN_MS;
	  	}
	  	else if(startCal != null && startTime != null && endCal == null && endTime == null)
	  	{
	  		Calendar temp = mergeCalendarAndTime(startCal, startTime);
	  		dateStartInMs = temp.getTimeInMillis();
			dateEndInMs = dateStartInMs + HOUR_IN_MS;
	  	}
	  	else if(startCal != null && startTime != null && endCal != null && endTime == null)
	  	{
	  		Calendar temp = mergeCalendarAndTime(startCal, startTime);
	  		dateStartInMs = temp.getTimeInMillis();
			dateEndInMs = endCal.getTimeInMillis();
	  	}
	  	else if(startCal == null && startTime != null && endCal != null && endTime != null)
	  	{
	  		// Both merges write into endCal itself, so the start must be read before the second
	  		// merge overwrites its time.
	  		Calendar temp = mergeCalendarAndTime(endCal, startTime);
	  		dateStartInMs = temp.getTimeInMillis();
	  		temp = mergeCalendarAndTime(endCal, endTime);
	  		dateEndInMs = temp.getTimeInMillis();
	  		// When the end falls before the start, the start moves to one hour before the end.
	  		if(dateEndInMs < dateStartInMs)
	  		{
	  			dateStartInMs = dateEndInMs - HOUR_IN_MS;
	  		}
	  	}
	  	else if(startCal != null && startTime == null && endCal != null && endTime != null)
	  	{
	  		dateStartInMs = startCal.getTimeInMillis();
	  		Calendar temp = mergeCalendarAndTime(endCal, endTime);
	  		dateEndInMs = temp.getTimeInMillis();
	  		if(dateEndInMs < dateStartInMs)
	  		{
	  			dateStartInMs = dateEndInMs - HOUR_IN_MS;
	  		}
	  	}
	  	else if(startCal != null && startTime != null && endCal != null && endTime!= null)
	  	{
	  		Calendar temp = mergeCalendarAndTime(startCal, startTime);
	  		dateStartInMs = temp.getTimeInMillis();
	  		temp = mergeCalendarAndTime(endCal, endTime);
	  		dateEndInMs = temp.getTimeInMillis();
	  	}
	  	else if(startCal == null && startTime == null && endCal != null && endTime != null)
	  	{
	  		Calendar temp = mergeCalendarAndTime(endCal, endTime);
	  		dateEndInMs = temp.getTimeInMillis();
	  		dateStartInMs = dateEndInMs - HOUR_IN_MS;
	  	}
	  	else if(startCal == null && startTime == null && endCal != null && endTime == null)
	  	{
	  		dateEndInMs = endCal.getTimeInMillis();
	  		dateStartInMs = dateEndInMs - HOUR_IN_MS;
	  	}
	  	else if(startCal == null && startTime == null && endCal == null && endTime != null)
	  	{
	  		Calendar temp = mergeCalendarAndTime(currentDate, endTime);
	    	dateEndInMs = temp.getTimeInMillis();
			dateStartInMs = dateEndInMs - HOUR_IN_MS;
	  	}
	  	else if(startCal != null && startTime == null && endCal != null && endTime == null)
	  	{
	  		dateStartInMs = startCal.getTimeInMillis();
	  		dateEndInMs = endCal.getTimeInMillis();
	  	}
	  	else if(startCal == null && startTime != null && endCal == null && endTime != null)
	  	{
	  		Calendar temp = mergeCalendarAndTime(currentDate, startTime);
	  		dateStartInMs = temp.getTimeInMillis();
	  		temp = mergeCalendarAndTime(currentDate, endTime);
	  		dateEndInMs = temp.getTimeInMillis();
	  	}
	  	else if(startCal == null && startTime == null && endCal == null && endTime == null)
	  	{
	  		// This changes the caller's currentDate to midnight of its own day, and its
	  		// milliseconds are left as they were.
	  		Calendar temp = currentDate;
	  		temp.set(Calendar.HOUR_OF_DAY, 0);
	  	    temp.set(Calendar.MINUTE, 0);
	  	    temp.set(Calendar.SECOND, 0);
	  	    dateStartInMs = temp.getTimeInMillis();	  	    
	  	    dateEndInMs = dateStartInMs + HOUR_IN_MS;
	  	}

        // If still for some reason the end time is less than the start time then set them both to be 1 hour apart
        if(dateEndInMs < dateStartInMs)
        {
            dateEndInMs = dateStartInMs + HOUR_IN_MS;
        }

        // return a calendar intent with the event name, start time, end time added
		return getCalendarIntent(eventName, dateStartInMs, dateEndInMs);
	}

    /**
     * This method merges the time portions of one calendar object with the date portion of another Calendar object
     * @param dateCal
     * @param timeCal
     * @return
     * @see Calendar
     */
    protected static Calendar mergeCalendarAndTime(Calendar dateCal, Calendar timeCal)
    {
        // Writes into dateCal itself and returns that same object, so the caller's Calendar
        // changes. HOUR and AM_PM together carry the 24-hour value; for example, hour 1 with PM is
        // 13. dateCal keeps its own milliseconds.
        if(dateCal != null && timeCal != null)
        {
            dateCal.set(Calendar.HOUR, timeCal.get(Calendar.HOUR));
            dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
            dateCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
            dateCal.set(Calendar.AM_PM, timeCal.get(Calendar.AM_PM));
        }
        return dateCal;
    }

    /**
     * This method determines if a given date has contains a time portion
     * @param startDate
     * @return
     */
    protected static boolean dateHasTime(String startDate)
    {
        // For now it is simply determining this by a colon symbol
        return !(TextUtils.isEmpty(startDate) || !startDate.contains(":"));
    }

    /**
     * This method is used to normalize a given date string to only contains date information
     * @param date
     * @return
     */
	protected static String convertDateFormat(String date){
		String dateConverted = date;

        // change all dashes to forward slashes
		dateConverted = dateConverted.replace("-", "/");
		
		if(dateConverted.contains(":")){
			// The two characters before the first colon are taken as the hour and removed with
			// everything after them. The input needs at least two characters before the colon, or
			// substring throws.
			dateConverted = dateConverted.substring(0, dateConverted.indexOf(":") - 2);
		}
		
		return dateConverted;
	}

    /**
     * This method returns a Calendar object only representing the time portion of a given date string
     * @param dateTime
     * @return
     */
	protected static Calendar convertTimeFormat(String dateTime)
	{
		Calendar cal = null;
		if(!TextUtils.isEmpty(dateTime))
		{
			String timeString = null;
			if(dateTime.contains(":"))
			{
				int index = dateTime.indexOf(":");
                // Keeps the text from two characters before the first colon. For example, "...
                // 13:30:00" gives "13:30:00", which TIME_FORMATS can parse.
                timeString = dateTime.substring(index-2);
			}
			
			if(!TextUtils.isEmpty(timeString))
			{
				cal = getCalendarFromString(timeString,true);
			}
		}
		return cal;
	}

    /**
     * This method returns a calendar intent with event information passed in and added to calendar allowing the user to edit optional information.
     * @param eventName
     * @param dateStartInMs
     * @param dateEndInMs
     * @return
     * @see Intent
     */
	protected static Intent getCalendarIntent(String eventName, long dateStartInMs, long dateEndInMs)
	{
	  	// Begin and end are epoch milliseconds, and the title is added only when it is non-empty.
	  	Intent calIntent = new Intent(Intent.ACTION_INSERT);
	  	calIntent.setData(CalendarContract.Events.CONTENT_URI);
	  	calIntent.setType("vnd.android.cursor.item/event");
	  	if(!TextUtils.isEmpty(eventName))
	  	{
	  		calIntent.putExtra(CalendarContract.Events.TITLE, eventName);
	  	}
	  	calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, dateStartInMs);
	  	calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, dateEndInMs);

	  	return calIntent;
	}

	/**
	 * Recognises zone-qualified input with a literal T and shows it in the same layout with a
	 * space for the T, in the device's time zone.
	 */
	private static class SpecialDateFormat
	{
		public static final String[] SPECIAL_INPUT_DATE_FORMATS =
			{
				"yyyy-MM-dd'T'HH:mm:ssZZZZZ",
				"yyyy/MM/dd'T'HH:mm:ssZZZZZ",
			};

		private String mInputDate;
		private String mDisplayFormat;
		public Calendar dateCalendar;

		public SpecialDateFormat(String inputDate)
		{
			mInputDate = inputDate;
		}

		private String getDisplayFormat(int index)
		{
			return SPECIAL_INPUT_DATE_FORMATS[index].replace("'T'", " ");
		}

		/**
		 * The first matching pattern wins. dateCalendar and mDisplayFormat are set only when this
		 * returns true.
		 */
		public boolean setDisplayFormat()
		{
			boolean isSpecialDateFormat = false;
			for (int i=0; i < SPECIAL_INPUT_DATE_FORMATS.length; i++)
			{
				try
				{
					SimpleDateFormat f = new SimpleDateFormat(SPECIAL_INPUT_DATE_FORMATS[i], Locale.US);
					Date d = f.parse(mInputDate);
					if(d != null)
					{
						dateCalendar = dateToCalendar(d);
						mDisplayFormat = getDisplayFormat(i);
						isSpecialDateFormat = true;
						break;
					}
				}
				catch (ParseException e)
				{
					DebugLog.ex(e);
				}
			}

			return isSpecialDateFormat;
		}

		/**
		 * Call only after setDisplayFormat returned true, because otherwise dateCalendar is null.
		 */
		public String getDisplayDateString()
		{
			long dateInMillis = dateCalendar.getTimeInMillis();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(mDisplayFormat, Locale.US);
			String dateString = null;

			try
			{
				dateString = simpleDateFormat.format(new Date(dateInMillis));
			}
			catch (Exception ex)
			{
				DebugLog.ex(ex);
			}

			return dateString;
		}
	}
}
