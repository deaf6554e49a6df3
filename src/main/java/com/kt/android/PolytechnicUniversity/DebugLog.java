/*
 * Static debug logging that writes only while the global debugEnabled flag is set, plus a label
 * that names a WebView by its layout id for log lines.
 */
package com.kt.android.PolytechnicUniversity;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;

public class DebugLog {

    private static final String TAG = "KPUApp";

    // 디버그 로그와 WebView 원격 디버깅 사용 여부
    public static boolean debugEnabled = false;

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (debugEnabled) {
            // String.valueOf turns a null message into the text "null", so Log.d is never handed
            // null.
            Log.d(tag, String.valueOf(msg));
        }
    }

    // 로그에 붙일 웹뷰 이름 (레이아웃의 id)
    public static String tagOf(WebView view) {
        // getResourceEntryName throws for NO_ID, so views created without a layout id get a fixed
        // label.
        if (view == null || view.getId() == View.NO_ID) {
            return "[WebView]";
        }
        return "[" + view.getResources().getResourceEntryName(view.getId()) + "]";
    }
}
