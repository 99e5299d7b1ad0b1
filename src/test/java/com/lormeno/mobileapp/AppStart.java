package com.lormeno.mobileapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lormeno.mobileapp.activities.SmartModuleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in Robolectric (README: "Start the app"): the manifest's launcher activity
 * through its real lifecycle with the shipped configuration. Prints which module shows and
 * the texts on screen, and saves a screenshot of the window to target/app-start.png.
 * Not one of the tests: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Null sets no test configuration, so the app reads its shipped one.
        AppTestSupport.configure(null);
        SmartModuleActivity activity = AppTestSupport.start();

        System.out.println("Module shown: " + AppTestSupport.currentModule(activity).getClass().getSimpleName());
        System.out.println("Texts on screen: " + AppTestSupport.texts(activity));

        View window = activity.getWindow().getDecorView();
        // The qualifiers give 360x640 dp at xhdpi (2 px a dp), so the window is up to 720 by 1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes draw put real pixels into the bitmap.
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory. target/ must already exist, or
        // FileOutputStream throws.
        File png = new File("target/app-start.png");
        FileOutputStream out = new FileOutputStream(png);
        try {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
