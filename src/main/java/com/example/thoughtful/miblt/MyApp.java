/*
 * Replaces the SERIF typeface with a font from the app's assets when the application starts,
 * before any activity.
 */
package com.example.thoughtful.miblt;

import android.app.Application;

import com.example.thoughtful.miblt.util.TypefaceUtil;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "assets/arial_narrow_regular.ttf");
        super.onCreate();
    }
}
