/*
 * Static logging and diagnostics helper for Android. Every public log call goes through a private
 * log method, which picks the Log level and builds a tag from the call stack, so each line names
 * the class, method and line that called the helper. Most output is gated by a process-wide debug
 * flag. Separate flags gate method tracing and millisecond timing, and timings share one static
 * table keyed by label. Tags and method names are read at fixed stack depths, so each public entry
 * point must call log or getMethodName directly, with no extra frame in between.
 */
package com.lormeno.mobileapp.utilities.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Debug;
import android.os.StrictMode;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.lormeno.mobileapp.R;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DebugLog {

    public static final String SPACE = " ";
	public static final String NEW_LINE = "\n";
	public static final String METHOD_END = "---";
	public static final String METHOD_START = "+++";
	
	/**
	 * Level codes for log, which treats any code it does not know as verbose; codes 5 to 7 only
	 * choose the message shape in method.
	 */
	public static final int DEBUG = 0;
	public static final int ERROR = 1;
	public static final int INFO = 2;
	public static final int VERBOSE = 3;
	public static final int WARN = 4;
	public static final int START_METHOD = 5;
	public static final int END_METHOD = 6;
	public static final int START_END_METHOD = 7;
	
	/**
	 * getMethodName uses STACK_NUM - 1 because it is called straight from the public helper rather
	 * than through log.
	 */
	private static final int STACK_NUM = 3;
	
	private static boolean sInDebugMode = false;
	private static boolean sInPerformanceMode = false;
	private static boolean sInTraceMode = false;
	/**
	 * Start times in epoch milliseconds, keyed by label; Hashtable methods are each synchronized
	 * on their own.
	 */
	private static Hashtable<String, Long> sPerformanceTable = new Hashtable<String, Long>();
	
	private DebugLog() {
	}

    /*
     * Programmatical Debug Options
     */
    public static void setInDebugMode(boolean debugMode) {
        sInDebugMode = debugMode;
    }

    public static boolean isInDebugMode() {

        return sInDebugMode;

    }

	
    /**
     * Call the below to set strict mode and enable strict mode
     * @param strictModeOn
     */
	public static void setStrictMode(boolean strictModeOn) {

        // When false nothing is changed, so policies set earlier stay in force.
        if(strictModeOn) {

            try {
                // The thread policy reports every violation it can detect on the calling thread,
                // and only by logging.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectAll()
                        .penaltyLog()
                        .build());

                // The VM policy logs and then kills the process when a leaked SQLite object is
                // found, so a single leaked cursor or database ends the app.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects()
                        .penaltyLog()
                        .penaltyDeath()
                        .build());
            } catch(Exception ex) {
                // Reported through ex, so a failure here is silent unless debug mode is already
                // on.
                ex(ex, "Error");
            }

        }

	}

    public static void setInPerformanceMode(boolean performanceMode) {
        sInPerformanceMode = performanceMode;
        if (sInPerformanceMode) {
            // Turning performance mode on starts with an empty table and drops any pending start
            // times; turning it off keeps the old table.
            sPerformanceTable = new Hashtable<String, Long>();
        }
    }

    public static boolean isInPerformanceMode() {
        return sInPerformanceMode;
    }

    public static void setInTraceMode(boolean traceMode) {
        sInTraceMode = traceMode;
    }

    public static boolean isInTraceMode() {
        return sInTraceMode;
    }

    public static void startTracing(String traceString) {

        // Null or empty names are ignored; spaces become underscores, so "Login Flow" is traced as
        // Login_Flow.
        if (sInTraceMode && !TextUtils.isEmpty(traceString)) {
            String trace = traceString.replace(' ', '_');
            Debug.startMethodTracing(trace);
        }

    }

    public static void endTracing() {
        if (sInTraceMode) {
            // Only the flag is checked, so turning trace mode off between start and end leaves
            // tracing running.
            Debug.stopMethodTracing();
        }
    }

    public static void startPerformance() {
        if (isInPerformanceMode()) {
            // The label is the calling method's name, such as "onCreate()", so the matching
            // endPerformance() must be called from a method with the same name.
            startPerformance(getMethodName());
        }
    }

    public static void startPerformance(String label) {
        if (isInPerformanceMode()) {
            long startTime = System.currentTimeMillis();
            if (sPerformanceTable.contains(label)) {
                sPerformanceTable.remove(label);
            }
            // put replaces any earlier start under the same label, so restarting a label resets
            // its clock.
            sPerformanceTable.put(label, startTime);
        }
    }

	public static void endPerformance() {

        if (isInPerformanceMode()) {

            endPerformance(getMethodName());

        }

	}
	
	public static void endPerformance(String label) {

        if (isInPerformanceMode()) {
            long endTime = System.currentTimeMillis();
            // A label with no recorded start, or one already ended, logs nothing.
            Long startTime = (Long) sPerformanceTable.get(label);
            if (startTime != null) {
                long delta = endTime - startTime;
                sPerformanceTable.remove(label);
                // Logged at warn level under tag PERF even when debug mode is off; seconds use
                // integer division, so a delta of 2500 gives "2500 ms 2 s".
                Log.w("PERF", "PERFORMANCE -> " + label + " = " + delta + " ms " + (delta/1000) + " s ");
            }
        }

	}
	
	public static void method(int type, Object... os) {

        if (isInDebugMode()) {
            // The arguments are joined first, then the marker and method name are put in front.
            // For example, os ("x") from run() gives "+++ run() x" for START_METHOD, "--- run() x
            // ---" for END_METHOD, and "+++ run() - x ---" for any other type.
            StringBuilder message = new StringBuilder(toString(os));

            switch (type) {
                case START_METHOD:
                    message.insert(0, METHOD_START + " " + getMethodName() + " ");
                    break;
                case END_METHOD:
                    message.insert(0, METHOD_END + " " + getMethodName() + " ");
                    message.append(" ").append(METHOD_END);
                    break;
                case START_END_METHOD:
                default:
                    message.insert(0, METHOD_START + " " + getMethodName() + " - ");
                    message.append(" " + METHOD_END);
                    break;
            }

            // Always logged at verbose level, whatever the type.
            log(message.toString(), VERBOSE);
        }

	}
	
	public static void d(Object... os) {

        if (isInDebugMode()) {
            log(toString(os), DEBUG);
        }

	}
	
	public static void e(Throwable tr, Object... os) {

        String msg = toString(os);
        // Unlike the other helpers this logs even when debug mode is off; a null throwable prints
        // "null" followed by the text NULL.
        log(msg + " " + tr + NEW_LINE + (tr != null? Log.getStackTraceString(tr) : "NULL"), ERROR);

	}
	
	public static void ex(Throwable tr, Object... os) {

        if (isInDebugMode()) {
            String msg = toString(os);
            log(msg + NEW_LINE + Log.getStackTraceString(tr), ERROR);
        }

	}
	
	public static void i(Object... os) {

        if (isInDebugMode()) {
            log(toString(os), INFO);
        }

	}
	
	public static void v(Object... os) {

        if (isInDebugMode()) {
            log(toString(os), VERBOSE);
        }
	
	}
	
	public static void w(Object... os) {

        if (isInDebugMode()) {
            log(toString(os), WARN);
        }

	}
	
	public static void w(Throwable tr, Object... os) {

        if (isInDebugMode()) {
            String msg = toString(os);
            log(msg + SPACE + tr + NEW_LINE + Log.getStackTraceString(tr), WARN);
        }

	}

	/*
	 * Memory Trim
	 */
	public static void m(int level) {

		if (isInDebugMode()) {

			// Known ComponentCallbacks2 trim levels get their constant name added; any other level
			// is logged with its number alone.
			StringBuilder msg = new StringBuilder("Memory Trim Level = " + level);

			switch (level) {
                case android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                    msg.append(" TRIM_MEMORY_RUNNING_MODERATE"); // 5
                    break;
                case android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                    msg.append(" TRIM_MEMORY_UI_HIDDEN"); // 20
                    break;
                case android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                    msg.append(" TRIM_MEMORY_RUNNING_LOW"); // 10
                    break;
                case android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                    msg.append(" TRIM_MEMORY_BACKGROUND"); // 40
                    break;
                case android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                    msg.append(" TRIM_MEMORY_RUNNING_CRITICAL"); // 15
                    break;
                case android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                    msg.append(" TRIM_MEMORY_COMPLETE"); // 80
                    break;
                case android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                    msg.append(" TRIM_MEMORY_MODERATE"); // 60
                    break;
                default:
                    break;
			}

			log(msg.toString(), WARN);
			
		}

	}
	
	/*
	 * Fragment Stuff
	 */
	public static void f(FragmentManager fragmentManager) {

        if (isInDebugMode()) {
            // Entries are listed by index from the bottom of the back stack; a null entry adds
            // only its index.
            if (fragmentManager != null) {
                int count = fragmentManager.getBackStackEntryCount();
                StringBuilder msg = new StringBuilder("Fragment Backstack " + count);
                for (int i = 0; i < count; i++) {
                    FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(i);
                    msg.append(SPACE).append(i);
                    if (backStackEntry != null) {
                        msg.append(" id = ").append(backStackEntry.getId()).append(SPACE).append(" name = ").append(backStackEntry.getName());
                    }
                }

                log(msg.toString(), VERBOSE);
            }
        }

	}

	/*
	 * Log method
	 */
	private static void log(String s, int logValue) {

        try {
            // getTag runs inside the try, so a failure to read the stack also falls back to
            // standard output.
            String tag = getTag();

            switch (logValue) {
                case ERROR:
                    Log.e(tag, s);
                    break;
                case DEBUG:
                    Log.d(tag, s);
                    break;
                case INFO:
                    Log.i(tag, s);
                    break;
                case WARN:
                    Log.w(tag, s);
                    break;
                case VERBOSE:
                default:
                    Log.v(tag, s);
                    break;
            }
        } catch(Exception ex) {
            // The fallback prints only the message, with no tag or level.
            System.out.println(s);
        }

	}
	
	/*
	 * toString
	 */
	private static String toString(Object... os) {

        StringBuilder sb = new StringBuilder();
        // For example ("a", 1, null) becomes "a - 1 - null"; a null array or no arguments give an
        // empty string.
        if (os != null) {
            int i = 0;
            for (Object o : os) {
                sb.append(o);
                i++;
                if (i < os.length) {
                    sb.append(" - ");
                }
            }
        }
        return sb.toString();

	}
	
	/*
	 * Tag to Show in Log
	 */
	private static String getTag() {

		StackTraceElement stack[] = (new Throwable()).getStackTrace();

        // Pattern to check for anonymous inner class suffix [$1]
        Pattern p = Pattern.compile("\\$\\d+$");
        StackTraceElement ste = stack[STACK_NUM]; // [0 = this method, 1 = log, 2 = the public log method, 3 = its caller]
        String cname = ste.getClassName();

        // Process inner class
        Matcher m = p.matcher(cname);
        // Only a trailing $ plus digits is removed, so "com.app.Foo$1" becomes "Foo", while a
        // named inner class stays "Foo$Bar".
        if (m.find()) {
            cname = m.replaceAll("");
        }

        // removed package name
        cname = cname.substring(cname.lastIndexOf('.') + 1);

		String mname = stack[STACK_NUM].getMethodName();

		int lnum = stack[STACK_NUM].getLineNumber();
		
		// An example tag is "Foo.onCreate():Line #42".
		return (cname + "." + mname + "():Line #" + lnum);

	}
	
	/*
	 * Get Method Name
	 */
	private static String getMethodName() {

		StackTraceElement stack[] = (new Throwable()).getStackTrace();

        // Index 0 is this method, 1 the public helper, 2 the helper's caller.
        StackTraceElement ste = stack[STACK_NUM - 1];

        return ste.getMethodName() + "()";

	}
	
	public static void showDebugAlert(Context context, String title, String message, int okButtonRes, boolean cancelable) {

		if (isInDebugMode()) {
		// Logs the arguments before the null check, so a call with a null context is still
		// reported.
		v("+++", "showDebugAlert(String title, String message)", context, title, message, okButtonRes, "---");

		if (context != null) {
			// The dialog is built and shown on the calling thread, which must therefore be able to
			// show UI.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title)
				   .setMessage(message)
				   .setCancelable(cancelable)
			       .setPositiveButton(okButtonRes, new DialogInterface.OnClickListener() {
			    	   	public void onClick(DialogInterface dialog, int id) {
			    	   		dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

		}
		}
	
	}
	
	public static void showSimpleDebugAlert(Context context, String title, String message) {
	
		// Uses the app's OK string resource and makes the dialog non-cancelable, so only the
		// button closes it.
		showDebugAlert(context, title, message, R.string.OK, false);
		
	}

}
