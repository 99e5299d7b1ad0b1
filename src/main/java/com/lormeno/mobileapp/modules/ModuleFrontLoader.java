package com.lormeno.mobileapp.modules;

import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.managers.ConfigManager;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads the configuration JSON of the app's modules in the background when the app starts
 * (from its standalone assets or its configUrl), so that a module opens without waiting for it.
 */
public class ModuleFrontLoader {

    private static ModuleFrontLoader sInstance;

    private final Context mAppContext;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Map<String, Future<?>> mTasks = new HashMap<String, Future<?>>();

    private ModuleFrontLoader(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static synchronized ModuleFrontLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ModuleFrontLoader(context);
        }
        return sInstance;
    }

    /** Queues the modules whose configuration isn't kept yet. */
    public synchronized void startModuleFrontLoader(ConfigJsonModuleData[] modules) {
        final ModuleConfigJsonPrefs prefs = ModuleConfigJsonPrefs.getInstance(mAppContext);
        for (final ConfigJsonModuleData module : modules) {
            if (module == null || TextUtils.isEmpty(module.mboId) || mTasks.containsKey(module.mboId)
                    || prefs.hasModuleConfigJsonString(module.mboId)) {
                continue;
            }
            mTasks.put(module.mboId, mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    String configJson = ConfigManager.getModuleConfig(mAppContext, module.configUrl, module.mboId, "config_%s.json");
                    if (!TextUtils.isEmpty(configJson) && !Thread.currentThread().isInterrupted()) {
                        prefs.saveModuleConfigJsonString(module.mboId, configJson);
                    }
                    DebugLog.d("front loaded", module.mboId, !TextUtils.isEmpty(configJson));
                }
            }));
        }
    }

    /** Drops the module's pending front-load: its content is being fetched by the caller itself. */
    public synchronized void cancelContentTaskForMboId(String mboId) {
        Future<?> task = mTasks.remove(mboId);
        if (task != null) {
            task.cancel(true);
        }
    }
}
