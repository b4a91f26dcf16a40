package com.zm.common;

import android.content.Context;

/** The app's context, set when the app starts. */
public class Kue {
    public static Context kue;

    public static Context getKue() {
        return kue;
    }
}
