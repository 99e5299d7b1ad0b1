/*
 * Target of the launcher base class's default doActivity(Bundle): a plain activity whose only
 * added behaviour is a short toast, shown before the base onCreate runs.
 */
package com.lormeno.mobileapp.modules.activitylauncher;

import android.os.Bundle;
import android.widget.Toast;

import com.lormeno.mobileapp.activities.ActivityBase;

/**
 * Default activity for SmartModuleActivityLauncherBase subclasses.
 */
public class DefaultLaunchedActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Toast.makeText(DefaultLaunchedActivity.this, "Default Activity Loaded!", Toast.LENGTH_SHORT).show();
        super.onCreate(savedInstanceState);
    }
}
