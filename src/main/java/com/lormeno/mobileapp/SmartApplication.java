package com.lormeno.mobileapp;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.components.cellforce.CellforceManager;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonApplicationConfigData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonApplicationData;
import com.lormeno.mobileapp.database.DatabaseManager;
import com.lormeno.mobileapp.managers.GCMManager;
import com.lormeno.mobileapp.modules.ModuleConstants;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;

import java.io.IOException;

/**
 * The Application: reads the app's configuration (a raw JSON resource) into its preferences
 * and keeps what the whole app reads of it: its name, icon, background and credentials.
 */
public class SmartApplication extends Application {

    /** Devices taller than this (height / width) use the configuration's normal images, others the small ones. */
    private static final double SMALL_IMAGE_MAX_ASPECT_RATIO = 1.5;

    public static SmartAppCredentials sAppCredentials;
    public static String sAppName;
    public static Drawable sBackgroundDrawable;

    private static int sAppIconResId;
    private static int sBackgroundColor = Color.WHITE;
    private static int sBackgroundResId;
    private static int sSplashScreenResId;

    private AndroidAppConfigJsonData mAppConfigData;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppIconResId = R.drawable.icon;
        DatabaseManager.initialize(this, null);
        HttpUtils.setSmartApplication(this);
        // what a process started without the launcher activity (a boot receiver, a service) reads
        sAppCredentials = SmartAppCredentials.getInstance(this);
        registerActivityLifecycleCallbacks(AppLifecycleManager.getInstance());
    }

    /**
     * Reads the configuration from the raw resource, saves it to the app's prefs and sets up
     * the app's name, icon, background and splash images and its credentials.
     */
    public void initSmartApplication(String appName, int appIconResId, double aspectRatio, int configResId) {
        sAppName = appName;
        sAppIconResId = appIconResId;

        AppConfigDataPrefs appConfigDataPrefs = AppConfigDataPrefs.getInstance(this);
        String configJson = readConfiguration(configResId);
        if (configJson != null) {
            appConfigDataPrefs.saveAppConfigJsonToPrefs(configJson);
        }
        mAppConfigData = appConfigDataPrefs.getAppConfigDataFromPrefs();

        ConfigJsonApplicationData appData = (mAppConfigData != null) ? mAppConfigData.applicationConfigData : null;
        if (appData != null && appData.configData != null) {
            ConfigJsonApplicationConfigData configData = appData.configData;
            boolean small = aspectRatio > 0 && aspectRatio <= SMALL_IMAGE_MAX_ASPECT_RATIO;
            sBackgroundResId = drawableId(small ? configData.backgroundImageSmall : configData.backgroundImage);
            sSplashScreenResId = drawableId(small ? configData.splashScreenImageSmall : configData.splashScreenImage);
        }
        if (appData != null && appData.appTheme != null && !TextUtils.isEmpty(appData.appTheme.appColorBg)) {
            sBackgroundColor = Color.parseColor(appData.appTheme.appColorBg);
        }

        sAppCredentials = SmartAppCredentials.getInstance(this);

        if (sAppCredentials.isCellforceEnabledInApp()) {
            CellforceManager.getInstance(this);
        }
        // push messages: registers the app (when the configuration names its sender) once
        GCMManager.getInstance(this).registerGcmServerIfNotRegistered();
    }

    /** The app configuration's JSON text, from the raw resource; null when it can't be read. */
    protected String readConfiguration(int configResId) {
        try {
            return FileIOUtils.readTextFileFromInputStream(getResources().openRawResource(configResId));
        } catch (IOException e) {
            DebugLog.e(e);
            return null;
        }
    }

    private int drawableId(String imageName) {
        return TextUtils.isEmpty(imageName) ? 0 : ImageUtils.getDrawableFromProject(this, imageName);
    }

    public static String getAppName() {
        return sAppName;
    }

    public static int getAppIconResId() {
        return sAppIconResId;
    }

    public static int getBackgroundColor() {
        return sBackgroundColor;
    }

    public static int getBackgroundResId() {
        return sBackgroundResId;
    }

    public static int getSplashScreenResId() {
        return sSplashScreenResId;
    }

    /** Settings show the RSS preferences when the app has an RSS module. */
    public boolean isEnableRSSModulePref() {
        return hasModuleOfType(ModuleConstants.MCDModuleTypes.RSS_MODULE);
    }

    /** Settings show the registration entry when the app has a registration module. */
    public boolean isEnableRegistrationModulePref() {
        return hasModuleOfType(ModuleConstants.MCDModuleTypes.REGISTRATION_MODULE);
    }

    /** Settings show the instructions entry when the app names an instructional module. */
    public boolean isEnableInstructionModulePref() {
        return mAppConfigData != null && mAppConfigData.applicationConfigData != null
                && mAppConfigData.applicationConfigData.configData != null
                && AppUtility.isValidString(mAppConfigData.applicationConfigData.configData.instructionalModuleID);
    }

    private boolean hasModuleOfType(String dataType) {
        return mAppConfigData != null && mAppConfigData.getModuleConfigDataByType(dataType) != null;
    }
}
