/*
 * Drives MainActivity in Robolectric as a phone would and offers the steps as static helpers for
 * the other tests. launch creates the activity from the launcher intent, waits for its background
 * version check, runs the rest of the lifecycle, answers the permission request and advances the
 * main looper three seconds past the splash. callBridge, screens and urlOf then let a test call
 * the page's bridge and read what is shown.
 */
package com.kt.android.PolytechnicUniversity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;


import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app as its users do: MainActivity from the manifest's launcher intent.
 * It does the host's part only: Robolectric creates no manifest content providers, so it sets up
 * TedPermissionProvider; it answers TedPermission's request as a user who accepts would, and lets
 * the splash pass. Run: mvn -B -q test -Dtest=Launcher (prints what the screen then shows).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * Every launch overwrites this, so it refers only to the most recent activity.
     */
    static ActivityController<MainActivity> controller;

    /** Launches the app; pushUrl, when given, is the push payload's extra "url". */
    static MainActivity launch(String pushUrl) {
        Context context = RuntimeEnvironment.getApplication();
        // Registered before the activity is built, so TedPermission has its provider in place
        // during creation.
        Robolectric.setupContentProvider(TedPermissionProvider.class, context.getPackageName() + ".tedpermissionprovider");
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (pushUrl != null) {
            intent.putExtra("url", pushUrl);
        }
        // Only onCreate runs here; start and resume wait until the version check has answered.
        controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        waitForVersionCheck(controller.get());
        controller.start().postCreate(null).resume().visible();
        acceptPermissions();
        // The main looper is paused, so this runs every message due within three seconds, the
        // splash delay included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return controller.get();
    }

    /** The user accepts TedPermission's request. */
    static void acceptPermissions() {
        // Assumes the next started activity is TedPermission's request; any activity started
        // before it would be taken instead.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TedPermissionActivity permissionActivity = Robolectric.buildActivity(TedPermissionActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(permissionActivity).getLastRequestedPermission();
        if (asked == null) {
            return; // granted at an earlier start: nothing is asked
        }
        // Granted in the shadow application as well, so later permission checks pass and not just
        // this callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric shows no system dialog and calls nothing back, so the result is delivered by
        // hand with every entry granted.
        permissionActivity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the system's permission screen
    }

    /** The store check runs on its own thread; on a phone it is back before the 3 s splash ends. */
    static void waitForVersionCheck(MainActivity a) {
        try {
            // Polls up to 1000 times at 10 ms, about 10 s, for the check's thread to set
            // installedVersion; neither loop fails when its time runs out.
            for (int i = 0; i < 1000 && a.installedVersion == null; i++) {
                Thread.sleep(10);
            }
            // Then up to about 1 s more until a message with what 0 is queued on the handler.
            for (int i = 0; i < 100 && !((Handler) a.weakMessageHandler).hasMessages(0); i++) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** What the portal's page does: calls KPUApp.method(args) on the view's bridge. */
    static void callBridge(WebView view, String method, String... args) {
        String page = view.getUrl(); // the view reports the page it shows; a javascript: URL runs in that page
        // Page URLs go through the client's history callback first, as on a real load.
        if (!page.startsWith("javascript:")) {
            shadowOf(view).getWebViewClient().doUpdateVisitedHistory(view, page, false);
        }
        // Null if no interface was added under that name, and getClass would then throw.
        Object bridge = shadowOf(view).getJavascriptInterface("KPUApp");
        try {
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            // Finds the public method taking exactly args.length String parameters, e.g.
            // webQr(String) for one argument.
            Method m = bridge.getClass().getMethod(method, types);
            m.setAccessible(true);
            m.invoke(bridge, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Runs what the bridge method posted to the main thread before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Names the VISIBLE overlay views in array order, separated by spaces, e.g. "splash seat
     * screen"; an empty string when none is.
     */
    static String screens(MainActivity a) {
        StringBuilder shown = new StringBuilder();
        String[] names = {"splash", "sub-screen", "second sub-screen", "card screen", "seat screen"};
        View[] views = {a.splashLayout, a.subLayout, a.subLayout2, a.cardLayout, a.seatLayout};
        for (int i = 0; i < views.length; i++) {
            if (views[i].getVisibility() == View.VISIBLE) {
                shown.append(names[i]).append(' ');
            }
        }
        return shown.toString().trim();
    }

    static String urlOf(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void start() {
        // Without -Dpush.url the property is null and the app starts as from the launcher.
        MainActivity a = launch(System.getProperty("push.url"));
        System.out.println("main view: " + urlOf(a.mainWebView) + (a.mainWebView.getVisibility() == View.VISIBLE ? " (shown)" : ""));
        System.out.println("screens shown over it: " + (screens(a).isEmpty() ? "none" : screens(a)));
        System.out.println("dialog open: " + (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
    }
}
