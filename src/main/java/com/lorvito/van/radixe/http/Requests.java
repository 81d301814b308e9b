/*
 * Fetches the user's bound academic-office account and moves the UI to the screen its state calls
 * for. The request goes out through OkHttpUtils.doGetWithNew, and the whole response is handled on
 * the network callback thread. On success the account is stored in SharedData.academyAccountInf
 * and in preferences, then the HTTP status, the response code and the account status pick a
 * branch. Each branch prepares a Looper on that thread before any IToast call and cancels the
 * caller's countDownTimer, except while data is still being fetched. It posts dialog and
 * navigation work with runOnUiThread, then enters Looper.loop().
 */
package com.lorvito.van.radixe.http;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.http.callback.ResponseCallBack;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.model.user.AcdemyAccountInfRoot;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.module.login.UploadAcademyAccountActivity;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.lorvito.van.radixe.overridemodule.WaitDialog;
import com.lorvito.van.radixe.saves.preferences.Prefrences;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Timer;

/**
 * 网络请求方法
 */
public class Requests {

    /**
     * 获取学校教务处账户信息
     *
     * @param waitDialog     等待对话框
     * @param isRefresh      是否是刷新操作
     * @param countDownTimer 倒计时
     */
    public static void getAcademyAccount(BaseActivity context, @NonNull WaitDialog waitDialog, Timer countDownTimer, boolean isRefresh) {
        // doGetWithNew signs the path with an empty parameter map; the callback's onRe receives
        // the raw body and the HTTP status.
        OkHttpUtils.doGetWithNew("/v2/universities/accounts", new ResponseCallBack() {
            @Override
            public void onRe(String body, int statusCode) throws IOException {
                // The body is parsed before the status is looked at, so every status, 404
                // included, passes through Gson; the 404 branch then ignores the parsed object.
                JsonRootBean<AcdemyAccountInfRoot> acdemyAccountInfRootJsonRootBean = OkHttpUtils.gson.fromJson(body, new TypeToken<JsonRootBean<AcdemyAccountInfRoot>>() {
                }.getType());
                if (statusCode == 200) {
                    if (acdemyAccountInfRootJsonRootBean.code == 0) {
                        // data.account becomes the shared current account; the rest of this method
                        // reads status and reason from this shared field, not from the parsed
                        // bean.
                        SharedData.academyAccountInf = acdemyAccountInfRootJsonRootBean.data.account;
                        // university_id and the account name are saved with apply, which writes to
                        // disk asynchronously while the in-memory preferences update at once.
                        SharedPreferences.Editor sharedPreferencesEditor = Prefrences.getSharedPreferencesEditor(context);
                        sharedPreferencesEditor.putInt("university_id", SharedData.academyAccountInf.university_id);
                        sharedPreferencesEditor.putString("academy_user_id", SharedData.academyAccountInf.account);
                        sharedPreferencesEditor.apply();
                        // status picks the outcome, as the log lines record: 0 invalid binding, 1
                        // data still being fetched, 2 fetched successfully, 3 verification code
                        // needed, 4 fetch failed; any other value falls to default.
                        switch (SharedData.academyAccountInf.status) {
                            case 0:
                                Log.d("ACADEMY_ACCOUNT_INF", "绑定的教务处帐号无效");
                                // Looper.prepare gives this callback thread a message queue; it
                                // throws if the thread already has a Looper, so each branch calls
                                // it exactly once.
                                Looper.prepare();
                                IToast.showLong("绑定的教务处帐号无效，" + SharedData.academyAccountInf.reason);
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                // Dialog and navigation must run on the UI thread, so they are
                                // posted; this thread goes on to Looper.loop() without waiting for
                                // them.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        waitDialog.dismiss();
                                        // If the user is already on the account-upload screen,
                                        // only the dialog closes; otherwise that screen is opened
                                        // and the current one finished.
                                        if (!(context instanceof UploadAcademyAccountActivity)) {
                                            Intent intent = new Intent(context, UploadAcademyAccountActivity.class);
                                            // NEW_TASK is needed because the activity is started
                                            // from the application context rather than from the
                                            // activity.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.getApplication().startActivity(intent);
                                            context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                            context.finish();
                                        }
                                    }
                                });
                                // No quitSafely comes before this loop, so the thread stays
                                // blocked here until something quits its Looper.
                                Looper.loop();
                                break;
                            case 1:
                                Log.d("ACADEMY_ACCOUNT_INF", "获取教务处数据中");
                                Looper.prepare();
                                // The dialog is shown only if it is not already visible, so
                                // repeated status-1 replies don't stack show calls; countDownTimer
                                // is left running, the only branch that keeps it.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!waitDialog.isShowing()) {
                                            waitDialog.show();
                                        }
                                    }
                                });
                                // No toast quits this looper here, so it is quit before loop().
                                Looper.myLooper().quitSafely();
                                // quitSafely lets messages already due run, then loop() returns
                                // and frees the thread.
                                Looper.loop();
                                break;
                            case 2:
                                Log.d("ACADEMY_ACCOUNT_INF", "绑定的教务处帐号有效，获取教务处数据成功");
                                Looper.prepare();
                                // A success toast appears only on refresh; the move to
                                // MainActivity happens either way.
                                if (isRefresh) {
                                    IToast.show("刷新教务处数据成功");
                                }
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        waitDialog.dismiss();
                                        Intent intent = new Intent(context, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.getApplication().startActivity(intent);
                                        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                        context.finish();
                                    }
                                });
                                // Without a refresh no toast has quit this looper.
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                                break;
                            case 3:
                                Log.d("ACADEMY_ACCOUNT_INF", "教务处账号需要验证码");
                                Looper.prepare();
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        waitDialog.dismiss();
                                    }
                                });
                                // The server's reason is shown and the user stays on the current
                                // screen; the loop below then blocks until the Looper is quit.
                                IToast.showLong(SharedData.academyAccountInf.reason);
                                Looper.loop();
                                break;
                            case 4:
                                Log.d("ACADEMY_ACCOUNT_INF", "获取教务处数据失败");
                                Looper.prepare();
                                //如果是刷新的操作，仅dismiss对话框
                                if (isRefresh) {
                                    // On refresh the failure reason is toasted and the user stays
                                    // on the current screen.
                                    IToast.showLong("获取教务处数据失败，" + SharedData.academyAccountInf.reason);
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                    }
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            waitDialog.dismiss();
                                        }
                                    });
                                    //如果不是刷新操作，dismiss对话框后跳转到MainActivity
                                } else {
                                    // On a first load the failure is not toasted. For example,
                                    // with isRefresh false and status 4, the dialog is dismissed,
                                    // MainActivity is started and this activity is finished.
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                    }
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            waitDialog.dismiss();
                                            Intent intent = new Intent(context, MainActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.getApplication().startActivity(intent);
                                            context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                            context.finish();
                                        }
                                    });
                                }
                                // Without a refresh no toast has quit this looper.
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                                break;
                            default:
                                Looper.prepare();
                                // Any status outside 0 to 4 shows the server message from the
                                // response instead of the account reason.
                                IToast.showLong(acdemyAccountInfRootJsonRootBean.msg);
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        waitDialog.dismiss();
                                    }
                                });
                                Looper.loop();
                                break;
                        }
                    } else {
                        // HTTP 200 with a non-zero code: nothing is stored, the server message is
                        // toasted and the dialog closed.
                        Looper.prepare();
                        IToast.showLong(acdemyAccountInfRootJsonRootBean.msg);
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                waitDialog.dismiss();
                            }
                        });
                        Looper.loop();
                    }
                } else if (statusCode == 404) {
                    // 404 means no account is bound: the upload screen is opened from any context,
                    // unlike status 0, which skips it when already there.
                    Looper.prepare();
                    IToast.showLong("未绑定教务处帐号");
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waitDialog.dismiss();
                            Intent intent = new Intent(context, UploadAcademyAccountActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.getApplication().startActivity(intent);
                            context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            context.finish();
                        }
                    });
                    Looper.loop();
                } else {
                    // Any other HTTP status toasts the parsed message and only closes the dialog;
                    // the user stays on the current screen.
                    Looper.prepare();
                    IToast.showLong(acdemyAccountInfRootJsonRootBean.msg);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waitDialog.dismiss();
                        }
                    });
                    Looper.loop();
                }
            }
        });
    }
}
