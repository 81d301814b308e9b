/*
 * Base for request callbacks: it reads the body, parses it into JsonRootMsgBean, and routes by
 * status to onOK, to a toast plus the auth-fail dialog, or to a toast.
 */
package com.lorvito.van.radixe.http.callback;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.lorvito.van.radixe.commonutils.MMaterialDialog;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.model.http.JsonRootMsgBean;
import com.lorvito.van.radixe.overridemodule.IToast;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 所有http请求的接口回调 基类
 */
public abstract class OkCallBack extends BaseCallBack {
    public abstract void onOK(String json) throws IOException;

    @Override
    public void onResponse(@NonNull final Call call, @NonNull final Response response) {
        try {
            // string() consumes the body, so it is read once; a null body makes requireNonNull
            // throw into the generic-toast catch.
            String json = Objects.requireNonNull(response.body()).string();
            if (response.code() < SERVER_ERR) {
                // Parsing comes before the status check, so malformed JSON fails even a 2xx
                // response. An empty body parses to null and fails only at the msg read below.
                JsonRootMsgBean jsonRootMsgBean = OkHttpUtils.gson.fromJson(json, JsonRootMsgBean.class);
                if (response.code() >= 200 && response.code() < 300) {
                    onOK(json);
                } else if (response.code() == AUTH_FAIL) {
                    Looper.prepare();
                    IToast.show("登陆失效");
                    MMaterialDialog.authFail();
                    Looper.loop();
                } else {
                    // Reached for codes below 500 other than 2xx and 401, such as 404 or 302, and
                    // shows the msg from the body.
                    Looper.prepare();
                    IToast.show(jsonRootMsgBean.msg);
                    Looper.loop();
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
