package com.deepe.c;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the uzmap engine's main-thread runner.
 */
public class a_2 {
    public static void a(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    public static void a(Runnable action, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(action, delay);
    }
}
