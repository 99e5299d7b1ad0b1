/*
 * Keeps two running counts of the app's activities from the lifecycle callbacks. Each start and
 * each resume adds one, and each stop and each pause takes one back, so the counts are how many
 * activities are now visible and how many are in front. A single shared instance holds both
 * counts, so every registration sees the same numbers.
 */
package com.lormeno.mobileapp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's activities that are started and resumed, from the activity lifecycle
 * that {@link SmartApplication} registers it for.
 */
public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final AppLifecycleManager sInstance = new AppLifecycleManager();

    private int mActivitiesStarted;
    private int mActivitiesResumed;

    private AppLifecycleManager() {
    }

    public static AppLifecycleManager getInstance() {
        return sInstance;
    }

    public int getActivitiesStarted() {
        return mActivitiesStarted;
    }

    public int getActivitiesResumed() {
        return mActivitiesResumed;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Paired with onActivityStopped: one activity started then stopped brings this back to 0,
        // so a value above zero means at least one activity is visible.
        mActivitiesStarted++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActivitiesResumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mActivitiesResumed--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mActivitiesStarted--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
