/*
 * This handler deals with 401 itself: it cancels the shared BaseActivity.timer, shows a toast and
 * opens the auth-fail dialog. Every other status below 500, including errors like 404, goes to
 * onRe with the raw body and code. A status of 500 or above, or any exception, ends in a fixed
 * toast.
 */
package com.lorvito.van.radixe.http.callback;

import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.commonutils.MMaterialDialog;
import com.lorvito.van.radixe.overridemodule.IToast;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

// 时刻监测响应状态 如果授权失效
public abstract class ResponseCallBack extends BaseCallBack {

    public abstract void onRe(String json, int code) throws IOException;

    @Override
    public void onFailure(@NonNull final Call call, @NonNull final IOException e) {
        // Logs under the same tag and shows the same toast as BaseCallBack's version.
        Log.d("OkCallBack", "onFailure: " + e.getMessage());
        Looper.prepare();
        IToast.showLong("哎呀，一不小心把服务器弄丢了");
        Looper.loop();
    }

    @Override
    public void onResponse(@NonNull final Call call, @NonNull final Response response) throws IOException {
        try {
            String json = Objects.requireNonNull(response.body()).string();
            if (response.code() < SERVER_ERR) {
                if (response.code() == AUTH_FAIL) {
                    // timer is a static field on BaseActivity and may be null here, so it is
                    // cancelled only when set.
                    if (BaseActivity.timer != null) {
                        BaseActivity.timer.cancel();
                    }
                    Looper.prepare();
                    IToast.show("登陆失效");
                    MMaterialDialog.authFail();
                    Looper.loop();
                } else {
                    // No JSON is parsed before onRe, so subclasses decide how to read the body for
                    // each code.
                    onRe(json, response.code());
                }
            } else {
                Looper.prepare();
                IToast.show("服务器昨晚玩嗨了");
                Looper.loop();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Looper.prepare();
            IToast.show("哎呀，出了一点问题");
            Looper.loop();
        }
    }
}
