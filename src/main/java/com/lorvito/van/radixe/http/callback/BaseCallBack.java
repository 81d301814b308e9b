/*
 * Shared OkHttp Callback base: subclasses read its status constants, and network failures are
 * logged and shown as a long toast.
 */
package com.lorvito.van.radixe.http.callback;

import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lorvito.van.radixe.overridemodule.IToast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class BaseCallBack implements Callback {
    public final int AUTH_FAIL = 401;
    public final int SERVER_ERR = 500;
    @Override
    public void onFailure(@NonNull final Call call, @NonNull final IOException e) {
        Log.d("OkCallBack", "onFailure: " + e.getMessage());
        // OkHttp calls back off the main thread, which has no looper until prepare() creates one
        // here.
        Looper.prepare();
        IToast.showLong("哎呀，一不小心把服务器弄丢了");
        Looper.loop();
    }
}
