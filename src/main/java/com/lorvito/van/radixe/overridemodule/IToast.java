package com.lorvito.van.radixe.overridemodule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全局 Toast，可在任意线程调用
 */
public class IToast {
    private static Context context;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        Looper looper = Looper.myLooper();
        if (looper == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
            return;
        }
        mainHandler.post(() -> Toast.makeText(context, text, duration).show());
        // Callbacks on OkHttp's threads show a toast between Looper.prepare() and Looper.loop():
        // quitting that looper lets loop() return, so the callback ends and frees its request.
        if (looper != null) {
            looper.quitSafely();
        }
    }
}
