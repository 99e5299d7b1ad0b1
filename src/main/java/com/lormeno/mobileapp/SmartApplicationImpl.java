package com.lormeno.mobileapp;

import com.lormeno.mobileapp.activities.SmartModuleActivity;

/**
 * The app's activity as a custom alert's notification opens it (CustomAlertNotifyService):
 * the main SmartModuleActivity under the app's own name.
 */
public class SmartApplicationImpl extends SmartModuleActivity {
}
