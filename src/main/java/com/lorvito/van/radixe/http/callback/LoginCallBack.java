/*
 * Login response handling reads the body once and hands every status below 500 to onRe, so the
 * login code handles 401 and other client errors itself. A status of 500 or above, or any thrown
 * exception, ends in a fixed toast.
 */
package com.lorvito.van.radixe.http.callback;

import android.os.Looper;

import com.lorvito.van.radixe.overridemodule.IToast;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

// 登录验证接口 回调专用
public abstract class LoginCallBack extends BaseCallBack {
    public abstract void onRe(String json, int code) throws IOException;

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            String json = Objects.requireNonNull(response.body()).string();
            // Unlike OkCallBack, no JSON is parsed here, so a non-JSON body still reaches onRe.
            if (response.code() < SERVER_ERR) {
                onRe(json, response.code());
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
