package com.lormeno.mobileapp;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.FileIOUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.concurrent.Executor;

/**
 * Starts the app the way Android does (the launcher activity through its lifecycle) with a
 * configuration of the test's, and reads what it shows.
 */
public final class AppTestSupport {

    /** The app's singletons: each test starts the app anew. */
    private static final String[] SINGLETONS = {
            "modules.ModuleFrontLoader", "modules.dcm.modulehelpers.augmentedreality.VirtualGalleryPrefs",
            "components.customeralerts.CustomAlertManager", "components.gimbal.GimbalManager",
            "components.cellforce.CellforceManager", "components.SmartAppCredentials",
            "components.launchedmodules.LaunchedModules", "database.tables.CustomAlertItemsTable",
            "database.tables.BookmarksDataTable", "database.tables.FlexModulesTable",
            "database.tables.ConfigJsonModulesTable", "database.DatabaseManager", "utilities.cache.CacheManager",
            "managers.location.LocationManager", "managers.GCMManager", "preferences.ModuleConfigJsonPrefs",
            "preferences.AppConfigDataPrefs", "preferences.ModuleCacheCtlPrefs", "preferences.ModuleContentInfoPrefs",
            "authentication.AuthenticationPrefs", "SmartApplication"};

    private AppTestSupport() {
    }

    /** The shipped configuration, for a test to change. */
    public static JSONObject shippedConfig() throws Exception {
        // Read fresh from the raw resource on each call, so one test's changes never carry into
        // the next.
        return new JSONObject(FileIOUtils.readTextFileFromInputStream(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.android_app_config)));
    }

    /** Adds a module to the configuration, and a home screen button of the type that opens it. */
    public static void addModuleWithButton(JSONObject config, JSONObject module, String buttonText) throws Exception {
        config.getJSONArray("modules").put(module);
        addHomeButton(config, buttonText, "ButtonText", new JSONObject().put("id", module.getString("id")));
    }

    /** Adds a button to the home screen, below the others. */
    public static void addHomeButton(JSONObject config, String text, String dataType, JSONObject appBlockTarget) throws Exception {
        org.json.JSONArray buttons = config.getJSONObject("views").getJSONObject("homeScreenView").getJSONArray("children");
        // The theme is copied through a string, so moving the new button leaves the first one
        // unchanged. This needs at least one button; otherwise getJSONObject(0) throws.
        JSONObject theme = new JSONObject(buttons.getJSONObject(0).getJSONObject("theme").toString());
        // Button n goes at 0.1 + 0.12n. With 3 buttons, the new one goes at 0.46, and a height of
        // 0.08 leaves a 0.04 gap below the one above.
        theme.put("positionY", 0.1 + 0.12 * buttons.length()).put("height", 0.08);
        buttons.put(new JSONObject()
                .put("base", new JSONObject().put("datatype", dataType).put("displayText", text))
                .put("theme", theme)
                .put("appBlockTarget", appBlockTarget));
    }

    /** Forgets the last run's singletons and makes the next start read this configuration. */
    public static void configure(JSONObject config) throws Exception {
        // the last test's screens close, as the app's own statics expect
        for (ActivityController<SmartModuleActivity> controller : sControllers) {
            // Screens are destroyed before the singletons are cleared, so their teardown still
            // sees the old instances.
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed
            }
        }
        // The lists are emptied so that idle() no longer draws the last test's activities.
        sControllers.clear();
        sStarted.clear();
        // This static flag is not among SINGLETONS, so it is reset here by hand.
        com.lormeno.mobileapp.views.optIn.GimbalOptInView.setShowingGimbalOptIn(false);
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName("com.lormeno.mobileapp." + name);
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Static finals can't be set this way, and a primitive can't take null, so
                // primitive counters and flags keep their values.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The lifecycle counts go back to 0, as if no activity had been started or resumed.
        Field resumed = AppLifecycleManager.class.getDeclaredField("mActivitiesResumed");
        Field started = AppLifecycleManager.class.getDeclaredField("mActivitiesStarted");
        resumed.setAccessible(true);
        started.setAccessible(true);
        resumed.setInt(AppLifecycleManager.getInstance(), 0);
        started.setInt(AppLifecycleManager.getInstance(), 0);
        // Initialized after the loop, which has just cleared DatabaseManager with the other
        // singletons.
        com.lormeno.mobileapp.database.DatabaseManager.initialize(RuntimeEnvironment.getApplication(), null);
        TestApplication.sConfigJson = (config != null) ? config.toString() : null;
        // the app's AsyncTasks run in turn after what the main thread has queued, as a background
        // thread would, and within idle(), so that a test sees their results
        final android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                main.post(command);
            }
        });
    }

    /** Starts the launcher activity and lets the splash hand on to the first module. */
    public static SmartModuleActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), SmartModuleActivity.class));
    }

    /** Starts the launcher activity with the intent (a deep link's VIEW intent, say). */
    public static SmartModuleActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and making it visible.
        ActivityController<SmartModuleActivity> controller = Robolectric.buildActivity(SmartModuleActivity.class, intent).setup();
        // Kept so that configure can close the activity and idle() can draw it.
        sStarted.add(controller.get());
        sControllers.add(controller);
        idle();
        return controller.get();
    }

    /** Runs what the main looper and the background tasks have queued, for a while. */
    public static void idle() {
        ShadowLooper mainLooper = Shadows.shadowOf(Looper.getMainLooper());
        // Each of the ten rounds sleeps 30 ms and moves the looper clock 1 s. Work queued by one
        // round's tasks runs in the next, so chains longer than ten rounds are left unrun.
        for (int i = 0; i < 10; i++) {
            pause(); // lets the app's own background threads (loaders, executors) finish
            mainLooper.idle();
            // Moving the clock a second runs delayed messages that fall due, such as timed
            // hand-ons.
            mainLooper.idleFor(Duration.ofSeconds(1));
            // Services started during this round run before the windows are drawn.
            runStartedServices();
            drawActivities();
        }
    }

    /** Draws the resumed activities' windows, which moves their scrolling views on, as the screen does. */
    private static void drawActivities() {
        // A 1x1 bitmap is enough: only the draw pass matters, not the pixels.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        for (android.app.Activity activity : sStarted) {
            if (!activity.isFinishing() && activity.getWindow() != null) {
                activity.getWindow().getDecorView().draw(canvas);
            }
        }
    }

    private static final List<android.app.Activity> sStarted = new ArrayList<android.app.Activity>();
    private static final List<ActivityController<SmartModuleActivity>> sControllers = new ArrayList<ActivityController<SmartModuleActivity>>();

    /** The user leaves the app: its activity is paused and stopped, as the home key does. */
    public static void leave(SmartModuleActivity activity) {
        for (ActivityController<SmartModuleActivity> controller : sControllers) {
            if (controller.get() == activity) {
                // Not destroyed, so the activity stays in the lists and configure still closes it.
                controller.pause().stop();
            }
        }
        idle();
    }

    private static void pause() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the services the app started, as Android would: an IntentService handles its intent. */
    @SuppressWarnings("unchecked")
    private static void runStartedServices() {
        Intent intent;
        // Drains the queue, including services that these services start in turn.
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(cls)) {
                    // handleIntent runs onHandleIntent on this thread, so its work is done before
                    // the next service runs.
                    Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent().destroy();
                } else {
                    Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                // A started service whose class can't be found fails the test.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The visible views of the type, in the window's order. */
    public static <T extends View> List<T> views(SmartModuleActivity activity, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collectViews(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> void collectViews(View view, Class<T> type, List<T> found) {
        // A view that is not VISIBLE hides its whole subtree. Unlike texts(), views() doesn't
        // check whether a view lies inside the window.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            found.add((T) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectViews(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** Picks the options menu item, as a tap on it does. */
    public static void clickMenuItem(SmartModuleActivity activity, int itemId) {
        Shadows.shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /** Taps the screen in the middle of the view showing the text, as a finger does. */
    public static void clickText(SmartModuleActivity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text + ": " + texts(activity));
        }
        tap(activity, view);
    }

    /** Taps the screen in the middle of the view, as a finger does. */
    public static void tap(SmartModuleActivity activity, View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The center of the view in window coordinates. Dispatching to the decor view means a view
        // drawn on top gets the tap, as it would under a finger.
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down at the same point: a short tap, not a long press.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static View findText(View view, String text) {
        if (!onScreen(view)) {
            return null;
        }
        // An exact match, including case and whitespace. The first match in depth-first order is
        // returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Fragment currentModule(SmartModuleActivity activity) {
        // The module is the Fragment in the module_layout container; null when there is none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
    }

    /** Whether the view shows: visible, and some of it inside the window. */
    private static boolean onScreen(View view) {
        // A view of width 0 (not yet laid out) counts as showing. getGlobalVisibleRect is false
        // when the view lies wholly outside the window or is clipped away.
        return view.getVisibility() == View.VISIBLE && (view.getWidth() == 0 || view.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** The texts of the text views showing on the window. */
    public static List<String> texts(SmartModuleActivity activity) {
        List<String> texts = new ArrayList<String>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!onScreen(view)) {
            return;
        }
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
