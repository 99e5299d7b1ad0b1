package com.lormeno.mobileapp.global;

/**
 * Compile-time switches held as static finals, so changing one needs a rebuild. Time values are in
 * milliseconds, so the 1000 in GIMBAL_IGNORE_DUPLICATE_COMM_MILLIS is a one-second window. Unlike
 * AppConstants, this class is not final and has no private constructor, though it holds only
 * statics.
 */
public class DevOptions {

    /**
     *  Indicates whether to use "Material Design" style "flat" buttons on all supported versions of Android.
     */
    public static final boolean MATERIAL_DESIGN_BUTTONS_ENABLED = true;

    /**
     *  Indicates whether to use the primary color.
     */
    public static final boolean USE_PRIMARY_COLOR = false;

    /**
     *  Dev override to enable or disable the flyout background color customization.
     */
    public static final boolean USE_FLYOUT_COLORBG = true;

    // Tolerance allowed when calculating whether a webview is scrolled to the very top or very bottom of its content.
    public static final double WEBVIEW_Y_TOLERANCE = 0.004;


    /** Set to true to enable the AR crop view debugging tool.*/
    public static final boolean DEBUG_AR_CROP_VIEW = false;

    /** Set to true to enable built-in AR module debugging tool.*/
    public static final boolean DEBUG_AR_EDIT_VIEW = false;


    /******************************************************************************************************
     ***************************************** Gimbal Preferences *****************************************
     ******************************************************************************************************/

    // Block duplicate Gimbal communication during a given time period.
    public static final boolean GIMBAL_BLOCK_DUPLICATE_COMM = true;

    // Time period in which to ignore duplicate Gimbal communications, in milliseconds.
    public static final long GIMBAL_IGNORE_DUPLICATE_COMM_MILLIS = 1000;

    // Block duplicate Gimbal push notifications.
    public static final boolean GIMBAL_BLOCK_DUPLICATE_PUSH = true;

    // Unregister cellforce alert when the gimbal service gets disabled.
    public static final boolean CELLFORCE_UNREGISTER_ON_GIMBAL_DISABLED = false;

    // Display the responses to cellforce alert registrations.
    public static final boolean CELLFORCE_ALERT_REQUEST_RESPONSES = false;

}
