package com.kt.android.PolytechnicUniversity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

    static ActivityController<MainActivity> controller;

    /** Launches the app; pushUrl, when given, is the push payload's extra "url". */
    static MainActivity launch(String pushUrl) {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TedPermissionProvider.class, context.getPackageName() + ".tedpermissionprovider");
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (pushUrl != null) {
            intent.putExtra("url", pushUrl);
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        acceptPermissions();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return controller.get();
    }

    /** The user accepts TedPermission's request. */
    static void acceptPermissions() {
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TedPermissionActivity permissionActivity = Robolectric.buildActivity(TedPermissionActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(permissionActivity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        permissionActivity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
    }

    static String screens(MainActivity a) {
        StringBuilder shown = new StringBuilder();
        String[] names = {"splash", "sub-screen", "second sub-screen", "card screen", "seat screen"};
        View[] views = {a.splashLayout, a.subLayout, a.subLayout2, a.subLayout3, a.subLayout4};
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
        MainActivity a = launch(System.getProperty("push.url"));
        System.out.println("main view: " + urlOf(a.mainWebView) + (a.mainWebView.getVisibility() == View.VISIBLE ? " (shown)" : ""));
        System.out.println("screens shown over it: " + (screens(a).isEmpty() ? "none" : screens(a)));
        System.out.println("dialog open: " + (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
    }
}
