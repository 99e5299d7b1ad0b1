/*
 * Plays an audio URI taken from the AUDIO_URI argument by starting a view intent for a result.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;

public class ActionPlayAudioModule extends SmartModuleActivityLauncherBase {

    public static final String AUDIO_URI = "audioURI";

    private static final String TAG = ActionPlayAudioModule.class.getSimpleName();

    @Override
    protected void doActivity(Bundle argsBundle) {

        String audioUri = argsBundle.getString(AUDIO_URI).trim();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(audioUri), "audio/*");
        startActivityForResult(intent, DEFAULT_RESULT_CODE);
    }

    @Override
    protected void activityReturnedData(Intent data) {

    }
}
