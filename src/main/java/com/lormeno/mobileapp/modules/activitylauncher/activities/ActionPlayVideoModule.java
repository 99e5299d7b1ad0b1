/*
 * Opens a video URI from the VIDEO_URI argument with a view intent, adding a video MIME type when
 * the URI ends in a known video extension.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;

public class ActionPlayVideoModule extends SmartModuleActivityLauncherBase {

    public static final String VIDEO_URI = "videoURI";

    private static final String TAG = ActionPlayVideoModule.class.getSimpleName();

    @Override
    protected void doActivity(Bundle argsBundle) {

        String videoUri = argsBundle.getString(VIDEO_URI).trim();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The check is case-insensitive on the end of the whole string, so "clip.MOV" matches
        // while "clip.mp4?t=10" does not and is sent with its URI only.
        if (videoUri.toLowerCase().endsWith("mp4")
                || videoUri.toLowerCase().endsWith("m4v")
                || videoUri.toLowerCase().endsWith("mov")
                || videoUri.toLowerCase().endsWith("avi")
                || videoUri.toLowerCase().endsWith("flv")
                || videoUri.toLowerCase().endsWith("wmv")
                || videoUri.toLowerCase().endsWith("mkv")
                || videoUri.toLowerCase().endsWith("mpg")
                || videoUri.toLowerCase().endsWith("mpeg")) {
            intent.setDataAndType(Uri.parse(videoUri), "video/*");
        } else {
            // Other URIs, such as web pages, are left for the system to match by the URI alone.
            intent.setData(Uri.parse(videoUri));
        }

        startActivityForResult(intent, DEFAULT_RESULT_CODE);

    }

    @Override
    protected void activityReturnedData(Intent data) {

    }
}
