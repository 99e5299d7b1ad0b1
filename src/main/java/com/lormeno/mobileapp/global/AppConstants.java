/*
 * Holds app-wide constants grouped into nested holder classes: lifecycle state codes, memory
 * thresholds, HTTP cache settings, shared-preference key names, fragment ids, message strings and
 * UI options. Most values are final, but the screen and image size fields are plain statics that
 * other code can assign at run time.
 */
package com.lormeno.mobileapp.global;

import android.app.FragmentTransaction;

public final class AppConstants {

    public static final boolean DEBUG_TRACE = false;
    /**
     * Lifecycle codes are ordered from destroyed (0) through created (1) to started (2), so a
     * larger value means a later stage.
     */
    public static final int ACTIVITY_DESTROYED = 0;
    public static final int ACTIVITY_CREATED = 1;
    public static final int ACTIVITY_STARTED = 2;
    public static final String PACKAGE_ID = "PackageId";
    public static final long AVG_MEMORY_DEVICE = 520000000;
    public static final long LOW_MEMORY_DEVICE = 300000000;
    public static final long MILLISECONDS_IN_A_SECOND = 1000;
    public static final double DEVICE_ASPECT_RATIO_MEDIAN = 1.56;
    /**
     * These layout sizes are not final: they start at zero and keep that value until code assigns
     * measured sizes to them.
     */
    public static int USABLE_WIDTH = 0;
    public static int USABLE_HEIGHT = 0;
    public static int TOOLBAR_HEIGHT = 0;
    public static int BOTTOMNAV_HEIGHT = 0;
    public static int imageMediumSize = 0;
    public static int imageThumbnailSize = 0;
    public static String HttpCacheFile = "mobilesmith_http_cache";
    /**
     * This evaluates to 10,485,760 bytes.
     */
    public static long HttpCacheSize = 10 * 1024 * 1024; // 10 MiB
    public static String DECRYPT_SEED = "xnH3W7cOBUpAU6fofmfqFA==";
    public static final String[] EXTERNAL_URLS = {"pandora.com"};

    public static final String[] SUPPORTED_VIDEO_EXT = { ".mp4", "3gp" };


    public static final class SharedPrefs {
        public static final String APP_SHARED_PREFS = "com.lormeno.app_shared_prefs";
        public static final String REGISTRATION_PREF = "RegistrationPrefs";         // Registration prefs file name
        public static final String MUG = "MUG";
        public static final String MDG = "MDG";
        public static final String INSTRUCTIONAL_APPBLOCK = "instructional_appblock_completed";
        /**
         * This key is a format pattern, so passing it to String.format with a view id yields a
         * separate completion flag per instructional view.
         */
        public static final String INSTRUCTIONAL_VIEW_FORMAT = "instructional_view_completed_%s";
    }


    public static final class RebootOptions {
        public static final boolean START_DCM_SYNC_SERVER = false;
    }

    public static final class FragmentIds {

        public static final String INSTRUCTIONAL_FRAGMENT_ID = "InstructionalFragment";

    }


    public static final class Messages {

        public static final String OK = "ok";
        public static final String ERROR = "error";

    }


    public static final class UIOptions {

        /**
         * This reuses the framework fade transit constant, so it can be passed directly to a
         * FragmentTransaction's transition setter.
         */
        public static final int APP_FRAGMENT_TRANSACTION_STYLE = FragmentTransaction.TRANSIT_FRAGMENT_FADE;

        public static final boolean ENABLE_AUTO_ROTATE_SETTINGS = false;
        public static final boolean DEFAULT_ROTATION_SETTING = false;
    }
}
