/*
 * Runs the app's start the way Android launches it. It checks the Application class Robolectric
 * created from the manifest, resolves the LAUNCHER activity, and then loops run() over each
 * activity the app starts, up to MAX_SCREENS. run() advances the main looper clock step by step
 * and, along the way, snaps each new screen and dialog to a PNG. It also accepts the agreement
 * dialog when its accept button is visible, grants every permission request, and returns the first
 * explicit intent the app starts. lastDialog and lastAsked are kept across screens so that nothing
 * is handled twice.
 */
package com.valrevia.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.valrevia.LanlaBexApplication;
import com.valrevia.constant.Constant;
import com.valrevia.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, with Android as the host under Robolectric: the Application that the manifest names
 * is created, the manifest's LAUNCHER activity is started, and the app's own flow runs (clock advanced,
 * each activity that the app starts is started in turn). Each screen that comes up is printed and saved
 * as a PNG under target/start/. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Caps the walk at eight screens so that activities starting one another keep the test finite.
     */
    private static final int MAX_SCREENS = 8;
    /**
     * Each screen gets 40 steps of 250 ms, 10 s of looper time, plus about 0.8 s of real sleep.
     */
    private static final Duration STEP = Duration.ofMillis(250);
    private static final int STEPS_PER_SCREEN = 40;

    /**
     * A relative path, resolved against the working directory the test runs in.
     */
    private final File out = new File("target/start");
    private final List<String> screens = new ArrayList<>();
    /**
     * getLatestDialog keeps returning the same dialog, so the last one handled is remembered,
     * across screens too, so it is neither snapped nor clicked twice.
     */
    private Dialog lastDialog;
    /**
     * Likewise, the last request already answered, so each permission request is granted once.
     */
    private ShadowActivity.PermissionsRequest lastAsked;

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application " + app.getClass().getName());
        assertEquals(LanlaBexApplication.class, app.getClass());
        // The Application is created before the test body runs, so its start work, including
        // fetching the OAID, has already happened here.
        assertFalse("NutManager.initUMOaid ran: OAID fetched", Constant.OAID.isEmpty());
        out.mkdirs();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        // An explicit copy of the launcher intent, so run() can read the class name from its
        // component.
        Intent next = new Intent(launch).setComponent(new ComponentName(app, launcher.activityInfo.name));
        // Ends when a screen starts nothing further, when a class is not on the classpath, or when
        // the cap is reached.
        while (next != null && screens.size() < MAX_SCREENS) {
            next = run(app, next);
        }
        System.out.println("[start] screens: " + screens);
        assertFalse(screens.isEmpty());
    }

    /** Starts the activity of intent, lets the app run, and returns the next activity it starts (or null). */
    private Intent run(Application app, Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> cls;
        try {
            // A class missing from the classpath ends the walk with null instead of failing the
            // test.
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("[start] " + name + " is not in the build yet; the start stops here");
            return null;
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        screens.add(cls.getSimpleName());
        System.out.println("[start] activity up: " + name);
        // Files are numbered by screen order, e.g. "1-" followed by the activity's simple name.
        snap(activity.getWindow().getDecorView(), screens.size() + "-" + cls.getSimpleName());
        for (int i = 0; i < STEPS_PER_SCREEN; i++) {
            // idleFor moves the clock forward so delayed posts fire. The sleep gives other threads
            // time to answer, and the second idle runs what they posted.
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            Thread.sleep(20); // lets the app's HTTP threads answer
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                lastDialog = dialog;
                System.out.println("[start] dialog up on " + cls.getSimpleName());
                snap(dialog.getWindow().getDecorView(), screens.size() + "-" + cls.getSimpleName() + "-dialog");
                View accept = dialog.findViewById(com.valrevia.R.id.joy_protocol_accept);
                // Clicks only when the accept button exists and is visible; any other dialog is
                // snapped and left open.
                if (accept != null && accept.getVisibility() == View.VISIBLE) {
                    System.out.println("[start] user agreement accepted");
                    accept.performClick();
                }
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null && asked != lastAsked) {
                lastAsked = asked;
                System.out.println("[start] permissions granted: " + String.join(",", asked.requestedPermissions));
                // A fresh int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so
                // every requested permission is reported granted.
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            }
            // Intents with no component are skipped and stepping goes on; the first one with a
            // component becomes the next screen.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                return started;
            }
        }
        System.out.println("[start] " + cls.getSimpleName() + " started no further activity");
        return null;
    }

    private void snap(View view, String name) throws Exception {
        int w = view.getWidth();
        int h = view.getHeight();
        // A view that has not been laid out yet is measured at the screen's width, exactly, and at
        // most the screen's height, then laid out at that size.
        if (w == 0 || h == 0) {
            w = view.getResources().getDisplayMetrics().widthPixels;
            h = view.getResources().getDisplayMetrics().heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            // At least 1 pixel each way, since createBitmap rejects a zero width or height.
            w = Math.max(1, view.getMeasuredWidth());
            h = Math.max(1, view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File(out, name + ".png");
        try (FileOutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("[start] screen saved: " + png.getPath());
    }
}
